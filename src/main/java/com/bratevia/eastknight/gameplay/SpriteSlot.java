package com.bratevia.eastknight.gameplay;

/**
 * Per-bird mutable state tied to a GameLevel, starting with no dive boost and no sound tried.
 */
public final class SpriteSlot {
	final GameLevel owner;
	public int diveBoost;
	public boolean soundTried;
	public int state;
	
	protected SpriteSlot(GameLevel owner) {
		this.owner = owner;
		this.diveBoost = 0;
		this.soundTried = false;
		this.state = 0;
	}
}
