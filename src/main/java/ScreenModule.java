/** GameScreen's name for a ControlNode handler (GameScreen is another version of the main screen, built but not started). */
public interface ScreenModule extends ControlNode {
}
