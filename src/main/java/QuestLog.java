/**
 * Saved quest records, sized by World.initTables.
 */
public final class QuestLog {
    public static int[][] entries;
    public static short[] finished;
}
