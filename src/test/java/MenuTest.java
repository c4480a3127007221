/*
 * Drives the title flow and the main menu in one running game: the music prompt, each menu entry
 * opened and closed, paging the help list by keys and by its scrollbar, and the exit prompt. Each
 * test continues from where the previous one left the menu cursor.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The title flow and the main menu, in one game: the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    @Test
    public void a_musicPromptYesPlaysMenuTrackAndOpensMenu() throws Exception {
        toMenu();
        assertEquals(3, screen().slotInfo[0][0]);
        assertEquals(2, MainGameScreen.getSoundPlayer().getVolumeIndex(1));
    }

    /** Confirms the entry under the cursor and returns to the menu with the given key. */
    private static void confirmAndBack(int state, int backKey) throws Exception {
        press(FIRE);
        awaitState(state);
        press(backKey);
        awaitState(8);
    }

    @Test
    public void b_menuCyclesBothWaysAndConfirmsEachEntry() throws Exception {
        // From entry 0 the cursor visits 0, 2, 3, 4, 1 and wraps both ways; each entry opens its
        // own state, 21 to 24 or 4, which the given key closes.
        confirmAndBack(21, RIGHT_SOFT);          // 0: save slots
        press(RIGHT);
        confirmAndBack(22, KEY_5);               // 2: volume
        tap(160, 295);                           // the right arrow
        confirmAndBack(23, LEFT_SOFT);           // 3: help
        press(RIGHT);
        confirmAndBack(24, RIGHT_SOFT);          // 4: about
        press(RIGHT);
        confirmAndBack(4, RIGHT_SOFT);           // 1: exit prompt, "否"
        press(RIGHT);                            // wraps to the first entry
        confirmAndBack(21, RIGHT_SOFT);
        press(LEFT);                             // and back to the last
        confirmAndBack(4, RIGHT_SOFT);
        tap(70, 295);                            // the left arrow
        confirmAndBack(24, RIGHT_SOFT);
    }

    @Test
    public void c_helpListPagesByKeysAndByDraggingTheThumb() throws Exception {
        press(LEFT);
        press(FIRE);
        awaitState(23);
        MainGameScreen s = screen();
        // Paging needs more items than visible rows.
        assertTrue(s.listItems.length > s.visibleRows);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(3, s.listOffset);
        press(UP);
        assertEquals(2, s.listOffset);
        // The thumb's top sits at 45 plus the selected item's share of the 236-pixel track, e.g.
        // item 2 of 20 at 45 + 23 = 68; the press lands 5 pixels inside it.
        int thumbY = 45 + s.listSelected * 236 / s.listItems.length;
        canvas.pointerPressed(215, thumbY + 5);
        frames(3);
        canvas.pointerDragged(215, 300);
        frames(3);
        canvas.pointerReleased(215, 300);
        frames(3);
        // Dragging below the track selects the last item and scrolls to the last full page; DOWN
        // there moves the offset no further.
        assertEquals(s.listItems.length - 1, s.listSelected);
        assertEquals(s.listItems.length - s.visibleRows, s.listOffset);
        press(DOWN);
        assertEquals(s.listItems.length - s.visibleRows, s.listOffset);
        press(RIGHT_SOFT);
        awaitState(8);
    }

    @Test
    public void d_exitPromptNoReturnsYesEndsTheMidlet() throws Exception {
        // The previous test left the cursor on help, entry 3, so two RIGHTs pass about and reach
        // the exit prompt.
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        awaitState(4);
        press(RIGHT_SOFT);
        awaitState(8);
        press(FIRE);
        awaitState(4);
        press(LEFT_SOFT);
        await("the screen turns inactive", new Condition() {
            public boolean holds() {
                return !screen().active;
            }
        });
    }
}
