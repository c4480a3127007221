import javax.microedition.lcdui.Graphics;

/**
 * The party and its field handler (state 19): the leader walks by keys or along a tapped path,
 * flies, quick-saves and opens the game menu.
 */
public class Party extends TouchControl {
    private static Party instance;
    private static final int SPEED = 4;

    /** Names by actor id, read by Engine.loadTexts. */
    public static String[] names;
    public static boolean riding;
    public static byte facing;
    public static int posX;
    public static int posY;
    public static int money;
    public static int playTime;
    public static int experience;
    /** Index of the last member in use, so 0 is a party of one. */
    public static int lastMember;
    /** Actor ids of the members. */
    public static byte[] members = new byte[]{0, 1, 2};
    public static short[] hp = new short[3];
    public static short[] mp = new short[3];
    public static short[] levels = new short[3];
    /** Per member: max hp, max mp, attack, defense. */
    public static short[][] attributes = new short[3][4];
    public static int[][] equipment = new int[3][3];
    public static int[][] skillIds = new int[3][2];
    public static int[][] skillLevels = new int[3][2];
    public static short[][][] inventories = new short[3][0][];
    public static short[][] itemBags = new short[0][];
    public static int[][] starData = new int[0][];
    public static byte formation;
    public static byte difficulty;

    public static Party getInstance() {
        if (instance == null) {
            instance = new Party();
        }
        return instance;
    }

    public void update() {
        commitState();
        MainGameScreen screen = MainGameScreen.getInstance();
        PathFinder path = PathFinder.getInstance();
        Unit leader = (Unit) World.actors[members[0]];
        playTime++;
        if (wasHeld(0x20000) || inBottomLeft()) {
            GameMenu.open = true;
            return;
        }
        if (wasHeld(1)) {
            screen.showToast(screen.saveGame() ? "存档成功" : "存档失败");
        }
        if (wasHeld(512)) {
            riding = !riding;
            applyRiding();
        }
        if (path.isFound()) {
            path.stepAlongPath(SPEED);
            return;
        }
        if (inScreen()) {
            path.findPath(getLastReleaseX(), getLastReleaseY());
            if (path.isFound()) {
                path.activeUnit = (Unit) World.actors[World.actors.length - 1];
                int x = getLastReleaseX() + TileMap.getInstance().cameraX;
                int y = getLastReleaseY() + TileMap.getInstance().cameraY;
                path.activeUnit.setPosition(x, y);
                path.activeUnit.setHome(x, y);
                path.activeUnit.setVisible(true);
            }
            return;
        }
        int direction = wasPressed(0x1004) || wasHeld(0x1004) ? 0 : wasPressed(0x2100) || wasHeld(0x2100) ? 1 : wasPressed(0x4010) || wasHeld(0x4010) ? 2 : wasPressed(0x8040) || wasHeld(0x8040) ? 3 : -1;
        if (direction < 0) return;
        leader.setDirection(direction);
        int x = leader.getX() + (direction == 2 ? -SPEED : direction == 3 ? SPEED : 0);
        int y = leader.getY() + (direction == 0 ? -SPEED : direction == 1 ? SPEED : 0);
        int tile = TileMap.getInstance().getTileSize();
        short cell = TileMap.getInstance().getTile(x / tile, y / tile);
        // Cells outside the map (-2) are never entered, walls and obstacles (0) only in flight.
        if (x >= 0 && y >= 0 && cell != -2 && (cell != 0 || riding)) {
            leader.setPosition(x, y);
            refresh();
        }
    }

    /**
     * Members 1 to lastMember stand at the leader and show; the others stay hidden.
     */
    public static void refresh() {
        Sprite leader = World.actors[members[0]];
        for (int i = 1; i < members.length; i++) {
            World.actors[members[i]].setPosition(leader.getX(), leader.getY());
            World.actors[members[i]].setVisible(i <= lastMember);
        }
    }

    /**
     * In flight the leader takes the animation of the flying sword (101) in place of walking
     * (100), keeping its facing. PathFinder and update let it pass obstacles meanwhile.
     */
    public static void applyRiding() {
        Sprite leader = World.actors[members[0]];
        int action = leader.anim.getAction();
        leader.load(riding ? 101 : 100, false);
        leader.setAction(action, (byte) -1, true);
    }

    /**
     * The field HUD: the leader's name, level and hp. It also counts the toast's frames.
     */
    public static void paint(Graphics g) {
        int top = BaseGameScreen.getScreenHeight() - 30 - BaseGameScreen.getFontHeight();
        Painter.drawFrame(g, 30, top, BaseGameScreen.getScreenWidth() - 60, BaseGameScreen.getFontHeight() + 4, 140, 1);
        Painter.drawString(g, names[members[0]] + " 等级" + levels[0] + " 生命" + hp[0] + "/" + attributes[0][0], BaseGameScreen.getScreenWidth() >> 1, top + 2, 17, 0);
        MainGameScreen screen = MainGameScreen.getInstance();
        if (screen.toastTicks < 20) screen.toastTicks++;
    }
}
