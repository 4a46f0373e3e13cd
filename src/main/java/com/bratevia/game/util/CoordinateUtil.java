package com.bratevia.game.util;

import android.graphics.PointF;

public final class CoordinateUtil {
	private CoordinateUtil() {
	}

	/**
	 * Turns a touch point, whose y grows downward, into the engine's screen point, whose y grows
	 * upward.
	 */
	public static PointF toScreenPoint(int x, int y, int screenHeight) {
		return new PointF(x, screenHeight - y);
	}
}
