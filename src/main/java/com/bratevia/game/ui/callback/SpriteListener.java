/*
 * Callback given a sprite list so it can change the items in place.
 */
package com.bratevia.game.ui.callback;

import java.util.ArrayList;

/**
 * 类描述:动画帧跟新接口 包名: com.bratevia.game.ui.callback.SpriteListener
 */
public abstract interface SpriteListener {
	public abstract void updateSprites(ArrayList sprites);
}
