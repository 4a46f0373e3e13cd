package com.bratevia.game.input;

/**
 * One touch in game units, queued by a screen and handed to its scene on the next update.
 */
public final class TouchEvent {
	public boolean down;
	public boolean up;
	public boolean move;
	public int x;
	public int y;
}
