/**
 * One bit per opened chest.
 */
public final class ChestFlags {
    public static long[] bits = new long[2];
}
