import javax.microedition.lcdui.Image;

/** GameScreen's name for ImageCache (GameScreen is another version of the main screen, built but not started). */
public final class ImageLoader {
    public static void setBudget(int size) {
        ImageCache.init(size);
    }

    public static Image loadImage(int id) {
        return ImageCache.get(id);
    }

    public static void playEffect(int id) {
        ImageCache.release(id);
    }
}
