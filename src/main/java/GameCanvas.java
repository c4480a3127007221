import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas and the game loop. Each frame updates MainGameScreen, renders it into
 * an off-screen buffer and shows that; keys and the pointer go to MainGameScreen.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /** Frames drawn, not counting those while loading. */
    public static int frameCount;
    public static boolean loading;
    private final MIDlet midlet;
    private final Image buffer;

    public GameCanvas(MIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        buffer = Image.createImage(BaseGameScreen.getScreenWidth(), BaseGameScreen.getScreenHeight());
    }

    /**
     * Runs while the screen is active; when it turns inactive (the exit prompt's "是") the MIDlet
     * ends.
     */
    public void run() {
        MainGameScreen screen = MainGameScreen.getInstance();
        while (screen.active) {
            long start = System.currentTimeMillis();
            screen.update();
            screen.render(buffer.getGraphics());
            if (!loading) frameCount++;
            repaint();
            long rest = 1000 / BaseGameScreen.getFrameRate() - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(1, rest));
            } catch (InterruptedException e) {
            }
        }
        midlet.notifyDestroyed();
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        MainGameScreen.getInstance().pressKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        MainGameScreen.getInstance().releaseKey(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        MainGameScreen.getInstance().setPointer(x, y);
    }

    protected void pointerDragged(int x, int y) {
        MainGameScreen.getInstance().setPointer(x, y);
        MainGameScreen.getInstance().setDrag(x, y);
    }

    protected void pointerReleased(int x, int y) {
        MainGameScreen.getInstance().setRelease(x, y);
    }

    protected void hideNotify() {
        MainGameScreen.getInstance().pauseGame();
    }
}
