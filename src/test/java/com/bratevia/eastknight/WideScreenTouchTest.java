package com.bratevia.eastknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * GameRenderer's touch mapping on a screen wider than the game: 720x480 at scale 600/480 = 1.25
 * is 900 px wide, centred 190 px from the left, and game y grows upward.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h600dp-land-mdpi")
public class WideScreenTouchTest {
	@Test
	public void aScreenTapReachesTheMenuEntryUnderIt() {
		try (GameHost host = new GameHost()) {
			host.toMenu();
			// "More" spans game x 324..540, y 142..205. Game (432, 173) is screen x 432*1.25+190
			// = 730 and 216 px up, row 600-216 = 384. Without the offset x is 584 (no entry),
			// without the flip y is 307 (start), without the scale it is (540, 216) (options).
			tap(host, 730, 384);
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertNotNull(intent);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
		}
	}

	private static void tap(GameHost host, float x, float y) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			host.activity.dispatchTouchEvent(event);
			event.recycle();
			host.frame();
		}
	}
}
