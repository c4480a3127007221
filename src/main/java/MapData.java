/** GameScreen's name for QuestLog (GameScreen is another version of the main screen, built but not started). */
public final class MapData {
    public static int[][] tiles;
    public static short[] flags;
}
