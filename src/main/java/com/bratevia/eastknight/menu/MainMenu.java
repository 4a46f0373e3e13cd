/*
 * Runs the title menu as a per-frame state machine: the constructor builds every sprite and
 * registers five layers with the shared DrawEngine. After that, handleTouch is called once per
 * update with the next queued touch or null; it advances the animations, reacts to taps and
 * redraws. Its flags are checked in a fixed priority (intro not done, then starting, then
 * tutorial, then options, then the idle menu), so only one mode reacts to a given frame's touch.
 * Option choices are written to GameData, applied to SoundManager and saved to shared preferences.
 * isFinished turns true once the Start fade completes.
 */
package com.bratevia.eastknight.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bratevia.eastknight.PandaKnightStart;
import com.bratevia.eastknight.core.GameData;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.ui.button.ButtonLayer;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.sprite.HitResult;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.error.GameException;
import com.bratevia.game.input.TouchEvent;

public final class MainMenu {
   /**
    * Host activity: it supplies the drawing surface, the shared preferences, the touchEnabled flag
    * and the message handler used when the options panel opens and closes.
    */
   protected GameSurfaceActivity activity = null;
   private ButtonLayer backgroundGroup = null;
   private ButtonLayer menuGroup = null;
   private ButtonLayer titleGroup = null;
   private ButtonLayer optionsGroup = null;
   private ButtonLayer tutorialGroup = null;
   /**
    * True while the options panel is up; the Options entry sets it and the panel's back button
    * clears it.
    */
   private boolean optionsShown;
   /**
    * True once the fire and menu sprites are in the menu layer and fading in; set by the first
    * touch-down, or directly by the constructor after a game over.
    */
   private boolean menuRevealed;
   /**
    * Set on the frame after the menu reaches full opacity; until then taps only reveal the menu,
    * or are dropped while the fade runs.
    */
   private boolean introDone = false;
   /**
    * Set by Start; from then on frames only wait for the engine fade, and touches are ignored.
    */
   private boolean starting = false;
   /**
    * Reported by isFinished; set once the Start fade has ended and the bitmap cache has been
    * cleared.
    */
   private boolean finished = false;
   private DrawItem backgroundButton = null;
   private DrawItem titleButton = null;
   private DrawItem touchButton = null;
   private DrawItem fireButton = null;
   private DrawItem menuButton = null;
   private DrawItem optionBackground = null;
   private DrawItem variantSelector = null;
   private DrawItem musicSelector = null;
   private DrawItem soundSelector = null;
   private DrawItem backButton = null;
   private float titleOffset;
   private float alphaStep;
   /**
    * Per-frame increments for the menu and fire alpha; they grow every frame, so each fade speeds
    * up as it goes.
    */
   private float menuAlphaSpeed;
   private float fireAlphaSpeed;
   private float marginX;
   private float marginY;
   /**
    * True while the tutorial pages are shown; set by the Help entry.
    */
   private boolean tutorialShown;
   /**
    * Records the last chosen entry as start, more or help; stays empty until one is chosen.
    */
   private String selectedAction;
   /**
    * Current tutorial page: 1 to 5 while a page is showing, and 6 once the last page has been
    * dismissed and the fade-out runs; reset to 1 when the tutorial closes.
    */
   private int tutorialPage;

