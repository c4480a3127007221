/*
 * Presents EventManager under the names GameScreen uses. Each ScreenModule hook maps onto one
 * EventManager method: releaseAssets to update, loadAll to prepare, restore to refresh, render to
 * paint, and drawOverlay to paintOverlay.
 */
import javax.microedition.lcdui.Graphics;

/** GameScreen's name for EventManager (GameScreen is another version of the main screen, built but not started). */
public final class Config extends EventManager implements ScreenModule {
    /**
     * A separate object from EventManager's own instance, so its busy, touched and command values
     * are its own; only static fields are shared.
     */
    private static Config instance;
    public static int[] slotIndexes;
    public static short[][] slotTable;
    public static int currentRoom;
    public static boolean soundOn;
    public static int levelIndex;
    public static int viewIndex;
    public static int[] viewSlots = new int[2];
    public boolean hasSaveData;

    // reset() is TouchControl's (final).

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * True when every (quest, step) row has been reached; an empty route passes.
     */
    public static boolean checkRoute(short[][] route) {
        return EventManager.checkConditions(route);
    }

    public void releaseAssets() {
        update();
    }

    public void loadAll() {
        prepare();
    }

    public void restore() {
        refresh();
    }

    public void render(Graphics g) {
        paint(g);
    }

    public void drawOverlay(Graphics g) {
        paintOverlay(g);
    }
}
