import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game once per test JVM in MicroEmulator, headless with RMS in memory, and drives it
 * through GameCanvas's own key and pointer handlers.
 */
public abstract class GameHarness {
    static GameCanvas canvas;
    static final int KEY_5 = '5', KEY_0 = '0', FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    @BeforeClass
    public static void startGame() throws Exception {
        if (canvas != null) return;
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "GameMIDlet"});
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() != null)
                canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        assertTrue("the MIDlet shows its canvas", canvas != null);
    }

    static MainGameScreen screen() {
        return MainGameScreen.getInstance();
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to 15 s for the condition, then fails with the message. */
    static void await(String message, Condition condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            if (condition.holds()) return;
            Thread.sleep(10);
        }
        assertTrue(message + " (state " + screen().getState() + ")", condition.holds());
    }

    static void awaitState(final int state) throws InterruptedException {
        await("state " + state, new Condition() {
            public boolean holds() {
                return screen().getState() == state;
            }
        });
    }

    /** Lets count frames of the game loop pass (time alone while loading, which counts none). */
    static void frames(int count) throws InterruptedException {
        final int target = GameCanvas.frameCount + count;
        Thread.sleep(count * 1000 / BaseGameScreen.getFrameRate());
        await("the game loop runs", new Condition() {
            public boolean holds() {
                return GameCanvas.frameCount >= target || GameCanvas.loading || !screen().active;
            }
        });
    }

    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frames(3);
    }

    /** Holds a key down for the given number of frames. */
    static void hold(int keyCode, int count) throws InterruptedException {
        canvas.keyPressed(keyCode);
        frames(count);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    static void tap(int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        frames(3);
    }

    /** From the start: the logo, the music prompt answered with "是", the main menu. */
    static void toMenu() throws InterruptedException {
        awaitState(6);
        press(LEFT_SOFT);
        awaitState(8);
    }

    /** From the menu: the first slot (empty), the story intro skipped, loading, into the scene. */
    static void newGame() throws InterruptedException {
        press(FIRE);
        awaitState(21);
        press(FIRE);
        awaitState(15);
        press(KEY_5);
        awaitState(17);
    }

    /** Waits for the next line of dialog and closes it with 5. */
    static void closeLine() throws InterruptedException {
        await("a line of dialog shows", new Condition() {
            public boolean holds() {
                return DialogBox.visible;
            }
        });
        press(KEY_5);
    }

    /** Closes each line of the running script until the field (state 19) shows. */
    static void finishScript() throws InterruptedException {
        await("the script ends in the field", new Condition() {
            public boolean holds() {
                if (DialogBox.visible) canvas.keyPressed(KEY_5);
                canvas.keyReleased(KEY_5);
                return screen().getState() == 19 && !EventManager.getInstance().busy;
            }
        });
    }

    /** The game starts over as the MIDlet starts it, and the filled first slot is continued. */
    static void restartAndContinue() throws InterruptedException {
        screen().setActive(true);
        toMenu();
        press(FIRE);
        awaitState(21);
        press(FIRE);
        awaitState(11);
        awaitState(19);
    }

    static Sprite leader() {
        return World.actors[Party.members[0]];
    }
}
