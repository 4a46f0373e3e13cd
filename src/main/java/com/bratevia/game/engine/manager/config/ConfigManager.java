package com.bratevia.game.engine.manager.config;

import android.content.Context;

import com.bratevia.game.error.GameException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the game's JSON scripts from the assets and keeps the chosen configuration.
 */
public final class ConfigManager {
	private static ConfigManager instance = null;
	private final Context context;
	private final Config config = new Config();

	/** Size of the game area in game units. */
	public static final class Config {
		public int width;
		public int height;
	}

	private ConfigManager(Context context) {
		this.context = context;
	}

	/** Loads configuration name from the script at path and makes it the shared one. */
	public static void load(Context context, String path, String name) throws GameException {
		ConfigManager manager = new ConfigManager(context);
		try {
			JSONObject config = manager.readScript(path).getJSONObject(name);
			manager.config.width = config.getInt("width");
			manager.config.height = config.getInt("height");
		} catch (IOException | JSONException e) {
			throw new GameException("config " + name + " in " + path + ": " + e.getMessage());
		}
		instance = manager;
	}

	public static ConfigManager getInstance() throws GameException {
		if (instance == null) {
			throw new GameException("ConfigManager not loaded");
		}
		return instance;
	}

	public Config getConfig() {
		return this.config;
	}

	/** Parses the JSON script at the given asset path. */
	public JSONObject readScript(String path) throws IOException, JSONException {
		try (InputStream in = this.context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		}
	}

	public void release() {
		instance = null;
	}
}
