/** GameScreen's name for StringCache (GameScreen is another version of the main screen, built but not started). */
public final class Pacer {
    public static void setInterval(int size) {
        StringCache.init(size);
    }
}
