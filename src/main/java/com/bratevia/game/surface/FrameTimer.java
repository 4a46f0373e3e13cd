package com.bratevia.game.surface;

import android.os.SystemClock;

/**
 * Measures the time of the last frame; GameSurface ticks it once per frame.
 */
public final class FrameTimer {
	private long lastTick = -1L;
	private float frameTime = 0.0F;

	final void tick() {
		long now = SystemClock.uptimeMillis();
		this.frameTime = this.lastTick < 0L ? 0.0F : (now - this.lastTick) / 1000.0F;
		this.lastTick = now;
	}

	/** Seconds the last frame took. */
	public float getFrameTime() {
		return this.frameTime;
	}
}
