import javax.microedition.lcdui.Graphics;

/**
 * A type 2 actor: a party member, a person or a monster.
 */
public class Unit extends Sprite {
    /** 0 roams, 3 defeated and hidden. */
    public int state;
    private int homeX;
    private int homeY;

    /**
     * The point the unit walks to, one pixel a tick, while it roams.
     */
    public void setHome(int x, int y) {
        homeX = x;
        homeY = y;
    }

    public void tick() {
        super.tick();
        if (state == 0) {
            setX(getX() + (homeX > getX() ? 1 : homeX < getX() ? -1 : 0));
            setY(getY() + (homeY > getY() ? 1 : homeY < getY() ? -1 : 0));
        }
    }

    public void draw(Graphics g) {
        if (state != 3) paint(g);
    }

    /**
     * Directions are 0 up, 1 down, 2 left, 3 right, and each is the action of the same number.
     */
    public int getDirection() {
        return anim.getAction();
    }

    public void setDirection(int direction) {
        setAction(direction, (byte) -1, false);
    }

    /** GameScreen's name for setHome. */
    public void moveTo(int x, int y) {
        setHome(x, y);
    }

    /** GameScreen's name for draw. */
    public void renderUnit(Graphics g) {
        draw(g);
    }
}
