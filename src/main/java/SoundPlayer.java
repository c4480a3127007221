import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Player slots can be null when a resource failed to load. startPlayer and stopAll check for null
 * before touching a slot.
 */
public final class SoundPlayer {

    // Values

    /** One player per music track. */
    private Player[] players;

	/** Volume levels selectable by index. */
	private byte[] volumeLevels = new byte[]{0, 20, 40, 60, 80, 100};
	
	/** Row 0: current volume indices, row 1: maximum volume indices, row 2: selected track, row 3: loop count of the selected track. */
	private byte[][] volumeState = new byte[][] { new byte[]{ 2, 2, 0 }, new byte[]{ (byte)(volumeLevels.length - 1), (byte)(volumeLevels.length - 1), 1 }, new byte[]{ -1, -1, -1 }, new byte[]{ 0, 0, 0 } };
			
	/** Index of the current track. */
	private int currentTrack = 0;

	/** Index of the previously selected track. */
	private int previousTrack = 0;

	/** Number of players. */
	private short playerCount;

	/** Supported MIME types; the players are created as MIDI. */
	private static final String[] mimeTypes = new String[] {
				"audio/x-tone-seq",
				"audio/midi",
				"audio/x-wav",
				"audio/amr"
	};
	
	private VolumeControl vc = null;
	 
	/** When 1, the listener is attached to started players and removed when they stop. */
	private byte listenerMode = 0;
	
	/** Listener attached to the players when listenerMode is 1. */
	private PlayerListener listener = new PlayerEventListener(this);

	/** Initial listener. */
	private PlayerListener defaultListener = listener;

	/**
	 * The single player of the main screen. Its tracks are loaded one at a time with load and
	 * handed to play, so no track is preloaded here.
	 */
	public SoundPlayer() {
		playerCount = 4;
		players = new Player[playerCount];
	}

	public SoundPlayer(int defaultLoopCount, byte initialTrack, String name) {
		int i;
		if(this.players == null) {
			playerCount = 4;
			this.players = new Player[playerCount];
		}
		for (i = 0; i < playerCount; i++) {
			if(players[i] == null) {
				// Resource names run from name0.mid to name3.mid; for name "bgm" the first is
				// "bgm0.mid". A failed load leaves that slot null.
				players[i] = SoundPlayer.load(name + i + ".mid", 1);
			}
		}

		listenerMode = 0;
	}

