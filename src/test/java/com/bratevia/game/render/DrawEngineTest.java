package com.bratevia.game.render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.error.GameException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * Where DrawEngine puts a 720x480 game on the view: scale, letterbox offset, parallax and the y
 * flip, read back from a real draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class DrawEngineTest {
	private final ArrayList<DrawItem> items = new ArrayList<>();

	@After
	public void releaseSingletons() {
		try {
			DrawEngine.getInstance().release();
			BitmapCache.getInstance().release();
		} catch (GameException e) {
			// not initialised by this test
		}
	}

	private DrawEngine engine(int viewWidth, int viewHeight) throws GameException {
		DrawEngine.init(720, 480, viewWidth, viewHeight);
		DrawEngine engine = DrawEngine.getInstance();
		engine.addSprite((x, y, w, h) -> this.items);
		return engine;
	}

	private DrawItem item(String id, float x, float y) {
		DrawItem item = new DrawItem();
		item.id = id;
		item.x = x;
		item.y = y;
		this.items.add(item);
		return item;
	}

	/** An item showing the bitmap, put in the cache under the item's id, at the given game size. */
	private DrawItem image(String id, Bitmap bitmap, float x, float y, float width, float height) throws GameException {
		BitmapCache.init(RuntimeEnvironment.getApplication(), 1.25F, 1.25F);
		BitmapCache.getInstance().putBitmap(id, bitmap);
		DrawItem item = item(id, x, y);
		item.imageKey = id;
		item.width = width;
		item.height = height;
		return item;
	}

	private static Bitmap draw(DrawEngine engine, int width, int height) throws GameException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void fitsTheHeightAndCentresAWiderView() throws GameException {
		DrawItem low = item("low", 0, 0);
		DrawItem high = item("high", 720, 480);
		// 600/480 = 1.25, so the game is 900 wide and (1280-900)/2 = 190 from the left.
		draw(engine(1280, 600), 1280, 600);
		assertEquals(190, low.screenX, 0.001);
		assertEquals(0, low.screenY, 0.001);
		assertEquals(1090, high.screenX, 0.001);
		assertEquals(600, high.screenY, 0.001);

		DrawEngine.getInstance().release();
		// The same aspect fills the view: scale 1.5, no offset.
		draw(engine(1080, 720), 1080, 720);
		assertEquals(0, low.screenX, 0.001);
		assertEquals(1080, high.screenX, 0.001);
		assertEquals(720, high.screenY, 0.001);
	}

	@Test
	public void parallaxScalesTheCameraShift() throws GameException {
		DrawEngine engine = engine(1280, 600);
		engine.getCamera().lookAt("hero");
		// Limit line 720*2/5 = 288: moving the hero from 100 to 388 scrolls the camera by 100.
		DrawItem hero = new DrawItem();
		hero.id = "hero";
		hero.x = 100;
		engine.trackItem(hero);
		hero.x = 388;
		engine.trackItem(hero);
		DrawItem fixed = item("fixed", 300, 0);
		fixed.parallaxX = 0;
		DrawItem moving = item("moving", 300, 0);
		DrawItem half = item("half", 300, 0);
		half.parallaxX = 0.5F;
		draw(engine, 1280, 600);
		assertEquals(300 * 1.25 + 190, fixed.screenX, 0.001);
		assertEquals(200 * 1.25 + 190, moving.screenX, 0.001);
		assertEquals(250 * 1.25 + 190, half.screenX, 0.001);
	}

	@Test
	public void drawsABitmapScaledWithGameYUpward() throws GameException {
		DrawEngine engine = engine(1280, 600);
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		image("red", red, 100, 400, 16, 16);
		// Centre x 100*1.25+190 = 315; game y 400 is 500 up, so canvas row 100; 20 px square.
		Bitmap frame = draw(engine, 1280, 600);
		assertEquals(Color.RED, frame.getPixel(315, 100));
		assertEquals(Color.RED, frame.getPixel(306, 91));
		assertEquals(Color.RED, frame.getPixel(324, 109));
		assertEquals(Color.BLACK, frame.getPixel(303, 100));
		assertEquals(Color.BLACK, frame.getPixel(315, 112));
		assertEquals(Color.BLACK, frame.getPixel(315, 500));
	}

	@Test
	public void mirrorsAFlippedBitmapRowByRow() throws GameException {
		DrawEngine engine = engine(1280, 600);
		// 8x4 blue with the left half of the top two rows red; flipped, that red is on the right.
		Bitmap halves = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		halves.eraseColor(Color.BLUE);
		int[] red = {Color.RED, Color.RED, Color.RED, Color.RED, Color.RED, Color.RED, Color.RED, Color.RED};
		halves.setPixels(red, 0, 4, 0, 0, 4, 2);
		image("halves", halves, 300, 400, 16, 8).flipX = true;
		// Centre x 300*1.25+190 = 565, canvas rows 95..105; 20x10 px.
		Bitmap frame = draw(engine, 1280, 600);
		assertEquals(Color.RED, frame.getPixel(572, 97));
		assertEquals(Color.BLUE, frame.getPixel(558, 97));
		assertEquals(Color.BLUE, frame.getPixel(572, 103));
	}
}
