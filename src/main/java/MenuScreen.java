import javax.microedition.lcdui.Graphics;

/** GameScreen's name for GameMenu (GameScreen is another version of the main screen, built but not started). */
public final class MenuScreen {
    private static MenuScreen instance;
    public static boolean loaded;
    public static int[][] slotCounts;

    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    public void update() {
        GameMenu.getInstance().update();
    }

    public void render(Graphics g) {
        GameMenu.getInstance().paint(g);
    }

    public void ensureSprites() {
        GameMenu.getInstance().reset();
    }

    public static void drawFrame(Graphics g, boolean left, boolean right) {
        GameMenu.drawSoftKeys(g, left, right);
    }
}
