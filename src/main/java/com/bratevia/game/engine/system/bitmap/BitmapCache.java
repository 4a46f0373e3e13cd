package com.bratevia.game.engine.system.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Log;

import com.bratevia.game.engine.core.resource.animation.AnimationClip;
import com.bratevia.game.engine.core.resource.animation.frame.AnimationFrame;
import com.bratevia.game.engine.system.resource.ResourceIndex;
import com.bratevia.game.error.GameException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bitmaps by name, decoded from the assets the resource index names and scaled to the screen.
 * Sizes are kept in game units. clear drops the bitmaps but keeps the name to file registry.
 */
public final class BitmapCache {
	private static BitmapCache instance = null;
	private final Context context;
	private final float scaleX;
	private final float scaleY;
	private final HashMap files = new HashMap();
	private final HashMap bitmaps = new HashMap();
	private final HashMap sizes = new HashMap();
	private final HashMap paints = new HashMap();

	private BitmapCache(Context context, float scaleX, float scaleY) {
		this.context = context;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public static void init(Context context, float scaleX, float scaleY) {
		if (instance == null) {
			instance = new BitmapCache(context, scaleX, scaleY);
		}
	}

	public static BitmapCache getInstance() throws GameException {
		if (instance == null) {
			throw new GameException("BitmapCache not initialized");
		}
		return instance;
	}

	/** Loads a registered image unless it is loaded already. */
	public void load(String name) throws GameException {
		if (this.bitmaps.get(name) != null) {
			return;
		}
		String file = (String) this.files.get(name);
		if (file == null) {
			throw new GameException("image not indexed: " + name);
		}
		Bitmap source;
		try (InputStream in = this.context.getAssets().open(file)) {
			source = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			source = null;
		}
		if (source == null) {
			throw new GameException("image not readable: " + file);
		}
		this.sizes.put(name, new float[] {source.getWidth(), source.getHeight()});
		Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * this.scaleX)),
				Math.max(1, Math.round(source.getHeight() * this.scaleY)), true);
		if (scaled != source) {
			source.recycle();
		}
		this.bitmaps.put(name, scaled);
	}

	/** Registers the images of an index entry (name to asset path) and loads them. */
	public void load(Map images) throws GameException {
		this.files.putAll(images);
		for (Iterator it = images.keySet().iterator(); it.hasNext();) {
			load((String) it.next());
		}
	}

	/** Loads the images of the frames of the given clips (clip name to AnimationClip). */
	public void loadFrames(Map clips) throws GameException {
		for (Iterator it = clips.values().iterator(); it.hasNext();) {
			AnimationClip clip = (AnimationClip) it.next();
			for (int i = 0; i < clip.frames.size(); i++) {
				load(((AnimationFrame) clip.frames.get(i)).imageName);
			}
		}
	}

	public void unload(String name) {
		Bitmap bitmap = (Bitmap) this.bitmaps.remove(name);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/** Drops every bitmap; the registry stays, so names load again. */
	public void clear() {
		for (Iterator it = this.bitmaps.values().iterator(); it.hasNext();) {
			((Bitmap) it.next()).recycle();
		}
		this.bitmaps.clear();
	}

	public void release() {
		clear();
		this.files.clear();
		this.paints.clear();
		instance = null;
	}

	public Bitmap getBitmap(String name) {
		return (Bitmap) this.bitmaps.get(name);
	}

	public void putBitmap(String name, Bitmap bitmap) {
		this.bitmaps.put(name, bitmap);
	}

	/** Width and height of a loaded image in game units. */
	public float[] getSize(String name) {
		return (float[]) this.sizes.get(name);
	}

	/** A text paint for a font of the resource index, sized to the screen; null for no such font. */
	public Paint getPaint(String font) throws GameException {
		Paint paint = (Paint) this.paints.get(font);
		Float size = (Float) ResourceIndex.getInstance().getFonts().get(font);
		if (paint == null && size != null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(size.floatValue() * this.scaleY);
			this.paints.put(font, paint);
		}
		return paint;
	}

	public void onPause() {
		Log.d("BitmapCache", "pause");
	}

	public void onResume() {
		Log.d("BitmapCache", "resume");
	}
}
