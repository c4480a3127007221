import javax.microedition.lcdui.Graphics;

/**
 * One message at a time: a line with its speaker's name in a panel at the bottom, or the
 * narrator's line alone on a black screen. 5, fire, the left soft key or a tap closes it.
 */
public final class DialogBox {
    private static DialogBox instance;
    public static boolean visible;
    private String speaker;
    private String text;

    public static DialogBox getInstance() {
        if (instance == null) {
            instance = new DialogBox();
        }
        return instance;
    }

    /**
     * A null speaker is the narrator.
     */
    public void show(String speaker, String text) {
        this.speaker = speaker;
        this.text = text;
        visible = true;
    }

    public void update() {
        if (visible) handleKeys();
    }

    public void handleKeys() {
        MainGameScreen screen = MainGameScreen.getInstance();
        if (screen.wasHeld(0x30020) || screen.inScreen()) visible = false;
    }

    public void paint(Graphics g) {
        if (!visible || speaker == null) return;
        int width = BaseGameScreen.getScreenWidth();
        int top = BaseGameScreen.getScreenHeight() - 40 - 4 * BaseGameScreen.getFontHeight();
        Painter.drawFrame(g, 4, top, width - 8, 4 * BaseGameScreen.getFontHeight(), 220, 1);
        Painter.drawString(g, speaker + "：", 12, top + 4, 20, 0x800000);
        drawLines(g, 12, top + 4 + BaseGameScreen.getFontHeight(), width - 24, 20, 0);
    }

    /**
     * Draws the narrator's line on a black screen and returns true; false when no such line shows.
     */
    public boolean paintFullScreen(Graphics g) {
        if (!visible || speaker != null) return false;
        Painter.fillRect(g, 0, 0, 0, BaseGameScreen.getScreenWidth(), BaseGameScreen.getScreenHeight());
        drawLines(g, BaseGameScreen.getScreenWidth() >> 1, BaseGameScreen.getScreenHeight() / 3, BaseGameScreen.getScreenWidth() - 24, 17, 0xffffff);
        paintHints(g);
        return true;
    }

    /**
     * Hint image 30 in the bottom-right corner while a message waits to be closed.
     */
    public static void paintHints(Graphics g) {
        if (visible && MainGameScreen.getInstance().hintImage != null)
            g.drawImage(MainGameScreen.getInstance().hintImage, BaseGameScreen.getScreenWidth() - 4, BaseGameScreen.getScreenHeight() - 34, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The text broken into lines that fit width.
     */
    private void drawLines(Graphics g, int x, int y, int width, int anchor, int color) {
        int start = 0;
        for (int end = 1; end <= text.length(); end++)
            if (end == text.length() || BaseGameScreen.getStringWidth(text.substring(start, end + 1)) > width) {
                Painter.drawString(g, text.substring(start, end), x, y, anchor, color);
                y += BaseGameScreen.getFontHeight();
                start = end;
            }
    }
}
