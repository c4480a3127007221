import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated actor or screen element. Its position is its anchor point; each frame of its
 * animation carries the offset of its top-left corner from that point.
 */
public class Sprite {
    public Animation anim;
    /** GameScreen's name for anim. */
    public Animation engine;
    private int x;
    private int y;
    private boolean visible;
    int type;

    /**
     * Animation data read from /data/ani/<id>.mid: the image id, then per action its frames, each
     * six shorts: source x, y, width, height and the offset x, y of its top-left corner.
     */
    public static final class Animation {
        private Image image;
        private int imageId;
        private short[][][] frames;
        private int action;
        private int frame;
        private boolean loop = true;

        Animation(int id) {
            try {
                DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/data/ani/" + id + ".mid"));
                imageId = in.readShort();
                frames = new short[in.readByte()][][];
                for (int a = 0; a < frames.length; a++) {
                    frames[a] = new short[in.readByte()][6];
                    for (int f = 0; f < frames[a].length; f++)
                        for (int k = 0; k < 6; k++)
                            frames[a][f][k] = in.readShort();
                }
                in.close();
                image = ImageCache.get(imageId);
            } catch (Exception e) {
                e.printStackTrace();
                frames = new short[][][]{ new short[][]{ new short[6] } };
            }
        }

        public int getAction() {
            return action;
        }

        /** GameScreen's name for getAction. */
        public int getIndex() {
            return action;
        }

        /**
         * Drops the frame data and the image.
         */
        public void release() {
            ImageCache.release(imageId);
            image = null;
            frames = null;
        }

        short[] current() {
            return frames[action][frame];
        }
    }

    /**
     * Reads animation id and shows the sprite; flag is not used.
     */
    public void load(int id, boolean flag) {
        anim = new Animation(id);
        engine = anim;
        visible = true;
    }

    /**
     * A loop of -1 repeats the action; any other value stops at its last frame. An action the
     * animation does not have is ignored. Without restart the current frame is kept when the
     * action does not change.
     */
    public void setAction(int action, byte loop, boolean restart) {
        if (action < 0 || action >= anim.frames.length) return;
        if (restart || anim.action != action) anim.frame = 0;
        anim.action = action;
        anim.loop = loop == -1;
    }

    public void tick() {
        if (anim.frame + 1 < anim.frames[anim.action].length) anim.frame++;
        else if (anim.loop) anim.frame = 0;
    }

    /**
     * Draws at the position in the map, seen through TileMap's camera.
     */
    public void paint(Graphics g) {
        if (visible) drawFrame(g, anim.current(), x - TileMap.getInstance().cameraX, y - TileMap.getInstance().cameraY);
    }

    /**
     * Draws at position + (dx, dy) on the screen.
     */
    public void paintAt(Graphics g, int dx, int dy) {
        drawFrame(g, anim.current(), x + dx, y + dy);
    }

    /**
     * Draws the current frame number of the given action at position + (dx, dy) on the screen.
     */
    public void paintFrame(Graphics g, int action, byte loop, int dx, int dy) {
        short[][] frames = anim.frames[action];
        drawFrame(g, frames[anim.frame % frames.length], x + dx, y + dy);
    }

    private void drawFrame(Graphics g, short[] f, int px, int py) {
        if (anim.image != null && f[2] > 0)
            g.drawRegion(anim.image, f[0], f[1], f[2], f[3], 0, px + f[4], py + f[5], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves to the view origin, so that paint puts the frame at its own offset on the screen.
     */
    public void reset() {
        x = TileMap.getInstance().cameraX;
        y = TileMap.getInstance().cameraY;
    }

    public int getLeft() {
        return x + anim.current()[4];
    }

    public int getTop() {
        return y + anim.current()[5];
    }

    public int getWidth() {
        return anim.current()[2];
    }

    public int getHeight() {
        return anim.current()[3];
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return visible && anim != null;
    }

    /**
     * 1 floor, 2 unit, 5 obstacle, 0 anything else, as the scene file gives it.
     */
    public int getType() {
        return type;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    // GameScreen's names for the members above.

    public void setActive(boolean active) {
        setVisible(active);
    }

    public boolean isActive() {
        return visible;
    }

    public boolean isAlive() {
        return visible;
    }

    public void setAnimation(int action, byte loop, boolean restart) {
        setAction(action, loop, restart);
    }

    public void drawAt(Graphics g, int dx, int dy) {
        paintAt(g, dx, dy);
    }

    public void advanceFrame() {
        tick();
    }

    public void drawAnim(Graphics g, int action, byte loop, int dx, int dy) {
        paintFrame(g, action, loop, dx, dy);
    }

    public void draw(Graphics g) {
        paint(g);
    }

    public void update() {
        reset();
    }

    public int getCenterX() {
        return x;
    }

    public int getCenterY() {
        return y;
    }
}
