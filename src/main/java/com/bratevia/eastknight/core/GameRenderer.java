/*
 * Runs the game's screen sequence and passes lifecycle and touch events on to the engine
 * singletons and the current screen. The constructor loads GameData from stored preferences.
 * onSurfaceCreated then sets up config, drawing, bitmaps and sound. Each onDraw updates the
 * current screen and, once it completes, replaces it: load goes to menu, menu to market, market to
 * the game loop or back to the menu, and the game loop to the menu. onDispose pauses the
 * singletons, and onDestroy releases them once. Touch points are mapped from device pixels into
 * design coordinates before a screen sees them.
 */
package com.bratevia.eastknight.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bratevia.eastknight.PandaKnightStart;
import com.bratevia.eastknight.screen.GameLoopScreen;
import com.bratevia.eastknight.screen.GameMarketScreen;
import com.bratevia.eastknight.screen.GameMenuScreen;
import com.bratevia.eastknight.screen.LoadScreen;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.ui.callback.Resettable;
import com.bratevia.game.ui.callback.TouchListener;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.engine.manager.config.ConfigManager;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.error.GameException;
import com.bratevia.game.screen.GameScreen;
import com.bratevia.game.surface.Renderer;
import com.bratevia.game.util.CoordinateUtil;

/**
 * The core of the game, handles updating & rendering.
 */

public final class GameRenderer implements Resettable, TouchListener, Renderer {

	/**
	 * Null until the first onDraw creates a LoadScreen; onSurfaceCreated also uses null to tell a
	 * first start from a surface recreated later.
	 */
	private GameScreen currentScene = null;
	private GameSurfaceActivity activity = null;
	/**
	 * Set only by onDestroy; once true, both onDispose and onDestroy skip all their work.
	 */
	private boolean destroyed;

	/**
	 * Static so touch mapping can read them; after onSurfaceCreated the width is the larger of the
	 * two sides.
	 */
	public static int screenWidth;
	public static int screenHeight;

	public GameRenderer(GameSurfaceActivity activity) {
		this.activity = activity;
		
		// Clears stage and all string-keyed flags, so PandaPlayer sees no "48", "49" or "50"
		// setting until something sets it again.
		GameData.stage = 0;
		GameData.settings.clear();
		
		SharedPreferences settings = this.activity.getSharedPreferences(
				"aa", 
				Context.MODE_PRIVATE
		);
		// Stored values win; without them the variant is 1 and both music and sound are on.
		GameData.variant = settings.getInt("var", 1);
		GameData.musicEnabled = settings.getBoolean("mus", true);
		GameData.soundEnabled = settings.getBoolean("sou", true);
	}

