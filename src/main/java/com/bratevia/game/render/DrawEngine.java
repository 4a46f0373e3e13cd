/*
 * Renders a game's sprites onto an Android Canvas each frame. It maps fixed game-space coordinates
 * into the view through one uniform scale and a horizontal centring offset. A single instance is
 * created through init and fetched through getInstance. SpriteSource objects registered with
 * addSprite supply the items for each frame, SpriteListener objects added with addUpdater may
 * adjust those items before they are placed, and the ViewScroller camera shifts everything by its
 * scroll and shake offsets. draw paints items in registration order, then optional side bars, then
 * white fade-in and black fade-out overlays whose progress is kept between frames.
 */
package com.bratevia.game.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.ui.callback.SpriteListener;
import com.bratevia.game.ui.callback.SpriteSource;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.error.GameException;

import java.util.ArrayList;

public final class DrawEngine {
    /**
     * The only instance; null until init succeeds, and null again after release.
     */
    private static DrawEngine instance = null;
    private float viewWidth = 0.0F;
    private float viewHeight = 0.0F;
    private int gameWidth = 0;
    private int gameHeight = 0;
    /**
     * Game-to-view factor; both axes get the same value so sprites keep their proportions.
     */
    private float scaleX = 0.0F;
    private float scaleY = 0.0F;
    /**
     * View-pixel margin added to every x position; with matching aspect ratios it is 0, otherwise
     * it centres the scaled game width in the view.
     */
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    private boolean letterbox;
    private Matrix transform = null;
    private Paint bitmapPaint = null;
    private Paint linePaint = null;
    private Paint fillPaint = null;
    /**
     * Sprite sources, drawn in insertion order, so later sources paint over earlier ones.
     */
    private ArrayList sprites;
    private ArrayList updaters;
    /**
     * Fade overlay alpha for the next frame; -1 means no fade is running, and from 0 it counts up
     * by 18 per drawn frame.
     */
    private int fadeInAlpha;
    private int fadeOutAlpha;
    /**
     * Screen position of the previous line point in this frame, or -1,-1 when no point has been
     * drawn yet.
     */
    private PointF lastPoint = null;
    private ViewScroller camera = null;
    /**
     * A fade ends once its alpha passes this value; 270 is above the 255 maximum, so the last
     * frames draw fully opaque.
     */
    private int fadeInLimit = 270;
    private int fadeOutLimit = 270;

