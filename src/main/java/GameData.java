/** GameScreen's name for World (GameScreen is another version of the main screen, built but not started). */
public final class GameData {
    public static Sprite[] sprites;
    public static int[] sortOrder;
    public static int activeCount;
    public static Scene[] scenes;
    public static short[][] tileGridA;
    public static short[][] tileGridB;
    public static long[][] scores;
    public static String sceneTitle;

    /** A scene's list of entities. */
    public static final class Scene {
        public Entity[] entities;
    }

    /** One scene entry: its type and parameters. */
    public static final class Entity {
        public short type;
        public short[] params;
    }

    public static void reset() {
        World.initTables();
    }

    public static void init() {
        World.init();
    }

    public static void loadScene(int stage, int level, String path) {
        World.loadScene(stage, level, path);
    }
}
