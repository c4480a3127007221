import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shipped scene's scripts, the battle, the gallery and the game menu, in one game: the tests
 * run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneTest extends GameHarness {
    private static final int PERSON = 3, MONSTER = 4;

    @Test
    public void a_openingScriptRunsOnceAndEndsInTheField() throws Exception {
        toMenu();
        newGame();
        closeLine();
        assertTrue(EventManager.getInstance().busy);
        assertEquals(-1, EventManager.turnOwners[1]);
        assertEquals(2, EventManager.turn);
        assertEquals(Party.members[0], EventManager.turnOwners[0]);
        finishScript();
        assertTrue(EventManager.storyFlag);
    }

    @Test
    public void b_talkingToThePersonAdvancesTheQuest() throws Exception {
        assertFalse(World.actors[MONSTER].isVisible());
        hold(RIGHT, 40);
        awaitState(17);
        finishScript();
        assertEquals(3, World.questSteps[0][0]);
        assertTrue("the monster shows at quest step 3", World.actors[MONSTER].isVisible());
        hold(LEFT, 4);
        assertEquals(19, screen().getState());
    }

    @Test
    public void c_wonFightHidesTheMonsterForGood() throws Exception {
        Unit monster = (Unit) World.actors[MONSTER];
        tap(monster.getX() - TileMap.getInstance().cameraX, monster.getY() - TileMap.getInstance().cameraY);
        awaitState(17);
        closeLine();
        awaitState(10);
        await("the battle reaches its result", new Condition() {
            public boolean holds() {
                canvas.keyPressed(KEY_5);
                canvas.keyReleased(KEY_5);
                return Battle.phase == 14;
            }
        });
        assertEquals(3, monster.state);
        assertEquals(25, Party.experience);
        assertEquals(40, Party.money);
        assertEquals(1, Counters.values[0]);
        assertEquals(1L, Bestiary.flags[0] & 1L);
        frames(12);
        press(KEY_5);
        awaitState(17);
        closeLine();
        awaitState(20);
        press(RIGHT_SOFT);
        finishScript();
        press(KEY_0);
        restartAndContinue();
        monster = (Unit) World.actors[MONSTER];
        assertEquals(3, monster.state);
        assertFalse(monster.isVisible());
    }

    @Test
    public void d_galleryEntrySurvivesARestart() throws Exception {
        assertEquals(1, Gallery.unlocked[0]);
        Gallery.unlocked[0] = 0;
        screen().setActive(true);
        awaitState(6);
        assertEquals(1, Gallery.unlocked[0]);
        assertEquals(1, Gallery.unlockCount);
    }

    @Test
    public void e_gameMenuShowsStatusAndSaves() throws Exception {
        toMenu();
        press(FIRE);
        awaitState(21);
        press(FIRE);
        awaitState(19);
        press(LEFT_SOFT);
        assertTrue(GameMenu.open);
        int x = leader().getX();
        hold(RIGHT, 10);
        assertEquals("the world stands still", x, leader().getX());
        press(DOWN);
        assertEquals(1, GameMenu.records[0][0]);
        screen().saveStore.delete();
        press(FIRE);
        assertTrue(screen().saveStore.exists(0));
        press(RIGHT_SOFT);
        assertFalse(GameMenu.open);
    }
}
