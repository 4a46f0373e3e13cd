package com.bratevia.game.engine.sprite;

import android.graphics.PointF;

/**
 * One drawable item: an image, a text or a line point, placed in game units with y growing
 * upward. DrawEngine fills screenX and screenY when it draws the item.
 */
public class DrawItem {
	public String id = null;
	public String imageKey = null;
	public String text = null;
	public int textColor = -1;
	public float x = 0.0F;
	public float y = 0.0F;
	public float width = 0.0F;
	public float height = 0.0F;
	public float offsetX = 0.0F;
	public float offsetY = 0.0F;
	/** 1 moves with the camera, 0 stays fixed on screen. */
	public float parallaxX = 1.0F;
	public float parallaxY = 1.0F;
	public int alpha = 255;
	public int type = 0;
	public Object userData = null;
	public int transform = 0;
	/** Radians. */
	public float rotation = 0.0F;
	public PointF pivot = null;
	public boolean flipX = false;
	public boolean flipY = false;
	public boolean isLinePoint = false;
	public float screenX = 0.0F;
	public float screenY = 0.0F;
}
