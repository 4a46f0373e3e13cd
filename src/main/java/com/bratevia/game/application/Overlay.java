package com.bratevia.game.application;

import com.bratevia.game.ui.store.SpriteStore;

/**
 * Items drawn over a scene; a scene adds its sprite source last so they stay on top.
 */
public final class Overlay {
	private final SpriteStore sprite = new SpriteStore();

	public SpriteStore getSprite() {
		return this.sprite;
	}
}
