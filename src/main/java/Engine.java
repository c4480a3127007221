import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Game-wide steps: the tables, a new game, the loading of a scene and the fade between states.
 */
public final class Engine {
    /** True while a transition runs; the screen takes no input then. */
    public static boolean popupShown;
    /** questTargets[q][2k], [2k + 1]: the point quest q leads to at step k + 2. */
    public static int[][] questTargets;
    public static short[][] items;
    public static short[][] skills;
    public static short[][] equipment;
    public static short[][] shops;
    public static short[][] dialogs;
    public static short[][] stars;
    public static short[][] recipes;
    public static short[][] effects;
    private static int transitionState;
    private static int transitionTicks;
    private static final int TRANSITION_LENGTH = 8;

    /**
     * Reads /data/table/<name>.mid: a row count, a column count, then the rows of shorts.
     */
    private static short[][] readTable(String name) {
        try {
            DataInputStream in = new DataInputStream(Engine.class.getResourceAsStream("/data/table/" + name + ".mid"));
            short[][] rows = new short[in.readShort()][in.readByte()];
            for (int i = 0; i < rows.length; i++)
                for (int j = 0; j < rows[i].length; j++)
                    rows[i][j] = in.readShort();
            in.close();
            return rows;
        } catch (Exception e) {
            e.printStackTrace();
            return new short[0][0];
        }
    }

    public static void loadItems() {
        items = readTable("item");
    }

    public static void loadSkills() {
        skills = readTable("skill");
    }

    /**
     * A monster row: hp, attack, defense, experience, money, bestiary bit.
     */
    public static void loadMonsters() {
        Battle.monsters = readTable("monster");
    }

    public static void loadEquipment() {
        equipment = readTable("equip");
    }

    /**
     * A quest row holds the x, y of each step's target.
     */
    public static void loadQuests() {
        short[][] rows = readTable("quest");
        questTargets = new int[rows.length][];
        for (int q = 0; q < rows.length; q++) {
            questTargets[q] = new int[rows[q].length];
            for (int i = 0; i < rows[q].length; i++)
                questTargets[q][i] = rows[q][i];
        }
    }

    public static void loadShops() {
        shops = readTable("shop");
    }

    public static void loadDialogs() {
        dialogs = readTable("dialog");
    }

    public static void loadStars() {
        stars = readTable("star");
    }

    public static void loadRecipes() {
        recipes = readTable("recipe");
    }

    public static void loadEffects() {
        effects = readTable("effect");
    }

    /**
     * Reads /data/table/text.mid: the names by actor id, then the lines of StringCache.
     */
    public static void loadTexts() {
        try {
            DataInputStream in = new DataInputStream(Engine.class.getResourceAsStream("/data/table/text.mid"));
            Party.names = new String[in.readShort()];
            for (int i = 0; i < Party.names.length; i++)
                Party.names[i] = in.readUTF();
            int count = in.readShort();
            for (int i = 0; i < count; i++)
                StringCache.texts[i] = in.readUTF();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the fade that ends in MainGameScreen.setState(state).
     */
    public static void startTransition(int state) {
        transitionState = state;
        transitionTicks = 0;
        popupShown = true;
    }

    /**
     * Drawn last each frame while a transition runs: the screen darkens step by step.
     */
    public static void paintTransition(Graphics g) {
        if (!popupShown) return;
        Painter.fillTranslucentRect(g, 0, 0, BaseGameScreen.getScreenWidth(), BaseGameScreen.getScreenHeight(), 0, 255 * ++transitionTicks / TRANSITION_LENGTH);
        if (transitionTicks >= TRANSITION_LENGTH) {
            popupShown = false;
            MainGameScreen.getInstance().setState((byte) transitionState);
        }
    }

    /**
     * A party of one with its first member's starting values, quest 0 at step 2, the first
     * scene, and fresh saved tables.
     */
    public static void startNewGame() {
        World.initTables();
        World.init();
        Party.lastMember = 0;
        Party.members = new byte[]{0, 1, 2};
        for (int i = 0; i < 3; i++) {
            Party.attributes[i] = new short[]{100, 20, 12, 4};
            Party.levels[i] = 1;
            Party.hp[i] = Party.attributes[i][0];
            Party.mp[i] = Party.attributes[i][1];
            Party.inventories[i] = new short[0][];
        }
        Party.riding = false;
        Party.money = 0;
        Party.experience = 0;
        Party.playTime = 0;
        Party.itemBags = new short[0][];
        Party.starData = new int[0][];
        EventManager.storyFlag = false;
        EventManager.questIndex = 0;
        MainGameScreen.worldId = 0;
        MainGameScreen.stageId = 0;
    }

    /**
     * Drops what the last scene left open: a message, the game menu and a path being walked.
     */
    public static void beginSceneLoad() {
        DialogBox.visible = false;
        GameMenu.open = false;
        PathFinder.getInstance().activeUnit = null;
        EventManager.getInstance().busy = false;
    }

    public static void loadWorld(int world, int stage) {
        TileMap.getInstance().loadMap(stage);
    }

    /**
     * Party actors stand at the leader and follow it, units take their saved state, and the
     * EventManager tables are sized for the new scripts.
     */
    public static void initScene() {
        for (int i = 0; i < World.actors.length; i++)
            if (World.actors[i].getType() == 2) {
                Unit unit = (Unit) World.actors[i];
                unit.state = World.sceneFlags[MainGameScreen.stageId][i];
                if (unit.state == 3) unit.setVisible(false);
            }
        for (int i = 0; i < Party.members.length; i++)
            ((Unit) World.actors[Party.members[i]]).state = 1;
        EventManager.labels = new int[32];
        EventManager.entries = new short[World.scripts.length][World.actors.length];
        EventManager.currentScript = 0;
        Party.refresh();
    }

    /**
     * Degrees on the screen, y down: 0 is right, 90 down, 180 left, 270 up.
     */
    public static int angleTo(int dx, int dy) {
        return ((int) Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
    }
}
