/*
 * Adapts the game scene to the GameScreen interface: touch callbacks queue TouchEvents, each
 * update hands at most one of them (or null) to the scene, and the scene's finished flag marks the
 * screen complete.
 */
package com.bratevia.eastknight.screen;

import android.util.Log;

import com.bratevia.eastknight.scene.GameScene;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.ui.callback.TouchListener;
import com.bratevia.game.input.TouchEvent;
import com.bratevia.game.screen.GameScreen;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class GameLoopScreen implements GameScreen {
   GameScene scene = null;
   List events = null;
   TouchListener inputHandler = null;

   public GameLoopScreen(GameSurfaceActivity activity) {
      Log.d("GameLoop", "new GameLoop");
      // The list is synchronized so touch callbacks and update can add and remove safely from
      // different calls; events are handled first in, first out.
      this.events = Collections.synchronizedList(new LinkedList());
      this.scene = new GameScene(activity);
   }

   @Override
   public final void update() {
      // Only one event is handled per update, and later events wait for following frames; a null
      // event still lets the scene advance.
      TouchEvent event = this.events.size() > 0?(TouchEvent)this.events.remove(0):null;
      this.scene.handleTouch(event);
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
      Log.d("GameLoop", "dispose");
   }

   @Override
   public final boolean touchUp(int x, int y) {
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
      return this.scene.isFinished();
   }
}
