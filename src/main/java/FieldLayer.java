import javax.microedition.lcdui.Graphics;

/** GameScreen's name for PathFinder (GameScreen is another version of the main screen, built but not started). */
public final class FieldLayer {
    private static FieldLayer instance;
    public Sprite overlay;

    public static FieldLayer getInstance() {
        if (instance == null) {
            instance = new FieldLayer();
        }
        return instance;
    }

    public void clear() {
        PathFinder.getInstance().reset();
    }

    public void setup(short[][] grid, int tileSize, int cols, int offsetX, int offsetY, Sprite leader) {
        PathFinder.getInstance().init(grid, tileSize, leader);
    }

    public void render(Graphics g) {
        PathFinder.getInstance().drawPath(g);
    }
}
