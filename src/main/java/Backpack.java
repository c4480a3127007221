/*
 * Presents Party under the names GameScreen uses. A single Module, created on the first
 * getInstance call, is the handler object, while reloadItems, reset and render pass straight on to
 * Party's static applyRiding, refresh and paint. The static fields are shared state held here for
 * GameScreen.
 */
import javax.microedition.lcdui.Graphics;

/** GameScreen's name for Party (GameScreen is another version of the main screen, built but not started). */
public final class Backpack {
    /**
     * Stays null until getInstance first runs, then holds that one Module for the rest of the run.
     */
    private static Module instance;
    public static boolean flipped;
    public static int itemId;
    public static int x;
    public static int y;
    public static int coinsA;
    public static int coinsB;
    public static int lastIndex;
    public static short[] levels = new short[3];
    public static short[] ranks = new short[3];
    public static short[] xp = new short[3];
    public static short[][] statA = new short[3][4];
    public static byte[] slots = new byte[3];
    public static int[][] statsB = new int[3][3];
    public static int[][] pairStatsA = new int[3][2];
    public static int[][] pairStatsB = new int[3][2];
    /**
     * Each of the three entries starts as an empty list until filled.
     */
    public static short[][][] skillLists = new short[3][0][];
    public static short[][] statC;
    public static byte sortMode;
    public static byte filterMode;
    public static int[][] statD;
    public static int counter;
    public static String[] itemNames;

    /** Party as the handler GameScreen switches to in state 19. */
    public static final class Module extends Party implements ScreenModule {
        /**
         * Routes the ScreenModule hook to the update inherited from Party.
         */
        public void releaseAssets() {
            update();
        }
    }

    public static Module getInstance() {
        if (instance == null) {
            instance = new Module();
        }
        return instance;
    }

    public static void reloadItems() {
        Party.applyRiding();
    }

    public static void reset() {
        Party.refresh();
    }

    public static void render(Graphics g) {
        Party.paint(g);
    }
}
