/*
 * Runs the in-game market screen. The constructor loads bitmaps, places every button and label at
 * fixed design coordinates and registers seven sprite layers with the draw engine, and onTouch
 * then routes each touch by the current phase. Phase 1 is the upgrade list, phase 2 is a dialog
 * for one upgrade and phase 3 is the coin-pack page; moving between them only fills or clears the
 * shared layers and blanks or restores two panel images. Upgrades bought with coins are written
 * encrypted to the shared preferences file "bb", while items shown with a dollar price are
 * requested by sending message 15 through the activity's handler. Go and Menu start a fade-out;
 * once it ends, getExitPending turns true and getReturnToGame tells which of the two was pressed.
 */
package com.bratevia.eastknight.market;

import android.os.Message;

import com.bratevia.eastknight.PandaKnightStart;
import com.bratevia.eastknight.core.GameData;
import com.bratevia.eastknight.market2.MarketPanel;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.engine.sprite.HitResult;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.ui.button.ButtonLayer;
import com.bratevia.game.ui.store.SpriteStore;
import com.bratevia.game.error.GameException;
import com.bratevia.game.input.TouchEvent;
import com.bratevia.game.security.KeyUtil;
import com.bratevia.game.security.StringCipher;

import java.text.DecimalFormat;

/**
 * The activity passed in must be a PandaKnightStart, because every handler message and every
 * verifyPurchases call goes through a cast to that type.
 */
public final class MarketScreen 
{
	/**
	 * Panel whose "markettitalID" and "coininfobgID" sprites lose their images on the coin page
	 * and get them back on return.
	 */
	private MarketPanel menuLayer = null;
	/**
	 * Holds the upgrade price or state labels plus the coin counter, keyed by sprite name so
	 * refreshInfoTexts overwrites them in place.
	 */
	private SpriteStore infoTexts = null;
	/**
	 * Description lines of the open upgrade dialog; they are cleared whenever the dialog closes.
	 */
	private SpriteStore descTexts = null;
	/**
	 * Price or state labels of the four coin packs, filled only on the coin page.
	 */
	private SpriteStore buyTexts = null;
	
	/**
	 * Hit targets of phase 1. The layer stays filled while the dialog is open, but it is only
	 * hit-tested in phase 1.
	 */
	private ButtonLayer mainButtons = null;
	/**
	 * Holds the dialog background, Later, and either Buy or Upgrade; it is emptied when the dialog
	 * closes.
	 */
	private ButtonLayer upgradeButtons = null;
	/**
	 * Holds the back button, the four pack images and their four buy buttons in phase 3.
	 */
	private ButtonLayer buyButtons = null;
	/**
	 * Result of the latest hit test. It is reset to null at the start of every call that is not
	 * leaving, so a hit never carries over to the next event.
	 */
	private HitResult pressedItem = null;
	
	/**
	 * Opens the coin page from phase 1.
	 */
	private DrawItem getCoinButton;
	/**
	 * Starts the fade-out with returnToGame set to true; menuButton does the same with false.
	 */
	private DrawItem goButton;
	private DrawItem menuButton;
	private DrawItem backButton;
	
	/**
	 * The six upgrade tiles, in two columns of three; each one opens the dialog for its own
	 * upgrade.
	 */
	private DrawItem maxHpButton;
	private DrawItem maxSkillButton;
	private DrawItem maxPowerButton;
	private DrawItem netherfireButton;
	private DrawItem flyingDartsButton;
	private DrawItem hpRestorationButton;
	
	/** Background of the upgrade description dialog */
	private DrawItem dialogBackground;
	/**
	 * Closes the dialog without changing anything.
	 */
	private DrawItem laterButton;
	/**
	 * Shared by all dialogs. Its id is overwritten when a dialog opens (for example
	 * "Maxskill_buy"), and phase 2 reads that id to choose between sending a paid request and
	 * opening the coin page.
	 */
	private DrawItem buyButton; 
	/**
	 * Also shared by all dialogs. Its id names which upgrade to store when it is tapped, such as
	 * "Netherfire_upgrade".
	 */
	private DrawItem upgradeButton;
	
	/**
	 * Static pack images on the coin page.
	 */
	private DrawItem coinPack1;
	private DrawItem coinPack2;
	private DrawItem coinPack3;
	private DrawItem coinPack4;
	/**
	 * The imageKey of each pack button doubles as its enabled state: a tap only acts while the key
	 * is "canbuycoin_btn", which refreshBuyTexts sets.
	 */
	private DrawItem coinPack1Button;
	private DrawItem coinPack2Button;
	private DrawItem coinPack3Button;
	private DrawItem coinPack4Button;
	
	/** 1 = upgrade list, 2 = upgrade description dialog, 3 = coin purchase page */
	private int phase;
	
	/**
	 * Set only after a Go or Menu fade-out has ended; the owner reads it through getExitPending.
	 */
	private boolean exitPending;
	/**
	 * True for Go and false for Menu; it only matters once exitPending is set.
	 */
	private boolean returnToGame;
	/**
	 * Set by Go or Menu. From then on onTouch ignores touches and only draws until the fade-out
	 * ends.
	 */
	private boolean leaving;
	
	/**
	 * Pads the coin counter to nine digits, so 33000 prints as "000033000"; longer numbers print
	 * in full.
	 */
	private DecimalFormat numberFormat = null;
	
	private GameSurfaceActivity activity;
	
