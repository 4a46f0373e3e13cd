/*
 * Sets up a full-screen, title-less, landscape window with a GameSurfaceHost. Touch down, move and
 * up go to the renderer, but only when the renderer also implements TouchListener. The FrameTimer
 * and Overlay last as long as the activity, and onDestroy ends the renderer before the activity
 * itself.
 */
package com.bratevia.game.application;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bratevia.game.render.GameSurfaceHost;
import com.bratevia.game.surface.FrameTimer;
import com.bratevia.game.surface.Renderer;
import com.bratevia.game.ui.callback.TouchListener;

/**
 * Activity that hosts the game surface and hands touches and its end to the game renderer.
 */
public class GameSurfaceActivity extends Activity {
	/**
	 * Public flags that the test GameHost polls to see when the menu is revealed and when a run
	 * has begun.
	 */
	public boolean menuShown = false;
	public boolean inGame = false;
	public boolean touchEnabled = true;
	private GameSurfaceHost surface = null;
	private Renderer renderer = null;
	private final FrameTimer timer = new FrameTimer();
	private final Overlay overlay = new Overlay();

	/** Full screen, no title, landscape, and the surface as the whole content. */
	protected void initGameWindow() {
		// requestWindowFeature only takes effect before content is added, so this must run before
		// the surface becomes the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.surface = new GameSurfaceHost(this);
	}

	public GameSurfaceHost getSurface() {
		return this.surface;
	}

	public void setGameRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public FrameTimer getTimer() {
		return this.timer;
	}

	public Overlay getOverlay() {
		return this.overlay;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!(this.renderer instanceof TouchListener)) {
			return super.onTouchEvent(event);
		}
		TouchListener listener = (TouchListener) this.renderer;
		// Raw view pixels, truncated to int; y grows downward here.
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return listener.onTouchDown(x, y);
			case MotionEvent.ACTION_MOVE:
				return listener.onTouchMove(x, y);
			case MotionEvent.ACTION_UP:
				return listener.onTouchUp(x, y);
			// Other actions, such as a second pointer or a cancel, are consumed without reaching
			// the listener.
			default:
				return true;
		}
	}

	@Override
	protected void onDestroy() {
		if (this.renderer != null) {
			this.renderer.onDestroy();
		}
		super.onDestroy();
	}
}
