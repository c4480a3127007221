import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it lays out the 240x320 screen, shows the game canvas and starts its loop.
 */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            BaseGameScreen.setScreenSize((short) 240, (short) 320);
            BaseGameScreen.setFrameRate(60);
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            MainGameScreen.getInstance().setActive(true);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
        MainGameScreen.getInstance().pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
