package com.bratevia.game.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.error.GameException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The camera of a 720x480 game: the limit line the tracked item must pass, and the bounce.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ViewScrollerTest {
	@After
	public void releaseEngine() throws GameException {
		DrawEngine.getInstance().release();
	}

	@Test
	public void scrollsOnlyPastTheLimitLineAndNeverBelowZero() throws GameException {
		DrawEngine.init(720, 480, 720, 480);
		DrawEngine engine = DrawEngine.getInstance();
		engine.getCamera().lookAt("hero");
		DrawItem hero = new DrawItem();
		hero.id = "hero";
		DrawItem other = new DrawItem();
		other.id = "foe";
		other.x = 1000;
		// Limit line 288. The first sighting only anchors; 200 stays inside; 300 passes by 12;
		// 400 moves fully; back to 350 and 250 returns to 0; 150 would go below zero.
		float[] xs = {100, 200, 300, 400, 350, 250, 150};
		float[] offsets = {0, 0, 12, 112, 62, 0, 0};
		for (int i = 0; i < xs.length; i++) {
			hero.x = xs[i];
			engine.trackItem(hero);
			engine.trackItem(other);
			assertEquals("at x " + xs[i], offsets[i], engine.getCamera().getOffsetX(), 0.001);
			assertEquals(0, engine.getCamera().getOffsetY(), 0.001);
		}
	}

	@Test
	public void bounceGoesOutAndBackToZero() throws GameException {
		DrawEngine.init(720, 480, 720, 480);
		ViewScroller camera = DrawEngine.getInstance().getCamera();
		assertFalse(camera.isActive());
		camera.shake(1.5F);
		float[] out = {0.5F, 1.5F, 3.0F, 2.5F, 1.5F, 0.0F};
		for (float offset : out) {
			assertTrue(camera.isActive());
			camera.step();
			assertEquals(offset, camera.getOffsetY(), 0.0);
		}
		assertFalse(camera.isActive());

		// A new shake mid-bounce first takes back the partial offset.
		camera.shake(1.5F);
		camera.step();
		camera.shake(1.0F);
		assertEquals(0.0F, camera.getOffsetY(), 0.0);
		float[] again = {0.5F, 1.5F, 1.0F, 0.0F};
		for (float offset : again) {
			camera.step();
			assertEquals(offset, camera.getOffsetY(), 0.0);
		}
		assertFalse(camera.isActive());
	}
}
