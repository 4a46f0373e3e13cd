package com.bratevia.eastknight.player;

import com.bratevia.game.engine.sprite.DrawItem;

/**
 * An interface for all game actors.
 */
public interface Actor {

	/**
	 * Returns the DrawItem representing the actor to be animated.
	 * @return the actor's DrawItem
	 */
	public DrawItem getSprite();

}
