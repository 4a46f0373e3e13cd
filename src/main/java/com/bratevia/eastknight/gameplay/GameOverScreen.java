/*
 * Runs the game-over panel. It counts a displayed coin total up to a target and checks it against
 * a best score stored encrypted in SharedPreferences, saving any new best. It then offers a
 * continue button that leads to a menu or replay choice. setCoins sets the target and loads the
 * stored best; the count-up then advances only when handleTouch is called, which accepts a null
 * event. An empty button imageKey marks that button as not yet available, and a press counts only
 * once its key is set. Choosing menu or replay sets active and makes selectedAction 0 or 1 until
 * clearSelection or reset.
 */
package com.bratevia.eastknight.gameplay;

import android.content.SharedPreferences;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.engine.sprite.HitResult;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.ui.base.BaseLayer;
import com.bratevia.game.ui.button.ButtonLayer;
import com.bratevia.game.ui.store.SpriteStore;
import com.bratevia.game.error.GameException;
import com.bratevia.game.input.TouchEvent;
import com.bratevia.game.security.KeyUtil;
import com.bratevia.game.security.StringCipher;

import java.util.ArrayList;

public final class GameOverScreen extends BaseLayer {
	private GameSurfaceActivity activity;
	private ArrayList sprites = null;
	private DrawItem backgroundSprite = null;
	private DrawItem bestSprite = null;
	private DrawItem menuButton = null;
	private DrawItem replayButton = null;
	private DrawItem continueButton = null;
	private SpriteStore infoText = null;
	private ButtonLayer buttons = null;
	/**
	 * Holds the hit result of the latest down event, or null.
	 */
	private HitResult pressedButton = null;
	private int coinTarget = 0;
	private int displayedCoins = 0;
	private float elapsed;
	private float speed;
	/**
	 * -1 means no choice yet, 0 means menu and 1 means replay.
	 */
	private int selectedAction = -1;
	/**
	 * True after construction and after a choice; show sets it false.
	 */
	private boolean active = true;
	private int bestScore = 0;
	
