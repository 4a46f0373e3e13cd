/*
 * Plays looping music through one MediaPlayer at a time and short effects through a shared
 * SoundPool, both looked up by name. init creates the single instance, and loadMusic and loadSound
 * fill the name maps. playMusic, playSound, pause and resume act on those maps. release frees both
 * players and clears the instance, so init can build a new one.
 */
package com.bratevia.game.engine.manager.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.bratevia.game.error.GameException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Music through MediaPlayer and sound effects through SoundPool, by the names of the resource
 * index. A kind that is switched off does not play.
 */
public final class SoundManager {
	private static SoundManager instance = null;
	private final Context context;
	private final SoundPool soundPool;
	private final HashMap music = new HashMap();
	private final HashMap sounds = new HashMap();
	private MediaPlayer player = null;
	private boolean musicEnabled = true;
	private boolean soundEnabled = true;
	private boolean paused = false;

	private SoundManager(Context context) {
		this.context = context;
		// Up to 8 effects play at once on the music stream; the quality argument 0 is the default.
		this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	public static void init(Context context) {
		// Later calls are ignored while an instance exists, even with another context.
		if (instance == null) {
			instance = new SoundManager(context);
		}
	}

	public static SoundManager getInstance() throws GameException {
		if (instance == null) {
			throw new GameException("SoundManager not initialized");
		}
		return instance;
	}

	/** Registers music tracks (name to asset path). */
	public void loadMusic(Map tracks) {
		this.music.putAll(tracks);
	}

	/** Loads sound effects (name to asset path) into the sound pool. */
	public void loadSound(Map effects) {
		for (Iterator it = effects.entrySet().iterator(); it.hasNext();) {
			Map.Entry effect = (Map.Entry) it.next();
			try (AssetFileDescriptor fd = this.context.getAssets().openFd((String) effect.getValue())) {
				// The pool returns an id for each loaded effect. A file that fails to open is
				// logged and skipped, and the rest still load.
				this.sounds.put(effect.getKey(), Integer.valueOf(this.soundPool.load(fd, 1)));
			} catch (IOException e) {
				Log.e("SoundManager", "sound " + effect.getKey() + ": " + e.getMessage());
			}
		}
	}

	public void playSound(String name) {
		Integer id = (Integer) this.sounds.get(name);
		if (this.soundEnabled && id != null) {
			this.soundPool.play(id.intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
		}
	}

	/** Replaces the playing track with the named one, looping. */
	public void playMusic(String name) {
		String file = (String) this.music.get(name);
		// With music off, the current track keeps playing; only a new one is refused.
		if (!this.musicEnabled || file == null) {
			return;
		}
		// The old track is stopped and released first, so if the new one fails, no track is left
		// playing.
		stopMusic();
		try (AssetFileDescriptor fd = this.context.getAssets().openFd(file)) {
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			mp.setLooping(true);
			mp.prepare();
			mp.start();
			this.player = mp;
		} catch (IOException | RuntimeException e) {
			Log.e("SoundManager", "music " + name + ": " + e.getMessage());
		}
	}

	public void stopMusic() {
		if (this.player != null) {
			this.player.stop();
			this.player.release();
			this.player = null;
		}
	}

	public void setMusicEnabled(boolean enabled) {
		this.musicEnabled = enabled;
	}

	public void setSoundEnabled(boolean enabled) {
		this.soundEnabled = enabled;
	}

	public void pause() {
		if (this.player != null && this.player.isPlaying()) {
			this.player.pause();
			// Set only when music was actually playing, so resume does not start a track that was
			// stopped.
			this.paused = true;
		}
		this.soundPool.autoPause();
	}

	public void resume() {
		if (this.player != null && this.paused) {
			this.player.start();
		}
		this.paused = false;
		this.soundPool.autoResume();
	}

	public void release() {
		stopMusic();
		this.soundPool.release();
		instance = null;
	}
}
