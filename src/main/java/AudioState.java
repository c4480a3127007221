/** GameScreen's name for Cutscene (GameScreen is another version of the main screen, built but not started). */
public final class AudioState {
    public static boolean started;
    public static short[] data;
}