	/**
	 * Creates a MIDI player for the given resource.
	 * @param soundName resource path
	 * @param mime ignored; MIDI is always used
	 * @return the player, or null if it could not be created
	 */
	public static Player load(String soundName, int mime) {
		Player result = null;
		try {
			// This always uses mimeTypes[1], "audio/midi", whatever mime says. Errors are printed
			// and the result stays null.
			result = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(soundName), mimeTypes[1]);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	private void startPlayer(Player player, int repeats, int loopCount, boolean resume, boolean setup) {
		if(player != null) {
			try {	
				
				// Column 1 of row 0 is the volume index in use. At index 0 the player is stopped
				// instead of started.
				if(volumeState[0][1] != 0) {
					
					// Start a listener
					if(listenerMode == 1) {
						player.addPlayerListener(listener);
					}
					
					// Start playing once the player is prefetched
					player.prefetch();
					// If prefetch did not reach PREFETCHED, nothing further happens.
					if(player.getState() == Player.PREFETCHED) {
						// A loop count of -1 loops indefinitely.
						player.setLoopCount(loopCount);
						// Without resume the track rewinds to the start; with it, playback
						// continues from where it stopped.
						if(!resume) {
							player.setMediaTime(0);
						}
						// The index maps to a level through volumeLevels, so index 2 gives level
						// 40 of 100.
						byte vol = volumeLevels[volumeState[0][1]];
						try {
							vc = (VolumeControl)player.getControl("VolumeControl");
							if(vol == 0) {
								stopAll(1);
							} else {
								vc.setLevel(vol);
								if(isPrefetched(player)) {
									player.start();
								}
							}
						} catch (Exception ex1) {
							ex1.printStackTrace();
						}
						player.start();
					}
				} else {
					player.stop();
				}
				
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Prefetches the player and reports whether it reached the prefetched state.
	 * @param player player to prefetch
	 * @return true if the player is prefetched
	 */
	private static boolean isPrefetched(Player player) {
		boolean result = false;
		try {
			player.prefetch();
			if(player.getState() == Player.PREFETCHED) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}
	
public final void setVolume(byte volIndex) {
	if(volIndex >= volumeLevels.length) {
		volIndex = (byte)(volumeLevels.length - 1);
	}
	volumeState[0][1] = volIndex;
	volumeState[0][0] = volIndex;
}

/**
 * True raises and false lowers each of the two volume columns by one step. Each is clamped between
 * 0 and its maximum in row 1, which is 5 by default.
 */
public final void adjustVolume(boolean mode) {
	if(mode) {
		volumeState[0][1]++;
		if(volumeState[0][1] > volumeState[1][1]) {
			volumeState[0][1] = volumeState[1][1];
		}
		volumeState[0][0]++;
		if(volumeState[0][0] > volumeState[1][0]) {
			volumeState[0][0] = volumeState[1][0];
		}
	} else {
		volumeState[0][1]--;
		if(volumeState[0][1] < 0) {
			volumeState[0][1] = 0;
		}
		volumeState[0][0]--;
		if(volumeState[0][0] < 0) {
			volumeState[0][0] = 0;
		}
	}
}

	/**
	 * Selects a new track and plays it looped; -1 and -2 stop playback.
	 * @param track
	 * @param repeats unused
	 */
	public final void selectTrack(int track, int repeats) {
		// Reselecting the current track resumes it from where it stopped, looping.
		if(this.currentTrack == track) {
			stopAll(1);
			if(track >= 0 && track < playerCount) {
				startPlayer(players[track], 1, -1, true, true);
			}
		} else {
			previousTrack = currentTrack;
			currentTrack = track;

			// Out-of-range values other than -1 and -2 only change currentTrack and previousTrack.
			if(track < 0 || track >= playerCount) {
				if(track == -2 || track == -1) {
					stopAll(1);
					// Nothing is selected now, so selecting the same track again starts it.
					volumeState[2][1] = -1;
				}
			} else if (volumeState[2][1] == -1 || track != volumeState[2][1]) {	
				// At volume index 0 the new track is recorded as current, but nothing is stopped
				// or started.
				if(volumeState[0][1] == 0) {
					return;
				}
				stopAll(1);
				stopAll(1);
				// The track and its loop count of -1 are stored for restart().
				volumeState[2][1] = (byte)track;
				volumeState[3][1] = -1;
				startPlayer(players[track], 1, -1, false, true);
			}
		}
	}

	/**
	 * Stops all currently active players.
	 * @param mode
	 */
	public final void stopAll(int mode) {
		// Only mode 1 acts; any other mode does nothing.
		switch (mode) {
			case 1:
				for (int i = 0; i < players.length; i++) {
						Player player = players[i];
						if (player != null) {
							try {
								player.stop();
								// This removal mirrors the add in startPlayer, which also happens
								// only when listenerMode is 1.
								if(listenerMode == 1) {
									player.removePlayerListener(listener);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
				}
				break;
		}
	}

/**
 * Stops all the players
 */
public final void reset() {
	stopAll(0);
	stopAll(1);
}

/**
 * Restart the currently selected track with its stored loop count
 */
public final void restart() {
	if(volumeState[2][1] != -1) {
		// With listenerMode 0 the track resumes from where it stopped; otherwise it rewinds.
		startPlayer(players[volumeState[2][1]], 1, volumeState[3][1], (listenerMode == 0), true);
	}
}
	
/**
 * The static calls act on the main screen's single player.
 */
private static SoundPlayer instance() {
	return MainGameScreen.getSoundPlayer();
}

/**
 * Starts a player made by load at the current volume index, looping loopCount times (-1 for ever).
 */
public static void play(Object player, int repeats, int unused, int loopCount, int mode) {
	instance().startPlayer((Player)player, repeats, loopCount, false, true);
}

/**
 * Stops and closes a player made by load; null is skipped.
 */
public static void release(Object player, int mode) {
	if(player != null) {
		try {
			((Player)player).stop();
		} catch (Exception ex) {
		}
		((Player)player).close();
	}
}

/**
 * Switches the music off: the volume index of the column becomes 0, and sounds stay silent.
 */
public static void disable(int column) {
	instance().volumeState[0][column] = 0;
	SoundManager.getInstance().enabled = false;
}

/**
 * One volume step up or down on the single player; sounds play while the index is above 0.
 */
public static void changeVolume(byte column, boolean up) {
	instance().adjustVolume(up);
	SoundManager.getInstance().enabled = instance().volumeState[0][column] > 0;
}

/**
 * @return the maximum volume index
 */
public final int getMaxLevel(int unused) {
	return volumeState[1][1];
}

/**
 * @return the current volume index
 */
public final int getVolumeIndex(int unused) {
	return volumeState[0][1];
}

/**
 * @return the current track index
 */
public final int getCurrentTrack() {
	return this.currentTrack;
}

/**
 * @return the previously selected track index
 */
public final int getPreviousTrack() {
	return this.previousTrack;
}

/**
 * Gives the listener access to the volume and track state.
 */
static byte[][] getVolumeState(SoundPlayer player) {
	// This returns the live array, so a caller's writes change this player's state.
	return player.volumeState;
}

}