	public GameOverScreen(GameSurfaceActivity activity) {
		this.activity = activity;
		this.selectedAction = -1;
		
		try {
			this.sprites = new ArrayList();
			this.infoText = new SpriteStore();
			
			backgroundSprite = new DrawItem();
			backgroundSprite.id = "gameoverbg";
			backgroundSprite.imageKey = "gameover";
			backgroundSprite.width = 900;
			backgroundSprite.height = 480;
			backgroundSprite.x = 360;
			backgroundSprite.y = 480 / 2;
			backgroundSprite.parallaxY = 0;
			backgroundSprite.parallaxX = 0;
			
			bestSprite = new DrawItem();
			bestSprite.id = "best";
			bestSprite.imageKey = "best";
			bestSprite.width = 96;
			bestSprite.height = 57;
			bestSprite.x = 566;
			bestSprite.y = 296;
			bestSprite.parallaxY = 0;
			bestSprite.parallaxX = 0;
			
			continueButton = new DrawItem();
			continueButton.id = "gameovercontinue";
			continueButton.imageKey = "";
			continueButton.width = 213;
			continueButton.height = 80;
			continueButton.x = 360;
			continueButton.y = 160;
			continueButton.parallaxY = 0;
			continueButton.parallaxX = 0;
			
			menuButton = new DrawItem();
			menuButton.id = "gameovermenu";
			menuButton.imageKey = "";
			menuButton.width = 150;
			menuButton.height = 80;
			// Menu and replay are pushed outward symmetrically by the engine's X offset divided by
			// its X scale, while continue stays at 360.
			menuButton.x = 110 - (DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX());
			menuButton.y = 160;
			menuButton.parallaxY = 0;
			menuButton.parallaxX = 0;
			
			replayButton = new DrawItem();
			replayButton.id = "gameoverreplay";
			replayButton.imageKey = "";
			replayButton.width = 177;
			replayButton.height = 77;
			replayButton.x = 610 + (DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX());
			replayButton.y = 160;
			replayButton.parallaxY = 0;
			replayButton.parallaxX = 0;
			
			buttons = new ButtonLayer();
			buttons.addStatic(bestSprite);
			buttons.addButton(continueButton);
			buttons.addButton(menuButton);
			buttons.addButton(replayButton);
			
			this.coinTarget = 0;
			this.active = true;
		} catch (GameException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final ArrayList getSprites(float viewLeft, float viewTop, float viewRight, float viewBottom) {
		sprites.clear();
		
		//Add background
		sprites.add(backgroundSprite);
		
		//Add buttons
		sprites.addAll(this.buttons.getSprites(viewLeft, viewTop, viewRight, viewBottom));

		//Add sprites
		sprites.addAll(this.infoText.getSprites(viewLeft, viewTop, viewRight, viewBottom));
		
		return sprites;
	}
	
	public final void show() {
		active = false;
	}
	
	public final void setCoins(int coins) {
		try {
			this.coinTarget = coins;
			
			// the best score is stored encrypted; its key is stored wrapped and encrypted with the game key
			SharedPreferences enc = this.activity.getSharedPreferences("oo", 0);
			String guid = enc.getString("oo", null);
			String encStr = enc.getString("ko", null);
			
			// If either entry is missing, the best is 0. Any failure in decrypting, splitting or
			// parsing is swallowed and leaves bestScore unchanged, while coinTarget is already
			// set.
			if (guid != null && encStr != null) {
				String playStr = new StringCipher(GameData.pendingMessage).decrypt(encStr);
				String bestScoreBuffer = KeyUtil.decode(playStr);
				// The second "||"-separated field is the key for the score entry; with fewer
				// fields the index throws and the exception is swallowed.
				String[] stuff = bestScoreBuffer.split("\\|\\|");
				bestScoreBuffer = stuff[1];
				StringCipher guidDec = new StringCipher(bestScoreBuffer);
				String bestS = guidDec.decrypt(guid);
				bestScore = Integer.valueOf(bestS).intValue();
			} else {
				bestScore = 0;
			}
		} catch (Exception e) {
		}
	}
	
	public final void handleTouch(TouchEvent event) {
		// Counting runs only while continue and menu both have empty keys, which stops once the
		// target is reached or continue has been pressed.
		if (continueButton.imageKey.equals("") && menuButton.imageKey.equals("")) {
			elapsed += activity.getTimer().getFrameTime();
			// The step interval 0.1 - speed shrinks by 0.0002 per call. After 250 calls it is
			// 0.05, and from 500 calls on every call steps. speed resets only on a saved best or
			// in reset.
			speed += 0.0002;
			if (elapsed >= (0.1 - speed)) {
				displayedCoins ++;
				// With a target of 0, the first step gives 1, which is clamped back to 0 before
				// continue is shown.
				if (displayedCoins >= coinTarget) {
					displayedCoins = coinTarget;
					continueButton.imageKey = "continuebtn";
					
					// During counting, bestScore follows displayedCoins only below the target.
					// Example: best 30, target 50, so best climbs to 49 and the final step saves
					// 50. A target equal to the stored best is not saved.
					if (coinTarget > bestScore) {
						bestScore = coinTarget;
						
						try {
							// Each save uses a fresh key. "oo" holds the score encrypted with that
							// key, and "ko" holds the key passed through KeyUtil.encode and then
							// encrypted with GameData.pendingMessage, which is the reverse of
							// setCoins. commit writes synchronously.
							String key = KeyUtil.generateKey();
							StringCipher enc = new StringCipher(key);
							
							String playStr = "" + bestScore;
							playStr = "" + playStr;
							String mg = enc.encrypt(playStr);
							
							StringCipher enc2 = new StringCipher(GameData.pendingMessage);
							String guid = KeyUtil.encode(key);
							String encKey = enc2.encrypt(guid);
							
							SharedPreferences enc3 = this.activity.getSharedPreferences("oo", 0);
							enc3.edit().putString("oo", mg).putString("ko", encKey).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						speed = 0;
					}
				} else {
					if (displayedCoins > bestScore) {
						bestSprite.imageKey = "new";
						bestScore = displayedCoins;
					}
				}
				elapsed = 0;
			}
		}
		
		// The three labels are rewritten on every call.
		this.infoText.addOrUpdateSprite("getcoin", "over_info_font", "" + displayedCoins, -9622, 440, 192);
		this.infoText.addOrUpdateSprite("bestinfo", "over_info_font", "" + bestScore, -4521984, 618, 192);
		this.infoText.addOrUpdateSprite("totalcoin", "over_info_font", "" + GameData.stage, -16122, 440, 259);
		
		this.pressedButton = null;
		if (event != null && event.down) {
			this.pressedButton = this.buttons.hitTest(event.x, event.y);
			if (pressedButton != null && pressedButton.id.equals(continueButton.id) && continueButton.imageKey.equals("continuebtn")) {
				try {
					SoundManager.getInstance().playSound("sound_click");
				} catch (GameException e) {
					e.printStackTrace();
				}
				// Menu now has a key, so counting stays stopped and only menu and replay respond.
				continueButton.imageKey = "";
				menuButton.imageKey = "gameovermenu";
				replayButton.imageKey = "gameoverreplay";
			} else if (pressedButton != null && pressedButton.id.equals(menuButton.id) && menuButton.imageKey.equals("gameovermenu")) {
				try {
					SoundManager.getInstance().playSound("sound_click");
				} catch (GameException e) {
					e.printStackTrace();
				}
				active = true;
				selectedAction = 0;
			} else if (pressedButton != null && pressedButton.id.equals(replayButton.id) && replayButton.imageKey.equals("gameoverreplay")) {
				try {
					SoundManager.getInstance().playSound("sound_click");
				} catch (Exception e) {
				}
				active = true;
				selectedAction = 1;
			}
		}
	}

	public final boolean isActive() {
		return active;
	}
	
	public final int getSelectedAction() {
		return selectedAction;
	}
	
	public final void clearSelection() {
		selectedAction = -1;
	}

	/**
	 * bestScore and bestSprite's text values are not cleared here, and setCoins sets bestScore
	 * again.
	 */
	public final void reset() {
		// Clearing the button keys returns to the counting phase, against a target of 0 until
		// setCoins is called again.
		sprites.clear();
		elapsed = 0;
		infoText.clear();
		
		displayedCoins = 0;
		menuButton.imageKey = "";
		replayButton.imageKey = "";
		continueButton.imageKey = "";
		bestSprite.imageKey = "best";
		coinTarget = 0;
		speed = 0;
		selectedAction = -1;
		active = true;
	}
}
