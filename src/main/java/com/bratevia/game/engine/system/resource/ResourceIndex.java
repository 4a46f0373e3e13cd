/*
 * Parses the resource script into one ResourceEntry per group, a flat clip map over every group,
 * and font sizes. load reads the script through ConfigManager, so ConfigManager.load must have
 * succeeded first or a GameException is thrown. getInstance creates the index lazily and never
 * loads it. The three getters hand out the index's own maps, which the next load clears and
 * refills.
 */
package com.bratevia.game.engine.system.resource;

import com.bratevia.game.engine.core.resource.animation.AnimationClip;
import com.bratevia.game.engine.core.resource.animation.frame.AnimationFrame;
import com.bratevia.game.engine.manager.config.ConfigManager;
import com.bratevia.game.engine.system.resource.data.ResourceEntry;
import com.bratevia.game.error.GameException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The index of every resource the game uses, read from the script "scripts/resources": groups
 * of images, clips, music and sounds, and the fonts.
 */
public final class ResourceIndex {
	private static ResourceIndex instance = null;
	private final LinkedHashMap entries = new LinkedHashMap();
	private final HashMap animations = new HashMap();
	private final HashMap fonts = new HashMap();

	public static ResourceIndex getInstance() throws GameException {
		if (instance == null) {
			instance = new ResourceIndex();
		}
		return instance;
	}

	public void load() throws GameException, IOException {
		try {
			JSONObject root = ConfigManager.getInstance().readScript("scripts/resources");
			// Cleared only after the script was read, so an unreadable asset keeps the previous
			// index. A JSON error later on leaves a partly filled index behind.
			this.entries.clear();
			this.animations.clear();
			this.fonts.clear();
			JSONObject groups = root.getJSONObject("entries");
			for (Iterator names = groups.keys(); names.hasNext();) {
				String name = (String) names.next();
				JSONObject group = groups.getJSONObject(name);
				ResourceEntry entry = new ResourceEntry();
				// A missing images, music or sounds section gives an empty map through keys().
				readMap(group.optJSONObject("images"), entry.images);
				readMap(group.optJSONObject("music"), entry.music);
				readMap(group.optJSONObject("sounds"), entry.sounds);
				JSONObject clips = group.optJSONObject("frames");
				for (Iterator it = keys(clips); it.hasNext();) {
					String clipName = (String) it.next();
					entry.frames.put(clipName, readClip(clips.getJSONObject(clipName)));
				}
				// Clips of all groups share one map, so a clip name used in two groups keeps the
				// later group's clip.
				this.animations.putAll(entry.frames);
				this.entries.put(name, entry);
			}
			JSONObject fontDefs = root.optJSONObject("fonts");
			for (Iterator it = keys(fontDefs); it.hasNext();) {
				String font = (String) it.next();
				// Every font needs a numeric size; a missing one aborts the load as a
				// GameException.
				this.fonts.put(font, Float.valueOf((float) fontDefs.getJSONObject(font).getDouble("size")));
			}
		} catch (JSONException e) {
			throw new GameException("resource index: " + e.getMessage());
		}
	}

	private static Iterator keys(JSONObject json) {
		// An empty JSONObject supplies an empty iterator, so absent sections loop zero times.
		return json == null ? new JSONObject().keys() : json.keys();
	}

	private static void readMap(JSONObject json, HashMap map) throws JSONException {
		for (Iterator it = keys(json); it.hasNext();) {
			String key = (String) it.next();
			map.put(key, json.getString(key));
		}
	}

	private static AnimationClip readClip(JSONObject json) throws JSONException {
		AnimationClip clip = new AnimationClip();
		// A missing repeat defaults to 0, which AnimationClip treats as looping forever.
		clip.repeatCount = json.optInt("repeat", 0);
		// Each clip needs a frames array, and each frame needs an image, duration, width and
		// height; only transform is optional.
		JSONArray frames = json.getJSONArray("frames");
		for (int i = 0; i < frames.length(); i++) {
			JSONObject f = frames.getJSONObject(i);
			AnimationFrame frame = new AnimationFrame();
			frame.imageName = f.getString("image");
			frame.duration = (float) f.getDouble("duration");
			frame.width = (float) f.getDouble("width");
			frame.height = (float) f.getDouble("height");
			frame.transform = f.optInt("transform", 0);
			clip.frames.add(frame);
		}
		return clip;
	}

	/** Group name to ResourceEntry, in the order of the script. */
	public HashMap getEntries() {
		return this.entries;
	}

	/** Clip name to AnimationClip, over all groups. */
	public HashMap getAnimations() {
		return this.animations;
	}

	/** Font name to its text size in game units. */
	public HashMap getFonts() {
		return this.fonts;
	}
}