	/**
	 * Builds the whole screen in phase 1 with the upgrade list showing. If any step throws
	 * GameException, the trace is printed and the remaining layers and buttons stay unset.
	 */
	public MarketScreen(GameSurfaceActivity activity)
	{
		this.phase = 1;
		
		this.exitPending = false;
		this.returnToGame = false;
		this.leaving = false;
		
		this.activity = activity;
		this.numberFormat = new DecimalFormat("000000000");
		
		// The activity gets message 2, and verifyPurchases runs before refreshInfoTexts reads
		// GameData.settings further down.
		try
		{
			((PandaKnightStart)this.activity).messageHandler.sendEmptyMessage(2);
			((PandaKnightStart)this.activity).verifyPurchases();

			// The cache is cleared first, so every image the market draws is loaded again here,
			// including the two panel images that are restored later.
			BitmapCache.getInstance().clear();
			BitmapCache.getInstance().load("marketbg");
			BitmapCache.getInstance().load("upgrade_tital");
			BitmapCache.getInstance().load("getmorecoin_btn");
			BitmapCache.getInstance().load("ui_coin");
			BitmapCache.getInstance().load("menu_btn");
			BitmapCache.getInstance().load("back_btn");
			BitmapCache.getInstance().load("go_btn");
			
			BitmapCache.getInstance().load("MaxHP");
			BitmapCache.getInstance().load("MaxSkill");
			BitmapCache.getInstance().load("MaxPower");
			BitmapCache.getInstance().load("netherfire");
			BitmapCache.getInstance().load("flyingdarts");
			BitmapCache.getInstance().load("HPRestoration");

	
			BitmapCache.getInstance().load("upgrade_des");
			BitmapCache.getInstance().load("later_btn");
			BitmapCache.getInstance().load("buy_btn");
			BitmapCache.getInstance().load("upgrade_btn");
			
			BitmapCache.getInstance().load("buycoin1");
			BitmapCache.getInstance().load("buycoin2");
			BitmapCache.getInstance().load("buycoin3");
			BitmapCache.getInstance().load("buycoin4");
			BitmapCache.getInstance().load("canbuycoin_btn");
			BitmapCache.getInstance().load("cannotbuycoin_btn");

			this.infoTexts = new SpriteStore();
			this.descTexts = new SpriteStore();
			this.buyTexts = new SpriteStore();
			
			this.mainButtons = new ButtonLayer();
			this.upgradeButtons = new ButtonLayer();
			this.buyButtons = new ButtonLayer();
			
			this.menuLayer = new MarketPanel(this.activity);
			
			// Buttons at the screen edges are shifted by the scaled horizontal offset
			this.getCoinButton = new DrawItem();
			this.getCoinButton.id = "getcoinID";
			this.getCoinButton.imageKey = "getmorecoin_btn";
			// With an offset of 80 and a scale of 2, x becomes 625 + 40 = 665. menuButton and the
			// coin counter subtract the same amount instead.
			this.getCoinButton.x = 625 + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX(); 
			this.getCoinButton.y = 415;
			this.getCoinButton.width = 156;
			this.getCoinButton.height = 63;
			this.getCoinButton.parallaxX = 0;
			this.getCoinButton.parallaxY = 0;
			
			this.goButton = new DrawItem();
			this.goButton.id = "marketGoID";
			this.goButton.imageKey = "go_btn";
			this.goButton.x = 640+ DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
			this.goButton.y = 150;
			this.goButton.width = 104;
			this.goButton.height = 78;
			this.goButton.parallaxX = 0;
			this.goButton.parallaxY = 0;
			
			this.menuButton = new DrawItem();
			this.menuButton.id = "menubtnID";
			this.menuButton.imageKey = "menu_btn";
			this.menuButton.x = 73 - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
			this.menuButton.y = 150;
			this.menuButton.width = 117;
			this.menuButton.height = 63;
			this.menuButton.parallaxX = 0;
			this.menuButton.parallaxY = 0;
			
			this.backButton = new DrawItem();
			// This id is the same as goButton's. They do not collide, because goButton is only
			// hit-tested in mainButtons during phase 1 and backButton only in buyButtons during
			// phase 3.
			this.backButton.id = "marketGoID";
			this.backButton.imageKey = "back_btn";
			this.backButton.x = 630 + DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
			this.backButton.y = 390;
			this.backButton.width = 105;
			this.backButton.height = 64;
			this.backButton.parallaxX = 0;
			this.backButton.parallaxY = 0;
			
			// Tiles sit at x 256 and 464 and at y 140, 230 and 320. The matching label in
			// refreshInfoTexts sits at y = 500 minus the tile's y, so 320 gives 180.
			this.maxHpButton = new DrawItem();
			this.maxHpButton.id = "maxhpID";
			this.maxHpButton.imageKey = "MaxHP";
			this.maxHpButton.x = 256;
			this.maxHpButton.y = 320;
			this.maxHpButton.width = 191;
			this.maxHpButton.height = 73;
			this.maxHpButton.parallaxX = 0;
			this.maxHpButton.parallaxY = 0;
			
			this.maxSkillButton = new DrawItem();
			this.maxSkillButton.id = "maxskillID";
			this.maxSkillButton.imageKey = "MaxSkill";
			this.maxSkillButton.x = 256;
			this.maxSkillButton.y = 230;
			this.maxSkillButton.width = 191;
			this.maxSkillButton.height = 73;
			this.maxSkillButton.parallaxX = 0;
			this.maxSkillButton.parallaxY = 0;
			
			this.maxPowerButton = new DrawItem();
			this.maxPowerButton.id = "maxpowerID";
			this.maxPowerButton.imageKey = "MaxPower";
			this.maxPowerButton.x = 256;
			this.maxPowerButton.y = 140;
			this.maxPowerButton.width = 191;
			this.maxPowerButton.height = 73;
			this.maxPowerButton.parallaxX = 0;
			this.maxPowerButton.parallaxY = 0;
			
			this.netherfireButton = new DrawItem();
			this.netherfireButton.id = "netherfireID";
			this.netherfireButton.imageKey = "netherfire";
			this.netherfireButton.x = 464;
			this.netherfireButton.y = 320;
			this.netherfireButton.width = 191;
			this.netherfireButton.height = 73;
			this.netherfireButton.parallaxX = 0;
			this.netherfireButton.parallaxY = 0;
			
			this.flyingDartsButton = new DrawItem();
			this.flyingDartsButton.id = "flyingdartsID";
			this.flyingDartsButton.imageKey = "flyingdarts";
			this.flyingDartsButton.x = 464;
			this.flyingDartsButton.y = 230;
			this.flyingDartsButton.width = 191;
			this.flyingDartsButton.height = 73;
			this.flyingDartsButton.parallaxX = 0;
			this.flyingDartsButton.parallaxY = 0;
			
			this.hpRestorationButton = new DrawItem();
			this.hpRestorationButton.id = "HPRestorationID";
			this.hpRestorationButton.imageKey = "HPRestoration";
			this.hpRestorationButton.x = 464;
			this.hpRestorationButton.y = 140;
			this.hpRestorationButton.width = 191;
			this.hpRestorationButton.height = 73;
			this.hpRestorationButton.parallaxX = 0;
			this.hpRestorationButton.parallaxY = 0;
			
			// The dialog pieces are built once here but are added to upgradeButtons only when a
			// tile is tapped.
			this.dialogBackground = new DrawItem();
			this.dialogBackground.id = "menu2backID";
			this.dialogBackground.imageKey = "upgrade_des";
			this.dialogBackground.x = 360;
			this.dialogBackground.y = 220;
			this.dialogBackground.width = 366;
			this.dialogBackground.height = 168;
			this.dialogBackground.parallaxX = 0;
			this.dialogBackground.parallaxY = 0;
			
			this.laterButton = new DrawItem();
			this.laterButton.id = "laterID";
			this.laterButton.imageKey = "later_btn";
			this.laterButton.x = 250;
			this.laterButton.y = 185;
			this.laterButton.width = 70;
			this.laterButton.height = 40;
			this.laterButton.parallaxX = 0;
			this.laterButton.parallaxY = 0;
			
			this.buyButton = new DrawItem();
			this.buyButton.id = "buyID";
			this.buyButton.imageKey = "buy_btn";
			this.buyButton.x = 470;
			this.buyButton.y = 185;
			this.buyButton.width = 70;
			this.buyButton.height = 40;
			this.buyButton.parallaxX = 0;
			this.buyButton.parallaxY = 0;
			
			this.upgradeButton = new DrawItem();
			this.upgradeButton.id = "upgradebtnID";
			this.upgradeButton.imageKey = "upgrade_btn";
			this.upgradeButton.x = 450;
			this.upgradeButton.y = 185;
			this.upgradeButton.width = 96;
			this.upgradeButton.height = 40;
			this.upgradeButton.parallaxX = 0;
			this.upgradeButton.parallaxY = 0;
			
			// Each pack and its button share a y value. Its label in refreshBuyTexts sits at y =
			// 495 minus that y, so 380 gives 115.
			this.coinPack1 = new DrawItem();
			this.coinPack1.id = "buycoin1";
			this.coinPack1.imageKey = "buycoin1";
			this.coinPack1.x = 360;
			this.coinPack1.y = 380;
			this.coinPack1.width = 291;
			this.coinPack1.height = 72;
			this.coinPack1.parallaxX = 0;
			this.coinPack1.parallaxY = 0;
			
			this.coinPack2 = new DrawItem();
			this.coinPack2.id = "buycoin2";
			this.coinPack2.imageKey = "buycoin2";
			this.coinPack2.x = 360;
			this.coinPack2.y = 295;
			this.coinPack2.width = 291;
			this.coinPack2.height = 72;
			this.coinPack2.parallaxX = 0;
			this.coinPack2.parallaxY = 0;
			
			this.coinPack3 = new DrawItem();
			this.coinPack3.id = "buycoin3";
			this.coinPack3.imageKey = "buycoin3";
			this.coinPack3.x = 360;
			this.coinPack3.y = 210;
			this.coinPack3.width = 291;
			this.coinPack3.height = 72;
			this.coinPack3.parallaxX = 0;
			this.coinPack3.parallaxY = 0;
			
			this.coinPack4 = new DrawItem();
			this.coinPack4.id = "buycoin4";
			this.coinPack4.imageKey = "buycoin4";
			this.coinPack4.x = 360;
			this.coinPack4.y = 125;
			this.coinPack4.width = 291;
			this.coinPack4.height = 72;
			this.coinPack4.parallaxX = 0;
			this.coinPack4.parallaxY = 0;
			
			this.coinPack1Button = new DrawItem();
			this.coinPack1Button.id = "buycoin1_btn";
			this.coinPack1Button.imageKey = "canbuycoin_btn";
			this.coinPack1Button.x = 455;
			this.coinPack1Button.y = 380;
			this.coinPack1Button.width = 72;
			this.coinPack1Button.height = 52;
			this.coinPack1Button.parallaxX = 0;
			this.coinPack1Button.parallaxY = 0;
			
			this.coinPack2Button = new DrawItem();
			this.coinPack2Button.id = "buycoin2_btn";
			this.coinPack2Button.imageKey = "canbuycoin_btn";
			this.coinPack2Button.x = 455;
			this.coinPack2Button.y = 295;
			this.coinPack2Button.width = 72;
			this.coinPack2Button.height = 52;
			this.coinPack2Button.parallaxX = 0;
			this.coinPack2Button.parallaxY = 0;
			
			this.coinPack3Button = new DrawItem();
			this.coinPack3Button.id = "buycoin3_btn";
			this.coinPack3Button.imageKey = "canbuycoin_btn";
			this.coinPack3Button.x = 455;
			this.coinPack3Button.y = 210;
			this.coinPack3Button.width = 72;
			this.coinPack3Button.height = 52;
			this.coinPack3Button.parallaxX = 0;
			this.coinPack3Button.parallaxY = 0;
			
			this.coinPack4Button = new DrawItem();
			this.coinPack4Button.id = "buycoin4_btn";
			this.coinPack4Button.imageKey = "canbuycoin_btn";
			this.coinPack4Button.x = 455;
			this.coinPack4Button.y = 125;
			this.coinPack4Button.width = 72;
			this.coinPack4Button.height = 52;
			this.coinPack4Button.parallaxX = 0;
			this.coinPack4Button.parallaxY = 0;
			
			// The same nine buttons are re-added in the same order when the coin page is left.
			this.mainButtons.addButton(this.menuButton);
			this.mainButtons.addButton(this.getCoinButton);
			this.mainButtons.addButton(this.goButton);
			this.mainButtons.addButton(this.maxHpButton);
			this.mainButtons.addButton(this.maxSkillButton);
			this.mainButtons.addButton(this.maxPowerButton);
			this.mainButtons.addButton(this.netherfireButton);
			this.mainButtons.addButton(this.flyingDartsButton);
			this.mainButtons.addButton(this.hpRestorationButton);
			
	        // Message 13 goes out only when GameData.isPaused is false, and message 14 only when
	        // GameData.isMuted is false.
	        if(GameData.isPaused == false)
	        	((PandaKnightStart)this.activity).messageHandler.sendEmptyMessage(13);
	        if(GameData.isMuted == false)
	        	((PandaKnightStart)this.activity).messageHandler.sendEmptyMessage(14);
			
			// Fills infoTexts from the settings flags and the coin count before the first draw.
			refreshInfoTexts();

			// Replaces whatever sprites were registered before. Later phase changes only fill or
			// clear these seven layers and never add them again.
			DrawEngine.getInstance().clearSprites();
			DrawEngine.getInstance().addSprite(this.menuLayer);
			DrawEngine.getInstance().addSprite(this.mainButtons);
			DrawEngine.getInstance().addSprite(this.infoTexts);
			DrawEngine.getInstance().addSprite(this.upgradeButtons);
			DrawEngine.getInstance().addSprite(this.descTexts);
			DrawEngine.getInstance().addSprite(this.buyButtons);
			DrawEngine.getInstance().addSprite(this.buyTexts);
		}
		catch (GameException e)
		{
			e.printStackTrace();
		}
	}
	
