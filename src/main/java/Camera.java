/**
 * Follows the party leader; TileMap centres its view on getX, getY.
 */
public final class Camera {
    private static Camera instance;
    private int x;
    private int y;

    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    public void update() {
        Sprite leader = World.actors[Party.members[0]];
        x = leader.getX();
        y = leader.getY();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
