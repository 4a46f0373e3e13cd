/*
 * Adapts the market screen to the GameScreen interface: touch callbacks append TouchEvents to a
 * synchronized queue, and each update passes the oldest one (or null) to the market.
 */
package com.bratevia.eastknight.screen;

import android.util.Log;

import com.bratevia.eastknight.market.MarketScreen;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.input.TouchEvent;
import com.bratevia.game.screen.GameScreen;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class GameMarketScreen implements GameScreen {
   MarketScreen market = null;
   List events = null;

   public GameMarketScreen(GameSurfaceActivity activity) {
      Log.d("GameMarket", "new GameMarket");
      this.events = Collections.synchronizedList(new LinkedList());
      this.market = new MarketScreen(activity);
   }

   @Override
   public final void update() {
      // At most one queued event is consumed per frame, first in, first out.
      TouchEvent event = this.events.size() > 0?(TouchEvent)this.events.remove(0):null;
      this.market.onTouch(event);
   }

   @Override
   public final boolean touchDown(int x, int y) {
      TouchEvent event = new TouchEvent();
      event.down = true;
      event.up = false;
      event.move = false;
      event.x = x;
      event.y = y;
      this.events.add(event);
      return true;
   }

   @Override
   public final void dispose() {
      Log.d("GameMarket", "dispose");
   }

   @Override
   public final boolean touchUp(int x, int y) {
      // Up events are queued as well; the market alone decides whether to act on them.
      TouchEvent event = new TouchEvent();
      event.up = true;
      event.down = false;
      event.move = false;
      event.x = x;
      event.y = y;
      this.events.add(event);
      return true;
   }

   /**
    * There are two exit signals: isComplete reports the market's pending exit and isFinished its
    * return-to-game flag, so the owner can tell which way the market was left.
    */
   @Override
   public final boolean isComplete() {
      return this.market.getExitPending();
   }

   public final boolean isFinished() {
      return this.market.getReturnToGame();
   }
}
