/*
 * Static pass-through to Engine: each method makes one Engine call under another name and keeps no
 * state, passing arguments through and, for angleTo, returning Engine's result unchanged.
 */
import javax.microedition.lcdui.Graphics;

/** GameScreen's name for Engine (GameScreen is another version of the main screen, built but not started). */
public final class GameLogic {
    public static boolean inputLocked;
    public static int[][] positions;

    public static void resetLogic() {
        Engine.loadItems();
    }

    /**
     * The init and reset names here do not match the Engine loaders they call, as this one loads
     * skills, so trace a caller by the Engine method it ends up in.
     */
    public static void initMap() {
        Engine.loadSkills();
    }

    public static void initEntities() {
        Engine.loadMonsters();
    }

    public static void initTriggers() {
        Engine.loadEquipment();
    }

    public static void initTimers() {
        Engine.loadQuests();
    }

    public static void initFlags() {
        Engine.loadShops();
    }

    public static void initCameras() {
        Engine.loadDialogs();
    }

    public static void initPlayers() {
        Engine.loadStars();
    }

    public static void initEvents() {
        Engine.loadRecipes();
    }

    public static void initSounds() {
        Engine.loadEffects();
    }

    public static void initCollision() {
        Engine.loadTexts();
    }

    public static void setNextState(int state) {
        Engine.startTransition(state);
    }

    public static void resetPlayer() {
        Engine.startNewGame();
    }

    public static void clearScene() {
        Engine.beginSceneLoad();
    }

    public static void loadScene(int stage, int level) {
        Engine.loadWorld(stage, level);
    }

    public static void buildScene() {
        Engine.initScene();
    }

    public static void render(Graphics g) {
        Engine.paintTransition(g);
    }

    /**
     * No arithmetic happens here; the angle comes from Engine.angleTo as is.
     */
    public static int angleTo(int dx, int dy) {
        return Engine.angleTo(dx, dy);
    }
}
