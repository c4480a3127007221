/** GameScreen's name for Bestiary (GameScreen is another version of the main screen, built but not started). */
public final class Flags {
    public static long[] bits = new long[2];
}