   /**
    * Building a menu replaces every sprite the DrawEngine holds, so it must happen before the menu
    * is drawn; any GameException from bitmap loading or the engine propagates to the caller.
    */
   public MainMenu(GameSurfaceActivity activity) throws GameException {
      this.activity = activity;
      this.backgroundGroup = new ButtonLayer();
      this.menuGroup = new ButtonLayer();
      this.titleGroup = new ButtonLayer();
      this.optionsGroup = new ButtonLayer();
      this.tutorialGroup = new ButtonLayer();
      // After a game over the cache is cleared and only the menu and tutorial images are reloaded,
      // so every image key used below resolves; these are the same thirteen keys LoadScreen loads
      // after its resource index.
      if(GameData.isGameOver) {
         BitmapCache.getInstance().clear();
         BitmapCache.getInstance().load("mainbg");
         BitmapCache.getInstance().load("maintitle");
         BitmapCache.getInstance().load("mainfire");
         BitmapCache.getInstance().load("main_touchstart");
         BitmapCache.getInstance().load("mainmenus");
         BitmapCache.getInstance().load("optionbg");
         BitmapCache.getInstance().load("selectbg");
         BitmapCache.getInstance().load("back_btn");
         BitmapCache.getInstance().load("teach11");
         BitmapCache.getInstance().load("teach12");
         BitmapCache.getInstance().load("teach13");
         BitmapCache.getInstance().load("teach14");
         BitmapCache.getInstance().load("teach15");
      }

      // Touch bands in handleTouch line up with these positions; for example, the variant
      // selector's y of 302 lies inside the 275 to 343 band tested for the variant row. Every item
      // uses parallax factors of zero.
      this.backgroundButton = new DrawItem();
      this.backgroundButton.id = "mainbg";
      this.backgroundButton.imageKey = "mainbg";
      this.backgroundButton.width = 900.0F;
      this.backgroundButton.height = 480.0F;
      this.backgroundButton.x = 360.0F;
      this.backgroundButton.y = 240.0F;
      this.backgroundButton.parallaxX = 0.0F;
      this.backgroundButton.parallaxY = 0.0F;
      this.titleButton = new DrawItem();
      this.titleButton.id = "title";
      this.titleButton.imageKey = "maintitle";
      this.titleButton.width = 512.0F;
      this.titleButton.height = 177.0F;
      // The title x subtracts the engine's horizontal offset converted to virtual units; e.g.
      // offsetX 60 at scaleX 1.5 moves it from 275 to 235.
      this.titleButton.x = 275.0F - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
      this.titleButton.y = 385.0F;
      this.titleButton.parallaxX = 0.0F;
      this.titleButton.parallaxY = 0.0F;
      this.touchButton = new DrawItem();
      this.touchButton.id = "touch";
      this.touchButton.imageKey = "main_touchstart";
      this.touchButton.width = 151.0F;
      this.touchButton.height = 138.0F;
      this.touchButton.x = 360.0F;
      this.touchButton.y = 215.0F;
      this.touchButton.parallaxX = 0.0F;
      this.touchButton.parallaxY = 0.0F;
      this.fireButton = new DrawItem();
      this.fireButton.id = "mainfire";
      this.fireButton.imageKey = "mainfire";
      this.fireButton.width = 192.0F;
      this.fireButton.height = 345.0F;
      this.fireButton.x = 102.0F;
      this.fireButton.y = 204.5F;
      this.fireButton.parallaxX = 0.0F;
      this.fireButton.parallaxY = 0.0F;
      // Fire and menu start fully transparent; handleTouch fades them in.
      this.fireButton.alpha = 0;
      this.menuButton = new DrawItem();
      this.menuButton.id = "mainmenu";
      this.menuButton.imageKey = "mainmenus";
      this.menuButton.width = 217.0F;
      this.menuButton.height = 278.0F;
      this.menuButton.x = 365.0F;
      this.menuButton.y = 195.0F;
      this.menuButton.parallaxX = 0.0F;
      this.menuButton.parallaxY = 0.0F;
      this.menuButton.alpha = 0;
      this.optionBackground = new DrawItem();
      this.optionBackground.id = "optionbg";
      this.optionBackground.imageKey = "optionbg";
      this.optionBackground.width = 900.0F;
      this.optionBackground.height = 480.0F;
      this.optionBackground.x = 360.0F;
      this.optionBackground.y = 240.0F;
      this.optionBackground.parallaxX = 0.0F;
      this.optionBackground.parallaxY = 0.0F;
      this.variantSelector = new DrawItem();
      // The three selectors share one image and differ only in y: 302 for the variant row, 222 for
      // music and 141 for sound. The x positions 301, 430 and 551 set in handleTouch mark the
      // chosen column.
      this.variantSelector.id = "selectbg1";
      this.variantSelector.imageKey = "selectbg";
      this.variantSelector.width = 108.0F;
      this.variantSelector.height = 48.0F;
      this.variantSelector.x = 360.0F;
      this.variantSelector.y = 302.0F;
      this.variantSelector.parallaxX = 0.0F;
      this.variantSelector.parallaxY = 0.0F;
      this.musicSelector = new DrawItem();
      this.musicSelector.id = "selectbg2";
      this.musicSelector.imageKey = "selectbg";
      this.musicSelector.width = 108.0F;
      this.musicSelector.height = 48.0F;
      this.musicSelector.x = 360.0F;
      this.musicSelector.y = 222.0F;
      this.musicSelector.parallaxX = 0.0F;
      this.musicSelector.parallaxY = 0.0F;
      this.soundSelector = new DrawItem();
      this.soundSelector.id = "selectbg3";
      this.soundSelector.imageKey = "selectbg";
      this.soundSelector.width = 108.0F;
      this.soundSelector.height = 48.0F;
      this.soundSelector.x = 360.0F;
      this.soundSelector.y = 141.0F;
      this.soundSelector.parallaxX = 0.0F;
      this.soundSelector.parallaxY = 0.0F;
      this.backButton = new DrawItem();
      this.backButton.id = "backid";
      this.backButton.imageKey = "back_btn";
      this.backButton.width = 105.0F;
      this.backButton.height = 64.0F;
      // The back button is shifted the opposite way by the same offset; with the numbers above,
      // 630 + 40 = 670.
      this.backButton.x = 630.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
      this.backButton.y = 415.0F;
      this.backButton.parallaxX = 0.0F;
      this.backButton.parallaxY = 0.0F;
      this.titleOffset = 28.0F;
      this.alphaStep = 2.0F;
      this.menuAlphaSpeed = 0.0F;
      this.fireAlphaSpeed = 0.0F;
      this.marginX = 10.0F;
      this.marginY = 10.0F;
      // After a game over the touch prompt is skipped: the fire sound plays and menuRevealed is
      // set, so the first frames start the fade-in at once; otherwise only the touch prompt waits
      // in the menu layer.
      if(GameData.isGameOver) {
         SoundManager.getInstance().playSound("sound_castfire");
         this.menuRevealed = true;
         this.backgroundGroup.addButton(this.backgroundButton);
         this.menuGroup.addButton(this.fireButton);
         this.menuGroup.addButton(this.menuButton);
         this.titleGroup.addButton(this.titleButton);
      } else {
         this.backgroundGroup.addButton(this.backgroundButton);
         this.menuGroup.addButton(this.touchButton);
         this.titleGroup.addButton(this.titleButton);
      }

      // Drops any sprites left from the previous screen, then registers the layers in this order;
      // the options and tutorial layers stay empty until handleTouch fills them.
      DrawEngine.getInstance().clearSprites();
      DrawEngine.getInstance().addSprite(this.backgroundGroup);
      DrawEngine.getInstance().addSprite(this.menuGroup);
      DrawEngine.getInstance().addSprite(this.titleGroup);
      DrawEngine.getInstance().addSprite(this.optionsGroup);
      DrawEngine.getInstance().addSprite(this.tutorialGroup);
      this.selectedAction = "";
      // Tutorial pages are numbered 1 to 5, matching the image keys teach11 to teach15.
      this.tutorialPage = 1;
      SoundManager.getInstance().playMusic("music_op");
   }

