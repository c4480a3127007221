/*
 * Plays one game from the main menu into the field and checks key and tap movement, paths round a
 * rock, quick save and continue, slot selection and deletion, and map layer drawing. Each test
 * starts where the previous one left the shared game, so the order matters.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Save slots, a new game, loading and the field, in one game: the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest extends GameHarness {

    /**
     * Pixels per map cell, to turn pixel positions into columns and rows.
     */
    private static int tile() {
        return TileMap.getInstance().getTileSize();
    }

    @Test
    public void a_newGameReachesTheField() throws Exception {
        // The opening script leaves the leader at pixel 80, 96 and the first quest at its starting
        // step 2.
        toMenu();
        newGame();
        finishScript();
        assertEquals("青石村", World.sceneName);
        assertEquals(80, leader().getX());
        assertEquals(96, leader().getY());
        assertEquals(0, Party.lastMember);
        assertEquals(2, World.questSteps[0][0]);
    }

    @Test
    public void b_walkingByKeysStopsAtWalls() throws Exception {
        // Forty frames of LEFT carry the leader into the wall: it stops in column 1 beside a cell
        // reading 0, the value these tests treat as blocked.
        hold(LEFT, 40);
        assertEquals(1, leader().getX() / tile());
        assertEquals(0, TileMap.getInstance().getTile(leader().getX() / tile() - 1, leader().getY() / tile()));
        hold(DOWN, 60);
        assertEquals(13, leader().getY() / tile());
        assertEquals(0, TileMap.getInstance().getTile(leader().getX() / tile(), 14));
        // Only the cells in the view and one more row and column are drawn.
        assertTrue(ViewCulling.isVisible(15, 0, 16, 16, 0, 0, 15, 20, 0));
        // Column 16 lies past firstCol + visibleCols = 15, the window's inclusive end.
        assertFalse(ViewCulling.isVisible(16, 0, 16, 16, 0, 0, 15, 20, 0));
        // Turned, the entry's last row is 18 + 63 / tile, 21 for a 16-pixel tile, so it reaches
        // the window's first row 21; unturned it is 18 + 15 / tile, 18 for that tile.
        assertTrue("a quarter turn makes a wide entry tall", ViewCulling.isVisible(0, 18, 64, 16, 0, 21, 15, 20, 1));
        assertFalse(ViewCulling.isVisible(0, 18, 64, 16, 0, 21, 15, 20, 0));
    }

    /** Taps the centre of a map cell. */
    private static void tapCell(int col, int row) throws Exception {
        tap(col * tile() + tile() / 2 - TileMap.getInstance().cameraX, row * tile() + tile() / 2 - TileMap.getInstance().cameraY);
    }

    @Test
    public void c_tapPathWalksAroundTheObstacleToItsGoal() throws Exception {
        // The rock's inner cells were stamped blocked when the scene loaded.
        assertEquals(0, TileMap.getInstance().getTile(6, 10));
        assertEquals(0, TileMap.getInstance().getTile(7, 10));
        int col = leader().getX() / tile();
        tapCell(0, 10);
        assertFalse("a wall cell has no path", PathFinder.getInstance().isFound());
        assertEquals(col, leader().getX() / tile());
        tapCell(4, 10);
        await("the first walk ends", new Condition() {
            public boolean holds() {
                return !PathFinder.getInstance().isFound();
            }
        });
        assertEquals(4, leader().getX() / tile());
        assertEquals(10, leader().getY() / tile());
        tapCell(9, 10);
        // Cell 9, 10 holds a unit; the tap makes it the goal, and the test expects it hidden on
        // arrival.
        final Unit goal = PathFinder.getInstance().activeUnit;
        assertTrue(goal.isVisible());
        final Vector cells = new Vector();
        await("the walk around the rock ends", new Condition() {
            public boolean holds() {
                cells.addElement(new int[]{leader().getX() / tile(), leader().getY() / tile()});
                return !PathFinder.getInstance().isFound();
            }
        });
        for (int i = 0; i < cells.size(); i++) {
            int[] cell = (int[]) cells.elementAt(i);
            assertTrue("walked through a blocked cell", TileMap.getInstance().getTile(cell[0], cell[1]) != 0);
        }
        assertEquals(9, leader().getX() / tile());
        assertEquals(10, leader().getY() / tile());
        assertFalse(goal.isVisible());
        // Up to the open field's far corner the walk takes the shortest way: 3 cells left, 8 up.
        tapCell(6, 2);
        // walked[0] sums the cells moved between polls; walked[1] and walked[2] are the last
        // column and row, starting where the previous walk ended.
        final int[] walked = {0, 9, 10};
        await("the walk up ends", new Condition() {
            public boolean holds() {
                int col = leader().getX() / tile(), row = leader().getY() / tile();
                walked[0] += Math.abs(col - walked[1]) + Math.abs(row - walked[2]);
                walked[1] = col;
                walked[2] = row;
                return !PathFinder.getInstance().isFound();
            }
        });
        // From 9, 10 to 6, 2 the shortest way is 3 + 8 = 11 cells, so any detour raises the sum.
        assertEquals(11, walked[0]);
    }

    @Test
    public void d_quickSaveThenContinueRestoresThePlace() throws Exception {
        // '9' toggles riding; the save with 0 is taken while riding, and continuing must undo the
        // later move right and the dismount.
        press('9');
        assertTrue(Party.riding);
        hold(UP, 4);
        int x = leader().getX(), y = leader().getY(), facing = leader().anim.getAction();
        press(KEY_0);
        assertTrue("the toast shows", screen().toastTicks < 20);
        hold(RIGHT, 10);
        press('9');
        assertFalse(Party.riding);
        restartAndContinue();
        assertEquals(x, leader().getX());
        assertEquals(y, leader().getY());
        assertEquals(facing, leader().anim.getAction());
        assertTrue(Party.riding);
        assertEquals(1, screen().slotData[0][0]);
        assertEquals(1, screen().slotData[0][2]);
    }

    @Test
    public void e_slotsArePickedAndTheFilledOneDeleted() throws Exception {
        screen().setActive(true);
        toMenu();
        press(FIRE);
        awaitState(21);
        // UP at slot 0 and a third DOWN at slot 2 leave the selection in place, without wrapping.
        press(UP);
        assertEquals(0, MainGameScreen.selectedSlot);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(2, MainGameScreen.selectedSlot);
        tap(120, 120);
        assertEquals(1, MainGameScreen.selectedSlot);
        tap(120, 50);
        assertEquals(0, MainGameScreen.selectedSlot);
        assertEquals(21, screen().getState());
        // 0 asks to delete the filled slot; the right soft key cancels and keeps it, and FIRE
        // confirms and removes it from the store.
        press(KEY_0);
        press(RIGHT_SOFT);
        assertEquals(1, screen().slotData[0][0]);
        press(KEY_0);
        press(FIRE);
        assertEquals(0, screen().slotData[0][0]);
        assertFalse(screen().saveStore.exists(0));
        // Tapping the selected, now empty slot starts a new game at the story intro, state 15.
        tap(120, 50);
        awaitState(15);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void f_mapLayersAreLoadedAndDrawnByTheirOwnIndex() throws Exception {
        // map_1 (test data) lists the grid layer 1 first, then the entry layers 0 and 2.
        TileMap map = new TileMap();
        map.loadMap(1);
        assertEquals(0, map.getTile(0, 0));
        assertEquals(-1, map.getTile(1, 0));
        map.centerCamera(0, 0);
        map.updateViewport();
        Image screen = Image.createImage(240, 320);
        map.render(screen.getGraphics());
        // The 64-pixel map is centred at 88, 128: layer 0 holds ground at cell 1,1, layer 2 wall at 2,2.
        assertEquals(pixel(ImageCache.get(500), 0, 0), pixel(screen, 88 + 16 + 8, 128 + 16 + 8));
        assertEquals(pixel(ImageCache.get(501), 0, 0), pixel(screen, 88 + 32 + 8, 128 + 32 + 8));
    }
}
