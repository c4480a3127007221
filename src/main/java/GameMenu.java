import javax.microedition.lcdui.Graphics;

/**
 * The game menu of the field: party status and save. Up and down choose, 5 confirms, the right
 * soft key goes back; the world stands still while it is open.
 */
public final class GameMenu {
    private static GameMenu instance;
    private static final String[] ENTRIES = new String[]{"状态", "存档"};
    public static boolean open;
    /** records[0][0] is the remembered cursor; saved with the game. */
    public static int[][] records;
    private boolean showStatus;
    /** The answer of the last save, shown under the entries. */
    private String note = "";

    public static GameMenu getInstance() {
        if (instance == null) {
            instance = new GameMenu();
        }
        return instance;
    }

    /**
     * Closes the menu.
     */
    public void reset() {
        open = false;
        showStatus = false;
        note = "";
    }

    public void update() {
        MainGameScreen screen = MainGameScreen.getInstance();
        if (screen.wasHeld(0x40000) || screen.inBottomRight()) {
            if (showStatus) showStatus = false;
            else reset();
        } else if (showStatus) {
            return;
        } else if (screen.wasHeld(0x1004) || screen.wasHeld(0x2100)) {
            records[0][0] = (records[0][0] + 1) % ENTRIES.length;
        } else if (screen.wasHeld(0x30020) || screen.inBottomLeft()) {
            if (records[0][0] == 0) showStatus = true;
            else screen.showToast(note = screen.saveGame() ? "存档成功" : "存档失败");
        }
    }

    public void paint(Graphics g) {
        int width = BaseGameScreen.getScreenWidth();
        int line = BaseGameScreen.getFontHeight() + 4;
        Painter.fillRect(g, 0x333366, 0, 0, width, BaseGameScreen.getScreenHeight());
        if (showStatus) {
            for (int i = 0; i <= Party.lastMember; i++) {
                int y = 20 + i * 3 * line;
                Painter.drawString(g, Party.names[Party.members[i]] + "  等级" + Party.levels[i], 20, y, 20, 0xffffff);
                Painter.drawString(g, "生命" + Party.hp[i] + "/" + Party.attributes[i][0] + "  法力" + Party.mp[i] + "/" + Party.attributes[i][1], 20, y + line, 20, 0xffffff);
            }
            Painter.drawString(g, "金钱" + Party.money + "  经验" + Party.experience, 20, 200, 20, 0xffff00);
        } else {
            for (int i = 0; i < ENTRIES.length; i++) {
                if (i == records[0][0]) Painter.fillBox(g, 60, 80 + i * 40, width - 120, 30, 0x578f9d);
                Painter.drawString(g, ENTRIES[i], width >> 1, 86 + i * 40, 17, 0xffffff);
            }
        }
        Painter.drawString(g, note, width >> 1, 180, 17, 0xffff00);
        drawSoftKeys(g, !showStatus, true);
    }

    /**
     * "确定" in the bottom-left corner and "返回" in the bottom-right, each when asked for.
     */
    public static void drawSoftKeys(Graphics g, boolean left, boolean right) {
        if (left) Painter.drawString(g, "确定", 2, BaseGameScreen.getScreenHeight() - 2, 36, 0xffffff);
        if (right) Painter.drawString(g, "返回", BaseGameScreen.getScreenWidth() - 2, BaseGameScreen.getScreenHeight() - 2, 40, 0xffffff);
    }
}