	/** Updates the price or state text of each upgrade and the coin count */
	private void refreshInfoTexts() throws GameException
	{
		// The MaxHP label has three states: "NOT SUPPORT" whenever GameData.isMuted is false, and
		// otherwise "UPGRADED" or a dollar price depending on settings entry "50".
		if(GameData.isMuted)
		{
			// A missing settings entry counts as not upgraded; an entry that is present is read as
			// a Boolean.
			if(GameData.settings.get("50") != null && ((Boolean)GameData.settings.get("50")).booleanValue())
				this.infoTexts.addOrUpdateSprite("maxhp", "market_info_font", "UPGRADED", -13261, 246, 180);
			else
				this.infoTexts.addOrUpdateSprite("maxhp", "market_info_font", "$ 0.99", -13261, 256, 180);
		}	
		else
			this.infoTexts.addOrUpdateSprite("maxhp", "market_info_font", "NOT SUPPORT", -13261, 241, 180);
		// The other five upgrades ignore isMuted and each read their own entry, "49" down to "45".
		// The coin price shown must match the threshold onTouch checks GameData.stage against,
		// here 33,000.
		if(GameData.settings.get("49") != null && ((Boolean)GameData.settings.get("49")).booleanValue())
			this.infoTexts.addOrUpdateSprite("maxskill", "market_info_font", "UPGRADED", -13261, 246, 270);
		else
			this.infoTexts.addOrUpdateSprite("maxskill", "market_info_font", "Coin 33,000", -13261, 236, 270);
		if(GameData.settings.get("48") != null && ((Boolean)GameData.settings.get("48")).booleanValue())
			this.infoTexts.addOrUpdateSprite("maxpower", "market_info_font", "UPGRADED", -13261, 246, 360);
		else
			this.infoTexts.addOrUpdateSprite("maxpower", "market_info_font", "Coin 67,000", -13261, 236, 360);
		if(GameData.settings.get("47") != null && ((Boolean)GameData.settings.get("47")).booleanValue())
			this.infoTexts.addOrUpdateSprite("netherfire", "market_info_font", "UPGRADED", -13261, 454, 180);
		else
			this.infoTexts.addOrUpdateSprite("netherfire", "market_info_font", "Coin 500,000", -13261, 444, 180);
		if(GameData.settings.get("46") != null && ((Boolean)GameData.settings.get("46")).booleanValue())
			this.infoTexts.addOrUpdateSprite("flyingdarts", "market_info_font", "UPGRADED", -13261, 454, 270);
		else
			this.infoTexts.addOrUpdateSprite("flyingdarts", "market_info_font", "Coin 300,000", -13261, 444, 270);
		if(GameData.settings.get("45") != null && ((Boolean)GameData.settings.get("45")).booleanValue())
			this.infoTexts.addOrUpdateSprite("hprestoration", "market_info_font", "UPGRADED", -13261, 454, 360);
		else
			this.infoTexts.addOrUpdateSprite("hprestoration", "market_info_font", "Coin 800,000", -13261, 444, 360);
	
		// The coin counter prints GameData.stage through numberFormat and is shifted left by the
		// same scaled offset as menuButton.
		this.infoTexts.addOrUpdateSprite("coin_ccID", "game_info_font", this.numberFormat.format(GameData.stage), -1, 100 - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX(), 73);
	}
	