    /**
     * Builds the paints, the camera and the game-to-view scale. A zero or negative view size
     * throws.
     */
    private DrawEngine(int gameWidth, int gameHeight, int viewWidth, int viewHeight) throws GameException {
        boolean ok = false;
        try {
            this.letterbox = false;
            this.sprites = new ArrayList();
            this.updaters = new ArrayList();
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.gameWidth = gameWidth;
            this.gameHeight = gameHeight;
            this.bitmapPaint = new Paint();
            this.bitmapPaint.setAntiAlias(true);
            this.linePaint = new Paint();
            this.linePaint.setColor(Color.WHITE);
            this.linePaint.setStrokeWidth(1.5F);
            this.fillPaint = new Paint();
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(Color.BLACK);
            this.transform = new Matrix();
            this.lastPoint = new PointF(-1.0F, -1.0F);
            this.fadeInAlpha = -1;
            this.fadeOutAlpha = -1;
            this.fadeInLimit = 270;
            this.fadeOutLimit = 270;
            // The camera's scroll thresholds derive from the game size, so it is built from the
            // game dimensions rather than the view size.
            this.camera = new ViewScroller(this.gameWidth, this.gameHeight);
            if (!(this.viewWidth <= 0.0F) && !(this.viewHeight <= 0.0F)) {
                // Game area is scaled to fit the view height and centred horizontally.
                if (this.viewWidth / this.viewHeight == (float) this.gameWidth / this.gameHeight) {
                    this.scaleX = this.viewWidth / this.gameWidth;
                    this.scaleY = this.scaleX;
                    this.offsetX = 0.0F;
                    this.offsetY = 0.0F;
                } else {
                    // Example: a 1920x1080 view and an 800x480 game give scale 2.25, a scaled
                    // width of 1800 and offsetX 60, leaving a 60-pixel margin on each side.
                    this.scaleX = this.viewHeight / this.gameHeight;
                    this.scaleY = this.scaleX;
                    this.offsetX = (this.viewWidth - this.scaleX * this.gameWidth) / 2.0F;
                    this.offsetY = 0.0F;
                }

                ok = true;
            }

            if (!ok) {
                throw new GameException("DrawEngine initialized with error");
            }
        } catch (GameException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    /**
     * Throws instead of creating, so init must have run with valid sizes first.
     */
    public static DrawEngine getInstance() throws GameException {
        if (instance == null) {
            throw new GameException("DrawEngine not initialized");
        }
        return instance;
    }

    /**
     * Returns true only when this call created the instance; later calls keep the first sizes. A
     * zero or negative view size throws and leaves no instance.
     */
    public static boolean init(int gameWidth, int gameHeight, int viewWidth, int viewHeight) throws GameException {
        boolean created = false;
        if (instance == null) {
            Log.d("DrawEngine", "new DrawEngine");
            // If the constructor throws, the assignment never happens and instance stays null, so
            // a later init can try again.
            instance = new DrawEngine(gameWidth, gameHeight, viewWidth, viewHeight);
            created = true;
        }
        return created;
    }

    public static void onPause() {
        Log.d("DrawEngine.Pause()", "Pause`");
    }

    public static void onResume() {
        Log.d("DrawEngine.Resume()", "Resumed");
    }

    /**
     * Draws a full frame: clears to opaque black, places and paints every item from every source,
     * then draws the bars and the fade overlays. A null canvas returns at once without advancing
     * any fade.
     */
    public final void draw(Canvas canvas) throws GameException {
        if (canvas == null) {
            return;
        }

        canvas.drawARGB(255, 0, 0, 0);
        // Resetting per frame stops the first line point of a new frame from joining the last
        // point of the previous frame; within one frame the chain continues across sources.
        this.lastPoint.x = -1.0F;
        this.lastPoint.y = -1.0F;

        for (int i = 0; i < this.sprites.size(); i++) {
            SpriteSource ss = (SpriteSource) this.sprites.get(i);
            // The requested window is the camera's game-space view widened by the horizontal
            // margin on each side, so sources can return items that show in the side margins too.
            ArrayList<DrawItem> items = ss.getSprites(this.camera.getOffsetX() - this.offsetX,
                    this.camera.getOffsetY() - this.offsetY,
                    this.gameWidth + this.offsetX + this.camera.getOffsetX(),
                    this.gameHeight + this.offsetY + this.camera.getOffsetY());
            if (items != null) {
                // Every listener sees the list before positions are computed, so changes it makes
                // to coordinates, alpha or flags take effect in this frame.
                for (int j = 0; j < this.updaters.size(); j++) {
                    ((SpriteListener) this.updaters.get(j)).updateSprites(items);
                }

                for (int j = 0; j < items.size(); j++) {
                    DrawItem item = (DrawItem) items.get(j);
                    // Game y grows upward; screenY keeps that orientation and is flipped against
                    // viewHeight only when lines and bitmaps are drawn. Parallax scales how far
                    // the camera moves the item: with scale 2, offsetX 40, x 100, camera 50 and
                    // parallax 0.5, screenX is (100 - 25) * 2 + 40 = 190.
                    item.screenX = (item.offsetX + item.x - this.camera.getOffsetX() * item.parallaxX) * this.scaleX + this.offsetX;
                    item.screenY = (item.offsetY + item.y - this.camera.getOffsetY() * item.parallaxY) * this.scaleY + this.offsetY;
                    float vw = item.width * this.scaleX;
                    float vh = item.height * this.scaleY;
                    PointF rp = item.pivot;
                    // The shared bitmap paint takes each item's alpha before drawing, so no item
                    // inherits the previous item's transparency.
                    this.bitmapPaint.setAlpha(item.alpha);
                    if (item.isLinePoint) {
                        // Consecutive line points are joined; y is flipped to canvas coordinates.
                        if (this.lastPoint.x != -1.0F && this.lastPoint.y != -1.0F) {
                            canvas.drawLine(this.lastPoint.x, this.viewHeight - this.lastPoint.y,
                                    item.screenX, this.viewHeight - item.screenY, this.linePaint);
                        }
                        this.lastPoint.x = item.screenX;
                        this.lastPoint.y = item.screenY;
                    } else if (item.text != null && item.imageKey != null && BitmapCache.getInstance().getPaint(item.imageKey) != null) {
                        Paint paint = BitmapCache.getInstance().getPaint(item.imageKey);
                        paint.setColor(item.textColor);
                        canvas.drawText(item.text, item.screenX, item.screenY, paint);
                    } else if (item.imageKey != null) {
                        String sprName = item.imageKey;
                        Bitmap bmap = BitmapCache.getInstance().getBitmap(sprName);
                        if (bmap != null && canvas != null) {
                            this.transform.reset();
                            // A negative width or height means the bitmap is drawn at its own
                            // pixel size.
                            if (vw < 0.0F || vh < 0.0F) {
                                vw = bmap.getWidth();
                                vh = bmap.getHeight();
                            }

                            if (Math.abs(vw - bmap.getWidth()) >= 0.0F ||
                                    Math.abs(vh - bmap.getHeight()) >= 0.0F) {
                                // Matrix steps apply in order: scale to the target size, rotate,
                                // then move. Example: a 64x32 bitmap for an item sized 32x16 at
                                // scale 2 targets 64x32, so both factors are 1.
                                this.transform.postScale(vw / bmap.getWidth(),
                                        vh / bmap.getHeight());
                            }

                            // Rotation is stored in radians; the pivot defaults to the scaled
                            // bitmap centre, while an explicit pivot is in game units and is
                            // scaled to view pixels.
                            this.transform.postRotate((float) Math.toDegrees(item.rotation),
                                    rp == null ? vw / 2.0F : rp.x * this.scaleX,
                                    rp == null ? vh / 2.0F : rp.y * this.scaleY);
                            // Moves the bitmap so its centre sits on screenX and on the flipped
                            // screenY.
                            this.transform.postTranslate(item.screenX - vw / 2.0F,
                                    this.viewHeight - item.screenY - vh / 2.0F);
                            // flipY wins when both flags are set, since flipX is checked only in
                            // the else branch.
                            if (item.flipY) {
                                // Mirrored copy is built once and kept in the cache.
                                Bitmap foundExisting =
                                        BitmapCache.getInstance().getBitmap(sprName + "_flipy");
                                if (foundExisting == null) {
                                    Bitmap newCreated;
                                    int[] srcInt;
                                    // Pixels are read row by row with a stride equal to the width,
                                    // so a pixel's index is row * width + column.
                                    srcInt = new int[bmap.getWidth() * bmap.getHeight()];
                                    bmap.getPixels(srcInt, 0, bmap.getWidth(), 0, 0,
                                            bmap.getWidth(), bmap.getHeight());
                                    int divider = bmap.getHeight() / 2;

                                    // Swaps row k with row height-1-k at each column; for an odd
                                    // height the middle row stays in place.
                                    for (int k = 0; k < divider; ++k) {
                                        for (int l = 0; l < bmap.getWidth(); ++l) {
                                            int oldColor =
                                                    srcInt[(bmap.getHeight() - k) * bmap.getWidth() -
                                                            (l + 1)];
                                            srcInt[(bmap.getHeight() - k) * bmap.getWidth() - (l + 1)]
                                                    = srcInt[(k + 1) * bmap.getWidth() - (l + 1)];
                                            srcInt[(k + 1) * bmap.getWidth() - (l + 1)] = oldColor;
                                        }
                                    }

                                    // The mirrored pixels are written into a mutable ARGB_8888
                                    // copy, so the source bitmap in the cache keeps its pixels.
                                    newCreated = bmap.copy(Bitmap.Config.ARGB_8888, true);
                                    newCreated.setPixels(srcInt, 0, bmap.getWidth(), 0, 0,
                                            bmap.getWidth(),
                                            bmap.getHeight());
                                    BitmapCache.getInstance().putBitmap(sprName + "_flipy", newCreated);
                                }

                                canvas.drawBitmap(
                                        BitmapCache.getInstance().getBitmap(sprName + "_flipy"), this.transform,
                                        this.bitmapPaint);
                            } else if (item.flipX) {
                                Bitmap foundExisting =
                                        BitmapCache.getInstance().getBitmap(sprName + "_flipx");
                                if (foundExisting == null) {
                                    Bitmap newCreated;
                                    int[] srcInt;
                                    srcInt = new int[bmap.getWidth() * bmap.getHeight()];
                                    bmap.getPixels(srcInt, 0, bmap.getWidth(), 0, 0,
                                            bmap.getWidth(), bmap.getHeight());
                                    int divider = bmap.getWidth() / 2;

                                    // Swaps column k with column width-1-k in each row, mirroring
                                    // left to right; an odd width leaves the middle column
                                    // unchanged.
                                    for (int k = 0; k < divider; ++k) {
                                        for (int l = 0; l < bmap.getHeight(); ++l) {
                                            int oldColor =
                                                    srcInt[(l + 1) * bmap.getWidth() -
                                                            (k + 1)];
                                            srcInt[(l + 1) * bmap.getWidth() - (k + 1)]
                                                    = srcInt[l * bmap.getWidth() + k];
                                            srcInt[l * bmap.getWidth() + k] = oldColor;
                                        }
                                    }

                                    newCreated = bmap.copy(Bitmap.Config.ARGB_8888, true);
                                    newCreated.setPixels(srcInt, 0, bmap.getWidth(), 0, 0,
                                            bmap.getWidth(),
                                            bmap.getHeight());
                                    BitmapCache.getInstance().putBitmap(sprName + "_flipx", newCreated);
                                }

                                canvas.drawBitmap(
                                        BitmapCache.getInstance().getBitmap(sprName + "_flipx"), this.transform,
                                        this.bitmapPaint);
                            } else {
                                canvas.drawBitmap(bmap, this.transform, this.bitmapPaint);
                            }
                        }
                    }
                }
            }
        }

        // Side bars cover anything drawn in the margins outside the scaled game area.
        if (this.letterbox) {
            if (this.offsetX > 0.0F) {
                canvas.drawRect(0.0F, 0.0F, this.offsetX, this.viewHeight, this.fillPaint);
                canvas.drawRect(this.offsetX + this.gameWidth * this.scaleX, 0.0F, this.viewWidth,
                        this.viewHeight,
                        this.fillPaint);
            }

            if (this.offsetY > 0.0F) {
                canvas.drawRect(0.0F, 0.0F, this.viewWidth, this.offsetY, this.fillPaint);
                canvas.drawRect(0.0F, this.offsetY + this.gameHeight * this.scaleY, this.viewWidth,
                        this.viewHeight,
                        this.fillPaint);
            }
        }

        if (this.fadeInAlpha != -1) {
            Paint fadePaint = new Paint();
            fadePaint.setColor(Color.WHITE);
            fadePaint.setStyle(Paint.Style.FILL);
            fadePaint.setAlpha(this.fadeInAlpha);
            // Paint alpha stops at 255, so the values 256 to 270 are drawn as 255.
            if (this.fadeInAlpha > 255) {
                fadePaint.setAlpha(255);
            }
            // Traced: alphas 0, 18, ..., 270 are drawn over sixteen frames, then 288 passes the
            // limit of 270 and the fade returns to idle.
            this.fadeInAlpha = this.fadeInAlpha + 18;

            // With bars on, only the game area is tinted; otherwise the whole view is.
            if (this.letterbox) {
                canvas.drawRect(this.offsetX, this.offsetY, this.offsetX + this.gameWidth * this.scaleX,
                        this.offsetY + this.gameHeight * this.scaleY,
                        fadePaint);
            } else {
                canvas.drawRect(0.0F, 0.0F, this.viewWidth, this.viewHeight, fadePaint);
            }

            if (this.fadeInAlpha > this.fadeInLimit) {
                this.fadeInAlpha = -1;
            }
        }

        if (this.fadeOutAlpha != -1) {
            Paint fadePaint = new Paint();
            // Same counting as the fade-in, but in black, so the screen darkens instead of
            // brightening.
            fadePaint.setColor(Color.BLACK);
            fadePaint.setStyle(Paint.Style.FILL);
            fadePaint.setAlpha(this.fadeOutAlpha);
            if (this.fadeOutAlpha > 255) {
                fadePaint.setAlpha(255);
            }
            this.fadeOutAlpha = this.fadeOutAlpha + 18;
            if (this.letterbox) {
                canvas.drawRect(this.offsetX, this.offsetY, this.offsetX + this.gameWidth * this.scaleX,
                        this.offsetY + this.gameHeight * this.scaleY,
                        fadePaint);
            } else {
                canvas.drawRect(0.0F, 0.0F, this.viewWidth, this.viewHeight, fadePaint);
            }

            if (this.fadeOutAlpha > this.fadeOutLimit) {
                this.fadeOutAlpha = -1;
                return;
            }

        }

    }


    /**
     * Follows the item whose id equals the camera's label. The first match only stores its
     * position as the anchor; each later match moves the camera by the item's change since then,
     * through clampMove's threshold rules. Example: anchor (300, 100) and item now at (330, 100)
     * pass dx 30 and dy 0.
     */
    public final void trackItem(DrawItem item) {
        if (this.camera.getLabel() != null && item != null &&
                this.camera.getLabel().equals(item.id)) {
            if (this.camera.anchor.x != -1.0F && this.camera.anchor.y != -1.0F) {
                this.camera.clampMove(item.x - this.camera.anchor.x, item.y - this.camera.anchor.y,
                        item.x, item.y);
            }

            this.camera.anchor.x = item.x;
            this.camera.anchor.y = item.y;
        }
    }

    /**
     * Null sources are ignored.
     */
    public final void addSprite(SpriteSource spriteSource) {
        if (spriteSource != null) {
            this.sprites.add(spriteSource);
        }
    }

    public final void addUpdater(SpriteListener listener) {
        if (listener != null) {
            this.updaters.add(listener);
        }
    }

    public final ViewScroller getCamera() {
        return this.camera;
    }

    /**
     * Removes sources but keeps listeners, camera state and fades.
     */
    public final void clearSprites() {
        this.sprites.clear();
    }

    /**
     * Has no effect while a fade-in is already running, so repeated calls do not restart it.
     */
    public final void startFadeIn() {
        if (this.fadeInAlpha == -1) {
            this.fadeInAlpha = 0;
        }
    }

    public final boolean isFadingIn() {
        return this.fadeInAlpha != -1;
    }

    public final void startFadeOut() {
        if (this.fadeOutAlpha == -1) {
            this.fadeOutAlpha = 0;
        }
    }

    public final boolean isFadingOut() {
        return this.fadeOutAlpha != -1;
    }

    /**
     * Clears both lists and the camera and drops the singleton; getInstance then throws until init
     * runs again.
     */
    public final void release() {
        this.sprites.clear();
        this.updaters.clear();
        this.camera.reset();
        instance = null;
    }

    /**
     * Unlike release, keeps the instance and the camera; only sources, listeners and fade limits
     * are reset.
     */
    public final void resetLimits() {
        this.sprites.clear();
        this.updaters.clear();
        this.fadeInLimit = 270;
        this.fadeOutLimit = 270;
    }

    public final float getOffsetX() {
        return this.offsetX;
    }

    public final float getOffsetY() {
        return this.offsetY;
    }

    public final float getScaleX() {
        return this.scaleX;
    }

    public final float getScaleY() {
        return this.scaleY;
    }

    public final float getViewWidth() {
        return this.viewWidth;
    }
}
