/**
 * One bit per monster kind that the party has defeated.
 */
public final class Bestiary {
    public static long[] flags = new long[2];
}
