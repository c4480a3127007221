import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Music off at the prompt, the volume screen, the pause and the track selection, in one game: the
 * tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends GameHarness {

    private static int volume() {
        return MainGameScreen.getSoundPlayer().getVolumeIndex(1);
    }

    @Test
    public void a_musicOffAtThePromptThenOnAgainByVolume() throws Exception {
        awaitState(6);
        press(RIGHT_SOFT);
        awaitState(8);
        assertEquals(0, volume());
        assertFalse(SoundManager.getInstance().enabled);
        press(RIGHT);
        press(FIRE);
        awaitState(22);
        press(RIGHT);
        assertEquals(1, volume());
        assertTrue(SoundManager.getInstance().enabled);
        assertEquals(3, screen().slotInfo[0][0]);
    }

    @Test
    public void b_volumeStaysWithin0And5() throws Exception {
        for (int i = 0; i < 7; i++)
            press(RIGHT);
        assertEquals(5, volume());
        for (int i = 0; i < 7; i++)
            press(LEFT);
        assertEquals(0, volume());
        assertFalse(SoundManager.getInstance().enabled);
    }

    @Test
    public void c_pauseThenResumeReturnsToTheSameState() throws Exception {
        canvas.hideNotify();
        awaitState(2);
        canvas.hideNotify();
        press(KEY_5);
        awaitState(22);
        assertEquals(2, screen().getPreviousState());
    }

    @Test
    public void d_stoppingTwiceThenSelectingTheTrackAgain() {
        SoundPlayer music = new SoundPlayer();
        music.selectTrack(1, 1);
        music.selectTrack(-1, 1);
        music.selectTrack(-1, 1);
        assertEquals("a stop leaves no track selected", -1, SoundPlayer.getVolumeState(music)[2][1]);
        music.selectTrack(1, 1);
        assertEquals(1, SoundPlayer.getVolumeState(music)[2][1]);
    }
}
