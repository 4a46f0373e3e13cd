/*
 * Drives the real game through GameHost taps and frames and checks the main menu by what ends up
 * on screen and in state. It compares pixels of the rendered frame with pixels of the loaded
 * images, and checks GameData flags, SoundManager's private switches, saved preferences and
 * started intents. Taps and sample points are in game units: at converts them to frame pixels, and
 * image reads the expected colour from BitmapCache. Each test builds its own host in
 * try-with-resources, but GameData fields are static and outlive it, so restoreSettings puts them
 * back after every test.
 */
package com.bratevia.eastknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.helper.ActivityHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** The main menu, driven through the running game: reveal and Start, Options, More, Help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {
	/**
	 * The options tests leave variant 2 and music and sound changed; resetting the statics keeps
	 * later tests from starting with those values.
	 */
	@After
	public void restoreSettings() {
		GameData.variant = 1;
		GameData.musicEnabled = true;
		GameData.soundEnabled = true;
	}

	@Test
	public void touchRevealsTheMenuAndStartReachesTheMarket() throws Exception {
		try (GameHost host = new GameHost()) {
			// Waits at most 400 frames for the menu flag before sampling anything from the frame.
			assertTrue(host.runUntil(() -> host.activity.menuShown, 400));
			host.frames(2);
			// Points in game units inside the fire (102, 204.5, 192x345), the menu's HELP entry and GO.
			int fire = image("mainfire", 0.5F, 0.85F);
			// Before any touch this point does not show the fire colour; after a tap anywhere and
			// 20 frames of the reveal, it does.
			assertNotEquals(fire, at(host, 102, 83.75F));
			host.tap(600, 50);
			host.frames(20);
			assertEquals(fire, at(host, 102, 83.75F));
			assertEquals(image("mainmenus", 0.2F, 0.85F), at(host, 300, 97.7F));
			host.tap(430, 285); // START
			// START clears menuShown within 100 frames, and the market's GO button is then drawn
			// in its place.
			assertTrue(host.runUntil(() -> !host.activity.menuShown, 100));
			host.frames(20);
			assertEquals(image("go_btn", 0.5F, 0.2F), at(host, 680, 173.4F));
		}
	}

	@Test
	public void optionsSetVariantMusicAndSoundAndBackSavesThem() throws Exception {
		try (GameHost host = new GameHost()) {
			host.toMenu();
			// helper shows on the menu screen and hides while options are open, which is how the
			// test sees options open and close.
			ActivityHelper ads = (ActivityHelper) host.activity.helper;
			assertTrue(ads.isShowing());
			host.tap(430, 238); // OPTIONS; rows variant y 309, music 228, sound 140; columns x 300, 430, 550
			assertFalse(ads.isShowing());
			host.tap(300, 309);
			assertEquals(0, GameData.variant);
			host.tap(550, 309);
			assertEquals(2, GameData.variant);
			host.tap(550, 228);
			host.tap(550, 140);
			assertFalse(GameData.musicEnabled || switchOn("musicEnabled") || GameData.soundEnabled || switchOn("soundEnabled"));
			// Nothing is written to the "aa" preferences while options are open; only Back saves
			// variant, music and sound under "var", "mus" and "sou".
			assertFalse(host.activity.getSharedPreferences("aa", 0).contains("var"));
			host.tap(670, 415); // Back
			assertTrue(ads.isShowing());
			SharedPreferences prefs = host.activity.getSharedPreferences("aa", 0);
			assertEquals(2, prefs.getInt("var", -1));
			assertFalse(prefs.getBoolean("mus", true) || prefs.getBoolean("sou", true));
			host.tap(430, 238);
			// The left column on the music and sound rows turns both back on, in GameData and in
			// SoundManager alike.
			host.tap(300, 228);
			host.tap(300, 140);
			assertTrue(GameData.musicEnabled && switchOn("musicEnabled") && GameData.soundEnabled && switchOn("soundEnabled"));
		}
	}

	@Test
	public void optionRowsAnswerOnlyInsideTheirBands() throws Exception {
		try (GameHost host = new GameHost()) {
			host.toMenu();
			host.tap(430, 238);
			// x, y, variant after the tap: edges are inside, one unit past them is not.
			int[][] taps = {{364, 275, 0}, {365, 343, 1}, {494, 275, 2}, {239, 309, 2}, {364, 344, 2},
					{493, 309, 1}, {610, 343, 2}, {611, 309, 2}, {300, 274, 2}};
			// From the table, the variant row answers from y 275 to 343: x up to 364 gives 0, 365
			// to 493 gives 1, and 494 to 610 gives 2. A tap at x 239, x 611, y 274 or y 344 leaves
			// the previous variant.
			for (int[] tap : taps) {
				host.tap(tap[0], tap[1]);
				assertEquals(tap[0] + "," + tap[1], tap[2], GameData.variant);
			}
			// Middle-column taps and taps at x 610 at y 266, 184 and 97 must leave music and sound
			// both on.
			host.tap(430, 228);
			host.tap(430, 140);
			host.tap(610, 266);
			host.tap(610, 184);
			host.tap(610, 97);
			assertTrue(GameData.musicEnabled && GameData.soundEnabled);
			// These two taps fall inside the off buttons and turn both off.
			host.tap(610, 192);
			host.tap(494, 183);
			assertFalse(GameData.musicEnabled || GameData.soundEnabled);
		}
	}

	@Test
	public void moreOpensTheStoreSearch() throws Exception {
		try (GameHost host = new GameHost()) {
			host.toMenu();
			host.tap(430, 170);
			// More starts a view intent for a store search, and the menu is still shown 20 frames
			// later.
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://play.google.com/store/search?q=NORTHGATE", intent.getDataString());
			host.frames(20);
			assertTrue(host.activity.menuShown);
		}
	}

	@Test
	public void helpPagesThroughTheTutorialAndCloses() throws Exception {
		try (GameHost host = new GameHost()) {
			host.toMenu();
			host.tap(430, 100);
			host.frames(20);
			// Each tap on the view advances one page; the fifth closes help, and the menu's HELP
			// entry is drawn again.
			for (int page = 1; page <= 5; page++) {
				assertEquals(page, shownPage(host));
				host.tap(400, 240);
			}
			host.frames(20);
			assertEquals(image("mainmenus", 0.2F, 0.85F), at(host, 300, 97.7F));
			// Reopening help starts again at page 1, not where the last visit ended.
			host.tap(430, 100);
			host.frames(20);
			assertEquals(1, shownPage(host));
		}
	}

	/** The frame's colour at a point in game units. */
	private static int at(GameHost host, float x, float y) {
		// Game units have y pointing up and sit 40 pixels right of the frame's left edge, so the
		// point (102, 83.75) maps to pixel x 142 and to y HEIGHT - 83.75, truncated.
		return host.frame.getPixel((int) (x + 40), (int) (GameHost.HEIGHT - y));
	}

	/** The colour of a loaded image at a fraction of its width and height, from its top left. */
	private static int image(String name, float u, float v) throws Exception {
		Bitmap bitmap = BitmapCache.getInstance().getBitmap(name);
		// u and v are scaled and then truncated, so u = 0.5 on a 192-pixel-wide image reads column
		// 96.
		return bitmap.getPixel((int) (bitmap.getWidth() * u), (int) (bitmap.getHeight() * v));
	}

	/** The tutorial page (1..5) the frame shows, filling the whole view; 0 when it shows none. */
	private static int shownPage(GameHost host) throws Exception {
		int[] shown = new int[GameHost.WIDTH * GameHost.HEIGHT];
		int[] page = new int[shown.length];
		host.frame.getPixels(shown, 0, GameHost.WIDTH, 0, 0, GameHost.WIDTH, GameHost.HEIGHT);
		int best = 0;
		// A page counts only if fewer than one pixel in 50 differs from the frame. The strict
		// comparison lets the lowest-numbered page win a tie and returns 0 when no page is that
		// close.
		int fewest = shown.length / 50;
		for (int n = 1; n <= 5; n++) {
			// Scaled without filtering to the full view size, so each pixel lines up with the
			// frame pixel at the same index.
			Bitmap.createScaledBitmap(BitmapCache.getInstance().getBitmap("teach1" + n), GameHost.WIDTH,
					GameHost.HEIGHT, false).getPixels(page, 0, GameHost.WIDTH, 0, 0, GameHost.WIDTH, GameHost.HEIGHT);
			int differ = 0;
			for (int i = 0; i < shown.length; i++) {
				differ += shown[i] == page[i] ? 0 : 1;
			}
			if (differ < fewest) {
				best = n;
				fewest = differ;
			}
		}
		return best;
	}

	private static boolean switchOn(String name) throws Exception {
		// Reads SoundManager's private flag by reflection on its singleton, so the tests check the
		// sound system itself and not only GameData.
		Field field = SoundManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getBoolean(SoundManager.getInstance());
	}
}
