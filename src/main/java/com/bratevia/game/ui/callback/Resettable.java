/*
 * Declares a single reset operation for objects that support being reset.
 */
package com.bratevia.game.ui.callback;

/**
 * 类描述:重置接口 包名: com.bratevia.game.ui.callback.Resettable
 */
public abstract interface Resettable {
	public abstract void reset();
}
