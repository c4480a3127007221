import javax.microedition.lcdui.Image;

/**
 * Images by id, loaded from /data/img/<id>.png on first use and kept until released.
 */
public final class ImageCache {
    private static Image[] images;

    public static void init(int size) {
        images = new Image[size];
    }

    /**
     * Returns null, after printing why, when the image cannot be read.
     */
    public static Image get(int id) {
        if (images[id] == null) {
            images[id] = Tools.loadRawImage("/data/img/", String.valueOf(id));
        }
        return images[id];
    }

    public static void release(int id) {
        images[id] = null;
    }
}
