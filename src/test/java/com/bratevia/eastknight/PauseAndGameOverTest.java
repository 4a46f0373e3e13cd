/*
 * Plays real runs through GameHost and checks what pausing, leaving the app and losing do. It
 * looks at whether the knight's sprite keeps moving, which intents start, which menu comes back,
 * and what lands in the "oo" and "bb" preferences. inGame walks through menu, market and game
 * before each test, and halted samples the knight's x over five frames to tell a running game from
 * a paused one. GameData.progress and stage are static, so resetGameData clears them after each
 * test.
 */
package com.bratevia.eastknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.eastknight.gameplay.GameLevel;
import com.bratevia.eastknight.player.PandaPlayer;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.security.KeyUtil;
import com.bratevia.game.security.StringCipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * The pause menu (pause button, leaving the app mid-run), the game-over screen and the progress
 * record, driven through the running game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PauseAndGameOverTest {
	@After
	public void resetGameData() {
		GameData.progress = 0;
		GameData.stage = 0;
	}

	/** A host in a run. */
	private static GameHost inGame() {
		GameHost host = new GameHost();
		host.toMenu();
		host.toMarket();
		host.toGame();
		host.frames(5);
		return host;
	}

	private static DrawItem knight(GameHost host) {
		return host.level().getKnight().getSprite();
	}

	/** True when the knight stands still over some frames. */
	private static boolean halted(GameHost host) throws Exception {
		// An equal x after five frames means no movement, so false here means the run is going.
		float x = knight(host).x;
		host.frames(5);
		return knight(host).x == x;
	}

	@Test
	public void pauseMenuFromTheButtonAndFromLeavingMidRun() throws Exception {
		try (GameHost host = inGame()) {
			assertFalse(halted(host));
			// The pause button halts the knight and hides helper; Resume brings both back.
			host.tap(0, 390); // pause button
			assertTrue(halted(host));
			assertFalse(host.activity.helper.isShowing());
			host.tap(480, 240); // Resume
			assertFalse(halted(host));
			assertTrue(host.activity.helper.isShowing());

			// Leaving and returning mid-run reopens the pause menu instead of resuming.
			host.leave();
			host.comeBack();
			host.frames(2);
			assertTrue(halted(host));
			host.tap(230, 240); // Rate
			// Rate starts a view intent for the game's listing while the run stays paused.
			Intent rate = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, rate.getAction());
			assertEquals("market://details?id=com.bratevia.eastknight", rate.getDataString());
			assertTrue(halted(host));
			// With no app for the listing the game stays paused in its menu.
			shadowOf(host.activity.getApplication()).checkActivities(true);
			host.tap(230, 240);
			assertTrue(halted(host));

			float before = knight(host).x;
			host.tap(400, 240); // Restart
			// Restart puts the knight back at a smaller x than where the paused run stood, and the
			// run goes on.
			assertTrue(host.runUntil(() -> {
				try {
					return knight(host).x < before;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}, 100));
			assertFalse(halted(host));

			host.tap(0, 390);
			host.tap(320, 240); // Menu
			assertTrue(host.runUntil(() -> host.activity.menuShown, 200));
		}
	}

	/** Ends the run the way a hit that takes the last energy does, with the coins of the run. */
	private static void endRun(GameHost host, int coins) throws Exception {
		GameLevel level = host.level();
		// coinsEarned is private, so it is set by reflection. A 1000-energy hit is far beyond the
		// 130 a new run starts with, so the run ends within 30 frames.
		GameHost.setField(level, "coinsEarned", coins);
		((PandaPlayer) level.getKnight()).addEnergy(-1000.0F);
		assertTrue(host.runUntil(() -> !host.activity.inGame, 30));
	}

	@Test
	public void gameOverCountsCoinsKeepsTheBestAndLeadsToMenuOrReplay() throws Exception {
		try (GameHost host = inGame()) {
			SharedPreferences best = host.activity.getSharedPreferences("oo", 0);
			endRun(host, 3);
			// The best score is not written the moment the run ends, but within the next 60 frames
			// of the game-over screen.
			assertFalse(best.contains("oo"));
			assertTrue(host.runUntil(() -> best.contains("oo"), 60));
			// The value's key is itself stored encrypted under "ko" with GameData.pendingMessage.
			// After KeyUtil.decode it is split on "||", and the second field decrypts the stored
			// best.
			String key = new StringCipher(GameData.pendingMessage).decrypt(best.getString("ko", null));
			String stored = best.getString("oo", null);
			assertEquals("3", new StringCipher(KeyUtil.decode(key).split("\\|\\|")[1]).decrypt(stored));

			host.tap(360, 160); // Continue
			host.tap(70, 160); // Menu
			assertTrue(host.runUntil(() -> host.activity.menuShown, 200));

			host.frames(20);
			host.toMarket();
			host.toGame();
			host.frames(5);
			endRun(host, 1); // a new screen reads the best 3, so 1 is no new best
			host.frames(30);
			// The unchanged ciphertext shows the lower score was not written.
			assertEquals(stored, best.getString("oo", null));

			host.tap(360, 160); // Continue
			host.tap(650, 160); // Replay
			assertTrue(host.runUntil(() -> host.activity.inGame, 200));
			// Replay starts a fresh run with the full 130 energy, not the drained value.
			assertEquals(130.0F, ((PandaPlayer) host.level().getKnight()).getEnergy(), 0.0F);
			assertFalse(halted(host));
		}
	}

	@Test
	public void progressIsSavedWhenThePauseMenuOpensAndReadBackByTheMarket() throws Exception {
		try (GameHost host = inGame()) {
			GameData.progress = 1234;
			// Opening the pause menu writes GameData.progress to the "44" and "v16" records.
			host.tap(0, 390); // pause: saves the progress
			SharedPreferences records = host.activity.getSharedPreferences("bb", 0);
			assertTrue(records.contains("44") && records.contains("v16"));
			// Both statics are cleared, so the values seen later can only come from reading the
			// record back.
			GameData.progress = 0;
			GameData.stage = 0;
			host.tap(320, 240); // Menu
			assertTrue(host.runUntil(() -> host.activity.menuShown, 200));
			host.frames(20);
			host.toMarket();
			// The market's read sets stage as well as progress from the one record.
			assertEquals(1234, GameData.progress);
			assertEquals(1234, GameData.stage);
		}
	}
}
