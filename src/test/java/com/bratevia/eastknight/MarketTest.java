package com.bratevia.eastknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bratevia.eastknight.screen.GameLoopScreen;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.market.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The market as the player reaches it from the main menu: upgrades, the coin page, buys, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MarketTest {
	/** A point off every button on all three market pages. */
	private static final float OFF_X = 360;
	private static final float OFF_Y = 40;

	/** Records the texts a frame draws. */
	private static final class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<>();

		TextCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			this.texts.add(text);
			super.drawText(text, x, y, paint);
		}
	}

	/** Keeps the items the game asks the billing service for, and "restore" for each restore. */
	static final class RequestLog extends BillingService {
		final List<String> items = new ArrayList<>();

		@Override
		public boolean requestPurchase(String itemId) {
			this.items.add(itemId);
			return super.requestPurchase(itemId);
		}

		@Override
		public boolean restoreTransactions() {
			this.items.add("restore");
			return super.restoreTransactions();
		}
	}

	/** The texts of one more frame. */
	private static List<String> shown(GameHost host) {
		TextCanvas canvas = new TextCanvas(host.frame);
		host.surface.drawFrame(canvas);
		return canvas.texts;
	}

	@Test
	public void upgradesWithEnoughCoinsAndSendsTooFewToTheCoinPage() throws Exception {
		try (GameHost host = new GameHost()) {
			host.toMenu();
			// Coins as a finished run leaves them: the encrypted progress record.
			PurchaseTest.putRecord(host.activity, "44", "v16", "40000_sc", host.activity.deviceId);
			host.toMarket();
			assertTrue(shown(host).contains("000040000"));

			host.tap(OFF_X, OFF_Y);
			host.tap(256, 230); // Max Skill, 33,000 coins
			host.tap(OFF_X, OFF_Y);
			host.tap(450, 185); // Upgrade
			SharedPreferences bb = host.activity.getSharedPreferences("bb", 0);
			assertNotNull(bb.getString("49", null));
			assertNotNull(bb.getString("v11", null));
			List<String> list = shown(host);
			assertTrue(list.toString(), list.contains("UPGRADED") && list.contains("000007000"));

			host.tap(256, 140); // Max Power, 67,000 coins
			host.tap(470, 185); // Buy
			list = shown(host);
			assertTrue(list.toString(), list.containsAll(Arrays.asList("$ 1.99", "$ 4.99", "$ 7.99", "$ 13.99")));
			assertFalse(list.contains("UPGRADED"));

			host.tap(OFF_X, OFF_Y);
			host.tap(670, 390); // Back
			assertTrue(shown(host).contains("UPGRADED"));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buysAreAnsweredUnpaidAndMenuAndGoLeave() throws Exception {
		try (GameHost host = new GameHost()) {
			host.toMenu();
			host.toMarket();
			RequestLog billing = new RequestLog();
			host.activity.billing = billing;

			host.tap(256, 320); // Max HP
			host.tap(470, 185); // Buy
			host.tap(665, 415); // Get more coins
			host.tap(455, 380); // first pack's Buy
			host.frames(2);
			assertEquals(Arrays.asList("maxhp00", "coin01"), billing.items);
			SharedPreferences bb = host.activity.getSharedPreferences("bb", 0);
			assertFalse(bb.contains("50") || bb.contains("v10") || bb.contains("43") || bb.contains("v17"));
			List<String> list = shown(host);
			assertTrue(list.toString(), list.contains("$ 1.99") && !list.contains("WAITING"));

			host.tap(670, 390); // Back
			host.tap(33, 150); // Menu
			assertTrue(host.runUntil(() -> host.activity.menuShown, 100));
			host.frames(30);
			host.toMarket();
			assertFalse(host.activity.menuShown);
			// A game image that cannot be read keeps the game loading until it can.
			Map<String, String> files = (Map<String, String>) GameHost.field(BitmapCache.getInstance(), "files");
			String shader = files.remove("knight_shader");
			host.tap(680, 150); // Go: the frame that makes the game scene shows its "Loading" label
			assertTrue(host.runUntil(() -> GameHost.field(GameHost.field(host.activity, "renderer"), "currentScene") instanceof GameLoopScreen, 200));
			assertEquals(Color.WHITE, host.frame.getPixel(663, 430));
			host.frames(3);
			assertFalse(host.activity.inGame);
			files.put("knight_shader", shader);
			assertTrue(host.runUntil(() -> host.activity.inGame, 200));
		}
	}
}
