/**
 * Tells whether a map entry lies in the visible tile window.
 */
public final class ViewCulling {

    /**
     * An entry of width x height pixels at col, row covers whole tiles to its right and below.
     * Transforms 1, 3, 5 and 7 turn it a quarter, which swaps its width and height. The window
     * runs from firstCol to firstCol + visibleCols and from firstRow to firstRow + visibleRows,
     * both ends included.
     */
    public static boolean isVisible(int col, int row, int width, int height, int firstCol, int firstRow, int visibleCols, int visibleRows, int transform) {
        if ((transform & 1) != 0) {
            int swap = width;
            width = height;
            height = swap;
        }
        int tile = TileMap.getInstance().getTileSize();
        int lastCol = col + (width - 1) / tile;
        int lastRow = row + (height - 1) / tile;
        return lastCol >= firstCol && col <= firstCol + visibleCols && lastRow >= firstRow && row <= firstRow + visibleRows;
    }
}
