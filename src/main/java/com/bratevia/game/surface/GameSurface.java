/*
 * A SurfaceView that runs the Renderer on its own frame thread. surfaceCreated calls
 * onSurfaceCreated and starts the thread. Each loop locks the canvas, ticks the activity's
 * FrameTimer, calls onDraw and posts the canvas. surfaceDestroyed stops and joins the thread
 * before onDispose. The view must be created with a GameSurfaceActivity as its context, since the
 * timer comes from it.
 */
package com.bratevia.game.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratevia.game.application.GameSurfaceActivity;

/**
 * Runs the renderer: a frame thread draws while the surface exists, and the surface callbacks
 * reach the renderer.
 */
public class GameSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private Renderer renderer = null;
	private final FrameTimer timer;
	/**
	 * At 30, the frame budget is 1000/30 truncated to 33 ms.
	 */
	private float refreshRate = 30.0F;
	private Thread thread = null;
	private volatile boolean running = false;

	public GameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.timer = ((GameSurfaceActivity) context).getTimer();
		getHolder().addCallback(this);
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/** Frames per second the frame thread aims at. */
	public float getRefreshRate() {
		return this.refreshRate;
	}

	/** Starts the frame thread unless it already runs. */
	public synchronized void start() {
		if (!this.running) {
			this.running = true;
			this.thread = new Thread(this, "GameSurface");
			this.thread.start();
		}
	}

	/**
	 * The thread is taken under the lock but joined outside it, and never joined from itself,
	 * which would wait forever.
	 */
	private void stop() {
		Thread t;
		synchronized (this) {
			this.running = false;
			t = this.thread;
			this.thread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** One frame: ticks the timer and lets the renderer draw on the canvas. */
	public void drawFrame(Canvas canvas) {
		this.timer.tick();
		if (this.renderer != null) {
			this.renderer.onDraw(canvas);
		}
	}

	@Override
	public void run() {
		long frameMillis = (long) (1000.0F / this.refreshRate);
		while (this.running) {
			long start = System.currentTimeMillis();
			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					drawFrame(canvas);
				} finally {
					// The canvas is posted even when the renderer throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// For example, 10 ms of drawing leaves 23 ms to sleep, while 40 ms gives a negative
			// rest and a 1 ms sleep.
			long rest = frameMillis - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0L ? rest : 1L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (this.renderer != null) {
			this.renderer.onSurfaceCreated();
		}
		start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (this.renderer != null) {
			this.renderer.onSurfaceChanged(width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Joining the thread first means no onDraw can run during or after onDispose.
		stop();
		if (this.renderer != null) {
			this.renderer.onDispose();
		}
	}
}
