package com.bratevia.game.ui.base;

import com.bratevia.game.ui.callback.SpriteSource;

/**
 * 类描述:是一个游戏UI元素的基本图层类 包名: com.bratevia.game.ui.base.BaseLayer
 */
public abstract class BaseLayer implements SpriteSource {
}
