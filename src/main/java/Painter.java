/*
 * Static drawing helpers for a MIDP canvas: plain and translucent fills, text, numbers drawn from
 * per-style digit strips, a scroll bar and framed panels. Translucency fills one screen-wide ARGB
 * row and lets drawRGB repeat it down the area, so a translucent width must stay within the screen
 * width; drawFrame clamps to that. The images in icons, panelFrame and cornerImage must be
 * assigned before the calls that draw them. Several helpers reset the clip to the whole screen,
 * which discards any clip the caller set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Painter implements Renderable {
   /**
    * Digit strips indexed by style; each holds the ten digits side by side, digit d starting at d
    * times digitMetrics[style][0].
    */
   public static Image[] icons = new Image[10];
   /**
    * Sheet holding the scroll bar caps and thumb that drawScrollBar reads.
    */
   public static Image panelFrame;
   /**
    * Sheet holding the 20x20 and 9x9 corner pieces that drawFrame draws.
    */
   public static Image cornerImage;
   /**
    * Scratch row of ARGB pixels, one per screen column, refilled by every translucent fill.
    */
   private static int[] rowBuffer;
   /**
    * Per style {digit width, digit height}, used by drawNumber to place and clip each digit.
    */
   private static byte[][] digitMetrics;
   /**
    * Border colors from outermost to innermost line; drawFrame draws one line per entry on each
    * edge.
    */
   private static int[] borderColors = new int[]{2956562, 5521447};

   public static void drawImage(Graphics g, Image image, int unused, int x, int y, int anchor) {
      g.drawImage(image, x, y, anchor);
   }

   public static void fillRect(Graphics g, int color, int x, int y, int width, int height) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
   }

   public static void fillTranslucentRect(Graphics g, int x, int y, int width, int height, int color, int alpha) {
      // A clip left by an earlier call would otherwise cut the fill short.
      resetClip(g);
      int index = 0;

      // Filling the whole width lets any area up to the screen width read a complete row.
      while(index < BaseGameScreen.getScreenWidth()) {
         // Alpha goes in the top byte, so color must fit in 24 bits.
         rowBuffer[index++] = alpha << 24 | color;
      }

      // a scan length of 0 repeats the same row for every line
      g.drawRGB(rowBuffer, 0, 0, x, y, width, height, true);
   }

   /**
    * Translucent fill over the given area, used to dim what lies behind a panel.
    */
   public static void shade(Graphics g, int x, int y, int width, int height, int color) {
      // 160 in the alpha byte gives a partly opaque shade.
      fillTranslucentRect(g, x, y, width, height, color, 160);
   }

   public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   public static void resetClip(Graphics g) {
      g.setClip(0, 0, BaseGameScreen.getScreenWidth(), BaseGameScreen.getScreenHeight());
   }

   /**
    * Draws value with the digit strip of the given style and returns its pixel width. The anchor
    * is a MIDP Graphics combination; because digits are drawn leftward from x, x is first moved to
    * the right edge and y to the top. Example: style 0 (5x7), value 305, anchor TOP|LEFT at x=100
    * gives 3 digits, x becomes 115, the digits land at 110, 105 and 100, and 15 is returned.
    */
   public static int drawNumber(Graphics g, int value, int x, int y, int style, int anchor) {
      int remaining = value;
      int digitCount = 0;

      // Zero still counts as one digit, so 0 draws a single 0.
      do {
         ++digitCount;
      } while((remaining /= 10) != 0);

      switch(anchor) {
      // 0 is handled like TOP|LEFT (20): shift x by the full width.
      case 0:
      case 20:
         x += digitMetrics[style][0] * digitCount;
         break;
      // HCENTER|VCENTER: half the width right, half the height up.
      case 3:
         x += digitCount * digitMetrics[style][0] >> 1;
         y -= digitMetrics[style][1] >> 1;
         break;
      // VCENTER|LEFT: full width right, half the height up.
      case 6:
         x += digitCount * digitMetrics[style][0];
         y -= digitMetrics[style][1] >> 1;
         break;
      // VCENTER|RIGHT: x already is the right edge.
      case 10:
         y -= digitMetrics[style][1] >> 1;
         break;
      // TOP|HCENTER, then BOTTOM|HCENTER, BOTTOM|LEFT and BOTTOM|RIGHT follow the same pattern.
      case 17:
         x += digitCount * digitMetrics[style][0] >> 1;
         break;
      case 33:
         x += digitCount * digitMetrics[style][0] >> 1;
         y -= digitMetrics[style][1];
         break;
      case 36:
         x += digitCount * digitMetrics[style][0];
         y -= digitMetrics[style][1];
         break;
      case 40:
         y -= digitMetrics[style][1];
         break;
      // Any other anchor, TOP|RIGHT included, uses x and y unchanged as the top right corner.
      default:
         break;
      }

      // digits are drawn right to left, each clipped out of a strip of all ten digits
      do {
         x -= digitMetrics[style][0];
         g.setClip(x, y, digitMetrics[style][0], digitMetrics[style][1]);
         // Shifting the strip left by digit times width puts that digit under the clip; digit 5 at
         // width 5 draws the strip 25 pixels left of x.
         g.drawImage(icons[style], x - value % 10 * digitMetrics[style][0], y, Graphics.TOP|Graphics.LEFT);
         // Leaves the full-screen clip for whatever is drawn next.
         resetClip(g);
      } while((value /= 10) != 0);

      return digitCount * digitMetrics[style][0];
   }

   public static void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
      g.setColor(color);
      g.drawRect(x, y, width, height);
   }

   /**
    * Draws a vertical track centered on x with its top fixed at 44, caps above and below, and a
    * 15x26 thumb placed by position out of total. total divides the position, so it must not be 0.
    */
   public static void drawScrollBar(Graphics g, int x, int y, int height, int total, int position) {
      g.setColor(8029841);
      g.fillRect(x - 2, 44, 5, height);
      g.setColor(2892836);
      g.drawLine(x, 44, x, 40 + height + 4);
      g.drawRegion(panelFrame, 1, 0, 7, 4, 0, x, 44 - 4, Graphics.TOP|Graphics.HCENTER);
      g.drawRegion(panelFrame, 8, 0, 7, 4, 0, x, 44 + height, Graphics.TOP|Graphics.HCENTER);
      // Example: height 100, total 10, position 5 gives 44 + 5 * 70 / 10 = 79.
      int thumbY = 44 + position * (height - 30) / total;
      // The last position pins the thumb to the bottom: with height 100 it sits at 117 rather than
      // 107, ending just above the bottom cap.
      if(position == total - 1) {
         thumbY = 44 + height - 27;
      }

      // Positions at or beyond total are held at the same bottom limit.
      if(thumbY > 44 + height - 27) {
         thumbY = 44 + height - 27;
      }

      g.drawRegion(panelFrame, 0, 4, 15, 26, 0, x, thumbY, Graphics.TOP|Graphics.HCENTER);
   }

   /**
    * Fills a rectangle whose corners are stepped in: the three overlapping fills trim corner
    * pixels in a two-pixel staircase.
    */
   public static void fillBox(Graphics g, int x, int y, int width, int height, int color) {
      g.setColor(color);
      g.fillRect(x, y + 2, width, height - 4);
      g.fillRect(x + 1, y + 1, width - 2, height - 2);
      g.fillRect(x + 2, y, width - 4, height);
   }

   /**
    * Draws a panel: a translucent fill (one color for style 2, another for the rest), a two-line
    * border on each edge and, for styles 0 to 2, pieces from cornerImage at the corners.
    */
   public static void drawFrame(Graphics g, int x, int y, int width, int height, int alpha, int style) {
      // The fill reads one screen-wide row from rowBuffer, so wider panels are cut to the screen
      // width.
      if(width > BaseGameScreen.getScreenWidth()) {
         width = BaseGameScreen.getScreenWidth();
      }

      if(style == 2) {
         fillTranslucentRect(g, x, y, width, height, 5738397, alpha);
      } else {
         fillTranslucentRect(g, x, y, width, height, 12959413, alpha);
      }

      int line;
      for(line = 0; line < borderColors.length; ++line) {
         g.setColor(borderColors[line]);
         g.drawRect(x, y + line, width, 1);
      }

      // Counting down while indexing from the end puts borderColors[0] on the outer column x +
      // width - 1 and the next color just inside it.
      for(line = borderColors.length - 1; line >= 0; --line) {
         g.setColor(borderColors[borderColors.length - line - 1]);
         g.drawRect(x + width - borderColors.length + line, y, 1, height);
      }

      for(line = 0; line < borderColors.length; ++line) {
         g.setColor(borderColors[line]);
         g.drawRect(x + line, y, 1, height);
      }

      // Same order for the bottom edge: borderColors[0] lands on row y + height - 1.
      for(line = borderColors.length - 1; line >= 0; --line) {
         g.setColor(borderColors[borderColors.length - line - 1]);
         g.drawRect(x, y - borderColors.length + height + line, width, 1);
      }

      switch(style) {
      // Styles 0 and 2 draw the same 20x20 piece mirrored and rotated into each corner.
      case 0:
         g.drawRegion(cornerImage, 0, 0, 20, 20, Sprite.TRANS_NONE, x, y, Graphics.TOP|Graphics.LEFT);
         g.drawRegion(cornerImage, 0, 0, 20, 20, Sprite.TRANS_MIRROR, x + width, y, Graphics.TOP|Graphics.RIGHT);
         g.drawRegion(cornerImage, 0, 0, 20, 20, Sprite.TRANS_MIRROR_ROT180, x, y + height, Graphics.BOTTOM|Graphics.LEFT);
         g.drawRegion(cornerImage, 0, 0, 20, 20, Sprite.TRANS_ROT180, x + width, y + height, Graphics.BOTTOM|Graphics.RIGHT);
         break;
      // Style 1 uses a 9x9 piece, each corner's transform turned half a turn from style 0's.
      case 1:
         g.drawRegion(cornerImage, 20, 11, 9, 9, Sprite.TRANS_ROT180, x, y, Graphics.TOP|Graphics.LEFT);
         g.drawRegion(cornerImage, 20, 11, 9, 9, Sprite.TRANS_MIRROR_ROT180, x + width, y, Graphics.TOP|Graphics.RIGHT);
         g.drawRegion(cornerImage, 20, 11, 9, 9, Sprite.TRANS_MIRROR, x, y + height, Graphics.BOTTOM|Graphics.LEFT);
         g.drawRegion(cornerImage, 20, 11, 9, 9, Sprite.TRANS_NONE, x + width, y + height, Graphics.BOTTOM|Graphics.RIGHT);
         break;
      case 2:
         g.drawRegion(cornerImage, 0, 0, 20, 20, Sprite.TRANS_NONE, x, y, Graphics.TOP|Graphics.LEFT);
         g.drawRegion(cornerImage, 0, 0, 20, 20, Sprite.TRANS_MIRROR, x + width, y, Graphics.TOP|Graphics.RIGHT);
         g.drawRegion(cornerImage, 0, 0, 20, 20, Sprite.TRANS_MIRROR_ROT180, x, y + height, Graphics.BOTTOM|Graphics.LEFT);
         g.drawRegion(cornerImage, 0, 0, 20, 20, Sprite.TRANS_ROT180, x + width, y + height, Graphics.BOTTOM|Graphics.RIGHT);
      default:
      }
   }

   static {
      // Nine styles of {width, height}; a style used with drawNumber needs both an entry here and
      // an image in icons.
      digitMetrics = new byte[][]{{5, 7}, {11, 14}, {7, 9}, {8, 12}, {11, 14}, {5, 7}, {7, 8}, {7, 8}, {9, 8}};
      // Sized at class load from the screen width, so the screen size must be known before Painter
      // is first used.
      rowBuffer = new int[BaseGameScreen.getScreenWidth()];
   }
}
