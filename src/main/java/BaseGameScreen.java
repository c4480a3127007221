import javax.microedition.lcdui.Font;

public abstract class BaseGameScreen extends TouchControl {
    private static short screenWidth, screenHeight;
    private static int frameRate;
    private static Font font;

    public  static void setScreenSize(short width, short height) {
        screenWidth = width;
        screenHeight = height;
    }
    
    public static short getScreenWidth() { return screenWidth; }
    public static short getScreenHeight() { return screenHeight; }

    public static void setFrameRate(int fps) {
        frameRate = fps;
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

    // GameScreen's names for the input members of TouchControl.

    /** Mirrors active, as set through setActive. */
    public boolean running;

    public void setActive(boolean b) {
        super.setActive(b);
        running = b;
    }

    public final boolean isKeyHeld(int keyFlag) { return wasHeld(keyFlag); }
    public final boolean releasedWithin(int x, int y, int width, int height) { return releaseWithin(x, y, width, height); }
    public final boolean pressedWithin(int x, int y, int width, int height) { return pointerWithin(x, y, width, height); }
    public final boolean draggedWithin(int x, int y, int width, int height) { return dragWithin(x, y, width, height); }
    public final boolean isTouchDown() { return inScreen(); }
    public final boolean isFireHeld() { return inBottomLeft(); }
    public final boolean isSoftKeyDown() { return inBottomRight(); }
    public final void advanceFrame() { commitState(); }
    public final void applyState() { reset(); }
    public final void setActiveModule(ScreenModule module) { setParent(module); }
}
