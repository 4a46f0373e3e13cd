/*
 * Plays the start-up sequence in phases driven by repeated update calls. First, a black overlay
 * fades away to reveal a caption and then returns; next, the game logo is loaded and drawn. All
 * indexed resources and the menu images are then loaded in one update, after which the overlay
 * fades in over the logo. A single alpha field holds the overlay opacity in every phase, the flags
 * showIntro, resourcesLoaded and finished move the sequence on, and isComplete reports finished.
 */
package com.bratevia.eastknight.screen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.system.resource.ResourceIndex;
import com.bratevia.game.engine.system.resource.data.ResourceEntry;
import com.bratevia.game.error.GameException;
import com.bratevia.game.screen.GameScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public final class LoadScreen implements GameScreen {
   private float width = 0.0F;
   private float height = 0.0F;
   private Paint textPaint = null;
   private Paint overlayPaint = null;
   private GameSurfaceActivity activity = null;
   /**
    * Set after the overlay has fully cleared and the two-second pause has passed; from then on the
    * overlay darkens again.
    */
   private boolean fadingOut;
   private Bitmap logo;
   /**
    * Set when the darkening reaches 255; the logo is loaded on that same frame.
    */
   private boolean fadeOutDone;
   private boolean finished;
   /**
    * Set only after every load has finished without an exception; a failed attempt leaves it
    * false, so the next update tries again.
    */
   private boolean resourcesLoaded;
   /**
    * True until the logo has been loaded and drawn for the first time.
    */
   private boolean showIntro = true;
   /**
    * Overlay opacity from 0 to 255, shared by all phases; it starts fully opaque.
    */
   private int alpha;

   public LoadScreen(GameSurfaceActivity activity, int width, int height) {
      try {
         this.activity = activity;
         this.width = width;
         this.height = height;
         this.overlayPaint = new Paint();
         this.overlayPaint.setStyle(Paint.Style.FILL);
         this.overlayPaint.setColor(Color.BLACK);
         this.alpha = 255;
         this.textPaint = new Paint();
         Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
         // The caption size follows the horizontal scale factor.
         this.textPaint.setTextSize(35.0F * DrawEngine.getInstance().getScaleX());
         this.textPaint.setTypeface(typeface);
         this.textPaint.setColor(Color.WHITE);
         this.textPaint.setAntiAlias(true);
      } catch (Exception e) {
      }

   }

   @Override
   public final void update() {
      float logoX;
      float logoY;
      if(this.showIntro) {
         // The intro text is revealed by fading the black overlay out, then hidden again before the logo appears
         try {
            // The logo box is centred on the virtual point (360, 240) and sized 536 by 145 virtual
            // units. Its top-left corner comes from subtracting half the size, and because y is
            // measured from the bottom it is flipped against the canvas height. With scale 1,
            // offsets 0 and height 480: x = 360 − 268 = 92 and y = 480 − 240 − 72.5 = 167.5.
            logoX = (360.0F * DrawEngine.getInstance().getScaleX() + DrawEngine.getInstance().getOffsetX());
            logoY = (240.0F * DrawEngine.getInstance().getScaleY() + DrawEngine.getInstance().getOffsetY());
            float logoWidth = 536.0F * DrawEngine.getInstance().getScaleX();
            float logoHeight = 145.0F * DrawEngine.getInstance().getScaleY();
            logoX -= logoWidth / 2.0F;
            logoY = this.height - logoY - logoHeight / 2.0F;
            Canvas canvas = this.activity.getSurface().getCanvas();
            if(this.fadingOut) {
               // Darkening adds 16 per frame: 240 after 15 frames and 256 on the 16th, clamped to
               // 255, which ends the intro.
               this.alpha += 16;
               if(this.alpha > 255) {
                  this.alpha = 255;
                  this.fadeOutDone = true;
               }

               this.overlayPaint.setAlpha(this.alpha);
               canvas.drawText("NORTHGATE PRESENTS", (228.0F * DrawEngine.getInstance().getScaleX() + DrawEngine.getInstance().getOffsetX()), (252.0F * DrawEngine.getInstance().getScaleY() + DrawEngine.getInstance().getOffsetY()), this.textPaint);
               // The caption is drawn before the overlay rectangle, so the overlay's opacity sets
               // how visible it is.
               canvas.drawRect(0.0F, 0.0F, this.width, this.height, this.overlayPaint);
            } else {
               if(this.alpha > 0) {
                  // Clearing subtracts 3 per frame, taking 255 to exactly 0 in 85 frames, so the
                  // equality check below is met.
                  this.alpha -= 3;
               } else {
                  this.alpha = 0;
               }

               this.overlayPaint.setAlpha(this.alpha);
               canvas.drawText("NORTHGATE PRESENTS", (228.0F * DrawEngine.getInstance().getScaleX() + DrawEngine.getInstance().getOffsetX()), (252.0F * DrawEngine.getInstance().getScaleY() + DrawEngine.getInstance().getOffsetY()), this.textPaint);
               canvas.drawRect(0.0F, 0.0F, this.width, this.height, this.overlayPaint);
               if(this.alpha == 0) {
                  // This blocks the calling thread for two seconds while the caption is fully
                  // shown.
                  Thread.sleep(2000L);
                  this.fadingOut = true;
               }
            }

            if(this.fadeOutDone) {
               // The logo is decoded from assets and scaled by the engine's x and y scale factors.
               InputStream stream = this.activity.getAssets().open("data/background/gamelogo.png");
               Bitmap source = BitmapFactory.decodeStream(stream);
               stream.close();
               this.logo = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * DrawEngine.getInstance().getScaleX()), Math.round(source.getHeight() * DrawEngine.getInstance().getScaleY()), true);
               // Only the unscaled decode is freed here (at scale 1 it is the logo itself); the
               // scaled copy lives until the final fade ends.
               if (source != this.logo) source.recycle();
               canvas.drawBitmap(this.logo, logoX, logoY, null);
               // Leaving the intro here makes the next update start loading.
               this.showIntro = false;
            }
         } catch (Exception e) {
            return;
         }
      } else if(!this.resourcesLoaded) {
         try {
            // The index is read first; then four passes over its entries load every entry's
            // images, then frames, then music, then sounds, each pass finishing one kind before
            // the next starts.
            ResourceIndex.getInstance().load();

            ResourceEntry entry;
            Iterator iterator;
            for(iterator = ResourceIndex.getInstance().getEntries().values().iterator(); iterator.hasNext(); BitmapCache.getInstance().load(entry.images)) {
               entry = (ResourceEntry)iterator.next();
            }

            for(iterator = ResourceIndex.getInstance().getEntries().values().iterator(); iterator.hasNext(); BitmapCache.getInstance().loadFrames(entry.frames)) {
               entry = (ResourceEntry)iterator.next();
            }

            for(iterator = ResourceIndex.getInstance().getEntries().values().iterator(); iterator.hasNext(); SoundManager.getInstance().loadMusic(entry.music)) {
               entry = (ResourceEntry)iterator.next();
            }

            for(iterator = ResourceIndex.getInstance().getEntries().values().iterator(); iterator.hasNext(); SoundManager.getInstance().loadSound(entry.sounds)) {
               entry = (ResourceEntry)iterator.next();
            }

            // The menu's own images are also loaded by key; they are the same thirteen that
            // MainMenu reloads after a game over.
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
            System.gc();
            Thread.sleep(10L);
            // Alpha restarts at 0 for the final fade, which begins in this same update because the
            // block below is checked separately.
            this.alpha = 0;
            this.resourcesLoaded = true;
         } catch (GameException exception) {
            Log.d(exception.tag, exception.message);
         } catch (IOException exception) {
            exception.printStackTrace();
         } catch (InterruptedException exception) {
            exception.printStackTrace();
         }
      }

      if(this.resourcesLoaded) {
         // Fade the logo to black, then release it
         try {
            logoX = (360.0F * DrawEngine.getInstance().getScaleX() + DrawEngine.getInstance().getOffsetX());
            logoY = (240.0F * DrawEngine.getInstance().getScaleY() + DrawEngine.getInstance().getOffsetY());
            logoX -= 536.0F * DrawEngine.getInstance().getScaleX() / 2.0F;
            logoY = this.height - logoY - 145.0F * DrawEngine.getInstance().getScaleY() / 2.0F;
            // The overlay gains 12 per frame: 252 after 21 frames and 264 on the 22nd, clamped to
            // 255.
            this.alpha += 12;
            if(this.alpha > 255) {
               this.alpha = 255;
            }

            this.overlayPaint.setAlpha(this.alpha);
            Canvas canvas = this.activity.getSurface().getCanvas();
            canvas.drawBitmap(this.logo, logoX, logoY, null);
            canvas.drawRect(0.0F, 0.0F, this.width, this.height, this.overlayPaint);
            if(this.alpha == 255) {
               // Once the overlay is opaque, the logo bitmap is released and the screen reports
               // complete.
               this.logo.recycle();
               this.logo = null;
               System.gc();

               try {
                  Thread.sleep(100L);
               } catch (Exception e) {
               }

               this.finished = true;
            }
         } catch (Exception e) {
            return;
         }
      }

   }

   /**
    * Input is ignored during loading, but touches are still reported as handled.
    */
   @Override
   public final boolean touchDown(int x, int y) {
      return true;
   }

   @Override
   public final void dispose() {
      Log.d("GameLoad", "dispose");
   }

   @Override
   public final boolean touchUp(int x, int y) {
      return true;
   }

   @Override
   public final boolean isComplete() {
      return this.finished;
   }
}
