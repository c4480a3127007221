/*
 * A lazily created singleton that forwards map queries, tile edits, camera moves and drawing to
 * the TileMap singleton, so both names act on one shared map.
 */
import javax.microedition.lcdui.Graphics;

/** GameScreen's name for TileMap (GameScreen is another version of the main screen, built but not started). */
public final class SceneManager {
    private static SceneManager instance;
    public int offsetX;
    public int offsetY;

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public int getTileSize() {
        return TileMap.getInstance().getTileSize();
    }

    public short getTile(int col, int row) {
        return TileMap.getInstance().getTile(col, row);
    }

    public void setTile(int col, int row, short value) {
        TileMap.getInstance().setTile(col, row, value);
    }

    public short[][] getLayer(int layer) {
        return TileMap.getInstance().getLayer(layer);
    }

    /**
     * The count is the outer length of layer 1's array, read from TileMap afresh on each call.
     */
    public int getCols() {
        return TileMap.getInstance().getLayer(1).length;
    }

    /**
     * The point goes to TileMap.centerCamera and does not change offsetX or offsetY.
     */
    public void setViewport(int x, int y) {
        TileMap.getInstance().centerCamera(x, y);
    }

    public void reset() {
        TileMap.getInstance().updateViewport();
    }

    public void render(Graphics g) {
        TileMap.getInstance().render(g);
    }
}
