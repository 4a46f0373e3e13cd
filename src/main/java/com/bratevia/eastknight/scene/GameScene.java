/*
 * Runs the gameplay scene of an Android game on the shared DrawEngine singleton. The constructor
 * only draws a loading label. The first handleTouch call loads bitmaps, builds the backdrop,
 * level, HUD, end overlay and touch buttons, and registers them for drawing. Each call after that
 * is one frame: it hit-tests the touch against the button layer, advances the level unless the
 * pause menu is open, routes pause-menu and overlay choices, and draws. Leaving and reloading both
 * start a DrawEngine fade-out, and exitRequested and transitioning carry that request across
 * frames until isFadingOut turns false; after an exit has faded, calls only set finished.
 */
package com.bratevia.eastknight.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.bratevia.eastknight.PandaKnightStart;
import com.bratevia.eastknight.core.GameData;
import com.bratevia.eastknight.gameplay.BackgroundScene;
import com.bratevia.eastknight.gameplay.GameHud;
import com.bratevia.eastknight.gameplay.GameLevel;
import com.bratevia.eastknight.gameplay.GameOverScreen;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.engine.sprite.HitResult;
import com.bratevia.game.ui.button.ButtonLayer;
import com.bratevia.game.ui.store.SpriteStore;
import com.bratevia.game.error.GameException;
import com.bratevia.game.input.TouchEvent;

/**
 * The in-game scene: contains the scrolling battlefield, HUD, touch buttons,
 * pause menu and end-of-level overlay.  Much of the wiring between the
 * sub-systems lives here.
 */
public final class GameScene {

    /**
     * Host activity; handleTouch casts it to PandaKnightStart to read and clear pausedInGame and
     * to post handler messages, so it must be that type once frames run.
     */
    private GameSurfaceActivity activity;

    /** True once {@link #handleTouch(TouchEvent)} has run its one-time setup. */
    private boolean initialized = false;
    /** Leaving the scene was requested. */
    private boolean exitRequested = false;
    /** The pause menu is currently shown. */
    private boolean menuOpen = false;
    /** A fade-out before reloading the level is in progress. */
    private boolean transitioning = false;

    /**
     * Set once the end-of-level overlay has replaced the sprite list, so that replacement happens
     * once per level; only the selection-1 reload clears it.
     */
    private boolean overlayShown = false;

    /**
     * With sceneManager, hud and layerGroup this forms the four gameplay sprites, always
     * registered in that order.
     */
    private BackgroundScene stage = null;
    /**
     * Level logic, handed the backdrop, HUD, buttons and overlay during setup; its animator is
     * registered as an updater and cleared before any exit.
     */
    private GameLevel sceneManager = null;
    private GameHud hud = null;
    /**
     * Its isActive and getSelectedAction choose the frame's state: active with -1 plays, active
     * with 0 leaves, active with 1 reloads, inactive shows the overlay.
     */
    private GameOverScreen gameOverScreen = null;
    /**
     * Holds the loading label; non-null only from the constructor until setup succeeds, when it is
     * reset and dropped.
     */
    private SpriteStore loadingStore = null;

    /** Fixed touch buttons (jump, roll, speed, attack, pause). */
    private ButtonLayer layerGroup = null;
    /** Touch hit-test result of this frame; matches button ids. */
    private HitResult hitItem = null;

    /**
     * Jump, roll, speed and attack are hidden with alpha 0 while the pause menu is open and set
     * back to 255 on resume or restart; the pause button keeps its alpha.
     */
    private DrawItem jumpButton = null;
    private DrawItem rollButton = null;
    private DrawItem speedButton = null;
    private DrawItem attackButton = null;
    private DrawItem pauseButton = null;
    /**
     * Never added with addButton, so it is not hit-tested by id; it is shown with addStatic when
     * the menu opens, removed with clearStatic, and its taps are matched by raw coordinates.
     */
    private DrawItem pauseMenuButton = null;

    /**
     * Set only after a requested exit has finished fading; nothing clears it.
     */
    private boolean finished = false;

