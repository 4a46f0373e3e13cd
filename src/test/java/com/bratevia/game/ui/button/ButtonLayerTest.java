package com.bratevia.game.ui.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.engine.sprite.HitResult;

import org.junit.Test;

/**
 * The hit box of a button (centre, y up, int parts, edges inside) and which button wins.
 */
public class ButtonLayerTest {
	private static DrawItem button(String id, float x, float y, float width, float height) {
		DrawItem item = new DrawItem();
		item.id = id;
		item.x = x;
		item.y = y;
		item.width = width;
		item.height = height;
		return item;
	}

	private static String hit(ButtonLayer layer, float x, float y) {
		HitResult result = layer.hitTest(x, y);
		return result == null ? null : result.id;
	}

	@Test
	public void hitBoxUsesIntPartsWithEdgesInside() {
		ButtonLayer layer = new ButtonLayer();
		// x 100.7 w 101 gives 100 - 50 .. 151; y 200.9 h 61 gives top 200 + 30 = 230, bottom 169.
		layer.addButton(button("b", 100.7F, 200.9F, 101, 61));
		assertEquals("b", hit(layer, 50, 169));
		assertEquals("b", hit(layer, 151, 230));
		assertNull(hit(layer, 49.9F, 200));
		assertNull(hit(layer, 151.1F, 200));
		assertNull(hit(layer, 100, 230.1F));
		assertNull(hit(layer, 100, 168.9F));
	}

	@Test
	public void firstButtonWinsAndStaticSpritesAreNeverHit() {
		ButtonLayer layer = new ButtonLayer();
		layer.addStatic(button("panel", 100, 100, 400, 400));
		layer.addButton(button("a", 100, 100, 40, 40));
		layer.addButton(button("b", 110, 100, 40, 40));
		assertEquals("a", hit(layer, 115, 100));
		// Replacing "a" keeps its place ahead of "b".
		layer.addButton(button("a", 105, 100, 40, 40));
		assertEquals("a", hit(layer, 115, 100));
		assertEquals("b", hit(layer, 128, 100));
		assertNull(hit(layer, 200, 200));
	}
}
