/*
 * Keeps id-keyed draw items that can carry text and colour, and addOrUpdateSprite changes them in
 * place. getSprites hands them out in one reused list, rebuilt from the static list followed by
 * the map's values.
 */
package com.bratevia.game.ui.store;

import com.bratevia.game.ui.callback.SpriteSource;
import com.bratevia.game.engine.sprite.DrawItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述:精灵存储器 包名: com.bratevia.game.ui.store.SpriteStore
 */
public final class SpriteStore implements SpriteSource {

	private ArrayList outputs = null;
	private ArrayList staticSprites = null;
	private HashMap keyedSprites = null;

	public SpriteStore() {
		this.outputs = new ArrayList();
		this.staticSprites = new ArrayList();
		this.keyedSprites = new HashMap();
	}

	@Override
	public final ArrayList getSprites(float xOffset, float yOffset, float scale,
			float angle) {
		this.outputs.clear();
		this.outputs.addAll(this.staticSprites);
		// HashMap values come in no fixed order, so the drawing order of keyed sprites can vary.
		this.outputs.addAll(this.keyedSprites.values());
		return this.outputs;
	}

	public final void clear() {
		this.keyedSprites.clear();
		this.staticSprites.clear();
		this.outputs.clear();
	}

	public final void addOrUpdateSprite(String id, String imageKey,
			String text, int textColor, float x, float y) {
		if (this.keyedSprites != null) {
			// An existing id is changed in place, so anyone holding that DrawItem sees the new
			// text, colour, position and image; width and height are left as they were.
			if (this.keyedSprites.get(id) != null) {
				((DrawItem) this.keyedSprites.get(id)).text = text;
				((DrawItem) this.keyedSprites.get(id)).textColor = textColor;
				((DrawItem) this.keyedSprites.get(id)).x = x;
				((DrawItem) this.keyedSprites.get(id)).y = y;
				((DrawItem) this.keyedSprites.get(id)).parallaxX = 0.0F;
				((DrawItem) this.keyedSprites.get(id)).parallaxY = 0.0F;
				((DrawItem) this.keyedSprites.get(id)).imageKey = imageKey;
			} else {
				// New items get no width or height here.
				DrawItem di = new DrawItem();
				di.textColor = textColor;
				di.x = x;
				di.y = y;
				di.parallaxX = 0.0F;
				di.parallaxY = 0.0F;
				di.text = text;
				di.id = id;
				di.imageKey = imageKey;
				this.keyedSprites.put(id, di);
			}
		}
	}

	/**
	 * Empties the same collections as clear.
	 */
	public final void reset() {
		this.keyedSprites.clear();
		this.staticSprites.clear();
		this.outputs.clear();
	}
}
