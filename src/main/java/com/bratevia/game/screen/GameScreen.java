package com.bratevia.game.screen;

/**
 * A screen of the scene chain that GameRenderer runs, one update per frame.
 */
public interface GameScreen {
	void update();

	boolean touchDown(int x, int y);

	boolean touchUp(int x, int y);

	void dispose();

	boolean isComplete();
}
