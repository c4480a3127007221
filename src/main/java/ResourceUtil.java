import javax.microedition.lcdui.Image;

/** GameScreen's name for Tools (GameScreen is another version of the main screen, built but not started). */
public final class ResourceUtil {
    public static Image loadImage(String dir, String name) {
        return Tools.loadImage(dir, name);
    }

    public static int randomInt(int min, int max) {
        return Tools.random(min, max);
    }
}