    /**
     * Shows a loading label; the rest of the setup is deferred to
     * {@link #handleTouch(TouchEvent)}.
     */
    public GameScene(GameSurfaceActivity activity) {
        this.activity = activity;
        // Errors here are only printed, so the scene is still built and setup still runs on the
        // first handleTouch, just without a loading frame.
        try {
            this.initialized = false;
            this.menuOpen = false;

            // A simple loading label while resources are prepared.
            this.loadingStore = new SpriteStore();
            // baseX turns the engine offset into unscaled units; e.g. offsetX 40 with scaleX 2
            // gives 20, placing the label at x 600, y 440.
            float baseX = DrawEngine.getInstance().getOffsetX()
                    / DrawEngine.getInstance().getScaleX();
            this.loadingStore.addOrUpdateSprite("loadingid", "loading_info_font",
                    "Loading", -1, 300.0f + 280.0f + baseX, 400.0f + 40.0f);

            // The label and the activity overlay are registered after the limits reset and drawn
            // at once on the activity's canvas, so something shows while handleTouch later loads
            // bitmaps.
            DrawEngine.getInstance().startFadeOut();
            DrawEngine.getInstance().resetLimits();
            DrawEngine.getInstance().addSprite(this.loadingStore);
            DrawEngine.getInstance().addSprite(this.activity.getOverlay().getSprite());
            DrawEngine.getInstance().draw(this.activity.getSurface().getCanvas());
        } catch (GameException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the bitmap cache and loads every bitmap the gameplay scene needs.
     */
    private static void loadResources() throws GameException {
        // The cache is emptied first, so every call, including each reload, starts from no bitmaps
        // and loads the full set again.
        BitmapCache cache = BitmapCache.getInstance();
        cache.clear();

        cache.load("knight_shader");
        // Level backdrop.
        cache.load("rock");
        cache.load("road1");
        cache.load("road2");
        cache.load("hurt");
        cache.load("run1");
        cache.load("run2");
        cache.load("run3");
        cache.load("run4");
        cache.load("run5");
        cache.load("run6");
        cache.load("run7");
        cache.load("run8");
        cache.load("roll1");
        cache.load("roll2");
        cache.load("roll3");
        cache.load("jump1");
        cache.load("jump2");
        cache.load("jumpbtn");
        cache.load("attackbtn");
        cache.load("firebtn");
        cache.load("speedbtn");
        cache.load("rollforwardbtn");
        cache.load("rollupbtn");
        cache.load("rollforwardbtn_disable");
        cache.load("rollupbtn_disable");
        cache.load("attack1");
        cache.load("attack2");
        cache.load("attack3");
        cache.load("attack4");
        cache.load("attack5");
        cache.load("landcastfire");
        cache.load("castfire1");
        cache.load("castfire2");
        cache.load("attackpower");
        cache.load("rauchen1");
        cache.load("rauchen2");
        cache.load("rauchen3");
        cache.load("rauchenF1");
        cache.load("rauchenF2");
        cache.load("rauchenF3");
        cache.load("sky");
        cache.load("moon");
        cache.load("bbg");
        cache.load("fog1");
        cache.load("fog2");
        cache.load("fog3");
        cache.load("fog4");
        cache.load("fog5");
        cache.load("reel11");
        cache.load("reel21");
        cache.load("reel12");
        cache.load("reel22");
        cache.load("fireitem1");
        cache.load("fireitem2");
        cache.load("skillGrid0");
        cache.load("skillGrid1");
        cache.load("skillGrid2");
        cache.load("knight_shader");
        cache.load("walk1");
        cache.load("walk2");
        cache.load("walk3");
        cache.load("walk4");
        cache.load("walkF1");
        cache.load("walkF2");
        cache.load("walkF3");
        cache.load("walkF4");
        cache.load("walkerdie0");
        cache.load("walkerdie1");
        cache.load("walkerdie2");
        cache.load("walkerdie3");
        cache.load("walkerdieF1");
        cache.load("walkerdieF2");
        cache.load("walkerdieF3");
        cache.load("walkerblood1");
        cache.load("walkerblood2");
        cache.load("birdblood1");
        cache.load("birdblood2");
        cache.load("skill1add");
        cache.load("skill2add");
        cache.load("powadd");
        cache.load("walkerrealblood1");
        cache.load("walkerrealblood2");
        cache.load("walkerrealblood3");
        cache.load("bird1");
        cache.load("bird2");
        cache.load("birddie1");
        cache.load("birddie2");
        cache.load("birddie3");
        // HUD + UI.
        cache.load("ui_info");
        cache.load("ui_info0");
        cache.load("ui_info1");
        cache.load("ui_info2");
        cache.load("ui_info3");
        cache.load("ui_info4");
        cache.load("ui_info5");
        cache.load("ui_info6");
        cache.load("ui_blood");
        cache.load("ui_skill1");
        cache.load("ui_skill2");
        cache.load("ui_pow");
        cache.load("pausebtn");
        cache.load("ui_infodt");
        cache.load("ui_distance");
        cache.load("ui_time");
        // Boss + pointers + extras.
        cache.load("boss1blood");
        cache.load("boss1blood_ui");
        cache.load("boss1bloodinfo");
        cache.load("boss2bloodinfo");
        cache.load("poison");
        cache.load("pointer_right");
        cache.load("pointer_left");
        cache.load("pointer1_right");
        cache.load("pointer1_left");
        cache.load("pointer2_right");
        cache.load("pointer2_left");
        cache.load("info_timeup");
        cache.load("ui_coin");
        cache.load("add1coin");
        cache.load("add200coin");
        cache.load("hurtblood");
        cache.load("pausemenu");
        cache.load("blood");

        // Fire bitmaps depend on the stored settings.
        if (GameData.settings.get("47") != null && ((Boolean) GameData.settings.get("47")).booleanValue()) {
            // Setting "47" counts as false when missing; when true the nether fire bitmaps are
            // loaded instead of the plain fire set.
            cache.load("netherfire1");
            cache.load("netherfire2");
            cache.load("netherfireexplosion");
        } else {
            cache.load("fire1");
            cache.load("fire2");
            cache.load("fireexplosion");
        }
        // Setting "46" likewise gates the dart bitmap, which is skipped when the key is missing or
        // false.
        if (GameData.settings.get("46") != null && ((Boolean) GameData.settings.get("46")).booleanValue()) {
            cache.load("dart");
        }
    }

    /**
     * Main per-frame entry point called with the touch (if any).  Initializes
     * the scene on first run and otherwise switches between playing, pause
     * menu and end-of-level overlay state.
     */
    public final void handleTouch(TouchEvent touch) {
        // Setup and the first frame share one call: after setup succeeds, control falls through to
        // the frame code below, which needs every object built here.
        if (!this.initialized) {
            try {
                loadResources();

                // Core scene objects.
                this.layerGroup = new ButtonLayer();
                this.stage = new BackgroundScene(this.activity);
                this.hud = new GameHud(this.activity);
                this.gameOverScreen = new GameOverScreen(this.activity);
                this.sceneManager = new GameLevel(this.activity);
                this.sceneManager.setBackgroundScene(this.stage);
                this.sceneManager.setHud(this.hud);
                this.sceneManager.setInputButtons(this.layerGroup);
                this.sceneManager.setGameOverScreen(this.gameOverScreen);

                // Left buttons move left and right buttons move right by offsetX; with offsetX 20,
                // jump sits at 50, roll at 164, attack at 556 and speed at 670, each pair 114
                // apart.
                float offsetX = DrawEngine.getInstance().getOffsetX()
                        / DrawEngine.getInstance().getScaleX();

                // Touch buttons.
                this.jumpButton = new DrawItem();
                // Ids are what hit-test results and getButton are matched against, so they must
                // match the strings used in handleTouch.
                this.jumpButton.id = "input_jump";
                this.jumpButton.imageKey = "jumpbtn";
                this.jumpButton.width = 113.0f;
                this.jumpButton.height = 140.0f;
                this.jumpButton.x = 70.0f - offsetX;
                this.jumpButton.y = 70.0f;
                this.jumpButton.parallaxX = 0.0f;
                this.jumpButton.parallaxY = 0.0f;

                this.rollButton = new DrawItem();
                this.rollButton.id = "input_roll";
                this.rollButton.imageKey = "rollforwardbtn_disable";
                this.rollButton.width = 113.0f;
                this.rollButton.height = 140.0f;
                this.rollButton.x = 184.0f - offsetX;
                this.rollButton.y = 70.0f;
                this.rollButton.parallaxX = 0.0f;
                this.rollButton.parallaxY = 0.0f;

                this.speedButton = new DrawItem();
                this.speedButton.id = "input_speed";
                this.speedButton.imageKey = "speedbtn";
                this.speedButton.width = 113.0f;
                this.speedButton.height = 140.0f;
                this.speedButton.x = 650.0f + offsetX;
                this.speedButton.y = 70.0f;
                this.speedButton.parallaxX = 0.0f;
                this.speedButton.parallaxY = 0.0f;

                this.attackButton = new DrawItem();
                this.attackButton.id = "input_attack";
                this.attackButton.imageKey = "attackbtn";
                this.attackButton.width = 113.0f;
                this.attackButton.height = 140.0f;
                this.attackButton.x = 536.0f + offsetX;
                this.attackButton.y = 70.0f;
                this.attackButton.parallaxX = 0.0f;
                this.attackButton.parallaxY = 0.0f;

                this.pauseButton = new DrawItem();
                this.pauseButton.id = "input_pause";
                this.pauseButton.imageKey = "pausebtn";
                this.pauseButton.width = 70.0f;
                this.pauseButton.height = 70.0f;
                this.pauseButton.x = 33.0f - offsetX;
                this.pauseButton.y = 390.0f;
                this.pauseButton.parallaxX = 0.0f;
                this.pauseButton.parallaxY = 0.0f;

                this.pauseMenuButton = new DrawItem();
                this.pauseMenuButton.id = "pausemenuid";
                this.pauseMenuButton.imageKey = "pausemenu";
                this.pauseMenuButton.width = 379.0f;
                this.pauseMenuButton.height = 98.0f;
                // The pause menu is placed without offsetX, unlike the action buttons, and its tap
                // bands below are raw touch coordinates too.
                this.pauseMenuButton.x = 360.0f;
                this.pauseMenuButton.y = 240.0f;
                this.pauseMenuButton.parallaxX = 0.0f;
                this.pauseMenuButton.parallaxY = 0.0f;

                // Only these five are hit-tested, so hitItem ids are always one of these button
                // ids or null.
                this.layerGroup.addButton(this.jumpButton);
                this.layerGroup.addButton(this.rollButton);
                this.layerGroup.addButton(this.speedButton);
                this.layerGroup.addButton(this.attackButton);
                this.layerGroup.addButton(this.pauseButton);

                Thread.sleep(100L);
                // The loading label is dropped only after every object is built, so a failed setup
                // keeps it drawn while the next call retries.
                this.loadingStore.reset();
                this.loadingStore = null;
                DrawEngine.getInstance().resetLimits();

                // Register the scene's drawables in draw order.
                DrawEngine.getInstance().addUpdater(this.sceneManager.getAnimator());
                DrawEngine.getInstance().addSprite(this.stage);
                DrawEngine.getInstance().addSprite(this.sceneManager);
                DrawEngine.getInstance().addSprite(this.hud);
                DrawEngine.getInstance().addSprite(this.layerGroup);

                this.initialized = true;
            } catch (Exception e) {
                // A failed setup is printed and ends this frame; it runs again on the next call.
                e.printStackTrace();
                return;
            }
        }
        try {
            if (!this.exitRequested || DrawEngine.getInstance().isFadingOut()) {
                // Keep running until a requested exit has finished fading out.
                if (this.gameOverScreen.isActive() && this.gameOverScreen.getSelectedAction() == 0) {
                    // Selection 0 leaves the scene.
                    this.sceneManager.getAnimator().clear();
                    DrawEngine.getInstance().startFadeOut();
                    this.exitRequested = true;
                    ((PandaKnightStart) this.activity).messageHandler.sendEmptyMessage(1);
                }
                if (this.gameOverScreen.isActive() && this.gameOverScreen.getSelectedAction() == 1) {
                    // Selection 1 reloads the current level after a fade-out.
                    if (!this.transitioning) {
                        DrawEngine.getInstance().startFadeOut();
                        this.transitioning = true;
                        ((PandaKnightStart) this.activity).messageHandler.sendEmptyMessage(1);
                    }
                    // After the fade the level is rebuilt in place: bitmaps reloaded, the overlay
                    // swapped back for the four gameplay sprites, state and selection reset, and
                    // overlayShown cleared so the overlay can take over at the next level end.
                    if (this.transitioning && !DrawEngine.getInstance().isFadingOut()) {
                        this.menuOpen = false;
                        this.transitioning = false;
                        this.gameOverScreen.reset();
                        BitmapCache.getInstance().clear();
                        loadResources();
                        DrawEngine.getInstance().clearSprites();
                        DrawEngine.getInstance().addSprite(this.stage);
                        DrawEngine.getInstance().addSprite(this.sceneManager);
                        DrawEngine.getInstance().addSprite(this.hud);
                        DrawEngine.getInstance().addSprite(this.layerGroup);
                        this.sceneManager.reset();
                        this.hud.reset();
                        this.stage.reset();
                        this.gameOverScreen.clearSelection();
                        this.overlayShown = false;
                    }
                }
                // hitItem is cleared every frame and set only on a touch-down, so frames without a
                // press pass null to the level and the pause test.
                this.hitItem = null;
                if (touch != null && touch.down) {
                    this.hitItem = this.layerGroup.hitTest(touch.x, touch.y);
                }

                // Open the pause menu when the activity requests it.
                if (!this.menuOpen && ((PandaKnightStart) this.activity).pausedInGame) {
                    // pausedInGame is cleared after use so one request opens the menu once;
                    // progress is saved on opening, and a failed save is only printed while the
                    // menu still opens.
                    SoundManager.getInstance().playSound("sound_click");
                    this.menuOpen = true;
                    this.layerGroup.addStatic(this.pauseMenuButton);
                    this.jumpButton.alpha = 0;
                    this.rollButton.alpha = 0;
                    this.speedButton.alpha = 0;
                    this.attackButton.alpha = 0;
                    ((PandaKnightStart) this.activity).messageHandler.sendEmptyMessage(2);
                    ((PandaKnightStart) this.activity).pausedInGame = false;
                    try {
                        this.sceneManager.saveProgress();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                if (this.gameOverScreen.isActive() && this.gameOverScreen.getSelectedAction() == -1) {
                    // Play, the pause button and the pause menu run only in this state; inGame is
                    // true here and set false when the overlay takes over.
                    this.activity.inGame = true;

                    if (this.transitioning && !DrawEngine.getInstance().isFadingOut()) {
                        // A pause-menu restart ends here once its fade is over: bitmaps and state
                        // are reset, but the sprite list is kept because the gameplay sprites
                        // never left it.
                        this.transitioning = false;
                        BitmapCache.getInstance().clear();
                        loadResources();
                        this.sceneManager.reset();
                        this.hud.reset();
                        this.stage.reset();
                        this.gameOverScreen.clearSelection();
                    }

                    // "pause" touch opens the menu.
                    if (this.hitItem != null && !this.menuOpen && this.hitItem.id.equals("input_pause")
                            && !this.layerGroup.getButton("input_pause").imageKey.equals("")) {
                        // Reached on a touch-down on input_pause with the menu closed and a
                        // non-empty pause image; an empty imageKey therefore disables the button,
                        // and pausedInGame is left untouched.
                        SoundManager.getInstance().playSound("sound_click");
                        this.menuOpen = true;
                        this.layerGroup.addStatic(this.pauseMenuButton);
                        this.jumpButton.alpha = 0;
                        this.rollButton.alpha = 0;
                        this.speedButton.alpha = 0;
                        this.attackButton.alpha = 0;
                        ((PandaKnightStart) this.activity).messageHandler.sendEmptyMessage(2);
                        try {
                            this.sceneManager.saveProgress();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }

                    // The scene advances and the knight's sprite is tracked only while the menu is
                    // closed.
                    if (!this.menuOpen) {
                        this.stage.updateScene();
                        // The level gets this frame's hit, which is null without a touch-down, so
                        // held buttons are not seen as repeated presses.
                        this.sceneManager.update(this.hitItem);
                        DrawEngine.getInstance().trackItem(this.sceneManager.getKnight().getSprite());
                    } else if (touch != null && touch.down && touch.y >= 206 && touch.y <= 279) {
                        // The pause menu hit test selects one of several actions.
                        if (touch.x >= 444 && touch.x <= 522) {
                            // "Resume"
                            SoundManager.getInstance().playSound("sound_click");
                            // The x bands 190-277, 278-358, 359-443 and 444-522 meet without
                            // overlap inside y 206-279, so one touch picks at most one action; a
                            // touch at x 400, y 250 restarts, and touches outside every band leave
                            // the menu open.
                            this.layerGroup.clearStatic();
                            this.menuOpen = false;
                            ((PandaKnightStart) this.activity).pausedInGame = false;
                            ((PandaKnightStart) this.activity).messageHandler.sendEmptyMessage(1);
                            this.jumpButton.alpha = 255;
                            this.rollButton.alpha = 255;
                            this.speedButton.alpha = 255;
                            this.attackButton.alpha = 255;
                        } else if (touch.x >= 359 && touch.x <= 443) {
                            // "Restart"
                            SoundManager.getInstance().playSound("sound_click");
                            this.layerGroup.clearStatic();
                            this.menuOpen = false;
                            ((PandaKnightStart) this.activity).pausedInGame = false;
                            // Restart only starts the fade and sets transitioning; the reload
                            // itself runs in the transitioning check above on a later frame, once
                            // the fade ends.
                            if (!this.transitioning) {
                                DrawEngine.getInstance().startFadeOut();
                                this.transitioning = true;
                            }
                            ((PandaKnightStart) this.activity).messageHandler.sendEmptyMessage(1);
                            this.jumpButton.alpha = 255;
                            this.rollButton.alpha = 255;
                            this.speedButton.alpha = 255;
                            this.attackButton.alpha = 255;
                        } else if (touch.x >= 278 && touch.x <= 358) {
                            // Leave the scene.
                            SoundManager.getInstance().playSound("sound_click");
                            this.layerGroup.clearStatic();
                            // Same exit path as overlay selection 0: stop the animator, fade, and
                            // let the outer test end the scene once the fade is over.
                            this.sceneManager.getAnimator().clear();
                            DrawEngine.getInstance().startFadeOut();
                            this.exitRequested = true;
                            ((PandaKnightStart) this.activity).pausedInGame = false;
                            ((PandaKnightStart) this.activity).messageHandler.sendEmptyMessage(1);
                        } else if (touch.x >= 190 && touch.x <= 277) {
                            // "Rate" -> open the store listing.
                            SoundManager.getInstance().playSound("sound_click");
                            // The intent uses the market scheme with this app's package name;
                            // menuOpen stays true in this branch, so the pause menu is still shown
                            // when the user returns.
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("market://details?id=" + this.activity.getPackageName()));
                            try {
                                this.activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app can show the listing; the menu stays open.
                                e.printStackTrace();
                            }
                            ((PandaKnightStart) this.activity).pausedInGame = false;
                        }
                    }
                }

                // While gameOverScreen is inactive, the end-of-level overlay owns input. Touches
                // are forwarded to it every frame, but the sprite list is replaced with it only
                // once per level, guarded by overlayShown.
                if (!this.gameOverScreen.isActive()) {
                    this.activity.inGame = false;
                    // The overlay gets the raw touch rather than hitItem, so its own layout
                    // decides the selection that later frames read.
                    this.gameOverScreen.handleTouch(touch);
                    if (!this.overlayShown) {
                        // Clearing the list removes the gameplay sprites, so only the overlay and
                        // the activity overlay added below are drawn until a reload registers them
                        // again.
                        DrawEngine.getInstance().clearSprites();
                        DrawEngine.getInstance().addSprite(this.gameOverScreen);
                        ((PandaKnightStart) this.activity).messageHandler.sendEmptyMessage(2);
                        this.overlayShown = true;
                    }
                }

                // The activity overlay is added on every frame just before drawing, after any
                // clearSprites above, so it is registered last.
                DrawEngine.getInstance().addSprite(this.activity.getOverlay().getSprite());
                DrawEngine.getInstance().draw(this.activity.getSurface().getCanvas());
            } else {
                // Reached only once an exit was requested and its fade has ended; this and every
                // later call skip all scene work.
                this.finished = true;
            }
        } catch (GameException e4) {
            // Engine errors abort the rest of the frame and are printed; flags already changed in
            // this frame keep their new values.
            e4.printStackTrace();
        }
    }

    /**
     * True once a requested exit has finished fading; from then on handleTouch does nothing else.
     */
    public final boolean isFinished() {
        return this.finished;
    }
}
