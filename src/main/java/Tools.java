import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Tools {
    private static final Random random = new Random();

    /**
     * Reads dir + name + ".png"; null, after printing why, when it cannot be read.
     */
    public static Image loadRawImage(String dir, String name) {
        try {
            return Image.createImage(dir + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Image loadImage(String dir, String name) {
        return loadRawImage(dir, name);
    }

    /**
     * A whole number from min to max, both included.
     */
    public static int random(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
