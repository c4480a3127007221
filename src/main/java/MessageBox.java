import javax.microedition.lcdui.Graphics;

/** GameScreen's name for DialogBox (GameScreen is another version of the main screen, built but not started). */
public final class MessageBox {
    private static MessageBox instance;
    public static boolean active;

    public static MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    public void dismiss() {
        DialogBox.getInstance().handleKeys();
    }

    public void update() {
        DialogBox.getInstance().update();
    }

    public void render(Graphics g) {
        DialogBox.getInstance().paint(g);
    }

    public boolean drawBox(Graphics g) {
        return DialogBox.getInstance().paintFullScreen(g);
    }

    public static void drawBackdrop(Graphics g) {
        DialogBox.paintHints(g);
    }
}
