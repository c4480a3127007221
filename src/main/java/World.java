import java.io.DataInputStream;

/**
 * The loaded scene (its actors, scripts and name) and the saved tables that follow the party from
 * scene to scene.
 */
public final class World {
    public static Sprite[] actors;
    /** Actor indices in paint order; drawCount of them are in use. */
    public static int[] drawOrder;
    public static int drawCount;
    public static Script[] scripts;
    public static String sceneName;
    /**
     * sceneFlags[stage][actor] is the saved state of that unit, so a defeated one stays so; there
     * is room for 8 stages of 16 actors.
     */
    public static short[][] sceneFlags;
    /** questSteps[quest][0] is the step quest has reached; steps start at 2. */
    public static short[][] questSteps;
    public static long[][] timestamps;

    public static final class Script {
        public Command[] commands;
    }

    public static final class Command {
        public int opcode;
        public short[] args;
    }

    /**
     * Sizes the saved tables.
     */
    public static void initTables() {
        sceneFlags = new short[8][16];
        questSteps = new short[Engine.questTargets == null ? 1 : Engine.questTargets.length][1];
        timestamps = new long[1][2];
        QuestLog.entries = new int[questSteps.length][0];
        QuestLog.finished = new short[0];
        GameMenu.records = new int[1][1];
    }

    /**
     * Gives the saved tables their starting values: every quest at step 2, nothing defeated,
     * found or counted.
     */
    public static void init() {
        for (int q = 0; q < questSteps.length; q++)
            questSteps[q][0] = 2;
        for (int i = 0; i < Bestiary.flags.length; i++)
            Bestiary.flags[i] = 0;
        for (int i = 0; i < ChestFlags.bits.length; i++)
            ChestFlags.bits[i] = 0;
        for (int i = 0; i < Counters.values.length; i++)
            Counters.values[i] = 0;
    }

    /**
     * Reads path + "scene_<world>_<stage>.mid": the scene name, the actors (type, animation id,
     * x, y, action, visible) and the scripts (per command its opcode and its arguments). Type 2
     * actors are Units whose home is where they stand.
     */
    public static void loadScene(int world, int stage, String path) {
        try {
            DataInputStream in = new DataInputStream(World.class.getResourceAsStream(path + "scene_" + world + "_" + stage + ".mid"));
            sceneName = in.readUTF();
            actors = new Sprite[in.readByte()];
            drawOrder = new int[actors.length];
            for (int i = 0; i < actors.length; i++) {
                int type = in.readByte();
                Sprite actor = type == 2 ? new Unit() : new Sprite();
                actor.type = type;
                actor.load(in.readShort(), false);
                actor.setPosition(in.readShort(), in.readShort());
                actor.setAction(in.readByte(), (byte) -1, true);
                actor.setVisible(in.readBoolean());
                if (type == 2) ((Unit) actor).setHome(actor.getX(), actor.getY());
                actors[i] = actor;
            }
            scripts = new Script[in.readByte()];
            for (int i = 0; i < scripts.length; i++) {
                scripts[i] = new Script();
                scripts[i].commands = new Command[in.readShort()];
                for (int j = 0; j < scripts[i].commands.length; j++) {
                    Command command = new Command();
                    command.opcode = in.readByte();
                    command.args = new short[in.readByte()];
                    for (int k = 0; k < command.args.length; k++)
                        command.args[k] = in.readShort();
                    scripts[i].commands[j] = command;
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
