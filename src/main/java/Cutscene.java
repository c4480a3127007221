/**
 * State of the story intro: skipped once the player has skipped it or it has ended.
 */
public final class Cutscene {
    public static boolean skipped;
    public static short[] script;
}
