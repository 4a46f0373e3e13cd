package com.bratevia.eastknight.gameplay;

/**
 * Per-sprite mutable state tied to a GameLevel, starting hidden at frame 0.
 */
public final class SpriteSlot {
	final GameLevel owner;
	public int frame;
	public boolean visible;
	public int state;
	
	protected SpriteSlot(GameLevel owner) {
		this.owner = owner;
		this.frame = 0;
		this.visible = false;
		this.state = 0;
	}
}
