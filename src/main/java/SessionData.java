/** GameScreen's name for Camera (GameScreen is another version of the main screen, built but not started). */
public final class SessionData {
    private static SessionData instance;

    public static SessionData getInstance() {
        if (instance == null) {
            instance = new SessionData();
        }
        return instance;
    }

    public void load() {
        Camera.getInstance().update();
    }

    public int getX() {
        return Camera.getInstance().getX();
    }

    public int getY() {
        return Camera.getInstance().getY();
    }
}
