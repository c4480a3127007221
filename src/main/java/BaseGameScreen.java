import javax.microedition.lcdui.Font;

public abstract class BaseGameScreen extends TouchControl {
    private static short screenWidth, screenHeight;
    private static int frameRate;
    private static Font font;

    public  static void setScreenSize(short width, short height) {
        screenWidth = 240;
        screenHeight = 320;
    }
    
    public static short getScreenWidth() { return screenWidth; }
    public static short getScreenHeight() { return screenHeight; }

    public static void setFrameRate(int fps) {
        frameRate = 60;
    }
    
    public static int getFrameRate() { return frameRate; }

    /**
     * Created lazily as the small plain system font.
     */
    public static Font getFont() {
        if(font == null) {
            font = Font.getFont(0, 0, Font.SIZE_SMALL);
        }
        return font;
    }
    
    /**
     * These read font directly, so getFont must have run first.
     */
    public static int getFontHeight() { return font.getHeight(); }
    public static int getChineseCharWidth() { return font.charWidth('我'); }
    public static int getStringWidth(String str) { return getFont().stringWidth(str); }
}
