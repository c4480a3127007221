/*
 * Plays the shipped scene from a new game: the opening script, a talk that advances the first
 * quest, a lost and a won battle with the monster, the gallery unlock that follows, and the
 * in-game menu. Each test continues the previous one's game.
 */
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
    /**
     * Actor indices of the person and the monster in the scene file.
     */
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
        // The monster stays hidden until the first quest reaches step 3; walking right into the
        // person starts a script (state 17) that moves the quest there and shows the monster.
        assertFalse(World.actors[MONSTER].isVisible());
        hold(RIGHT, 40);
        awaitState(17);
        finishScript();
        assertEquals(3, World.questSteps[0][0]);
        assertTrue("the monster shows at quest step 3", World.actors[MONSTER].isVisible());
        hold(LEFT, 4);
        assertEquals(19, screen().getState());
    }

    /** Walks into the monster, closes its line and attacks until the battle's result shows. */
    private static void fightTheMonster() throws Exception {
        Unit monster = (Unit) World.actors[MONSTER];
        tap(monster.getX() - TileMap.getInstance().cameraX, monster.getY() - TileMap.getInstance().cameraY);
        awaitState(17);
        closeLine();
        // Its line leads into battle, state 10; 5 is pressed each poll until the battle reaches
        // its result phase 14.
        awaitState(10);
        await("the battle reaches its result", new Condition() {
            public boolean holds() {
                canvas.keyPressed(KEY_5);
                canvas.keyReleased(KEY_5);
                return Battle.phase == 14;
            }
        });
    }

    /** Closes the result, the closing line and the gallery the script opens, back to the field. */
    private static void finishFightScript() throws Exception {
        // After the result, a closing line opens the gallery (state 20) with entry 0 unlocked; the
        // right soft key closes it.
        frames(12);
        press(KEY_5);
        awaitState(17);
        closeLine();
        awaitState(20);
        assertEquals(1, Gallery.unlocked[0]);
        press(RIGHT_SOFT);
        finishScript();
    }

    @Test
    public void c_lostFightRevivesThePartyAtOneHp() throws Exception {
        // At 1 hp the party loses: the test expects it revived at 1 hp, the monster still roaming
        // (state 0) and no kill counted.
        Party.hp[0] = 1;
        fightTheMonster();
        assertEquals(1, Party.hp[0]);
        assertEquals(0, ((Unit) World.actors[MONSTER]).state);
        assertEquals(0, Counters.values[0]);
        finishFightScript();
        assertTrue(World.actors[MONSTER].isVisible());
        hold(UP, 8);
    }

    @Test
    public void d_wonFightHidesTheMonsterForGood() throws Exception {
        // At full hp the fight is won: the monster is defeated (state 3), and the rewards and the
        // first bestiary bit are recorded.
        Party.hp[0] = Party.attributes[0][0];
        fightTheMonster();
        Unit monster = (Unit) World.actors[MONSTER];
        assertEquals(3, monster.state);
        assertEquals(25, Party.experience);
        assertEquals(40, Party.money);
        assertEquals(1, Counters.values[0]);
        assertEquals(1L, Bestiary.flags[0] & 1L);
        finishFightScript();
        // A quick save and continue reload the scene, and the monster must stay defeated and
        // hidden.
        press(KEY_0);
        restartAndContinue();
        monster = (Unit) World.actors[MONSTER];
        assertEquals(3, monster.state);
        assertFalse(monster.isVisible());
    }

    @Test
    public void e_galleryEntrySurvivesARestart() throws Exception {
        assertEquals(1, Gallery.unlocked[0]);
        // Clearing the value in memory and restarting shows it is read back from storage by the
        // time the music prompt (state 6) shows.
        Gallery.unlocked[0] = 0;
        screen().setActive(true);
        awaitState(6);
        assertEquals(1, Gallery.unlocked[0]);
        assertEquals(1, Gallery.unlockCount);
    }

    @Test
    public void f_gameMenuShowsStatusAndSaves() throws Exception {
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
        // The store is emptied first, so the slot found after FIRE comes from this menu's save.
        screen().saveStore.delete();
        press(FIRE);
        assertTrue(screen().saveStore.exists(0));
        press(RIGHT_SOFT);
        assertFalse(GameMenu.open);
    }
}
