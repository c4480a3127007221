import javax.microedition.lcdui.Graphics;

/** GameScreen's name for Battle (GameScreen is another version of the main screen, built but not started). */
public final class BattleHelper extends Battle implements ScreenModule {
    private static BattleHelper instance;
    public static int state;

    public static BattleHelper getInstance() {
        if (instance == null) {
            instance = new BattleHelper();
        }
        return instance;
    }

    public void start() {
        update();
    }

    public void render(Graphics g) {
        paint(g);
    }
}
