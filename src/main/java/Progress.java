import javax.microedition.lcdui.Graphics;

/** GameScreen's name for Gallery (GameScreen is another version of the main screen, built but not started). */
public final class Progress extends Gallery implements ScreenModule {
    private static Progress instance;
    public static short level;
    public static byte[] flags = new byte[4];
    public static boolean flagA;
    public static boolean flagB;

    public static Progress getInstance() {
        if (instance == null) {
            instance = new Progress();
        }
        return instance;
    }

    public void render(Graphics g) {
        paint(g);
    }
}
