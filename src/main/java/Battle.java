import javax.microedition.lcdui.Graphics;

/**
 * A fight of the party's leader against one unit (state 10). 5, fire or a tap attacks, then the
 * monster strikes back; phase 14 is the result screen, which returns to the state before.
 */
public class Battle extends TouchControl {
    private static Battle instance;
    /** Rows of the monster table: hp, attack, defense, experience, money, bestiary bit. */
    public static short[][] monsters;
    /** 0 the party chooses, 1 its hit shows, 2 the monster's hit shows, 14 the result. */
    public static int phase;
    private int foe;
    private short[] monster;
    private int foeHp;
    private int damage;
    private int ticks;
    private boolean won;

    public static Battle getInstance() {
        if (instance == null) {
            instance = new Battle();
        }
        return instance;
    }

    /**
     * Begins the fight with actor foe, whose stats are row monsterRow of the monster table.
     */
    public void start(int foe, int monsterRow) {
        this.foe = foe;
        monster = monsters[monsterRow];
        foeHp = monster[0];
        phase = 0;
        MainGameScreen.getInstance().setState((byte) 10);
    }

    public void update() {
        commitState();
        ticks++;
        switch (phase) {
            case 0:
                if (wasHeld(0x10020) || inScreen()) {
                    damage = hit(Party.attributes[0][2], monster[2]);
                    foeHp -= damage;
                    next(1);
                }
                break;
            case 1:
                if (ticks < 15) break;
                if (foeHp <= 0) {
                    win();
                } else {
                    damage = hit(monster[1], Party.attributes[0][3]);
                    Party.hp[0] -= damage;
                    next(2);
                }
                break;
            case 2:
                if (ticks < 15) break;
                if (Party.hp[0] <= 0) {
                    // A lost fight revives the party with 1 hp.
                    won = false;
                    Party.hp[0] = 1;
                    next(14);
                } else {
                    next(0);
                }
                break;
            case 14:
                if (ticks > 10 && (wasHeld(0x30020) || inScreen()))
                    MainGameScreen.getInstance().setState(MainGameScreen.getInstance().getPreviousState());
                break;
        }
    }

    private static int hit(int attack, int defense) {
        return Math.max(1, attack - defense + Tools.random(0, 3));
    }

    private void next(int nextPhase) {
        phase = nextPhase;
        ticks = 0;
    }

    /**
     * The unit is defeated for good (its state is kept in the scene flags), the party gains its
     * experience and money, and the kind is marked in the bestiary and counted.
     */
    private void win() {
        won = true;
        Unit unit = (Unit) World.actors[foe];
        unit.state = 3;
        unit.setVisible(false);
        World.sceneFlags[MainGameScreen.stageId][foe] = 3;
        Party.experience += monster[3];
        Party.money += monster[4];
        Bestiary.flags[monster[5] / 64] |= 1L << (monster[5] % 64);
        Counters.values[0]++;
        next(14);
    }

    public void paint(Graphics g) {
        int width = BaseGameScreen.getScreenWidth();
        int height = BaseGameScreen.getScreenHeight();
        Painter.fillRect(g, 0x203040, 0, 0, width, height);
        Sprite unit = World.actors[foe];
        unit.paintAt(g, (width >> 1) - unit.getX(), (height / 3) - unit.getY());
        Sprite leader = World.actors[Party.members[0]];
        leader.paintAt(g, (width >> 1) - leader.getX(), (height * 2 / 3) - leader.getY());
        Painter.drawString(g, Party.names[foe], 10, 10, 20, 0xffffff);
        Painter.drawNumber(g, Math.max(0, foeHp), width - 10, 10, 3, 24);
        Painter.drawString(g, Party.names[Party.members[0]], 10, height - 60, 20, 0xffffff);
        Painter.drawNumber(g, Party.hp[0], width - 10, height - 60, 3, 24);
        if (phase == 1 || phase == 2)
            Painter.drawNumber(g, damage, width >> 1, phase == 1 ? height / 3 - 30 : height * 2 / 3 - 30, 3, 17);
        if (phase == 0)
            Painter.drawString(g, "按5键攻击", width >> 1, height - 40, 17, 0xffff00);
        if (phase == 14) {
            Painter.drawFrame(g, 30, height / 2 - 40, width - 60, 80, 230, 1);
            Painter.drawString(g, won ? "战斗胜利" : "战斗失败", width >> 1, height / 2 - 34, 17, 0);
            if (won) {
                Painter.drawString(g, "经验", 60, height / 2 - 10, 20, 0);
                Painter.drawNumber(g, monster[3], 150, height / 2 - 10, 3, 20);
                Painter.drawString(g, "金钱", 60, height / 2 + 10, 20, 0);
                Painter.drawNumber(g, monster[4], 150, height / 2 + 10, 3, 20);
            }
        }
    }
}
