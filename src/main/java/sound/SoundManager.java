/*
 * Plays one of two MIDI background tracks through MMAPI players, each created on first use and
 * cached for reuse. init must run first, because the other methods index the players array.
 * current holds the last requested track, and stop and resume act on it. The volume is applied to
 * each existing player and to every new one.
 */
package sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐：0 标题音乐，1 游戏中音乐
 */
public final class SoundManager {
	public static boolean soundOn;
	private static final String[] tracks = { "/Sound/0.mid", "/Sound/1.mid" };
	private static Player[] players;
	private static int current;
	private static int volume;

	public static void init() {
		players = new Player[tracks.length];
		soundOn = false;
		// -1 means no track has been chosen yet, so stop and resume do nothing.
		current = -1;
	}

	public static void setVolume(int level) {
		volume = level;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				applyVolume(players[i]);
			}
		}
	}

	public static void prepare() {
		for (int i = 0; i < players.length; i++) {
			create(i);
		}
	}

	public static void play(int track, boolean loop) {
		// current is set even if the new player can't be created, and resume then does nothing.
		stop();
		current = track;
		Player player = create(track);
		if (player == null) {
			return;
		}
		try {
			// A loop count of -1 makes the player repeat until it is stopped.
			player.setLoopCount(loop ? -1 : 1);
			player.start();
		} catch (Exception e) {
		}
	}

	/**
	 * 停止当前音乐，保留曲目以便恢复
	 */
	public static void stop() {
		if (current < 0 || players[current] == null) {
			return;
		}
		try {
			players[current].stop();
		} catch (Exception e) {
		}
	}

	public static void resume() {
		if (current < 0 || players[current] == null) {
			return;
		}
		try {
			players[current].start();
		} catch (Exception e) {
		}
	}

	// 第一次使用时创建播放器，文件不存在时返回null
	private static Player create(int track) {
		if (players[track] == null) {
			try {
				InputStream is = "".getClass().getResourceAsStream(tracks[track]);
				if (is != null) {
					Player player = Manager.createPlayer(is, "audio/midi");
					// Realising and prefetching here moves the loading cost into prepare or the
					// first play instead of start.
					player.realize();
					player.prefetch();
					applyVolume(player);
					players[track] = player;
				}
			} catch (Exception e) {
			}
		}
		return players[track];
	}

	private static void applyVolume(Player player) {
		// The volume control may be missing; the player then keeps its own volume.
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(volume);
		}
	}
}
