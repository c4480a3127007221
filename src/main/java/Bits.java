/** GameScreen's name for ChestFlags (GameScreen is another version of the main screen, built but not started). */
public final class Bits {
    public static long[] bits = new long[2];
}