	@Override
	public synchronized void onSurfaceCreated() {
		Log.d("GamingScenes", "surfaceCreated");
		
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Forces landscape, e.g. metrics of 1080x1920 become width 1920 and height 1080.
		if (screenWidth < screenHeight) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		try {
			// Order matters: DrawEngine needs the config's design size, and BitmapCache needs
			// DrawEngine's scale factors.
			ConfigManager.load(this.activity, "scripts/configs", "config1");
			DrawEngine.init(ConfigManager.getInstance().getConfig().width, ConfigManager.getInstance().getConfig().height, screenWidth, screenHeight);
			BitmapCache.init(this.activity.getApplication(), 
				DrawEngine.getInstance().getScaleX(), 
				DrawEngine.getInstance().getScaleY()
			);
			SoundManager.init(this.activity);
			// Any failure applying the enabled flags is ignored, so the setup above still stands.
			try{
				SoundManager.getInstance().setMusicEnabled(GameData.musicEnabled);
				SoundManager.getInstance().setSoundEnabled(GameData.soundEnabled);
			}
			catch(Exception x){}
		} catch (GameException e) {
			e.printStackTrace();
		}
		
		// Runs even if setup failed; a missing instance then throws GameException, which is only
		// logged.
		try {
			ConfigManager.getInstance();
			DrawEngine.getInstance().onResume();
			BitmapCache.getInstance().onResume();
			
			// Sound resumes only when a scene already exists, i.e. the surface came back after
			// onDispose paused it.
			if (this.currentScene != null) {
				SoundManager.getInstance().resume();
			}

		} catch (GameException e) {
			Log.e(e.tag, e.message);
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		Log.d("GamingScenes", "surfaceChanged " + width + "  " + height);
	}

	@Override
	public void onDraw(Canvas c) {
		this.activity.getSurface().setCanvas(c);
		if (this.currentScene == null) {
			this.currentScene = new LoadScreen(this.activity, screenWidth, screenHeight);
			this.activity.menuShown = false;
			this.activity.inGame = false;
		}
		this.currentScene.update();
		// Each finished screen is disposed before its follower is built, and the activity's
		// menuShown and inGame flags are set to match the new screen.
		if (this.currentScene.isComplete()) {
			this.currentScene.dispose();
			try {
				if (this.currentScene instanceof LoadScreen) {
					GameData.isGameOver = false;
					this.currentScene = new GameMenuScreen(activity);
					this.activity.menuShown = true;
					this.activity.inGame = false;
				} else {
					if (this.currentScene instanceof GameMenuScreen) {
						this.currentScene = new GameMarketScreen(activity);
						this.activity.menuShown = false;
						this.activity.inGame = false;
					} else {
						if (this.currentScene instanceof GameMarketScreen) {
							// An unfinished market returns to the menu and sets isGameOver; a
							// finished one starts the game loop.
							if (((GameMarketScreen)currentScene).isFinished()) {
								this.currentScene = new GameLoopScreen(activity);
								this.activity.menuShown = false;
							} else {
								GameData.isGameOver = true;
								this.currentScene = new GameMenuScreen(activity);
								this.activity.menuShown = true;
								this.activity.inGame = false;
								
							}
						
						} else {
							if (this.currentScene instanceof GameLoopScreen) {
								GameData.isGameOver = true;
								this.currentScene = new GameMenuScreen(this.activity);
								this.activity.menuShown = true;
								this.activity.inGame = false;
							}
						}
					}
				}
				// Requests collection after the old screen is disposed and replaced.
				System.gc();
			} catch (GameException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public synchronized void onDispose() {
		try {
			Log.d("GamingScenes", "surfaceDispose");
			if (!this.destroyed) {
				ConfigManager.getInstance();
				DrawEngine.getInstance().onPause();
				BitmapCache.getInstance().onPause();
				SoundManager.getInstance().pause();
				// The cast requires the activity to be a PandaKnightStart whenever inGame is true.
				if (this.activity.inGame) {
					((PandaKnightStart)this.activity).pausedInGame = true;
				}
				System.gc();
			}
		} catch (GameException e) {
			Log.e(e.tag, e.message);
		}
	}
	
	@Override
	public synchronized void onDestroy() {
		Log.d("GamingScenes", "destroy");
		try {
			if (!this.destroyed) {
				this.destroyed = true;
				BitmapCache.getInstance().clear();
				ConfigManager.getInstance().release();
				DrawEngine.getInstance().release();
				BitmapCache.getInstance().release();
				SoundManager.getInstance().release();
				System.gc();

			}
		} catch (GameException e) {
			Log.e(e.tag, e.message);
		}
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (this.currentScene != null) {
			// The Y axis is converted using screenHeight, then the draw offset is removed and the
			// result is divided by the scale. For example, x 1000, offset 60 and scale 1.5 give
			// (1000 - 60) / 1.5 = 626.
			PointF p = CoordinateUtil.toScreenPoint(x, y, GameRenderer.screenHeight);
			try {
				// Only the X scale is checked; when it is 1, neither axis is divided.
				if(DrawEngine.getInstance().getScaleX() != 1) {
					this.currentScene.touchDown((int)((p.x-DrawEngine.getInstance().getOffsetX())/DrawEngine.getInstance().getScaleX()), (int)((p.y-DrawEngine.getInstance().getOffsetY())/DrawEngine.getInstance().getScaleY()));
				}
				else {
					this.currentScene.touchDown((int)(p.x-DrawEngine.getInstance().getOffsetX()), (int)(p.y-DrawEngine.getInstance().getOffsetY()));
				}
			} catch (GameException e) {
				// The event still counts as handled when the engine is unavailable.
				return true;
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouchMove(int x, int y) {
		if (this.currentScene != null) {
			PointF p = CoordinateUtil.toScreenPoint(x, y, GameRenderer.screenHeight);
			try {
				// Scenes take no move events; the point is only mapped.
				if(DrawEngine.getInstance().getScaleX() != 1) {
					int moveX = (int)((p.x-DrawEngine.getInstance().getOffsetX())/DrawEngine.getInstance().getScaleX());
					int moveY = (int)((p.y-DrawEngine.getInstance().getOffsetY())/DrawEngine.getInstance().getScaleY());
				}
				else {
					int moveX = (int)(p.x-DrawEngine.getInstance().getOffsetX());
					int moveY = (int)(p.y-DrawEngine.getInstance().getOffsetY());
				}
			} catch (GameException e) {
				return true;
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (this.currentScene != null) {
			PointF p = CoordinateUtil.toScreenPoint(x, y, GameRenderer.screenHeight);
			try {
				// Uses the same mapping as onTouchDown, so a press and its release land in the
				// same design coordinates.
				if(DrawEngine.getInstance().getScaleX() != 1) {
					this.currentScene.touchUp((int)((p.x-DrawEngine.getInstance().getOffsetX())/DrawEngine.getInstance().getScaleX()), (int)((p.y-DrawEngine.getInstance().getOffsetY())/DrawEngine.getInstance().getScaleY()));
				}
				else {
					this.currentScene.touchUp((int)(p.x-DrawEngine.getInstance().getOffsetX()), (int)(p.y-DrawEngine.getInstance().getOffsetY()));
				}
			} catch (GameException e) {
				return true;
			}
			return true;
		}

		return false;
	}

	@Override
	public void reset() {
	}

}
