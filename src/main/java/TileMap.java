/*
 * Loads a tile map and its tile-sheet definitions from bundled binary resources, holds the camera,
 * and draws the visible part. loadMap reads the map file, first loading the sheet set (mod) it
 * names through loadMod, which swaps the cached sheet images, then reads grid layers and
 * entry-list layers. Grid (type 1) layers are not drawn; their cells are read and written through
 * getTile, setTile and getLayer. centerCamera and updateViewport must run before render so that
 * the camera and visible tile range agree, since drawLayer positions each entry from both.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap implements Renderable {
   private static TileMap instance;
   /**
    * Indexed by the 3-bit transform stored with each list-layer entry.
    */
   private static final int[] TRANSFORMS = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90};
   private int screenWidth = -1;
   private int screenHeight = -1;
   private short mapColumns = -1;
   private short mapRows = -1;
   private short tileWidth = -1;
   private short tileHeight = -1;
   private int mapId = -1;
   /**
    * Current and previous sheet set; the previous one names the images to release.
    */
   public byte modId = -1;
   private byte prevModId = -1;
   private Image[] tileImages = null;
   public int cameraX;
   public int cameraY;
   public int pixelWidth;
   public int pixelHeight;
   private int firstCol;
   private int firstRow;
   private int visibleCols;
   private int visibleRows;
   private byte layerCount;
   /**
    * Per sheet entry: {image index, source x, source y, width, height}.
    */
   private short[][] modEntries;
   /**
    * Per layer: a [column][row] grid for type 1, otherwise rows of {sheet entry, column, row,
    * transform}.
    */
   private short[][][] layers;
   private byte[] layerTypes = null;
   /**
    * Offsets that center a map smaller than the screen.
    */
   public int offsetX;
   public int offsetY;

   public static TileMap getInstance() {
      if(instance == null) {
         instance = new TileMap();
      }

      return instance;
   }

   public TileMap() {
      this.screenHeight = BaseGameScreen.getScreenHeight();
      this.screenWidth = BaseGameScreen.getScreenWidth();
   }

   /**
    * Releases each loaded image through ImageCache by mod's image ids, then drops the array.
    */
   public final void releaseTileImages(int mod) {
      if(this.tileImages != null) {
         for(int index = 0; index < this.tileImages.length; ++index) {
            if(this.tileImages[index] != null && mod >= 0) {
               ImageCache.release(ResourceTable.modImageIds[mod][index]);
               this.tileImages[index] = null;
            }
         }

         this.tileImages = null;
      }

   }

   public final void loadMap(int id) {
      this.mapId = id;
      DataInputStream in = null;

      try {
         in = new DataInputStream(this.getClass().getResourceAsStream("/data/map/map_" + this.mapId + ".mid"));
         byte format = in.readByte();
         // The old mod id is kept so loadMod can release its images.
         this.prevModId = this.modId;
         this.modId = in.readByte();
         // Runs before the sizes are read; format 1 stores sizes and positions as bytes, other
         // formats as shorts.
         this.loadMod();
         if(format == 1) {
            this.mapColumns = in.readByte();
         } else {
            this.mapColumns = in.readShort();
         }

         if(format == 1) {
            this.mapRows = in.readByte();
         } else {
            this.mapRows = in.readShort();
         }

         this.tileWidth = in.readByte();
         // Tiles are square, so one byte gives both sides.
         this.tileHeight = this.tileWidth;
         this.pixelWidth = this.mapColumns * this.tileWidth;
         this.pixelHeight = this.mapRows * this.tileHeight;
         // Example: a 10-column map of 16-pixel tiles is 160 wide, so on a 240-wide screen offsetX
         // is 40.
         this.offsetX = this.pixelWidth < this.screenWidth?this.screenWidth - this.pixelWidth >> 1:0;
         this.offsetY = this.pixelHeight < this.screenHeight?(this.screenHeight - this.pixelHeight) / 2:0;
         this.layerCount = in.readByte();
         this.layerTypes = new byte[this.layerCount];
         this.layers = new short[this.layerCount][][];

         for(int layer = 0; layer < this.layerCount; ++layer) {
            // Each layer record names its own slot, so layers may come in any order.
            byte index = in.readByte();
            this.layerTypes[index] = in.readByte();
            short entryCount = in.readShort();
            if(this.layerTypes[index] == 1) {
               // type 1 is a full grid of tile ids, -1 marks an empty cell
               this.layers[index] = new short[this.mapColumns][this.mapRows];

               for(int col = 0; col < this.mapColumns; ++col) {
                  for(int row = 0; row < this.mapRows; ++row) {
                     this.layers[index][col][row] = -1;
                  }
               }
            } else {
               // A list layer holds one row per entry.
               this.layers[index] = new short[entryCount][4];
            }

            for(int entry = 0; entry < entryCount; ++entry) {
               short col;
               short row;
               if(format == 1) {
                  col = in.readByte();
                  row = in.readByte();
               } else {
                  col = in.readShort();
                  row = in.readShort();
               }

               short value = in.readShort();
               if(this.layerTypes[index] == 1) {
                  // Grid cells keep only the low 12 bits.
                  this.layers[index][col][row] = (short)(value & 4095);
               } else {
                  // low 12 bits: mod entry, bits 12-14: transform
                  this.layers[index][entry][1] = col;
                  this.layers[index][entry][2] = row;
                  this.layers[index][entry][0] = (short)(value & 4095);
                  // Example: value 8197 (0x2005) gives entry 5 and transform 2, TRANS_ROT180.
                  this.layers[index][entry][3] = (short)((value & 28672) >> 12);
               }
            }
         }
      } catch (Exception e) {
         // Loading stops at the first error, keeping whatever was read so far.
         e.printStackTrace();
      } finally {
         try {
            in.close();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Releases the previous set's images, fetches this set's images from ImageCache and reads its
    * sheet entries.
    */
   private void loadMod() {
      this.releaseTileImages(this.prevModId);
      this.tileImages = new Image[ResourceTable.modImageIds[this.modId].length];

      // Slot 0 is never loaded, so entries using image 0 are skipped by drawLayer's null check.
      for(int index = 1; index < this.tileImages.length; ++index) {
         this.tileImages[index] = ImageCache.get(ResourceTable.modImageIds[this.modId][index]);
      }

      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/data/mod/mod_" + this.modId + ".mid"));
         short entryCount = in.readShort();
         this.modEntries = new short[entryCount][5];

         for(int entry = 0; entry < entryCount; ++entry) {
            this.modEntries[entry][0] = in.readByte();
            this.modEntries[entry][1] = in.readShort();
            this.modEntries[entry][2] = in.readShort();
            this.modEntries[entry][3] = in.readShort();
            this.modEntries[entry][4] = in.readShort();
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Finds the first tile under the camera and how many fit on screen, one extra for a partly
    * shown tile, cut at the map edge. Example: tile 16, screen 240 wide, cameraX 100 and 20
    * columns give firstCol 6 and visibleCols 16, cut to 20 - 1 - 6 = 13.
    */
   public final void updateViewport() {
      this.firstRow = this.cameraY / this.tileHeight;
      this.firstCol = this.cameraX / this.tileWidth;
      this.visibleRows = this.screenHeight / this.tileHeight + 1;
      this.visibleCols = this.screenWidth / this.tileWidth + 1;
      if(this.firstRow + this.visibleRows >= this.mapRows) {
         this.visibleRows = this.mapRows - 1 - this.firstRow;
      }

      if(this.visibleCols + this.firstCol >= this.mapColumns) {
         this.visibleCols = this.mapColumns - 1 - this.firstCol;
      }

   }

   /**
    * Clears to black, then draws each non-grid layer in index order, so higher indexes cover lower
    * ones.
    */
   public final void render(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);

      for(int index = 0; index < this.layerTypes.length; ++index) {
         if(this.layerTypes[index] != 1) {
            byte type = this.layerTypes[index];
            switch(type) {
            case 0:
            // Every non-grid type is drawn the same way.
            default:
               this.drawLayer(g, index);
            }
         }
      }

   }

   private void drawLayer(Graphics g, int layer) {
      for(int entry = 0; entry < this.layers[layer].length; ++entry) {
         // An entry is drawn when its row is not negative, ViewCulling places it in the visible
         // range, and its sheet image is loaded.
         if(this.layers[layer][entry][2] >= 0 && ViewCulling.isVisible(this.layers[layer][entry][1], this.layers[layer][entry][2], this.modEntries[this.layers[layer][entry][0]][3], this.modEntries[this.layers[layer][entry][0]][4], this.firstCol, this.firstRow, this.visibleCols, this.visibleRows, this.layers[layer][entry][3]) && this.tileImages[this.modEntries[this.layers[layer][entry][0]][0]] != null) {
            // Screen x is offsetX + (column - firstCol) * tile - cameraX % tile; with tile 16,
            // cameraX 100 and column 8 that is 32 - 4 = 28, equal to 8 * 16 - 100.
            g.drawRegion(this.tileImages[this.modEntries[this.layers[layer][entry][0]][0]], this.modEntries[this.layers[layer][entry][0]][1], this.modEntries[this.layers[layer][entry][0]][2], this.modEntries[this.layers[layer][entry][0]][3], this.modEntries[this.layers[layer][entry][0]][4], TRANSFORMS[this.layers[layer][entry][3]], this.offsetX + (this.layers[layer][entry][1] - this.firstCol) * this.tileWidth - this.cameraX % this.tileWidth, this.offsetY + (this.layers[layer][entry][2] - this.firstRow) * this.tileHeight - this.cameraY % this.tileHeight, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   /**
    * Centers the camera on a map pixel, clamped to the map; the right and bottom clamps come
    * first, so a map smaller than the screen ends at 0. Example: a 160-pixel-wide map on a
    * 240-wide screen gives -80, then 0.
    */
   public final void centerCamera(int x, int y) {
      this.cameraX = x - this.screenWidth / 2;
      this.cameraY = y - this.screenHeight / 2;
      if(this.cameraX + this.screenWidth >= this.mapColumns * this.tileWidth) {
         this.cameraX = this.mapColumns * this.tileWidth - this.screenWidth;
      }

      if(this.cameraX <= 0) {
         this.cameraX = 0;
      }

      if(this.cameraY + this.screenHeight >= this.mapRows * this.tileHeight) {
         this.cameraY = this.mapRows * this.tileHeight - this.screenHeight;
      }

      if(this.cameraY <= 0) {
         this.cameraY = 0;
      }

   }

   /**
    * Cell of layer 1: -2 outside the map, -1 for a cell the map file left empty.
    */
   public final short getTile(int col, int row) {
      if(col >= 0 && row >= 0 && col < this.mapColumns && row < this.mapRows) {
         return this.layers[1][col][row];
      } else {
         return -2;
      }
   }

   /**
    * Tile width, equal to the height.
    */
   public final int getTileSize() {
      return this.tileWidth;
   }

   /**
    * The [column][row] grid of a type 1 layer.
    */
   public final short[][] getLayer(int layer) {
      return this.layers[layer];
   }

   /**
    * Writes a cell of the layer 1 grid; cells outside the map are ignored.
    */
   public final void setTile(int col, int row, short value) {
      if(col >= 0 && row >= 0 && col < this.mapColumns && row < this.mapRows) {
         this.layers[1][col][row] = value;
      }
   }
}
