/** GameScreen's name for GameCanvas (GameScreen is another version of the main screen, built but not started). */
public final class FrameClock {
    public static boolean paused;
    public static int frameCount;
}
