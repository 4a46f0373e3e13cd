/*
 * Adapts MainMenu to the GameScreen interface: touches are queued as TouchEvents, each update
 * feeds the oldest one (or null) to handleTouch, and completion follows MainMenu.isFinished.
 */
package com.bratevia.eastknight.screen;

import android.util.Log;

import com.bratevia.eastknight.menu.MainMenu;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.error.GameException;
import com.bratevia.game.input.TouchEvent;
import com.bratevia.game.screen.GameScreen;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class GameMenuScreen implements GameScreen {
   MainMenu menu = null;
   List events = null;

   /**
    * Constructing the menu replaces the DrawEngine's sprites and may throw GameException, which
    * propagates to the caller.
    */
   public GameMenuScreen(GameSurfaceActivity activity) throws GameException {
      Log.d("GameMenu", "new GameMenu");
      this.events = Collections.synchronizedList(new LinkedList());
      this.menu = new MainMenu(activity);
   }

   @Override
   public final void update() {
      TouchEvent event = this.events.size() > 0?(TouchEvent)this.events.remove(0):null;
      // This is called every frame, even with an empty queue, because the menu's fades advance
      // only through handleTouch.
      this.menu.handleTouch(event);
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
      Log.d("GameMenu", "dispose");
   }

   @Override
   public final boolean touchUp(int x, int y) {
      // Up events are queued too; MainMenu acts only on down events, so each one just takes up a
      // frame.
      TouchEvent event = new TouchEvent();
      event.up = true;
      event.down = false;
      event.move = false;
      event.x = x;
      event.y = y;
      this.events.add(event);
      return true;
   }

   @Override
   public final boolean isComplete() {
      return this.menu.isFinished();
   }
}
