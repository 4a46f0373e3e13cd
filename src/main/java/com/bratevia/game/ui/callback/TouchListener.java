/*
 * Receives touch down, move and up events in integer coordinates, each returning a boolean.
 */
package com.bratevia.game.ui.callback;

/**
 * 类描述:触摸接口
 * 包名: com.bratevia.game.ui.callback.TouchListener
 */

public abstract interface TouchListener {
  boolean onTouchDown(int x, int y);

  boolean onTouchMove(int x, int y);

  boolean onTouchUp(int x, int y);
}