   /**
    * Every branch ends by drawing the engine onto the surface canvas, so calls with a null event
    * still move the fades forward. A GameException from any call ends the current frame silently.
    */
   public final void handleTouch(TouchEvent event) {
      try {
         if(!this.introDone) {
            if(this.menuRevealed) {
               // Fade in the menu and the fire until both are fully opaque
               if(this.menuButton.alpha < 255) {
                  // The speed grows by 2 per frame, so after n frames alpha is n(n+1): 2, 6, 12,
                  // and so on up to 240 at frame 15, then 272 at frame 16, which is clamped to
                  // 255.
                  this.menuAlphaSpeed += 2.0F;
                  this.menuButton.alpha = (int)(this.menuButton.alpha + this.menuAlphaSpeed);
                  if(this.menuButton.alpha >= 255) {
                     this.menuButton.alpha = 255;
                  }
               } else {
                  this.menuButton.alpha = 255;
                  // introDone is only set on the frame after the clamp, when alpha is already 255;
                  // touches that arrive during the fade are consumed and dropped.
                  this.introDone = true;
               }

               if(this.fireButton.alpha < 255) {
                  // The fire fades twice as fast, with alpha 2n(n+1): 240 at frame 10 and 264 at
                  // frame 11, clamped to 255, so it is opaque before the menu.
                  this.fireAlphaSpeed += 4.0F;
                  this.fireButton.alpha = (int)(this.fireButton.alpha + this.fireAlphaSpeed);
                  if(this.fireButton.alpha >= 255) {
                     this.fireButton.alpha = 255;
                  }
               } else {
                  this.fireButton.alpha = 255;
               }

               DrawEngine.getInstance().draw(this.activity.getSurface().getCanvas());
            } else {
               if(event != null && event.down) {
                  // On the first touch-down the menu layer is reset and refilled with the fire and
                  // menu sprites, starting the fade-in; up events and empty frames only redraw.
                  this.menuGroup.reset();
                  this.menuGroup.addButton(this.fireButton);
                  this.menuGroup.addButton(this.menuButton);
                  this.menuRevealed = true;
                  SoundManager.getInstance().playSound("sound_castfire");
               }

               DrawEngine.getInstance().draw(this.activity.getSurface().getCanvas());
            }
         } else if(this.starting) {
            // Input is switched off at the activity while the Start fade runs; once the engine
            // stops fading in, the menu is finished and every cached bitmap is dropped.
            this.activity.touchEnabled = false;
            DrawEngine.getInstance().draw(this.activity.getSurface().getCanvas());
            if(!DrawEngine.getInstance().isFadingIn()) {
               this.finished = true;
               BitmapCache.getInstance().clear();
            }
         } else if(this.tutorialShown) {
            this.activity.touchEnabled = false;
            // A page is set only after the opening fade-in has ended. The image key is built from
            // the page number, so page 3 gives teach13, and the view width in virtual units is
            // passed to setButton.
            if(!DrawEngine.getInstance().isFadingIn() && this.tutorialPage < 6) {
               this.tutorialGroup.setButton("teachid", "teach1" + this.tutorialPage, DrawEngine.getInstance().getViewWidth() / DrawEngine.getInstance().getScaleX());
               if(event != null && event.down) {
                  // A touch-down advances one page; tapping on page 5 makes it 6 and starts the
                  // fade-out, which also keeps the block above from running again.
                  ++this.tutorialPage;
                  if(this.tutorialPage > 5) {
                     DrawEngine.getInstance().startFadeOut();
                  }
               }
            }

            // When the fade-out has ended with the page at 6, the tutorial layer is cleared, the
            // page resets to 1 and input is re-enabled, which returns the menu to its idle state.
            if(!DrawEngine.getInstance().isFadingOut() && this.tutorialPage == 6) {
               this.tutorialGroup.clear();
               this.tutorialPage = 1;
               this.tutorialShown = false;
               this.activity.touchEnabled = true;
            }

            DrawEngine.getInstance().draw(this.activity.getSurface().getCanvas());
         } else if(this.optionsShown) {
            this.activity.touchEnabled = false;
            if(event != null && event.down) {
               // Only the back button is hit-tested; the option rows are matched by raw coordinate
               // bands below, and each row takes the first column that matches.
               HitResult hit = this.optionsGroup.hitTest(event.x, event.y);
               if(hit != null && hit.id.equals(this.backButton.id)) {
                  SoundManager.getInstance().playSound("sound_click");
                  this.optionsShown = false;
                  this.optionsGroup.reset();
                  this.activity.touchEnabled = true;
                  // commit writes the preferences synchronously before message 1 is sent to the
                  // activity's handler (message 2 is sent when the panel opens); the keys var, mus
                  // and sou hold the variant and the two switches.
                  SharedPreferences preferences = this.activity.getSharedPreferences("aa", Context.MODE_PRIVATE);
                  preferences.edit().putInt("var", GameData.variant).putBoolean("mus", GameData.musicEnabled).putBoolean("sou", GameData.soundEnabled).commit();
                  ((PandaKnightStart)this.activity).messageHandler.sendEmptyMessage(1);
               } else if(event.y >= 275 && event.y <= 343) {
                  // Variant row, y 275 to 343: three columns split at 364/365 and 493/494 map to
                  // variants 0, 1 and 2; e.g. a tap at x 400 moves the selector to 430 and sets
                  // variant 1.
                  if(event.x >= 240 && event.x <= 364) {
                     SoundManager.getInstance().playSound("sound_click");
                     this.variantSelector.x = 301.0F;
                     this.optionsGroup.addButton(this.variantSelector);
                     GameData.variant = 0;
                  } else if(event.x >= 365 && event.x <= 493) {
                     SoundManager.getInstance().playSound("sound_click");
                     this.variantSelector.x = 430.0F;
                     this.optionsGroup.addButton(this.variantSelector);
                     GameData.variant = 1;
                  } else if(event.x >= 494 && event.x <= 610) {
                     SoundManager.getInstance().playSound("sound_click");
                     this.variantSelector.x = 551.0F;
                     this.optionsGroup.addButton(this.variantSelector);
                     GameData.variant = 2;
                  }
               } else if(event.y >= 192 && event.y <= 265) {
                  // Music row, y 192 to 265: only the left (on) and right (off) columns react, so
                  // a tap at x 365 to 493 does nothing. Turning music on restarts the menu track.
                  if(event.x >= 240 && event.x <= 364) {
                     SoundManager.getInstance().playSound("sound_click");
                     this.musicSelector.x = 301.0F;
                     this.optionsGroup.addButton(this.musicSelector);
                     GameData.musicEnabled = true;
                     SoundManager.getInstance().setMusicEnabled(GameData.musicEnabled);
                     SoundManager.getInstance().playMusic("music_op");
                  } else if(event.x >= 494 && event.x <= 610) {
                     SoundManager.getInstance().playSound("sound_click");
                     this.musicSelector.x = 551.0F;
                     this.optionsGroup.addButton(this.musicSelector);
                     GameData.musicEnabled = false;
                     SoundManager.getInstance().setMusicEnabled(GameData.musicEnabled);
                     SoundManager.getInstance().stopMusic();
                  }
               } else if(event.y >= 98 && event.y <= 183) {
                  // Sound row, y 98 to 183: when sound is turned on, the click is requested after
                  // the switch; turning sound off requests no click.
                  if(event.x >= 240 && event.x <= 364) {
                     this.soundSelector.x = 301.0F;
                     this.optionsGroup.addButton(this.soundSelector);
                     GameData.soundEnabled = true;
                     SoundManager.getInstance().setSoundEnabled(GameData.soundEnabled);
                     SoundManager.getInstance().playSound("sound_click");
                  } else if(event.x >= 494 && event.x <= 610) {
                     this.soundSelector.x = 551.0F;
                     this.optionsGroup.addButton(this.soundSelector);
                     GameData.soundEnabled = false;
                     SoundManager.getInstance().setSoundEnabled(GameData.soundEnabled);
                  }
               }
            }

            DrawEngine.getInstance().draw(this.activity.getSurface().getCanvas());
         } else {
            if(event != null && event.down) {
               float touchX = event.x;
               float touchY = event.y;
               // Idle menu: all four entries share the column x 324 to 540 and are told apart by y
               // bands, in descending y: Start 271 to 346, Options 206 to 270, More 142 to 205 and
               // Help 65 to 141. A tap at (400, 230), for example, opens options.
               if(touchX >= 324.0F && touchX <= 540.0F) {
                  if(touchY >= 271.0F && touchY <= 346.0F) {
                     SoundManager.getInstance().playSound("sound_click");
                     // Start begins the engine fade and sets starting, so the following frames
                     // take the starting branch until the fade ends.
                     DrawEngine.getInstance().startFadeIn();
                     this.starting = true;
                     this.selectedAction = "start";
                  } else if(touchY >= 206.0F && touchY <= 270.0F) {
                     SoundManager.getInstance().playSound("sound_click");
                     // Opening options fills the options layer from the current GameData, placing
                     // each selector at the column for its saved value; a variant outside 0 to 2
                     // adds no variant selector.
                     this.optionsGroup.addStatic(this.optionBackground);
                     this.optionsGroup.addButton(this.backButton);
                     if(GameData.variant == 0) {
                        this.variantSelector.x = 301.0F;
                        this.optionsGroup.addButton(this.variantSelector);
                     } else if(GameData.variant == 1) {
                        this.variantSelector.x = 430.0F;
                        this.optionsGroup.addButton(this.variantSelector);
                     } else if(GameData.variant == 2) {
                        this.variantSelector.x = 551.0F;
                        this.optionsGroup.addButton(this.variantSelector);
                     }

                     if(GameData.musicEnabled) {
                        this.musicSelector.x = 301.0F;
                        this.optionsGroup.addButton(this.musicSelector);
                     } else {
                        this.musicSelector.x = 551.0F;
                        this.optionsGroup.addButton(this.musicSelector);
                     }

                     if(GameData.soundEnabled) {
                        this.soundSelector.x = 301.0F;
                        this.optionsGroup.addButton(this.soundSelector);
                     } else {
                        this.soundSelector.x = 551.0F;
                        this.optionsGroup.addButton(this.soundSelector);
                     }

                     this.optionsShown = true;
                     ((PandaKnightStart)this.activity).messageHandler.sendEmptyMessage(2);
                  } else if(touchY >= 142.0F && touchY <= 205.0F) {
                     SoundManager.getInstance().playSound("sound_click");
                     // More opens an external store search through a VIEW intent, and the menu
                     // stays in its idle state.
                     Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/search?q=NORTHGATE"));
                     this.activity.startActivity(intent);
                     this.selectedAction = "more";
                  } else if(touchY >= 65.0F && touchY <= 141.0F) {
                     SoundManager.getInstance().playSound("sound_click");
                     // Help begins the engine fade and sets tutorialShown; the pages appear once
                     // that fade has ended.
                     DrawEngine.getInstance().startFadeIn();
                     this.tutorialShown = true;
                     this.selectedAction = "help";
                  }
               }
            }

            DrawEngine.getInstance().draw(this.activity.getSurface().getCanvas());
         }
      } catch (GameException exception) {
         return;
      }

   }

   /**
    * Polled through GameMenuScreen.isComplete; it becomes true only at the end of the Start path.
    */
   public final boolean isFinished() {
      return this.finished;
   }
}
