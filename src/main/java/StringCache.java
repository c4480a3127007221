/**
 * The game's text table, filled by Engine.loadTexts.
 */
public final class StringCache {
    public static String[] texts;

    public static void init(int size) {
        texts = new String[size];
    }
}
