import javax.microedition.lcdui.Graphics;

/** GameScreen's name for Painter.drawString (GameScreen is another version of the main screen, built but not started). */
public final class TextRenderer {
    public TextRenderer(int size) {
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        Painter.drawString(g, text, x, y, anchor, color);
    }
}
