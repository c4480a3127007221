import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Clears the selected track of its SoundPlayer when the track plays to its end.
 */
final class PlayerEventListener implements PlayerListener {
    private final SoundPlayer owner;

    PlayerEventListener(SoundPlayer owner) {
        this.owner = owner;
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            SoundPlayer.getVolumeState(owner)[2][1] = -1;
        }
    }
}
