import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer implements GameTexts
{
    public static Image[] digitImages = new Image[10];
    public static Image   scrollSheet;
    public static Image   iconSheet;
    private static byte[][] digitSizes =
        {{5, 7}, {11, 14},
         {7, 9}, {8, 12},
         {11, 14}, {5, 7},
         {7, 8}, {7, 8}, {9, 8}};

    private static int[] borderColors = new int[]{0x2D1D12, 0x544027};
    
    public static void drawImage(Graphics g, Image img, int sheetIdx, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }
    
    public static void fillColoredRect(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
    
    public static void fillRectColorLast(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
    
    public static void setClipToScreen(Graphics g) { g.setClip(0, 0, BaseGameScreen.getScreenWidth(), BaseGameScreen.getScreenHeight()); }

    /**
     * Draws a non-negative value from a strip image holding glyphs 0–9 side by side. sizeIndex
     * must be 0–8, the rows of digitSizes. Returns the drawn width. For example, 305 at sizeIndex
     * 0 gives 3 digits and returns 15.
     */
    public static int drawNumber(Graphics g, int value, int x, int y, int sizeIndex, int alignment) {
        int remainingValue = value;
        int digits = 0;
        do {
        	digits++;
        	remainingValue /= 10;
        } while(remainingValue != 0);
        // Digits are drawn leftward from x, so x is first moved to the right edge. LEFT anchors
        // add the full width and HCENTER adds half. The VCENTER and BOTTOM cases raise y.
        // Alignment 0 is treated as TOP|LEFT.
        switch (alignment) {
			case 0:
			case 20:
			    x += digitSizes[sizeIndex][0] * digits;
			    break;
			case 3:
			    x += (digitSizes[sizeIndex][0] * digits) >> 1;
			    y -= digitSizes[sizeIndex][1] >> 1;
			    break;
			case 6:
			    x += digitSizes[sizeIndex][0] * digits;
			    y -= digitSizes[sizeIndex][1] >> 1;
			    break;
			case 10:
			    y -= digitSizes[sizeIndex][1] >> 1;
			    break;
			case 17:
			    x += (digitSizes[sizeIndex][0] * digits) >> 1;
			    break;
			case 33:
			    x += (digitSizes[sizeIndex][0] * digits) >> 1;
			    y -= digitSizes[sizeIndex][1];
			    break;
			case 36:
			    x += digitSizes[sizeIndex][0] * digits;
			    y -= digitSizes[sizeIndex][1];
			    break;
			case 40:
			    y -= digitSizes[sizeIndex][1];
        }
        
        // Draw digits right to left, clipping the digit strip to one glyph each time
        do {
            x -= digitSizes[sizeIndex][0];
            g.setClip(x, y, digitSizes[sizeIndex][0], digitSizes[sizeIndex][1]);
            // Shifting the strip left by digit × width places that glyph inside the one-glyph
            // clip.
            g.drawImage(digitImages[sizeIndex], x - (value % 10) * digitSizes[sizeIndex][0], y, 20);
            setClipToScreen(g);
        } while((value /= 10) != 0);
        return digits * digitSizes[sizeIndex][0];
    }

    public static void drawOutline(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    /**
     * Total height must be nonzero, since it divides. Example: height 100, 10 items, index 3 gives
     * 44 + 3×70/10 = 65. The clamp caps the 26-pixel thumb at 44 + 100 − 27 = 117, which is also
     * where the last index always sits.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height, int totalItems, int currentIndex) {
        g.setColor(0x7A8691);
        g.fillRect(x - 2, 0x2C, 5, height);
        g.setColor(0x2C2424);
        g.drawLine(x, 0x2C, x, 0x28 + height + 4);
        g.drawRegion(scrollSheet, 1, 0, 7, 4, 0, x, 0x28, 17);
        g.drawRegion(scrollSheet, 8, 0, 7, 4, 0, x, 0x28 + height + 4, 17);
        int scrollPos = 0x2C + currentIndex * (height - 0x1E) / totalItems;
        if(currentIndex == totalItems - 1) scrollPos = 0x2C + height - 0x1B;
        if(scrollPos > 0x2C + height - 0x1B) scrollPos = 0x2C + height - 0x1B;
        g.drawRegion(scrollSheet, 0, 4, 0xF, 0x1A, 0, x, scrollPos, 17);
    }

    /**
     * Three overlapping fills cut the corners by 2 and 1 pixels. w and h should be at least 4.
     */
    public static void drawRoundedRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y + 2, w, h - 4);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.fillRect(x + 2, y, w - 4, h);
    }

    /**
     * Width is clamped to the screen. The border is two pixels. The reversed loops keep
     * borderColors[0] on the outer edge of all four sides. Corner art is a 9×9 piece for type 1
     * and a 20×20 piece for types 0 and 2. Other types get no corners.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int unused, int panelType) {
        if(w > BaseGameScreen.getScreenWidth()) { w = BaseGameScreen.getScreenWidth(); }
        if(panelType == 2) {
            fillRectColorLast(g, x, y, w, h, 0x578F9D);
        } else {
            fillRectColorLast(g, x, y, w, h, 0xC5BEB5);
        }
        
        for(int i = 0; i < borderColors.length; i++) {
            g.setColor(borderColors[i]);
            g.drawRect(x, y + i, w, 1);
        }
        
        for(int i = borderColors.length - 1; i >= 0; i--) {
            g.setColor(borderColors[borderColors.length - i - 1]);
            g.drawRect(x + w - borderColors.length + i, y, 1, h);
        }
        
        for(int i = 0; i < borderColors.length; i++) {
            g.setColor(borderColors[i]);
            g.drawRect(x + i, y, 1, h);
        }
        
        for(int i = borderColors.length - 1; i >= 0; i--) {
            g.setColor(borderColors[borderColors.length - i - 1]);
            g.drawRect(x, (y - borderColors.length) + h + i, w, 1);
        }
        
        switch(panelType) {
        case 1:
            // Each corner is anchored toward its own edge of the panel. The transform mirrors or
            // rotates the shared piece to fit.
            g.drawRegion(iconSheet, 20, 11, 9, 9, 3, x, y, 20);
            g.drawRegion(iconSheet, 20, 11, 9, 9, 1, x + w, y, 24);
            g.drawRegion(iconSheet, 20, 11, 9, 9, 2, x, y + h, 36);
            g.drawRegion(iconSheet, 20, 11, 9, 9, 0, x + w, y + h, 40);
            break;
        case 0:
            g.drawRegion(iconSheet, 0, 0, 20, 20, 0, x, y, 20);
            g.drawRegion(iconSheet, 0, 0, 20, 20, 2, x + w, y, 24);
            g.drawRegion(iconSheet, 0, 0, 20, 20, 1, x, y + h, 36);
            g.drawRegion(iconSheet, 0, 0, 20, 20, 3, x + w, y + h, 40);
            break;
        case 2:
            g.drawRegion(iconSheet, 0, 0, 20, 20, 0, x, y, 20);
            g.drawRegion(iconSheet, 0, 0, 20, 20, 2, x + w, y, 24);
            g.drawRegion(iconSheet, 0, 0, 20, 20, 1, x, y + h, 36);
            g.drawRegion(iconSheet, 0, 0, 20, 20, 3, x + w, y + h, 40);
            break;
        default:
            break;
        }
    }
}
