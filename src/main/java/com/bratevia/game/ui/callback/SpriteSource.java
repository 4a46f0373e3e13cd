/*
 * Supplies a list of draw items; MarketPanel, ButtonLayer and SpriteStore ignore all four
 * arguments.
 */
package com.bratevia.game.ui.callback;

import java.util.ArrayList;

/**
 * 类描述:精灵数据源 由子类来实现 包名: com.bratevia.game.ui.callback.SpriteSource
 */
public abstract interface SpriteSource {

	ArrayList getSprites(float xOffset, float yOffset, float scale,
			float angle);
}
