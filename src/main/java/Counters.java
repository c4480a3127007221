/**
 * Saved counters; values[0] counts the battles won.
 */
public final class Counters {
    public static int[] values = new int[4];
    /** GameScreen's name for values. */
    public static int[] counters = values;
}
