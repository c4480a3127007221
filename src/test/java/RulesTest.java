/*
 * Checks Engine.angleTo and EventManager.checkConditions directly, without starting the game.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the quest arrow and the scene triggers rest on, without the emulator.
 */
public class RulesTest {

    @Test
    public void anglesAreMeasuredOnTheScreenWithYDown() {
        // Degrees grow clockwise on screen because y points down: 0, 5 is 90 and 5, -5 is 315.
        assertEquals(0, Engine.angleTo(5, 0));
        assertEquals(90, Engine.angleTo(0, 5));
        assertEquals(180, Engine.angleTo(-5, 0));
        assertEquals(270, Engine.angleTo(0, -5));
        assertEquals(315, Engine.angleTo(5, -5));
    }

    @Test
    public void conditionsHoldOnlyWhenEveryQuestHasReachedItsStep() {
        World.questSteps = new short[][]{{3}, {2}};
        // Each pair is a quest and a step; it holds when that quest has reached at least the step,
        // and an empty list holds.
        assertTrue(EventManager.checkConditions(new short[][]{{0, 3}, {1, 2}}));
        assertTrue(EventManager.checkConditions(new short[][]{{0, 2}}));
        assertFalse(EventManager.checkConditions(new short[][]{{0, 3}, {1, 3}}));
        assertTrue(EventManager.checkConditions(new short[0][]));
    }
}
