package com.bratevia.game.surface;

import android.graphics.Canvas;

/**
 * Driven by GameSurface: surface life cycle and one onDraw per frame.
 */
public interface Renderer {
	void onSurfaceCreated();

	void onSurfaceChanged(int width, int height);

	void onDraw(Canvas canvas);

	void onDispose();

	void onDestroy();
}
