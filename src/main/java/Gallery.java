import javax.microedition.lcdui.Graphics;

/**
 * The gallery of the stars the party has found (state 20). Left and right browse, the right soft
 * key returns to the state before. Entry names are texts GALLERY_TEXT onward.
 */
public class Gallery extends TouchControl {
    private static Gallery instance;
    private static final int GALLERY_TEXT = 20;
    /** 1 for each unlocked entry; kept in the slot summary. */
    public static byte[] unlocked = new byte[4];
    public static int unlockCount;
    public static boolean completed;
    public static boolean rewarded;
    private int cursor;

    public static Gallery getInstance() {
        if (instance == null) {
            instance = new Gallery();
        }
        return instance;
    }

    /**
     * Unlocks an entry once; the whole gallery found is rewarded once with 100 money.
     */
    public static void unlock(int entry) {
        if (unlocked[entry] == 0) {
            unlocked[entry] = 1;
            unlockCount++;
        }
        completed = unlockCount == unlocked.length;
        if (completed && !rewarded) {
            rewarded = true;
            Party.money += 100;
        }
    }

    public void update() {
        commitState();
        if (wasHeld(0x4010)) {
            cursor = (cursor + unlocked.length - 1) % unlocked.length;
        } else if (wasHeld(0x8040)) {
            cursor = (cursor + 1) % unlocked.length;
        } else if (wasHeld(0x40000) || inBottomRight()) {
            MainGameScreen.getInstance().setState(MainGameScreen.getInstance().getPreviousState());
        }
    }

    public void paint(Graphics g) {
        int width = BaseGameScreen.getScreenWidth();
        int height = BaseGameScreen.getScreenHeight();
        Painter.fillRect(g, 0x333366, 0, 0, width, height);
        Painter.drawString(g, "图鉴 " + unlockCount + "/" + unlocked.length, width >> 1, 10, 17, 0xffffff);
        Painter.drawFrame(g, 40, 60, width - 80, 140, 230, 0);
        Painter.drawString(g, unlocked[cursor] != 0 ? StringCache.texts[GALLERY_TEXT + cursor] : "？", width >> 1, 120, 17, 0);
        Painter.drawString(g, "< " + (cursor + 1) + " >", width >> 1, 220, 17, 0xffffff);
        GameMenu.drawSoftKeys(g, false, true);
    }
}
