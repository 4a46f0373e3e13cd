package com.bratevia.game.engine.sprite;

/**
 * What a hit test found: the id of the item that was touched and its category.
 */
public final class HitResult {
	public String id = null;
	public String category = null;
}
