package com.bratevia.eastknight;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bratevia.eastknight.gameplay.GameLevel;
import com.bratevia.game.surface.GameSurface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Plays the host's part for PandaKnightStart under Robolectric: the surface callbacks, frames on
 * the frame thread's pace with a bitmap canvas, and touches through the activity.
 */
final class GameHost implements AutoCloseable {
	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	final ActivityController<PandaKnightStart> controller;
	final PandaKnightStart activity;
	final GameSurface surface;
	final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(this.frame);
	private final long frameMillis;

	GameHost() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		this.controller = Robolectric.buildActivity(PandaKnightStart.class).setup();
		this.activity = this.controller.get();
		this.surface = (GameSurface) ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
		this.frameMillis = (long) (1000.0F / this.surface.getRefreshRate());
		surfaceCreated();
	}

	void surfaceCreated() {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(this.surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
	}

	/** The app leaves the screen: its surface goes away and the activity pauses. */
	void leave() {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(this.surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		this.controller.pause().stop();
	}

	/** The app comes back: the activity resumes and the surface is made again. */
	void comeBack() {
		this.controller.restart().start().resume();
		surfaceCreated();
	}

	/** Past the load screen to the main menu, with the menu revealed. */
	void toMenu() {
		runUntil(() -> this.activity.menuShown, 400);
		tap(400, 200);
		frames(20);
	}

	/** From the revealed main menu through Start to the market. */
	void toMarket() {
		tap(430, 300);
		runUntil(() -> !this.activity.menuShown, 100);
		frames(20);
	}

	/** From the market through Go into a run. */
	void toGame() {
		tap(680, 150);
		runUntil(() -> this.activity.inGame, 200);
	}

	/** The running game scene, as the renderer's game loop holds it. */
	Object scene() {
		return field(field(field(this.activity, "renderer"), "currentScene"), "scene");
	}

	GameLevel level() {
		return (GameLevel) field(scene(), "sceneManager");
	}

	/** A private field's value, declared in the object's class or above. */
	static Object field(Object owner, String name) {
		try {
			return findField(owner, name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object owner, String name, Object value) {
		try {
			findField(owner, name).set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field findField(Object owner, String name) throws NoSuchFieldException {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	@Override
	public void close() {
		leave();
		this.controller.destroy();
	}

	/** One frame of the frame thread, after its pause has passed on the main looper. */
	void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(this.frameMillis));
		this.surface.drawFrame(this.canvas);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Runs frames until the condition holds; false when it did not within the count. */
	boolean runUntil(java.util.function.BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
			frame();
		}
		return condition.getAsBoolean();
	}

	/** A tap at a point in game units (y up), as a device sends it, with a frame for each half. */
	void tap(float gameX, float gameY) {
		float x = gameX + (WIDTH - 720) / 2.0F;
		float y = HEIGHT - gameY;
		send(MotionEvent.ACTION_DOWN, x, y);
		frame();
		send(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	private void send(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		this.activity.dispatchTouchEvent(event);
		event.recycle();
	}
}