	/**
	 * Switches the display to phase 3, but callers set phase to 3 themselves. Clearing
	 * upgradeButtons and descTexts here also removes a dialog left open in phase 2.
	 */
	private void showBuyPage()
	{
		this.mainButtons.clear();
		this.upgradeButtons.clear();
		this.infoTexts.clear();
		this.descTexts.clear();
		
		// Blanking imageKey hides these sprites without removing them, so the back button can
		// restore them.
		this.menuLayer.findSprite("markettitalID").imageKey = "";
		this.menuLayer.findSprite("coininfobgID").imageKey = "";
		
		this.buyButtons.addButton(this.backButton);
		
		this.buyButtons.addStatic(this.coinPack1);
		this.buyButtons.addStatic(this.coinPack2);
		this.buyButtons.addStatic(this.coinPack3);
		this.buyButtons.addStatic(this.coinPack4);
		
		this.buyButtons.addButton(this.coinPack1Button);
		this.buyButtons.addButton(this.coinPack2Button);
		this.buyButtons.addButton(this.coinPack3Button);
		this.buyButtons.addButton(this.coinPack4Button);
		
		// refresh purchase items
		this.refreshBuyTexts();
	}
	
	/**
	 * Sets each pack's label and button image from GameData.isMuted and settings entries "43",
	 * "42", "41" and "40" for packs 1 to 4. A pack ends with "canbuycoin_btn" only when isMuted is
	 * true and its entry is not set, and that is the one state in which onTouch acts on its tap.
	 */
	private void refreshBuyTexts()
	{
		// coin01
		if(GameData.isMuted)
		{
			if(GameData.settings.get("43") != null && ((Boolean)GameData.settings.get("43")).booleanValue())
			{
				this.buyTexts.addOrUpdateSprite("buycoin1", "market_info_font", "PURCHASED", -13261, 327, 115);
				this.coinPack1Button.imageKey = "cannotbuycoin_btn";
			}
			else
			{
				this.buyTexts.addOrUpdateSprite("buycoin1", "market_info_font", "$ 1.99", -13261, 353, 115);
				this.coinPack1Button.imageKey = "canbuycoin_btn";
			}
		}	
		else
		{
			this.buyTexts.addOrUpdateSprite("buycoin1", "market_info_font", "NOT SUPPORT", -13261, 322, 115);
			this.coinPack1Button.imageKey = "cannotbuycoin_btn";
		}
		// coin02
		if(GameData.isMuted)
		{
			if(GameData.settings.get("42") != null && ((Boolean)GameData.settings.get("42")).booleanValue())
			{
				this.buyTexts.addOrUpdateSprite("buycoin2", "market_info_font", "PURCHASED", -13261, 327, 200);
				this.coinPack2Button.imageKey = "cannotbuycoin_btn";
			}
			else
			{
				this.buyTexts.addOrUpdateSprite("buycoin2", "market_info_font", "$ 4.99", -13261, 353, 200);
				this.coinPack2Button.imageKey = "canbuycoin_btn";
			}
		}	
		else
		{
			this.buyTexts.addOrUpdateSprite("buycoin2", "market_info_font", "NOT SUPPORT", -13261, 322, 200);
			this.coinPack2Button.imageKey = "cannotbuycoin_btn";
		}
	// coin03
		if(GameData.isMuted)
		{
			if(GameData.settings.get("41") != null && ((Boolean)GameData.settings.get("41")).booleanValue())
			{
				this.buyTexts.addOrUpdateSprite("buycoin3", "market_info_font", "PURCHASED", -13261, 327, 285);
				this.coinPack3Button.imageKey = "cannotbuycoin_btn";
			}
			else
			{
				this.buyTexts.addOrUpdateSprite("buycoin3", "market_info_font", "$ 7.99", -13261, 353, 285);
				this.coinPack3Button.imageKey = "canbuycoin_btn";
			}
		}	
		else
		{
			this.buyTexts.addOrUpdateSprite("buycoin3", "market_info_font", "NOT SUPPORT", -13261, 322, 285);
			this.coinPack3Button.imageKey = "cannotbuycoin_btn";
		}
		// coin04
		if(GameData.isMuted)
		{
			if(GameData.settings.get("40") != null && ((Boolean)GameData.settings.get("40")).booleanValue())
			{
				this.buyTexts.addOrUpdateSprite("buycoin4", "market_info_font", "PURCHASED", -13261, 327, 370);
				this.coinPack4Button.imageKey = "cannotbuycoin_btn";
			}
			else
			{
				this.buyTexts.addOrUpdateSprite("buycoin4", "market_info_font", "$ 13.99", -13261, 353, 370);
				this.coinPack4Button.imageKey = "canbuycoin_btn";
			}
		}	
		else
		{
			this.buyTexts.addOrUpdateSprite("buycoin4", "market_info_font", "NOT SUPPORT", -13261, 322, 370);
			this.coinPack4Button.imageKey = "cannotbuycoin_btn";
		}
	}
	
