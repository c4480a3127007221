import javax.microedition.lcdui.Graphics;

/**
 * Runs the scene scripts (state 17). A script is a list of commands; besides the opcodes that
 * MainGameScreen reads while loading (11 script start, 13 entry, 14 label, 28 and 66 with their
 * condition rows) it runs SAY, QUEST, FIGHT, GALLERY, SHOW and END.
 */
public class EventManager extends TouchControl {
    private static EventManager instance;
    /** A line of dialog: speaker actor (-1 the narrator, shown full screen), text index. */
    static final int SAY = 1;
    /** quest, step: sets the step and shows or hides the actors that depend on it. */
    static final int QUEST = 2;
    /** actor, monster row: a battle with that unit. */
    static final int FIGHT = 3;
    /** entry: unlocks a gallery entry and opens the gallery. */
    static final int GALLERY = 4;
    /** actor, 1 or 0: shows or hides it. */
    static final int SHOW = 5;
    static final int END = 0;

    /** Command index of each label, by label number. */
    public static int[] labels;
    /** entries[script][actor]: the command index where the script of that actor begins; 0 none. */
    public static short[][] entries;
    public static int currentScript;
    /** Set once the opening script has run. */
    public static boolean storyFlag;
    /** The main quest, the one the arrow points to. */
    public static int questIndex;
    /** Number of the line shown in the running script, from 1. */
    public static int turn;
    /** The actor speaking the odd and even lines, -1 none. */
    public static int[] turnOwners = new int[]{-1, -1};
    public boolean busy;
    private int command;
    private int touched = -1;
    private int lastTouched = -1;

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Every row (quest, step) holds when that quest has reached the step.
     */
    public static boolean checkConditions(short[][] rows) {
        for (int i = 0; i < rows.length; i++)
            if (World.questSteps[rows[i][0]][0] < rows[i][1]) return false;
        return true;
    }

    /**
     * Runs the opening script, the leader's entry, once per game; afterwards the scene opens on
     * the field.
     */
    public void start() {
        touched = -1;
        lastTouched = -1;
        if (!storyFlag && entries[currentScript][Party.members[0]] > 0) {
            storyFlag = true;
            run(Party.members[0]);
        } else {
            MainGameScreen.getInstance().setState((byte) 19);
        }
    }

    /**
     * Finds the visible unit with a script that the leader stands on.
     */
    public void prepare() {
        Sprite leader = World.actors[Party.members[0]];
        int reach = TileMap.getInstance().getTileSize();
        touched = -1;
        for (int i = 3; i < World.actors.length; i++)
            if (World.actors[i].isVisible() && World.actors[i].getType() == 2 && entries[currentScript][i] > 0
                    && Math.abs(World.actors[i].getX() - leader.getX()) < reach && Math.abs(World.actors[i].getY() - leader.getY()) < reach)
                touched = i;
    }

    /**
     * Starts the script of a unit the leader has walked into, once per touch, while on the field.
     */
    public void refresh() {
        if (touched >= 0 && touched != lastTouched && !busy && MainGameScreen.getInstance().getState() == 19) {
            PathFinder.getInstance().reset();
            run(touched);
        }
        lastTouched = touched;
    }

    private void run(int actor) {
        busy = true;
        turn = 0;
        turnOwners[0] = turnOwners[1] = -1;
        command = entries[currentScript][actor] + 1;
        MainGameScreen.getInstance().setState((byte) 17);
    }

    /**
     * Goes on with the running script once no message shows and the screen is back in state 17
     * from a battle or the gallery.
     */
    public void update() {
        commitState();
        if (!busy || DialogBox.visible || MainGameScreen.getInstance().getState() != 17) return;
        while (busy) {
            World.Command c = World.scripts[currentScript].commands[command++];
            switch (c.opcode) {
                case SAY:
                    turn++;
                    turnOwners[turn % 2] = c.args[0];
                    DialogBox.getInstance().show(c.args[0] < 0 ? null : Party.names[c.args[0]], StringCache.texts[c.args[1]]);
                    return;
                case QUEST:
                    World.questSteps[c.args[0]][0] = c.args[1];
                    MainGameScreen.applyMapTriggers();
                    break;
                case FIGHT:
                    Battle.getInstance().start(c.args[0], c.args[1]);
                    return;
                case GALLERY:
                    Gallery.unlock(c.args[0]);
                    MainGameScreen.getInstance().setState((byte) 20);
                    return;
                case SHOW:
                    World.actors[c.args[0]].setVisible(c.args[1] != 0);
                    break;
                case END:
                    busy = false;
                    MainGameScreen.getInstance().setState((byte) 19);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * The world with the speaker of the current line marked by a triangle over its head.
     */
    public void paint(Graphics g) {
        MainGameScreen.drawWorld(g);
        Sprite speaker = World.actors[turnOwners[turn % 2]];
        int x = speaker.getX() - TileMap.getInstance().cameraX;
        int y = speaker.getTop() - TileMap.getInstance().cameraY - 2;
        g.setColor(0xffff00);
        g.fillTriangle(x - 5, y - 8, x + 5, y - 8, x, y);
    }

    /**
     * Black bars at the top and the bottom while a script runs.
     */
    public void paintOverlay(Graphics g) {
        if (busy) {
            Painter.fillRect(g, 0, 0, 0, BaseGameScreen.getScreenWidth(), 16);
            Painter.fillRect(g, 0, 0, BaseGameScreen.getScreenHeight() - 16, BaseGameScreen.getScreenWidth(), 16);
        }
    }
}
