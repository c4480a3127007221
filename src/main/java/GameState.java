/**
 * PathFinder's name for the party's movement along a path. It hands on to the leader, Party and
 * Camera.
 */
final class GameState {
    private static GameState instance;

    static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    static void setDirection(Unit unit, int direction) {
        unit.setDirection(direction);
    }

    /**
     * After each step the other members gather at the moved leader.
     */
    void updateUnit(int step, Unit mover, int unused) {
        Party.refresh();
    }

    static void refreshView() {
        Camera.getInstance().update();
    }

    /**
     * The leader stands: its animation goes back to the first frame.
     */
    void stopMoving() {
        Sprite leader = World.actors[Party.members[0]];
        leader.setAction(leader.anim.getAction(), (byte) -1, true);
    }
}
