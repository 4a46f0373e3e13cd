package com.bratevia.game.engine.system.resource.data;

import java.util.HashMap;

/**
 * One group of the resource index: image, clip, music and sound names with their assets.
 */
public final class ResourceEntry {
	/** Image name to asset path. */
	public HashMap images = new HashMap();
	/** Clip name to AnimationClip. */
	public HashMap frames = new HashMap();
	/** Music name to asset path. */
	public HashMap music = new HashMap();
	/** Sound name to asset path. */
	public HashMap sounds = new HashMap();
}
