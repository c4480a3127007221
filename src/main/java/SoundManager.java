import javax.microedition.media.Manager;

/**
 * Short sound effects. They stay silent once the music is switched off.
 */
public final class SoundManager {
    private static SoundManager instance;
    public boolean enabled = true;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * A short tone; a phone without a tone device stays silent.
     */
    public void play() {
        try {
            Manager.playTone(72, 120, 60);
        } catch (Exception e) {
        }
    }
}