	/**
	 * Handles one touch event, which may be null, and draws the frame. It has to keep being called
	 * while leaving, or the fade-out check never runs. Only a down event is hit-tested, and only
	 * against the layer of the current phase.
	 */
	public final void onTouch(TouchEvent event)
	{
		try
		{
			
			if (this.leaving)
			{
				// Once the fade-out has finished, signal that the market can be left
				if (!DrawEngine.getInstance().isFadingOut())
				{
					((PandaKnightStart)this.activity).messageHandler.sendEmptyMessage(1);
					// This branch runs again on every later call, so message 1 is sent again each
					// time while exitPending stays true.
					this.exitPending = true;
				}
				else
				{
					// While the fade-out runs, the frame is only drawn and the event is ignored.
					DrawEngine.getInstance().draw(activity.getSurface().getCanvas());
				}
			}
			else
			{

			// GameData.isDebug works as a one-shot refresh request: the next call rebuilds the
			// labels of phase 1 or 3 and then clears the flag. In phase 2 the flag is cleared with
			// nothing refreshed.
			if(GameData.isDebug)
			{
				// refresh text
				if(this.phase == 1){
					refreshInfoTexts();}
				else if(this.phase == 3){
					refreshBuyTexts();}
				GameData.isDebug = false;
			}
			
			this.pressedItem = null;
			if(event != null && event.down)
			{
				if(this.phase == 1)
				{
					this.pressedItem = this.mainButtons.hitTest(event.x, event.y);
					if(this.pressedItem == null) {}
					else if(this.pressedItem.id.equals(this.getCoinButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						this.phase = 3;

						// show buy page
						showBuyPage();
					}
					else if(this.pressedItem.id.equals(this.maxHpButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						// Every tile builds the same dialog: background, its description, Later,
						// and at most one of Buy or Upgrade. An item already marked in settings
						// gets only Later.
						this.upgradeButtons.addStatic(this.dialogBackground);
						this.descTexts.addOrUpdateSprite("maxhpdes", "market_info_font2", "Incease Knight's maximum blood", -1, 220, 230);
						this.upgradeButtons.addButton(this.laterButton);
						// MaxHP has no coin path. Buy appears only when isMuted is true and entry
						// "50" is not set.
						if(GameData.isMuted && (GameData.settings.get("50") == null || !((Boolean)GameData.settings.get("50")).booleanValue()))
						{
							this.upgradeButtons.addButton(this.buyButton);
							this.buyButton.id = "MaxHP_buy";
						}
						this.phase = 2;
					}
					else if(this.pressedItem.id.equals(this.maxSkillButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						this.upgradeButtons.addStatic(this.dialogBackground);
						this.descTexts.addOrUpdateSprite("maxskilldes", "market_info_font2", "Incease Knight's maximum skill", -1, 220,230);
						this.upgradeButtons.addButton(this.laterButton);
						
						// If not yet upgraded, Upgrade is offered with at least 33,000 coins and
						// Buy otherwise, and Buy leads to the coin page. For example, stage 20,000
						// gets Buy.
						if(GameData.settings.get("49") == null || !((Boolean)GameData.settings.get("49")).booleanValue())
						{
							if(GameData.stage >= 33000)
							{
								this.upgradeButtons.addButton(this.upgradeButton);
								this.upgradeButton.id = "Maxskill_upgrade";
							}
							else
							{
								this.upgradeButtons.addButton(this.buyButton);
								this.buyButton.id = "Maxskill_buy";
							}
						}
						this.phase = 2;
					}
					else if(this.pressedItem.id.equals(this.maxPowerButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						this.upgradeButtons.addStatic(this.dialogBackground);
						this.descTexts.addOrUpdateSprite("maxpowerdes", "market_info_font2", "Incease Knight's maximum power", -1, 220, 230);
						this.upgradeButtons.addButton(this.laterButton);
						
						if(GameData.settings.get("48") == null || !((Boolean)GameData.settings.get("48")).booleanValue())
						{
							// Same pattern, with a threshold of 67,000 coins.
							if(GameData.stage >= 67000)
							{
								this.upgradeButtons.addButton(this.upgradeButton);
								this.upgradeButton.id = "Maxpower_upgrade";
							}
							else
							{
								this.upgradeButtons.addButton(this.buyButton);
								this.buyButton.id = "Maxpower_buy";
							}
						}
						this.phase = 2;
					}
					else if(this.pressedItem.id.equals(this.netherfireButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						this.upgradeButtons.addStatic(this.dialogBackground);
						this.descTexts.addOrUpdateSprite("maxnetherfiredes", "market_info_font2", "Cast a huge nether fire", -1, 250, 220);
						this.descTexts.addOrUpdateSprite("maxnetherfiredes2", "market_info_font2", "200% of the damage", -1, 250, 250);
						this.upgradeButtons.addButton(this.laterButton);
						
						if(GameData.settings.get("47") == null || !((Boolean)GameData.settings.get("47")).booleanValue())
						{
							// Same pattern, with a threshold of 500,000 coins.
							if(GameData.stage >= 500000)
							{
								this.upgradeButtons.addButton(this.upgradeButton);
								this.upgradeButton.id = "Netherfire_upgrade";
							}
							else
							{
								this.upgradeButtons.addButton(this.buyButton);
								this.buyButton.id = "Netherfire_buy";
							}
						}
						this.phase = 2;
					}
					else if(this.pressedItem.id.equals(this.flyingDartsButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						this.upgradeButtons.addStatic(this.dialogBackground);
						this.descTexts.addOrUpdateSprite("maxflyingdartsdes", "market_info_font2", "Launch flying darts when rolling", -1, 220, 230);
						this.upgradeButtons.addButton(this.laterButton);
						
						if(GameData.settings.get("46") == null || !((Boolean)GameData.settings.get("46")).booleanValue())
						{
							// Same pattern, with a threshold of 300,000 coins.
							if(GameData.stage >= 300000)
							{
								this.upgradeButtons.addButton(this.upgradeButton);
								this.upgradeButton.id = "Flyingdarts_upgrade";
							}
							else
							{
								this.upgradeButtons.addButton(this.buyButton);
								this.buyButton.id = "Flyingdarts_buy";
							}
						}
						this.phase = 2;
					}
					else if(this.pressedItem.id.equals(this.hpRestorationButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						this.upgradeButtons.addStatic(this.dialogBackground);
						this.descTexts.addOrUpdateSprite("maxHPRestorationdes", "market_info_font2", "Restore Knight's blood per second", -1, 220, 230);
						this.upgradeButtons.addButton(this.laterButton);
						
						if(GameData.settings.get("45") == null || !((Boolean)GameData.settings.get("45")).booleanValue())
						{
							// Same pattern, with a threshold of 800,000 coins.
							if(GameData.stage >= 800000)
							{
								this.upgradeButtons.addButton(this.upgradeButton);
								this.upgradeButton.id = "hprestoration_upgrade";
							}
							else
							{
								this.upgradeButtons.addButton(this.buyButton);
								this.buyButton.id = "hprestoration_buy";
							}
						}
						this.phase = 2;
					}				
					else if(this.pressedItem.id.equals(this.goButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						// The fade-out starts here; a later call signals the exit once the
						// fade-out has ended.
						DrawEngine.getInstance().startFadeOut();
						this.leaving = true;
						this.returnToGame = true;
					}
					else if(this.pressedItem.id.equals(this.menuButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						// Works like Go, but with returnToGame set to false.
						DrawEngine.getInstance().startFadeOut();
						this.leaving = true;
						this.returnToGame = false;
					}
				}
				else if(this.phase == 2)
				{
					// Only dialog buttons are hit-tested, so the tiles under the dialog do not
					// react.
					this.pressedItem = this.upgradeButtons.hitTest(event.x, event.y);
					if(this.pressedItem == null) {}
					else if(this.pressedItem.id.equals(this.laterButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						// Closing only empties the dialog layers; the list buttons were never
						// removed.
						this.upgradeButtons.clear();
						this.descTexts.clear();
						this.phase = 1;
					}
					else if(this.pressedItem.id.equals(this.upgradeButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						
						// Each upgrade stores a random value in its range, encrypted with a fresh key,
						// together with that key encrypted under the game's key
						if(this.upgradeButton.id.equals("Maxskill_upgrade"))
						{
							// Any exception from key generation, encryption or saving is dropped
							// here, and the flow still continues to verifyPurchases below.
							try
							{
								// Math.random() lies in [0,1), so after rounding the value falls
								// between 15,200,000 and 15,800,000. For example, 0.25 gives
								// 15,350,000.
								int result = (int)Math.round((Math.random() * 600000) + 15200000);
								String key = KeyUtil.generateKey();
								String inputValue = new StringCipher(key).encrypt("" + result);
								// GameData.pendingMessage is the cipher key that wraps the freshly
								// generated key.
								String inputKey = new StringCipher(GameData.pendingMessage).encrypt(KeyUtil.encode(key));
								// The value goes under "49" and its wrapped key under "v11".
								// commit() writes both in one synchronous edit.
								this.activity.getSharedPreferences("bb", 0).edit().putString("49", inputValue).putString("v11", inputKey).commit();
							}
							catch (Exception e)
							{
							}
						}
						else if(this.upgradeButton.id.equals("Maxpower_upgrade"))
						{
							try
							{
								// The range is 17,500,000 to 18,750,000, stored under "48" with
								// its key under "v12".
								int result = (int)Math.round((Math.random() * 1250000) + 17500000);
								String key = KeyUtil.generateKey();
								String inputValue = new StringCipher(key).encrypt("" + result);
								String inputKey = new StringCipher(GameData.pendingMessage).encrypt(KeyUtil.encode(key));
								this.activity.getSharedPreferences("bb", 0).edit().putString("48", inputValue).putString("v12", inputKey).commit();
							}
							catch (Exception e)
							{
							}
						}
						else if(this.upgradeButton.id.equals("Netherfire_upgrade"))
						{
							try
							{
								// The range is 23,010,000 to 24,300,000, stored under "47" with
								// its key under "v13".
								int result = (int)Math.round((Math.random() * 1290000) + 23010000);
								String key = KeyUtil.generateKey();
								String inputValue = new StringCipher(key).encrypt("" + result);
								String inputKey = new StringCipher(GameData.pendingMessage).encrypt(KeyUtil.encode(key));
								this.activity.getSharedPreferences("bb", 0).edit().putString("47", inputValue).putString("v13", inputKey).commit();
							}
							catch (Exception e)
							{
							}					
						}
						else if(this.upgradeButton.id.equals("Flyingdarts_upgrade"))
						{
							try
							{
								// The range is 31,200,000 to 31,300,000, stored under "46" with
								// its key under "v14".
								int result = (int)Math.round((Math.random() * 100000) + 31200000);
								String key = KeyUtil.generateKey();
								String inputValue = new StringCipher(key).encrypt("" + result);
								String inputKey = new StringCipher(GameData.pendingMessage).encrypt(KeyUtil.encode(key));
								this.activity.getSharedPreferences("bb", 0).edit().putString("46", inputValue).putString("v14", inputKey).commit();
							}
							catch (Exception e)
							{
							}
						}
						else if(this.upgradeButton.id.equals("hprestoration_upgrade"))
						{
							try
							{
								// The range is 35,000,000 to 36,010,000, stored under "45" with
								// its key under "v15".
								int result = (int)Math.round((Math.random() * 1010000) + 35000000);
								String key = KeyUtil.generateKey();
								String inputValue = new StringCipher(key).encrypt("" + result);
								String inputKey = new StringCipher(GameData.pendingMessage).encrypt(KeyUtil.encode(key));
								this.activity.getSharedPreferences("bb", 0).edit().putString("45", inputValue).putString("v15", inputKey).commit();
							}
							catch (Exception e)
							{
							}
						}
						
						// Verify Purchase
						((PandaKnightStart)this.activity).verifyPurchases();

						// refresh text
						refreshInfoTexts();
					
						// The dialog closes only after the labels have been rebuilt.
						this.upgradeButtons.clear();
						this.descTexts.clear();
						this.phase = 1;
					}
					else if(this.pressedItem.id.equals(this.buyButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						// MaxHP's Buy sends the request directly. Every other Buy id was set
						// because coins were short, so it opens the coin page instead.
						if(this.buyButton.id.equals("MaxHP_buy"))
						{
							// The label stays "WAITING" until refreshInfoTexts runs again, for
							// example after GameData.isDebug is set.
							infoTexts.addOrUpdateSprite("maxhp","market_info_font","WAITING", -13261, 246, 180);
							// Message 15 carries the item name in obj to the activity's handler.
							Message message = new Message();
							message.what = 15; 
							message.obj = "maxhp00";  
							((PandaKnightStart)this.activity).messageHandler.sendMessage(message); 

							this.upgradeButtons.clear();
							this.descTexts.clear();
							this.phase = 1;
						}
						else
						{
							// From the dialog straight to phase 3; showBuyPage clears the dialog
							// layers as well.
							this.phase = 3;
							// show buy page
							showBuyPage();
						}
					}
				}
				else if(this.phase == 3) // buy page
				{
					this.pressedItem = this.buyButtons.hitTest(event.x, event.y);
					if(this.pressedItem == null) {}
					else if(this.pressedItem.id.equals(this.backButton.id))
					{
						SoundManager.getInstance().playSound("sound_click");
						this.buyButtons.clear();
						this.buyTexts.clear();
						
						// Restoring these image keys undoes the blanking done in showBuyPage.
						this.menuLayer.findSprite("markettitalID").imageKey = "upgrade_tital";
						this.menuLayer.findSprite("coininfobgID").imageKey = "ui_coin";
						
						this.mainButtons.addButton(this.menuButton);
						this.mainButtons.addButton(this.getCoinButton);
						this.mainButtons.addButton(this.goButton);
						this.mainButtons.addButton(this.maxHpButton);
						this.mainButtons.addButton(this.maxSkillButton);
						this.mainButtons.addButton(this.maxPowerButton);
						this.mainButtons.addButton(this.netherfireButton);
						this.mainButtons.addButton(this.flyingDartsButton);
						this.mainButtons.addButton(this.hpRestorationButton);
						
						// Rebuilds the labels that infoTexts lost when showBuyPage cleared it.
						refreshInfoTexts();
						this.phase = 1;
					}
					// coin01
					else if(this.pressedItem.id.equals(this.coinPack1Button.id) && this.coinPack1Button.imageKey.equals("canbuycoin_btn")) // buy
					{
						SoundManager.getInstance().playSound("sound_click");
						// The "WAITING" label stays until refreshBuyTexts runs again. The button
						// keeps its enabled image, so another tap sends another request.
						this.buyTexts.addOrUpdateSprite("buycoin1","market_info_font","WAITING", -13261, 343, 115);
						Message message = new Message();
						message.what = 15; 
						message.obj = "coin01";  
						((PandaKnightStart)this.activity).messageHandler.sendMessage(message); 
					}
					// coin02
					else if(this.pressedItem.id.equals(this.coinPack2Button.id) && this.coinPack2Button.imageKey.equals("canbuycoin_btn")) // buy
					{
						SoundManager.getInstance().playSound("sound_click");
						this.buyTexts.addOrUpdateSprite("buycoin2","market_info_font","WAITING", -13261, 345, 200);
						Message message = new Message();
						message.what = 15; 
						message.obj = "coin02";  
						((PandaKnightStart)this.activity).messageHandler.sendMessage(message); 
					}
					// coin03
					else if(this.pressedItem.id.equals(this.coinPack3Button.id) && this.coinPack3Button.imageKey.equals("canbuycoin_btn")) // buy
					{
						SoundManager.getInstance().playSound("sound_click");
						this.buyTexts.addOrUpdateSprite("buycoin3","market_info_font","WAITING", -13261, 345, 285);
						Message message = new Message();
						message.what = 15; 
						message.obj = "coin03";  
						((PandaKnightStart)this.activity).messageHandler.sendMessage(message); 
					}
					// coin04
					else if(this.pressedItem.id.equals(this.coinPack4Button.id) && this.coinPack4Button.imageKey.equals("canbuycoin_btn")) // buy
					{
						SoundManager.getInstance().playSound("sound_click");
						this.buyTexts.addOrUpdateSprite("buycoin4","market_info_font","WAITING", -13261, 345, 370);
						Message message = new Message();
						message.what = 15; 
						message.obj = "coin04";  
						((PandaKnightStart)this.activity).messageHandler.sendMessage(message); 
					}
				}
			}

			// Drawn at the end of every call that is not leaving, whether or not anything was hit.
			DrawEngine.getInstance().draw(activity.getSurface().getCanvas());
			
			}
		}
		catch (GameException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Becomes true once the fade-out after Go or Menu has ended; until then, onTouch must keep
	 * being called for it to change.
	 */
	public final boolean getExitPending()
	{
		return this.exitPending;
	}
	
	/**
	 * True when Go was pressed; false for Menu and before either button is pressed.
	 */
	public final boolean getReturnToGame()
	{
		return this.returnToGame;
	}

}
