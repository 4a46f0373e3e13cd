package com.bratevia.eastknight.gameplay;

import android.content.SharedPreferences;
import android.os.Vibrator;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.eastknight.boss.Boss1State;
import com.bratevia.eastknight.boss.Boss2State;
import com.bratevia.eastknight.player.Actor;
import com.bratevia.eastknight.player.PandaPlayer;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.anim.AnimationListener;
import com.bratevia.game.anim.AnimationPlayer;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.engine.sprite.HitResult;
import com.bratevia.game.ui.button.ButtonLayer;
import com.bratevia.game.ui.base.BaseLayer;
import com.bratevia.game.error.GameException;
import com.bratevia.game.security.KeyUtil;
import com.bratevia.game.security.StringCipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 关卡类
 */
public final class GameLevel extends BaseLayer implements AnimationListener {
    // 游戏上下文
    private GameSurfaceActivity activity;
    // 本帧要绘制的所有对象
    private ArrayList renderList = null;
    // 动画播放对象
    private AnimationPlayer animator = null;
    // 游戏场景
    private BackgroundScene backgroundScene = null;
    // Hud
    private GameHud hud = null;
    // 控制按钮
    private ButtonLayer inputButtons = null;
    // 游戏结束界面
    private GameOverScreen gameOverScreen = null;
    // 骑士角色
    private PandaPlayer knight = null;
    // 跟随角色的 knight_shader 图层
    private DrawItem knightShader = null;
    // 敌人被击中时的小血迹
    private DrawItem smallBlood = null;
    // Boss血条
    private DrawItem boss1Blood = null;
    // Boss血条底框
    private DrawItem boss1BloodUi = null;
    // Boss信息文字
    private DrawItem boss1BloodInfo = null;
    // Boss1指针画面
    private DrawItem boss1Pointer = null;
    // Boss2指针画面
    private DrawItem boss2Pointer1 = null;
    /**
     * Boss 2 has two parts: update aims this pointer at part 0 and boss2Pointer1 at part 1 while
     * that part is off screen.
     */
    private DrawItem boss2Pointer2 = null;
    // 可见区域边界
    private float cameraLeft;
    /**
     * The four bounds are written only by getSprites and zeroed by reset, so update compares
     * against the bounds of the last listed frame; update reads only the left and right ones, and
     * before the first getSprites call they are 0.
     */
    private float cameraTop;
    private float cameraRight;
    private float cameraBottom;
    // 道具列表
    private ArrayList reelList = null;
    // 飞行体列表
    private ArrayList fireList = null;
    // 飞行爆炸列表
    private HashMap fireExplosions = null;
    // 烟雾动画列表
    private HashMap rauchens = null;
    // 血迹列表
    private HashMap walkerBloods = null;
    // 加金币列表
    private HashMap coinEffects = null;
    // 飞镖列表
    private ArrayList dartList = null;
    /**
     * Speed shared by every fire in flight. A cast resets it to 800, and update adds fireSpeedStep
     * once per live fire per frame just before moving that fire, so with one fire it is 850 on the
     * first frame and 800 + 10 × 50 = 1300 after ten, while two fires raise it twice as fast.
     */
    private int fireSpeed = 800;
    /**
     * Fixed step added to fireSpeed for each fire on each frame.
     */
    private int fireSpeedStep = 50;
    /**
     * Speed shared by all darts: a roll that throws darts sets it to the knight's rounded velocity
     * plus 300, and update adds 60 per dart per frame, so three darts in flight add 180 each
     * frame.
     */
    private int dartSpeed = 800;
    // 步行敌人列表
    private ArrayList walkerList = null;
    // 小鸟列表
    private ArrayList birdList = null;
    /**
     * Looked up once in the constructor and used for short one-shot patterns on swings, casts,
     * footsteps and rolls, each gated on GameData.variant.
     */
    private Vibrator vibrator = null;
    /**
     * Counters that keep DrawItem ids unique in their lists and maps. fireCount, explosionCount,
     * bloodCount, coinCount and dartCount only grow until reset; the spawn counters reelCount,
     * walkerCount and birdCount wrap to 0 after reaching 1000000.
     */
    private int fireCount = 0;
    private int explosionCount = 0;
    private int bloodCount = 0;
    private int coinCount = 0;
    private int dartCount = 0;
    private int reelCount = 0;
    private int walkerCount = 0;
    private int birdCount = 0;
    /**
     * update moves stage 1 to 2 and 3 to 4 when the distance bar overflows with time left, and
     * onClipFinished sets 3 after boss 1 dies and 5 after boss 2 dies. Stages 2, 4 and 5 pin the
     * distance bar at exactly 195, so stage never goes past 5.
     */
    private int stage = 1;
    /**
     * False until the stage's mission title has started. While false and the knight is on the
     * ground, update re-enters the mission block every frame, which is how stages 3 and 5 wait out
     * their fade; onClipFinished clears it again when a boss dies.
     */
    private boolean missionShown = false;
    /**
     * Set by onClipFinished when a mission title clip ends; the next update plays the matching
     * description and clears it, so the description starts one frame after the title ends.
     */
    private boolean missionDescPending = false;
    // BOSS1数据模型
    private Boss1State boss1Model = null;
    /**
     * Non-null from the boss 2 spawn in stage 4 or 5 until anim_boss2_2die ends.
     */
    private Boss2State boss2Model = null;

    /**
     * Pads the coin total to nine digits for the HUD text, so 1234 is shown as 000001234.
     */
    private DecimalFormat scoreFormat = null;

    // 模式
    private boolean netherMode = false;
    /**
     * Set from settings key "46". dartList is created only when this is true at construction or
     * reset, and each use of dartList is behind this flag or a null test.
     */
    private boolean dartsEnabled = false;
    /**
     * Set from settings key "45"; when true each update adds 0.06 energy while the run is not
     * over.
     */
    private boolean hpRestoration = false;
    /**
     * Coins gained in this run, handed to the game over screen; GameData.stage and
     * GameData.progress receive the same increments, and reset does not clear those two.
     */
    private int coinsEarned = 0;
    /**
     * Enables the per-frame coin text in the HUD; set when a mission description clip ends and
     * cleared when a boss stage begins.
     */
    private boolean showCoinText = false;
    /**
     * Latch for a fade-out transition: set on the frame update starts a fade and cleared on the
     * frame the fade has ended and the transition runs. The stage 3 and 5 entries and the boss
     * spawns in stages 2 and 4 share it; each use is tied to a different stage value.
     */
    private boolean waitingStageEnd = false;

    // 动画项目
    private DrawItem itemAdd = null;
    /**
     * missionTitle carries the mission title, time-up and extra-time banners, and missionDesc the
     * description that follows a title; onClipFinished clears each image when its clip ends.
     */
    private DrawItem missionTitle = null;
    private DrawItem missionDesc = null;

    /**
     * Builds the overlay items at fixed sizes and positions, reads the three settings flags, then
     * spawns three pickups, one walker and three birds and starts the gaming music. The knight is
     * created first because several items copy its sprite x and the animator needs its sprite id.
     * A GameException from spawning or music is printed and construction carries on with whatever
     * was spawned.
     */
    public GameLevel(GameSurfaceActivity activity) {
        this.activity = activity;
        this.scoreFormat = new DecimalFormat("000000000");
        this.renderList = new ArrayList<>();
        this.reelList = new ArrayList<>();
        this.fireList = new ArrayList<>();
        this.fireExplosions = new HashMap<>();
        this.coinEffects = new HashMap<>();
        this.walkerBloods = new HashMap<>();
        this.walkerList = new ArrayList<>();
        this.rauchens = new HashMap<>();
        this.birdList = new ArrayList<>();
        this.knight = new PandaPlayer(this.activity);
        this.knightShader = new DrawItem();
        this.knightShader.id = "knight_shader";
        // Starts with no image; update sets "knight_shader" while the knight is on the ground and
        // clears it in the air.
        this.knightShader.imageKey = "";
        this.knightShader.width = 145.0F;
        this.knightShader.height = 53.0F;
        // Same +35.5 and -111.5 offsets from the knight that update reapplies each frame on the
        // ground.
        this.knightShader.x = this.knight.getSprite().x + 35.5F;
        this.knightShader.y = this.knight.getSprite().y - 111.5F;
        this.smallBlood = new DrawItem();
        this.smallBlood.id = "smallblood";
        this.smallBlood.imageKey = "";
        this.smallBlood.width = 173.0F;
        this.smallBlood.height = 15.0F;
        // Overlay items get parallax 0 on both axes, as do the boss bars, pointers and mission
        // items below; the knight shader keeps the DrawItem default.
        this.smallBlood.parallaxX = 0.0F;
        this.smallBlood.parallaxY = 0.0F;
        this.smallBlood.x = 360.0F;
        // Played by the bird and walker death code in update and cleared by onClipFinished when
        // anim_walkerblood or anim_birdblood ends.
        this.smallBlood.y = 60.0F;
        this.boss1Blood = new DrawItem();
        this.boss1Blood.id = "boss1blood";
        this.boss1Blood.imageKey = "";
        this.boss1Blood.width = 252.0F;
        // The bar, its frame and the info label are shared by both bosses: update sets this width
        // from the boss's health ratio and swaps the info image and size for boss 2.
        this.boss1Blood.height = 20.0F;
        this.boss1Blood.parallaxX = 0.0F;
        this.boss1Blood.parallaxY = 0.0F;
        this.boss1Blood.x = 360.0F;
        this.boss1Blood.y = 60.0F;
        this.boss1BloodUi = new DrawItem();
        this.boss1BloodUi.id = "boss1bloodUI";
        this.boss1BloodUi.imageKey = "";
        this.boss1BloodUi.width = 252.0F;
        this.boss1BloodUi.height = 20.0F;
        this.boss1BloodUi.parallaxX = 0.0F;
        this.boss1BloodUi.parallaxY = 0.0F;
        this.boss1BloodUi.x = 360.0F;
        this.boss1BloodUi.y = 60.0F;
        this.boss1BloodInfo = new DrawItem();
        this.boss1BloodInfo.id = "boss1bloodinfo";
        this.boss1BloodInfo.imageKey = "";
        this.boss1BloodInfo.width = 108.0F;
        this.boss1BloodInfo.height = 22.0F;
        this.boss1BloodInfo.parallaxX = 0.0F;
        this.boss1BloodInfo.parallaxY = 0.0F;
        this.boss1BloodInfo.x = 360.0F;
        this.boss1BloodInfo.y = 94.0F;
        this.boss1Pointer = new DrawItem();
        this.boss1Pointer.id = "p0";
        this.boss1Pointer.imageKey = "";
        this.boss1Pointer.width = 44.0F;
        this.boss1Pointer.height = 49.0F;
        this.boss1Pointer.parallaxX = 0.0F;
        this.boss1Pointer.parallaxY = 0.0F;
        this.boss1Pointer.x = 0.0F;
        // Only y matters here: update puts x at the left or right screen edge while boss 1 is off
        // screen, and reset restores y to 212.
        this.boss1Pointer.y = 212.0F;
        this.boss2Pointer1 = new DrawItem();
        this.boss2Pointer1.id = "p1";
        this.boss2Pointer1.imageKey = "";
        this.boss2Pointer1.width = 44.0F;
        this.boss2Pointer1.height = 49.0F;
        this.boss2Pointer1.parallaxX = 0.0F;
        this.boss2Pointer1.parallaxY = 0.0F;
        this.boss2Pointer1.x = 0.0F;
        // Start value only: update copies part 1's y each frame, clamped to 143..455.
        this.boss2Pointer1.y = 240.0F;
        this.boss2Pointer2 = new DrawItem();
        this.boss2Pointer2.id = "p2";
        this.boss2Pointer2.imageKey = "";
        this.boss2Pointer2.width = 44.0F;
        this.boss2Pointer2.height = 49.0F;
        this.boss2Pointer2.parallaxX = 0.0F;
        this.boss2Pointer2.parallaxY = 0.0F;
        this.boss2Pointer2.x = 0.0F;
        this.boss2Pointer2.y = 240.0F;
        this.missionTitle = new DrawItem();
        this.missionTitle.id = "missiontitle";
        this.missionTitle.imageKey = "";
        this.missionTitle.width = 248.0F;
        this.missionTitle.height = 81.0F;
        this.missionTitle.parallaxX = 0.0F;
        this.missionTitle.parallaxY = 0.0F;
        this.missionTitle.x = 360.0F;
        this.missionTitle.y = 385.0F;
        this.missionDesc = new DrawItem();
        this.missionDesc.id = "missiondes";
        this.missionDesc.imageKey = "";
        this.missionDesc.width = 483.0F;
        this.missionDesc.height = 56.0F;
        this.missionDesc.parallaxX = 0.0F;
        this.missionDesc.parallaxY = 0.0F;
        this.missionDesc.x = 360.0F;
        this.missionDesc.y = 385.0F;
        this.itemAdd = new DrawItem();
        this.itemAdd.id = "itemadd";
        this.itemAdd.imageKey = "";
        this.itemAdd.width = 0.0F;
        this.itemAdd.height = 0.0F;
        // Starts 170 right of the knight and is moved back there each frame while a pickup clip
        // plays on it; its size stays 0 here.
        this.itemAdd.x = this.knight.getSprite().x + 170.0F;
        this.itemAdd.y = 400.0F;
        this.itemAdd.parallaxY = 0.0F;
        this.animator = new AnimationPlayer();
        // Registers this level as the listener for frame events and clip ends, together with the
        // knight sprite id.
        this.animator.init(this, this.knight.getSprite().id);
        this.stage = 1;
        this.missionShown = false;
        // Each flag is true only when the key is present and maps to Boolean true; a missing key
        // leaves the default false, and a value that is not a Boolean throws ClassCastException
        // out of the constructor.
        if (GameData.settings.get("46") != null && (Boolean) GameData.settings.get("46")) {
            this.dartsEnabled = true;
            this.dartList = new ArrayList<>();
        }

        if (GameData.settings.get("47") != null && (Boolean) GameData.settings.get("47")) {
            this.netherMode = true;
        }

        if (GameData.settings.get("45") != null && (Boolean) GameData.settings.get("45")) {
            this.hpRestoration = true;
        }

        // Each spawn places its entity after the last one in its list, so this order leaves three
        // chained pickups, one walker with its shadow and smoke, and three chained birds.
        try {
            this.spawnInitialItems();
            this.spawnWalker();
            this.spawnInitialBirds();
            SoundManager.getInstance().playMusic("music_gaming");
        } catch (GameException ex) {
            ex.printStackTrace();
        }

        // "vibrator" is the standard system service name for the vibration service.
        this.vibrator = (Vibrator) this.activity.getSystemService("vibrator");
        this.coinsEarned = 0;
    }

    /**
     * Three calls chain the pickups along x, since each spawnItem places its item after the last
     * one in reelList.
     */
    private void spawnInitialItems() throws GameException {
        this.spawnItem();
        this.spawnItem();
        this.spawnItem();
    }

    /**
     * Creates one pickup ahead of the others and appends it to reelList. A roll picks reel1,
     * reel2, blood or fireitem by stage, and a blood roll can become a fire item when the knight's
     * energy is high; the size then comes from BitmapCache and x from the previous item. The id
     * prefix chosen here is what update matches on pickup and what names the idle clip.
     */
    private void spawnItem() throws GameException {
        DrawItem item = new DrawItem();
        item.id = "item_" + this.reelCount;
        // First y draw is 310 to 800 rounded to an int; blood items draw again from 300 to 500.
        item.y = item.height / 2.0F + (int) Math.round(Math.random() * 490.0 + 310.0);
        // roll is 1 to 10 but the ends are half as likely: Math.round maps [1, 1.5) to 1 and [9.5,
        // 10) to 10, each 1/18, while 2 to 9 each get 1/9.
        int roll = (int) Math.round(Math.random() * 9.0 + 1.0);
        if (this.stage == 1) {
            // The divisor is 1.5 to 2, so with max energy 100 the threshold lies between 50 and
            // about 66.7: energy 70 always turns a 9 into a fire item and energy 40 never does.
            if (roll == 9 && this.knight.getEnergy() > this.knight.getMaxEnergy() / (Math.random() * 0.5 + 1.5)) {
                roll = 10;
            }

            // Stage 1 bands: 1 to 4 reel1 (7/18), 5 to 8 reel2 (8/18), 9 blood (2/18 before
            // conversion), 10 fireitem (1/18).
            if (roll > 0 && roll <= 4) {
                item.imageKey = "reel11";
                item.id = "reel1_" + this.reelCount;
            } else if (roll >= 5 && roll <= 8) {
                item.imageKey = "reel21";
                item.id = "reel2_" + this.reelCount;
            } else if (roll == 9) {
                item.imageKey = "blood";
                item.id = "blood_" + this.reelCount;
                // Blood items get a lower, narrower y range of 300 to 500 in every stage.
                item.y = item.height / 2.0F + (int) Math.round(Math.random() * 200.0 + 300.0);
            } else if (roll == 10) {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            } else {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            }
        } else if (this.stage == 2) {
            // Stages 2 and 4 use a divisor of 1.5 to 3, so with max energy 100 the threshold lies
            // between about 33.3 and 66.7 and conversion starts at lower energy than in stage 1.
            if (roll == 9 && this.knight.getEnergy() > this.knight.getMaxEnergy() / (Math.random() * 1.5 + 1.5)) {
                roll = 10;
            }

            // A roll of 8 is tested too, with its own random divisor, because 8 is also a blood
            // band in this stage.
            if (roll == 8 && this.knight.getEnergy() > this.knight.getMaxEnergy() / (Math.random() * 1.5 + 1.5)) {
                roll = 10;
            }

            // Stage 2 bands: 1 to 6 reel1 (11/18), 7 reel2 (2/18), 8 and 9 blood (4/18 before
            // conversion), 10 fireitem.
            if (roll > 0 && roll <= 6) {
                item.imageKey = "reel11";
                item.id = "reel1_" + this.reelCount;
            } else if (roll == 7) {
                item.imageKey = "reel21";
                item.id = "reel2_" + this.reelCount;
            } else if (roll >= 8 && roll <= 9) {
                item.imageKey = "blood";
                item.id = "blood_" + this.reelCount;
                item.y = item.height / 2.0F + (int) Math.round(Math.random() * 200.0 + 300.0);
            } else if (roll == 10) {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            } else {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            }
        } else if (this.stage == 3) {
            // Stage 3 repeats the stage 1 conversion and bands.
            if (roll == 9 && this.knight.getEnergy() > this.knight.getMaxEnergy() / (Math.random() * 0.5 + 1.5)) {
                roll = 10;
            }

            if (roll > 0 && roll <= 4) {
                item.imageKey = "reel11";
                item.id = "reel1_" + this.reelCount;
            } else if (roll >= 5 && roll <= 8) {
                item.imageKey = "reel21";
                item.id = "reel2_" + this.reelCount;
            } else if (roll == 9) {
                item.imageKey = "blood";
                item.id = "blood_" + this.reelCount;
                item.y = item.height / 2.0F + (int) Math.round(Math.random() * 200.0 + 300.0);
            } else if (roll == 10) {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            } else {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            }
        } else if (this.stage == 4) {
            // Stage 4 uses the stage 2 conversion with its own bands.
            if (roll == 9 && this.knight.getEnergy() > this.knight.getMaxEnergy() / (Math.random() * 1.5 + 1.5)) {
                roll = 10;
            }

            if (roll == 8 && this.knight.getEnergy() > this.knight.getMaxEnergy() / (Math.random() * 1.5 + 1.5)) {
                roll = 10;
            }

            // Stage 4 bands: 1 to 3 reel1 (5/18), 4 to 7 reel2 (8/18), 8 and 9 blood (4/18 before
            // conversion), 10 fireitem.
            if (roll > 0 && roll <= 3) {
                item.imageKey = "reel11";
                item.id = "reel1_" + this.reelCount;
            } else if (roll >= 4 && roll <= 7) {
                item.imageKey = "reel21";
                item.id = "reel2_" + this.reelCount;
            } else if (roll >= 8 && roll <= 9) {
                item.imageKey = "blood";
                item.id = "blood_" + this.reelCount;
                item.y = item.height / 2.0F + (int) Math.round(Math.random() * 200.0 + 300.0);
            } else if (roll == 10) {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            } else {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            }
        } else if (this.stage == 5) {
            // Stage 5 tests both 9 and 8, but with the narrower stage 1 divisor of 1.5 to 2.
            if (roll == 9 && this.knight.getEnergy() > this.knight.getMaxEnergy() / (Math.random() * 0.5 + 1.5)) {
                roll = 10;
            }

            if (roll == 8 && this.knight.getEnergy() > this.knight.getMaxEnergy() / (Math.random() * 0.5 + 1.5)) {
                roll = 10;
            }

            // Stage 5 bands: 1 to 3 reel1 (5/18), 4 to 6 reel2 (6/18), 7 and 8 blood (4/18 before
            // conversion), 9 and 10 fireitem (3/18).
            if (roll > 0 && roll <= 3) {
                item.imageKey = "reel11";
                item.id = "reel1_" + this.reelCount;
            } else if (roll >= 4 && roll <= 6) {
                item.imageKey = "reel21";
                item.id = "reel2_" + this.reelCount;
            } else if (roll >= 7 && roll <= 8) {
                item.imageKey = "blood";
                item.id = "blood_" + this.reelCount;
                item.y = item.height / 2.0F + (int) Math.round(Math.random() * 200.0 + 300.0);
            } else if (roll >= 9 && roll <= 10) {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            } else {
                item.imageKey = "fireitem1";
                item.id = "fireitem_" + this.reelCount;
            }
        }

        // Index 0 of the size from BitmapCache is the width and index 1 the height, for the key
        // chosen above.
        item.width = BitmapCache.getInstance().getSize(item.imageKey)[0];
        item.height = BitmapCache.getInstance().getSize(item.imageKey)[1];
        // y was drawn while the height was still 0, so its half height is added now.
        item.y += item.height / 2.0F;
        // The first item in an empty list goes 400 ahead of the knight; later ones keep a gap
        // between edges. Example: last at x 1000 with width 100, gap 600 and new width 80 give 50
        // + 1000 + 600 + 40 = 1690.
        if (this.reelList.size() == 0) {
            item.x = this.knight.getSprite().x + 400.0F;
        } else {
            int gap = (int) Math.round(Math.random() * 300.0 + 500.0);
            // Rolls of 9 or 10, after any conversion, use a gap of 500 to 1500 instead of 500 to
            // 800, so blood and fire items tend to sit farther from the previous item.
            int spacing = roll >= 9 ? (int) Math.round(Math.random() * 1000.0 + 500.0) : gap;
            DrawItem last = (DrawItem) this.reelList.get(this.reelList.size() - 1);
            item.x = last.width / 2.0F + last.x + spacing + item.width / 2.0F;
        }

        this.reelList.add(item);
        // Wraps the id counter at 1000000, after which ids restart from 0.
        if (this.reelCount >= 1000000) {
            this.reelCount = 0;
        } else {
            ++this.reelCount;
        }
    }

    /**
     * One-walker spawn used when stages 3 and 5 begin.
     */
    private void spawnWalkers() throws GameException {
        this.spawnWalker();
    }

    /**
     * Creates a walker, its shadow "walkershader_N" and its arrival smoke "rauchen_N", all sharing
     * the number N. update uses N to find a walker's shadow when it dies, and onClipFinished uses
     * it to reveal both when the smoke ends. In update type 1 moves left at 100 and type 0 right
     * at 200, both times the frame time.
     */
    private void spawnWalker() throws GameException {
        // A roll above 7 (8, 9 or 10, together 5/18) gives type 0 and the other 13/18 give type 1.
        int direction = (int) Math.round(Math.random() * 9.0 + 1.0) > 7 ? 0 : 1;
        // Stage 5 spawns only type 1 walkers.
        if (this.stage == 5) {
            direction = 1;
        }

        DrawItem walker = new DrawItem();
        walker.id = "walker_" + this.walkerCount;
        walker.width = 167.0F;
        walker.height = 186.0F;
        walker.imageKey = "";
        walker.type = direction;
        // The first walker in an empty list appears 2000 ahead of the knight.
        if (this.walkerList.size() == 0) {
            walker.x = this.knight.getSprite().x + 2000.0F;
        } else {
            // Gap from the previous walker: stage 1 uses 100 with a sound on a roll of 1 (1/18)
            // and 1000 to 2000 otherwise; stage 3 uses 100 on rolls 1 to 3 (5/18) and 800 to 2000
            // otherwise; stage 5 uses 100 on a roll of 1 and 2000 to 3000 otherwise; any other
            // stage uses 100.
            int roll = (int) Math.round(Math.random() * 9.0 + 1.0);
            int spacing;
            if (this.stage == 1) {
                if (roll == 1) {
                    SoundManager.getInstance().playSound("sound_walkerappear1");
                    spacing = 100;
                } else {
                    spacing = (int) Math.round(Math.random() * 1000.0 + 1000.0);
                }
            } else if (this.stage == 3) {
                if (roll != 1 && roll != 2 && roll != 3) {
                    spacing = (int) Math.round(Math.random() * 1200.0 + 800.0);
                } else {
                    SoundManager.getInstance().playSound("sound_walkerappear1");
                    spacing = 100;
                }
            } else if (this.stage == 5) {
                if (roll == 1) {
                    SoundManager.getInstance().playSound("sound_walkerappear1");
                    spacing = 100;
                } else {
                    spacing = (int) Math.round(Math.random() * 1000.0 + 2000.0);
                }
            } else {
                spacing = 100;
            }

            // Each spawn appends the shadow before the walker, so the last entry is the previous
            // walker and not its shadow.
            DrawItem last = (DrawItem) this.walkerList.get(this.walkerList.size() - 1);
            walker.x = last.width / 2.0F + last.x + spacing + walker.width / 2.0F;
        }

        // Walkers stand at y 212 and their shadows at 118.
        walker.y = 212.0F;
        // A new walker starts at alpha 0. It stays frozen and cannot be hit or hurt the knight
        // until its smoke animation ends and onClipFinished sets alpha to 255.
        walker.alpha = 0;
        DrawItem shader = new DrawItem();
        shader.id = "walkershader_" + this.walkerCount;
        shader.width = 145.0F;
        shader.height = 53.0F;
        shader.imageKey = "knight_shader";
        shader.type = direction;
        // The shadow is offset by +20 for type 1 and -20 for type 0.
        if (direction == 1) {
            shader.x = walker.x + 20.0F;
        } else if (direction == 0) {
            shader.x = walker.x - 20.0F;
        }

        shader.y = 118.0F;
        // Hidden too, since update moves shadows only at alpha 255; the smoke's end raises both to
        // 255.
        shader.alpha = 0;
        // Shadow first, so in walkerList and in getSprites the walker comes right after its
        // shadow.
        this.walkerList.add(shader);
        this.walkerList.add(walker);
        DrawItem smoke = new DrawItem();
        smoke.id = "rauchen_" + this.walkerCount;
        smoke.imageKey = "";
        smoke.width = 227.0F;
        smoke.height = 256.0F;
        smoke.x = walker.x;
        // Smoke is 227 by 256, centred on the walker's x at y + 20.
        smoke.y = walker.y + 20.0F;
        // The smoke's clip, and so the name onClipFinished must handle, depends on the walker's
        // direction.
        if (direction == 1) {
            // The smoke's own animation name also depends on direction, and onClipFinished handles
            // both names.
            this.animator.play(smoke.id, "anim_rauchen");
        } else if (direction == 0) {
            this.animator.play(smoke.id, "anim_rauchenF");
        }

        // Keyed by id so onClipFinished can find the smoke from the target name it receives.
        this.rauchens.put(smoke.id, smoke);
        if (this.walkerCount >= 1000000) {
            this.walkerCount = 0;
        } else {
            ++this.walkerCount;
        }
    }

    /**
     * Three birds chained along x, each after the last one in birdList.
     */
    private void spawnInitialBirds() throws GameException {
        this.spawnBird();
        this.spawnBird();
        this.spawnBird();
    }

    /**
     * Creates one bird with its own SpriteSlot and appends it. Half the rolls give type 1, which
     * in update dives toward the knight once within 800, and half give type 0, which flies
     * straight at 200. Only type 0 birds play the appearance sound, and only at the short spacing.
     */
    private void spawnBird() throws GameException {
        // Rolls 6 to 10 give type 1: 4 × 1/9 + 1/18 = 1/2.
        int direction = (int) Math.round(Math.random() * 9.0 + 1.0) > 5 ? 1 : 0;
        DrawItem bird = new DrawItem();
        bird.id = "bird_" + this.birdCount;
        bird.width = 198.0F;
        bird.height = 140.0F;
        bird.imageKey = "bird1";
        bird.type = direction;
        // update casts userData to SpriteSlot for every bird in birdList, and each bird there is
        // made here with one, holding state, diveBoost and soundTried.
        bird.userData = new SpriteSlot(this);
        if (this.birdList.size() == 0) {
            bird.x = this.knight.getSprite().x + 2000.0F;
        } else {
            // Stages with no branch below keep this gap of 100.
            int spacing = 100;
            int roll = (int) Math.round(Math.random() * 9.0 + 1.0);
            // Stage 1: a roll of 1 (1/18) gives 2250 to 2500 with a sound for type 0; otherwise
            // 3500 to 5000.
            if (this.stage == 1) {
                if (roll == 1) {
                    spacing = (int) Math.round(Math.random() * 250.0 + 2250.0);
                    if (bird.type == 0) {
                        SoundManager.getInstance().playSound("sound_birdappear1");
                    }
                } else {
                    spacing = (int) Math.round(Math.random() * 1500.0 + 3500.0);
                }
            }

            // Stage 3: rolls 1 to 3 (5/18) give 2250 to 2500 with a sound for type 0; otherwise
            // 2500 to 3800.
            if (this.stage == 3) {
                if (roll != 1 && roll != 2 && roll != 3) {
                    spacing = (int) Math.round(Math.random() * 1300.0 + 2500.0);
                } else {
                    spacing = (int) Math.round(Math.random() * 250.0 + 2250.0);
                    if (bird.type == 0) {
                        SoundManager.getInstance().playSound("sound_birdappear1");
                    }
                }
            }

            // Stage 5: rolls 1 to 3 give 2250 to 2500 with a sound for type 0; otherwise 3000 to
            // 4000.
            if (this.stage == 5) {
                if (roll != 1 && roll != 2 && roll != 3) {
                    spacing = (int) Math.round(Math.random() * 1000.0 + 3000.0);
                } else {
                    spacing = (int) Math.round(Math.random() * 250.0 + 2250.0);
                    if (bird.type == 0) {
                        SoundManager.getInstance().playSound("sound_birdappear1");
                    }
                }
            }

            DrawItem last = (DrawItem) this.birdList.get(this.birdList.size() - 1);
            bird.x = last.width / 2.0F + last.x + spacing + bird.width / 2.0F;
        }

        // Height 350 to 550, rounded to an int.
        bird.y = (int) Math.round(Math.random() * 200.0 + 350.0);
        this.birdList.add(bird);
        if (this.birdCount >= 1000000) {
            this.birdCount = 0;
        } else {
            ++this.birdCount;
        }
    }

    /**
     * Empties the whole bitmap cache and then loads only the six images the game over screen uses;
     * update calls it right before showing that screen.
     */
    private static void unloadGameOverAssets() throws GameException {
        BitmapCache.getInstance().clear();
        BitmapCache.getInstance().load("gameover");
        BitmapCache.getInstance().load("gameovermenu");
        BitmapCache.getInstance().load("gameoverreplay");
        BitmapCache.getInstance().load("continuebtn");
        BitmapCache.getInstance().load("best");
        BitmapCache.getInstance().load("new");
    }

    /**
     * Returns the player this level drives, so clips started through it advance when update calls
     * animator.update.
     */
    public final AnimationPlayer getAnimator() {
        return this.animator;
    }

    // 获取所有要绘制的项目
    @Override
    public final ArrayList getSprites(float left, float top, float right, float bottom) {
        // Rebuilds and returns one shared list in a fixed order: pickups, walkers and shadows,
        // boss 1 poisons and parts, boss 2 parts, blood effects, birds, smoke, darts, fires,
        // explosions, knight shader and sprite, pickup popup and small blood, boss bars and
        // pointers, mission items, then coin popups. The same list is cleared on the next call, so
        // callers must finish with it first. The bounds passed in are stored for the next update.
        this.cameraLeft = left;
        this.cameraTop = top;
        this.cameraRight = right;
        this.cameraBottom = bottom;
        this.renderList.clear();
        this.renderList.addAll(this.reelList);
        this.renderList.addAll(this.walkerList);
        if (this.boss1Model != null) {
            // Poisons go before the boss, and part 1 before part 0.
            this.renderList.addAll(this.boss1Model.getPoisons());
            this.renderList.add(this.boss1Model.getSprites()[1]);
            this.renderList.add(this.boss1Model.getSprites()[0]);
        }

        if (this.boss2Model != null) {
            this.renderList.add(this.boss2Model.getSprites()[0]);
            this.renderList.add(this.boss2Model.getSprites()[1]);
        }

        // Map values come out in HashMap iteration order, not insertion order, for bloods, smoke,
        // explosions and coin popups.
        this.renderList.addAll(this.walkerBloods.values());
        this.renderList.addAll(this.birdList);
        this.renderList.addAll(this.rauchens.values());
        // dartList is null when darts have never been enabled.
        if (this.dartList != null) {
            this.renderList.addAll(this.dartList);
        }

        this.renderList.addAll(this.fireList);
        this.renderList.addAll(this.fireExplosions.values());
        this.renderList.add(this.knightShader);
        this.renderList.add(this.knight.getSprite());
        this.renderList.add(this.itemAdd);
        this.renderList.add(this.smallBlood);
        if (this.boss1Model != null) {
            // The bar, frame and info items are listed only in the boss's own stage, 2 for boss 1
            // and 4 for boss 2; in stage 5 both bosses exist but only their pointers are listed.
            if (this.stage == 2) {
                this.renderList.add(this.boss1BloodUi);
                this.renderList.add(this.boss1Blood);
                this.renderList.add(this.boss1BloodInfo);
            }

            this.renderList.add(this.boss1Pointer);
        }

        if (this.boss2Model != null) {
            if (this.stage == 4) {
                this.renderList.add(this.boss1BloodUi);
                this.renderList.add(this.boss1Blood);
                this.renderList.add(this.boss1BloodInfo);
            }

            this.renderList.add(this.boss2Pointer1);
            this.renderList.add(this.boss2Pointer2);
        }

        this.renderList.add(this.missionTitle);
        this.renderList.add(this.missionDesc);
        this.renderList.addAll(this.coinEffects.values());
        return this.renderList;
    }

    /**
     * backgroundScene, hud and inputButtons must be set before the first update, and inputButtons
     * before reset, since those use them without null tests; gameOverScreen is used only once the
     * run is over.
     */
    public final void setBackgroundScene(BackgroundScene backgroundScene) {
        this.backgroundScene = backgroundScene;
    }

    public final void setGameOverScreen(GameOverScreen gameOverScreen) {
        this.gameOverScreen = gameOverScreen;
    }

    public final void setHud(GameHud hud) {
        this.hud = hud;
    }

    public final void setInputButtons(ButtonLayer inputButtons) {
        this.inputButtons = inputButtons;
    }

    // 更新每一帧画面
    public final void update(HitResult inputEvent) throws GameException {
        // Advances the level by one frame: time bar and stage entry, spawning and pruning, boss
        // behaviour, enemy movement, projectiles and every hit test, then, while the run is not
        // over, knight movement, stage progress, pickups, the tapped button, clips and death
        // checks. inputEvent is null when nothing was tapped. After game over it only waits for
        // the fall and shows the game over screen. stepTime scales every per-frame move below.
        float stepTime = this.activity.getTimer().getFrameTime(); // 每一帧所用的时间
        DrawItem timeItem = this.hud.getTimeLabel();
        timeItem.imageKey = "ui_time";
        // The time bar shrinks by a fixed amount per call, not per unit of frame time: from a
        // width of 98 it empties after 98 / 0.05 = 1960 calls in stage 1, 2450 in stage 3 and 4900
        // in stage 5, and it does not shrink in stages 2 and 4.
        if (this.stage == 1) {
            timeItem.width -= 0.05F;
        }

        if (this.stage == 3) {
            timeItem.width -= 0.04F;
        }

        if (this.stage == 5) {
            timeItem.width -= 0.02F;
        }

        // When the bar empties in a timed stage the knight is frozen once, and clearing the four
        // button images disables them, since the input code below ignores a button whose image key
        // is empty.
        if (timeItem.width <= 0.0F) {
            timeItem.width = 0.0F;
            if ((this.stage == 1 || this.stage == 3 || this.stage == 5) && !this.knight.isFrozen()) {
                this.knight.freeze();
                this.inputButtons.getButton("input_jump").imageKey = "";
                this.inputButtons.getButton("input_roll").imageKey = "";
                this.inputButtons.getButton("input_attack").imageKey = "";
                this.inputButtons.getButton("input_speed").imageKey = "";
                // The time-up title plays only when no title animation is running and the knight
                // is still alive. Its end calls setGameOver in onClipFinished, so the run ends
                // after the title, not at once.
                if (this.animator.current(this.missionTitle.id) == null && !this.knight.isGameOver()) {
                    this.animator.play(this.missionTitle.id, "anim_infotimeup");
                }
            }
        }

        // Keeps the bar's left edge at 61 minus offset/scale while the width changes; with width
        // 98 the centre is 110 minus offset/scale.
        timeItem.x = 110.0F - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() - 49.0F + timeItem.width / 2.0F;
        if (this.reelList.size() > 0) {
            DrawItem last = (DrawItem) this.reelList.get(this.reelList.size() - 1);
            // A new pickup spawns once the last one's right edge is inside the view, at most one
            // per frame.
            if (last.width / 2.0F + last.x <= this.cameraRight) {
                this.spawnItem();
            }

            // Drops pickups whose right edge has passed the left bound, oldest first, stopping at
            // the first visible one. The index grows while the list shrinks, so a call can stop
            // early, for example after two when the list holds four off-screen items, and the rest
            // go on later frames.
            for (int i = 0; i < this.reelList.size(); i++) {
                DrawItem first = (DrawItem) this.reelList.get(0);
                if (!(first.width / 2.0F + first.x <= this.cameraLeft)) {
                    break;
                }

                this.reelList.remove(0);
            }
        }

        // 角色着地后显示任务信息，第3、5阶段先等待过场结束
        if (!this.missionShown && this.knight.isOnGround()) {
            // Stage 1 shows its title at once; stages 3 and 5 fade out first and keep coming back
            // here each frame until missionShown is set.
            if (this.stage == 1) {
                BitmapCache.getInstance().load("info_mission1");
                this.animator.play(this.missionTitle.id, "anim_infomission1");
                this.missionShown = true;
            } else if (this.stage == 3) {
                // The first frame starts the fade and sets waitingStageEnd; later frames wait here
                // until the fade has ended.
                if (!this.waitingStageEnd) {
                    DrawEngine.getInstance().startFadeOut();
                    this.waitingStageEnd = true;
                }

                if (this.waitingStageEnd && !DrawEngine.getInstance().isFadingOut()) {
                    this.waitingStageEnd = false;
                    // Refills the time bar for the new timed stage.
                    timeItem.width = 98.0F;
                    // Reloads the walker and bird images that the boss 1 spawn unloaded.
                    BitmapCache.getInstance().load("info_mission3");
                    this.animator.play(this.missionTitle.id, "anim_infomission3");
                    BitmapCache.getInstance().load("walk1");
                    BitmapCache.getInstance().load("walk2");
                    BitmapCache.getInstance().load("walk3");
                    BitmapCache.getInstance().load("walk4");
                    BitmapCache.getInstance().load("walkF1");
                    BitmapCache.getInstance().load("walkF2");
                    BitmapCache.getInstance().load("walkF3");
                    BitmapCache.getInstance().load("walkF4");
                    BitmapCache.getInstance().load("walkerdie0");
                    BitmapCache.getInstance().load("walkerdie1");
                    BitmapCache.getInstance().load("walkerdie2");
                    BitmapCache.getInstance().load("walkerdie3");
                    BitmapCache.getInstance().load("walkerdieF1");
                    BitmapCache.getInstance().load("walkerdieF2");
                    BitmapCache.getInstance().load("walkerdieF3");
                    BitmapCache.getInstance().load("bird1");
                    BitmapCache.getInstance().load("bird2");
                    BitmapCache.getInstance().load("birddie1");
                    BitmapCache.getInstance().load("birddie2");
                    BitmapCache.getInstance().load("birddie3");

                    try {
                        // A failed save is printed and the stage still begins.
                        this.saveProgress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Starts a new walker and three birds, from which update's own spawning
                    // continues, restarts the gaming music, turns the flat road off and resets the
                    // road level.
                    this.spawnWalkers();
                    this.spawnInitialBirds();
                    SoundManager.getInstance().stopMusic();
                    SoundManager.getInstance().playMusic("music_gaming");
                    this.backgroundScene.setFlatRoad(false);
                    this.backgroundScene.resetRoadLevel();
                    // Refills energy and redraws the energy bar from it.
                    this.knight.refillEnergy();
                    DrawItem bloodBar = this.hud.getBloodBar();
                    bloodBar.imageKey = "ui_blood";
                    bloodBar.width = this.knight.getEnergy();
                    // The energy bar keeps its left edge at 504 plus offset/scale; with energy 100
                    // its centre is 554 plus offset/scale.
                    bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                    this.missionShown = true;
                }
            } else if (this.stage == 5) {
                if (!this.waitingStageEnd) {
                    DrawEngine.getInstance().startFadeOut();
                    this.waitingStageEnd = true;
                }

                // Stage 5 uses the same fade wait, then shows the extra time banner, plays the
                // boss music, reloads the enemy and both boss image sets, saves and spawns both
                // bosses.
                if (this.waitingStageEnd && !DrawEngine.getInstance().isFadingOut()) {
                    this.waitingStageEnd = false;
                    timeItem.width = 98.0F;
                    BitmapCache.getInstance().load("extratime");
                    this.animator.play(this.missionTitle.id, "anim_extratime");
                    this.spawnWalkers();
                    this.spawnInitialBirds();
                    SoundManager.getInstance().stopMusic();
                    SoundManager.getInstance().playMusic("music_boss1");
                    this.backgroundScene.setFlatRoad(false);
                    this.backgroundScene.resetRoadLevel();
                    this.knight.refillEnergy();
                    DrawItem bloodBar = this.hud.getBloodBar();
                    bloodBar.imageKey = "ui_blood";
                    bloodBar.width = this.knight.getEnergy();
                    bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                    BitmapCache.getInstance().load("walk1");
                    BitmapCache.getInstance().load("walk2");
                    BitmapCache.getInstance().load("walk3");
                    BitmapCache.getInstance().load("walk4");
                    BitmapCache.getInstance().load("walkerdie0");
                    BitmapCache.getInstance().load("walkerdie1");
                    BitmapCache.getInstance().load("walkerdie2");
                    BitmapCache.getInstance().load("walkerdie3");
                    BitmapCache.getInstance().load("bird1");
                    BitmapCache.getInstance().load("bird2");
                    BitmapCache.getInstance().load("birddie1");
                    BitmapCache.getInstance().load("birddie2");
                    BitmapCache.getInstance().load("birddie3");
                    BitmapCache.getInstance().load("boss11");
                    BitmapCache.getInstance().load("boss12");
                    BitmapCache.getInstance().load("boss13");
                    BitmapCache.getInstance().load("boss14");
                    BitmapCache.getInstance().load("boss1die1");
                    BitmapCache.getInstance().load("boss1die2");
                    BitmapCache.getInstance().load("boss1die3");
                    BitmapCache.getInstance().load("boss2_1_1");
                    BitmapCache.getInstance().load("boss2_1_2");
                    BitmapCache.getInstance().load("boss2_2_1");
                    BitmapCache.getInstance().load("boss2_2_2");
                    BitmapCache.getInstance().load("boss2_1die1");
                    BitmapCache.getInstance().load("boss2_1die2");
                    BitmapCache.getInstance().load("boss2_1die3");
                    BitmapCache.getInstance().load("boss2_2die1");
                    BitmapCache.getInstance().load("boss2_2die2");
                    BitmapCache.getInstance().load("boss2_2die3");

                    try {
                        this.saveProgress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Both bosses start 1300 ahead of the knight.
                    this.boss1Model = new Boss1State(this.knight.getSprite().x + 1300.0F);
                    this.boss2Model = new Boss2State(this.knight.getSprite().x + 1300.0F);
                    this.missionShown = true;
                }
            }
        }

        // Plays the description one frame after its title ended; stage 3 reuses the stage 1
        // description, whose image onClipFinished loads when the stage 3 title ends.
        if (this.missionDescPending) {
            if (this.stage == 1) {
                this.animator.play(this.missionDesc.id, "anim_desmission1");
            } else if (this.stage == 2) {
                this.animator.play(this.missionDesc.id, "anim_desmission2");
            } else if (this.stage == 3) {
                this.animator.play(this.missionDesc.id, "anim_desmission1");
            } else if (this.stage == 4) {
                this.animator.play(this.missionDesc.id, "anim_desmission4");
            }

            this.missionDescPending = false;
        }

        // *******************************************************
        // ************************ boss2 ************************
        // *******************************************************
        if (this.boss2Model != null && !this.boss2Model.isDefeated()) {
            // Boss 2 logic runs only while the model exists and is not marked defeated, so the
            // defeat branch below runs once. The bar, frame and info images are set here every
            // frame because boss 1's block and reset reuse the same items.
            this.boss1Blood.imageKey = "boss1blood";
            this.boss1Blood.alpha = 200;
            this.boss1BloodUi.imageKey = "boss1blood_ui";
            this.boss1BloodInfo.imageKey = "boss2bloodinfo";
            this.boss1BloodInfo.width = 158.0F;
            this.boss1BloodInfo.height = 18.0F;
            // Bar width scales health to 252: health 75 of 150 gives 126, centred at 235 + 63 =
            // 298, so the left edge stays at 235.
            this.boss1Blood.width = this.boss2Model.getHealth() / this.boss2Model.getMaxHealth() * 252.0F;
            if (this.boss1Blood.width <= 0.0F) {
                this.boss1Blood.width = 0.0F;
                this.boss1Blood.imageKey = "";
                // After markDefeated this block stops running; the model stays until
                // anim_boss2_2die ends, and both die clips play at double speed with the part
                // offsets set to 10 and 2.
                this.boss2Model.markDefeated();
                this.boss2Model.getSprites()[0].offsetX = 10.0F;
                this.boss2Model.getSprites()[0].offsetY = 2.0F;
                this.boss2Model.getSprites()[1].offsetX = 10.0F;
                this.boss2Model.getSprites()[1].offsetY = 2.0F;
                this.animator.play(this.boss2Model.getSprites()[0].id, "anim_boss2_1die");
                this.animator.setSpeed(this.boss2Model.getSprites()[0].id, "anim_boss2_1die", 2.0F);
                this.animator.play(this.boss2Model.getSprites()[1].id, "anim_boss2_2die");
                this.animator.setSpeed(this.boss2Model.getSprites()[1].id, "anim_boss2_2die", 2.0F);
                // The 200-coin popup spawns 195 right of the knight; each popup still in
                // coinEffects raises the next one by 5, so with two showing y is 325.
                DrawItem coin = new DrawItem();
                coin.id = "add200coinID_" + this.coinCount;
                coin.imageKey = "";
                coin.width = 63.0F;
                coin.height = 17.0F;
                coin.x = this.knight.getSprite().x + 195.0F;
                coin.y = this.coinEffects.size() * 5 + 315;
                coin.parallaxY = 0.0F;
                this.animator.play(coin.id, "anim_add200coin");
                this.coinEffects.put(coin.id, coin);
                // Adds 200 to GameData.stage, GameData.progress and coinsEarned.
                GameData.stage += 200;
                GameData.progress += 200;
                this.coinsEarned += 200;
                ++this.coinCount;
            } else {
                this.boss1Blood.x = 235.0F + this.boss1Blood.width / 2.0F;
            }

            // Part 0 drives boss2Pointer2 and part 1 drives boss2Pointer1.
            for (int i = 0; i < 2; i++) {
                // A part past the right bound puts its pointer at 698 plus offset/scale, past the
                // left bound at 22 minus it, with y copied from the part and clamped to 143..455;
                // a part on screen clears its pointer image.
                if (this.boss2Model.getSprites()[i].x - this.boss2Model.getSprites()[i].width / 2.0F >= this.cameraRight) {
                    if (i == 0) {
                        this.boss2Pointer2.y = this.boss2Model.getSprites()[i].y;
                        if (this.boss2Pointer2.y >= 455.0F) {
                            this.boss2Pointer2.y = 455.0F;
                        }

                        if (this.boss2Pointer2.y <= 143.0F) {
                            this.boss2Pointer2.y = 143.0F;
                        }

                        this.boss2Pointer2.imageKey = "pointer2_right";
                        this.boss2Pointer2.x = 698.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
                    } else if (i == 1) {
                        this.boss2Pointer1.y = this.boss2Model.getSprites()[i].y;
                        if (this.boss2Pointer1.y >= 455.0F) {
                            this.boss2Pointer1.y = 455.0F;
                        }

                        if (this.boss2Pointer1.y <= 143.0F) {
                            this.boss2Pointer1.y = 143.0F;
                        }

                        this.boss2Pointer1.imageKey = "pointer1_right";
                        this.boss2Pointer1.x = 698.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
                    }
                } else if (this.boss2Model.getSprites()[i].x + this.boss2Model.getSprites()[i].width / 2.0F <= this.cameraLeft) {
                    if (i == 0) {
                        this.boss2Pointer2.y = this.boss2Model.getSprites()[i].y;
                        if (this.boss2Pointer2.y >= 455.0F) {
                            this.boss2Pointer2.y = 455.0F;
                        }

                        if (this.boss2Pointer2.y <= 143.0F) {
                            this.boss2Pointer2.y = 143.0F;
                        }

                        this.boss2Pointer2.imageKey = "pointer2_left";
                        this.boss2Pointer2.x = 22.0F - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
                    } else if (i == 1) {
                        this.boss2Pointer1.y = this.boss2Model.getSprites()[i].y;
                        if (this.boss2Pointer1.y >= 455.0F) {
                            this.boss2Pointer1.y = 455.0F;
                        }

                        if (this.boss2Pointer1.y <= 143.0F) {
                            this.boss2Pointer1.y = 143.0F;
                        }

                        this.boss2Pointer1.imageKey = "pointer1_left";
                        this.boss2Pointer1.x = 22.0F - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
                    }
                } else if (i == 0) {
                    this.boss2Pointer2.imageKey = "";
                } else if (i == 1) {
                    this.boss2Pointer1.imageKey = "";
                }

                DrawItem bossPart = this.boss2Model.getSprites()[i];
                // A part within 300 ahead of the knight, or anywhere behind him, raises its speed
                // scale every frame.
                if (bossPart.x - this.knight.getSprite().x <= 300.0F) {
                    this.boss2Model.raiseSpeedScale(i);
                }

                // A waiting part (state 0) 90 to 600 ahead and within 150 vertically may start an
                // attack: round(r × 49 + 1) is 1 only for r < 1/98, about 1% per frame, and
                // round(r × 15 + 1) only for r < 1/30, about 3.3%, once health is 100 or less.
                if (bossPart.x - this.knight.getSprite().x >= 90.0F && bossPart.x - this.knight.getSprite().x <= 600.0F && Math.abs(bossPart.y - this.knight.getSprite().y) <= 150.0F
                        && this.boss2Model.states[i] == 0 && (int) Math.round(Math.random() * (this.boss2Model.getHealth() <= 100.0F ? 15 : 49) + 1.0) == 1) {
                    this.boss2Model.setAttacking(i);
                    SoundManager.getInstance().playSound("sound_birdappear2");
                }

                // An attacking part that ends up 1000 or more behind the knight goes back to
                // waiting.
                if (this.boss2Model.states[i] == 1 && bossPart.x - this.knight.getSprite().x <= -1000.0F) {
                    this.boss2Model.resetState(i);
                }

                // Contact is tested only when the part's clip has ended and is restarted, so
                // damage comes at most once per loop, and a rolling knight takes none. Box: knight
                // 220 left to 30 right of the part and within 155 vertically. userData "" latches
                // the hit until the knight leaves the box.
                if (this.animator.current(this.boss2Model.getSprites()[i].id) == null) {
                    this.animator.play(this.boss2Model.getSprites()[i].id, "anim_boss2_" + (i + 1));
                    this.animator.setSpeed(this.boss2Model.getSprites()[i].id, "anim_boss2_" + (i + 1), 1.0F / this.boss2Model.getSpeedScale(i));
                    if (this.boss2Model.getSprites()[i].userData == null && !this.knight.isRolling() && this.knight.getSprite().x - this.boss2Model.getSprites()[i].x >= -220.0F && this.knight.getSprite().x - this.boss2Model.getSprites()[i].x <= 30.0F
                            && Math.abs(this.knight.getSprite().y - this.boss2Model.getSprites()[i].y) <= 155.0F) {
                        // An attacking part takes 10 energy, a waiting one 5.
                        if (this.boss2Model.states[i] == 1) {
                            this.knight.addEnergy(-10.0F);
                        } else {
                            this.knight.addEnergy(-5.0F);
                        }

                        DrawItem bloodBar = this.hud.getBloodBar();
                        SoundManager.getInstance().playSound("sound_knighthurt");
                        bloodBar.imageKey = "ui_blood";
                        bloodBar.width = this.knight.getEnergy();
                        bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                        if (this.animator.current(this.hud.getHurtBlood().id) == null) {
                            this.animator.play(this.hud.getHurtBlood().id, "anim_hurtblood");
                        }

                        if (this.boss2Model.getSprites()[i].userData == null) {
                            this.boss2Model.getSprites()[i].userData = "";
                        }
                    } else if (!(this.knight.getSprite().x - this.boss2Model.getSprites()[i].x >= -220.0F) || !(this.knight.getSprite().x - this.boss2Model.getSprites()[i].x <= 30.0F)
                            || !(Math.abs(this.knight.getSprite().y - this.boss2Model.getSprites()[i].y) <= 155.0F)) {
                        // The latch is cleared only when the knight is outside the box, not
                        // because he is rolling, and only on a loop restart.
                        this.boss2Model.getSprites()[i].userData = null;
                    }
                }
            }

            // Blood effects on boss 2 carry the hit part's index in type and follow that part.
            for (DrawItem blood : (Collection<DrawItem>) this.walkerBloods.values()) {
                if (blood.id.indexOf("boss2") != -1) {
                    blood.x = this.boss2Model.getSprites()[blood.type].x + 50.0F;
                    blood.y = this.boss2Model.getSprites()[blood.type].y;
                }
            }

            // The model moves after this frame's tests, so those tests used last frame's
            // positions.
            this.boss2Model.update(stepTime);
        }

        // *******************************************************
        // ************************ boss1 ************************
        // *******************************************************
        if (this.boss1Model != null) {
            // Poisons hurt only through this loop, which keeps running after boss 1 is marked
            // defeated until its model is dropped. Box: poison 10 to 120 ahead of the knight and
            // within 80 vertically; 20 energy. The userData latch is set on a hit and never
            // cleared, so each poison hurts once.
            for (DrawItem poison : (ArrayList<DrawItem>) this.boss1Model.getPoisons()) {
                if (poison.userData == null && !this.knight.isRolling() && this.knight.getSprite().x - poison.x >= -120.0F && this.knight.getSprite().x - poison.x <= -10.0F
                        && Math.abs(this.knight.getSprite().y - poison.y) <= 80.0F) {
                    this.knight.addEnergy(-20.0F);
                    DrawItem bloodBar = this.hud.getBloodBar();
                    SoundManager.getInstance().playSound("sound_knighthurt");
                    bloodBar.imageKey = "ui_blood";
                    bloodBar.width = this.knight.getEnergy();
                    bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                    if (this.animator.current(this.hud.getHurtBlood().id) == null) {
                        this.animator.play(this.hud.getHurtBlood().id, "anim_hurtblood");
                    }

                    if (poison.userData == null) {
                        poison.userData = "";
                    }
                }
            }
        }

        // Boss 1 uses the shared bar items with its own info image and size; the defeat branch
        // runs once, as for boss 2.
        if (this.boss1Model != null && !this.boss1Model.isDefeated()) {
            this.boss1Blood.imageKey = "boss1blood";
            this.boss1Blood.alpha = 200;
            this.boss1BloodUi.imageKey = "boss1blood_ui";
            this.boss1BloodInfo.imageKey = "boss1bloodinfo";
            this.boss1BloodInfo.width = 108.0F;
            this.boss1BloodInfo.height = 22.0F;
            // Health 90 of 180 gives a width of 126 and a centre of 298.
            this.boss1Blood.width = this.boss1Model.getHealth() / this.boss1Model.getMaxHealth() * 252.0F;
            if (this.boss1Blood.width <= 0.0F) {
                this.boss1Blood.width = 0.0F;
                this.boss1Blood.imageKey = "";
                // The model is dropped when anim_boss1die ends in onClipFinished; the die clip
                // plays at double speed with offsets 65 and 28.
                this.boss1Model.markDefeated();
                this.boss1Model.getSprites()[0].offsetX = 65.0F;
                this.boss1Model.getSprites()[0].offsetY = 28.0F;
                this.animator.play(this.boss1Model.getSprites()[0].id, "anim_boss1die");
                this.animator.setSpeed(this.boss1Model.getSprites()[0].id, "anim_boss1die", 2.0F);
                DrawItem coin = new DrawItem();
                coin.id = "add200coinID_" + this.coinCount;
                coin.imageKey = "";
                coin.width = 63.0F;
                coin.height = 17.0F;
                coin.x = this.knight.getSprite().x + 195.0F;
                coin.y = this.coinEffects.size() * 5 + 315;
                coin.parallaxY = 0.0F;
                this.animator.play(coin.id, "anim_add200coin");
                this.coinEffects.put(coin.id, coin);
                GameData.stage += 200;
                GameData.progress += 200;
                this.coinsEarned += 200;
                ++this.coinCount;
            } else {
                this.boss1Blood.x = 235.0F + this.boss1Blood.width / 2.0F;
            }

            // Boss 1's pointer uses the same edge x positions as boss 2's, but its y stays at 212.
            if (this.boss1Model.getSprites()[0].x - this.boss1Model.getSprites()[0].width / 2.0F >= this.cameraRight) {
                this.boss1Pointer.imageKey = "pointer_right";
                this.boss1Pointer.x = 698.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
            } else if (this.boss1Model.getSprites()[0].x + this.boss1Model.getSprites()[0].width / 2.0F <= this.cameraLeft) {
                this.boss1Pointer.imageKey = "pointer_left";
                this.boss1Pointer.x = 22.0F - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX();
            } else {
                this.boss1Pointer.imageKey = "";
            }

            // Boss1在烟雾中消失并出现在前方
            if (this.boss1Model.getHealth() > 50.0F && this.boss1Model.getHealth() < 180.0F && this.boss1Model.getSprites()[0].x - this.knight.getSprite().x >= 300.0F
                    && this.boss1Model.getSprites()[0].x - this.knight.getSprite().x <= 400.0F && this.boss1Model.getSprites()[0].alpha == 255
                    && (int) Math.round(Math.random() * 39.0 + 1.0) == 1) {
                // The jump needs health strictly between 50 and 180, the visible boss 300 to 400
                // ahead, and round(r × 39 + 1) == 1, true for r < 1/78, about 1.3% per frame. The
                // smoke has a fixed id, so put replaces any boss smoke still in rauchens.
                DrawItem smoke = new DrawItem();
                smoke.id = "rauchenboss1";
                smoke.imageKey = "";
                smoke.width = 227.0F;
                smoke.height = 256.0F;
                smoke.x = this.boss1Model.getSprites()[0].x;
                smoke.y = this.boss1Model.getSprites()[0].y + 20.0F;
                this.animator.play(smoke.id, "anim_rauchen");
                // At alpha 0 the boss cannot be hit by fire, its animation is not restarted, and
                // it does not hurt by contact. The smoke "rauchenboss1" ends in onClipFinished,
                // which sets both alphas back to 255.
                this.boss1Model.getSprites()[0].alpha = 0;
                this.boss1Model.getSprites()[1].alpha = 0;
                // Reappears 500 to 1200 ahead of the knight, with part 1 at part 0's x + 20.
                int distance = (int) Math.round(Math.random() * 700.0 + 500.0);
                this.boss1Model.getSprites()[0].x = distance + this.knight.getSprite().x;
                this.boss1Model.getSprites()[1].x = this.boss1Model.getSprites()[0].x + 20.0F;
                this.animator.stop(this.boss1Model.getSprites()[0].id);
                SoundManager.getInstance().playSound("sound_boss1disappear");
                this.rauchens.put(smoke.id, smoke);
            }

            // Spits a poison when health is in (0, 150], none is in flight and the boss is 550 to
            // 750 ahead, so at most one poison exists at a time.
            if (this.boss1Model.getHealth() > 0.0F && this.boss1Model.getHealth() <= 150.0F && this.boss1Model.getPoisons().size() <= 0 && this.boss1Model.getSprites()[0].x - this.knight.getSprite().x >= 550.0F
                    && this.boss1Model.getSprites()[0].x - this.knight.getSprite().x <= 750.0F) {
                this.boss1Model.spawnPoison();
                SoundManager.getInstance().playSound("sound_firepoison");
            }

            // 血量很低时Boss1会出现在角色前方或后方
            if (this.boss1Model.getHealth() > 0.0F && this.boss1Model.getHealth() <= 50.0F && this.boss1Model.getSprites()[0].x - this.knight.getSprite().x >= 300.0F
                    && this.boss1Model.getSprites()[0].x - this.knight.getSprite().x <= 400.0F && this.boss1Model.getSprites()[0].alpha == 255) {
                // At 50 health or less there is no random draw: the visible boss jumps every time
                // it is 300 to 400 ahead.
                DrawItem smoke = new DrawItem();
                smoke.id = "rauchenboss1";
                smoke.imageKey = "";
                smoke.width = 227.0F;
                smoke.height = 256.0F;
                smoke.x = this.boss1Model.getSprites()[0].x;
                smoke.y = this.boss1Model.getSprites()[0].y + 20.0F;
                this.animator.play(smoke.id, "anim_rauchen");
                this.boss1Model.getSprites()[0].alpha = 0;
                this.boss1Model.getSprites()[1].alpha = 0;
                // Rolls 4 to 10 (13/18) put it 500 to 1200 ahead; the rest put it 500 to 1200
                // behind.
                int distance = (int) Math.round(Math.random() * 9.0 + 1.0) > 3
                        ? (int) Math.round(Math.random() * 700.0 + 500.0)
                        : (int) Math.round(-Math.random() * 700.0 - 500.0);
                this.boss1Model.getSprites()[0].x = distance + this.knight.getSprite().x;
                this.boss1Model.getSprites()[1].x = this.boss1Model.getSprites()[0].x + 20.0F;
                this.animator.stop(this.boss1Model.getSprites()[0].id);
                SoundManager.getInstance().playSound("sound_boss1disappear");
                this.rauchens.put(smoke.id, smoke);
            }

            // Within 300 ahead, or behind, the speed scale rises every frame.
            if (this.boss1Model.getSprites()[0].x - this.knight.getSprite().x <= 300.0F) {
                this.boss1Model.raiseSpeedScale();
            }

            // Moves the boss and its poisons after this frame's tests.
            this.boss1Model.update(stepTime);

            // Poisons are pruned once 300 past the left bound, oldest first, with the same index
            // pattern as pickups.
            for (int i = 0; i < this.boss1Model.getPoisons().size(); i++) {
                DrawItem first = (DrawItem) this.boss1Model.getPoisons().get(0);
                if (!(first.width / 2.0F + first.x <= this.cameraLeft - 300.0F)) {
                    break;
                }

                this.boss1Model.getPoisons().remove(0);
            }

            // Boss 1 blood effects follow the boss in x only.
            for (DrawItem blood : (Collection<DrawItem>) this.walkerBloods.values()) {
                if (blood.id.indexOf("boss1") != -1) {
                    blood.x = this.boss1Model.getSprites()[0].x + 65.0F;
                }
            }

            // The idle clip restarts only while both parts are visible, so a boss mid-jump neither
            // animates nor hurts. Box: knight 0 to 206 left of the boss and within 180 vertically;
            // 10 energy, rolling immune, latched like boss 2.
            if (this.animator.current(this.boss1Model.getSprites()[0].id) == null && this.boss1Model.getSprites()[0].alpha == 255 && this.boss1Model.getSprites()[1].alpha == 255) {
                this.animator.play(this.boss1Model.getSprites()[0].id, "anim_boss1");
                this.animator.setSpeed(this.boss1Model.getSprites()[0].id, "anim_boss1", 1.0F / this.boss1Model.getSpeedScale());
                if (this.boss1Model.getSprites()[0].userData == null && !this.knight.isRolling() && this.knight.getSprite().x - this.boss1Model.getSprites()[0].x >= -206.0F
                        && this.knight.getSprite().x - this.boss1Model.getSprites()[0].x <= 0.0F && Math.abs(this.knight.getSprite().y - this.boss1Model.getSprites()[0].y) <= 180.0F) {
                    this.knight.addEnergy(-10.0F);
                    DrawItem bloodBar = this.hud.getBloodBar();
                    SoundManager.getInstance().playSound("sound_knighthurt");
                    bloodBar.imageKey = "ui_blood";
                    bloodBar.width = this.knight.getEnergy();
                    bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                    if (this.animator.current(this.hud.getHurtBlood().id) == null) {
                        this.animator.play(this.hud.getHurtBlood().id, "anim_hurtblood");
                    }

                    if (this.boss1Model.getSprites()[0].userData == null) {
                        this.boss1Model.getSprites()[0].userData = "";
                    }
                } else if (!(this.knight.getSprite().x - this.boss1Model.getSprites()[0].x >= -206.0F) || !(this.knight.getSprite().x - this.boss1Model.getSprites()[0].x <= 0.0F)
                        || !(Math.abs(this.knight.getSprite().y - this.boss1Model.getSprites()[0].y) <= 180.0F)) {
                    this.boss1Model.getSprites()[0].userData = null;
                }
            }
        }

        // *******************************************************
        // ************************ 小鸟 **************************
        // *******************************************************
        if (this.birdList.size() > 0) {
            // Birds spawn only in the timed stages, once the last bird's right edge is inside the
            // view.
            DrawItem last = (DrawItem) this.birdList.get(this.birdList.size() - 1);
            if (last.width / 2.0F + last.x <= this.cameraRight && (this.stage == 1 || this.stage == 3 || this.stage == 5)) {
                this.spawnBird();
            }

            // Off-screen birds are pruned from the head, with the same index pattern as pickups.
            for (int i = 0; i < this.birdList.size(); i++) {
                DrawItem first = (DrawItem) this.birdList.get(0);
                if (!(first.width / 2.0F + first.x <= this.cameraLeft)) {
                    break;
                }

                this.birdList.remove(0);
            }

            for (DrawItem bird : (ArrayList<DrawItem>) this.birdList) {
                // A live bird's fly clip restarts only while visible, and contact is tested on
                // each restart with a box of 220 left to 30 right and 155 vertically. state 1 in
                // its SpriteSlot marks that it already hurt the knight and is never cleared, so
                // each bird takes 10 energy once at most.
                if (bird.id.indexOf("_dead") == -1) {
                    if (this.animator.current(bird.id) == null && bird.alpha == 255) {
                        this.animator.play(bird.id, "anim_birdfly");
                        if (((SpriteSlot) bird.userData).state != 1 && !this.knight.isRolling() && this.knight.getSprite().x - bird.x >= -220.0F && this.knight.getSprite().x - bird.x <= 30.0F
                                && Math.abs(this.knight.getSprite().y - bird.y) <= 155.0F) {
                            this.knight.addEnergy(-10.0F);
                            DrawItem bloodBar = this.hud.getBloodBar();
                            SoundManager.getInstance().playSound("sound_knighthurt");
                            bloodBar.imageKey = "ui_blood";
                            bloodBar.width = this.knight.getEnergy();
                            bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                            if (this.animator.current(this.hud.getHurtBlood().id) == null) {
                                this.animator.play(this.hud.getHurtBlood().id, "anim_hurtblood");
                            }

                            ((SpriteSlot) bird.userData).state = 1;
                        }
                    }

                    // Type 1 speed is 200 until the bird is within 800 ahead; after that diveBoost
                    // grows by 20 each frame, so after 10 frames in range the speed is 200 + 200 =
                    // 400.
                    if (bird.type == 1) {
                        // 俯冲的小鸟接近角色时逐渐加速
                        int speed = 200;
                        if (bird.x - this.knight.getSprite().x <= 800.0F) {
                            ((SpriteSlot) bird.userData).diveBoost += 20;
                            int boosted = ((SpriteSlot) bird.userData).diveBoost + 200;
                            // The first frame in range plays a sound half the time, since
                            // Math.round over [1, 2) is 1 for half the range. soundTried then stays
                            // true, so this is tried only once per bird.
                            if (!((SpriteSlot) bird.userData).soundTried) {
                                if (Math.round(Math.random() + 1.0) == 1L) {
                                    SoundManager.getInstance().playSound("sound_birdappear2");
                                }

                                ((SpriteSlot) bird.userData).soundTried = true;
                            }

                            speed = boosted;
                        }

                        // While above and ahead of the knight the bird also descends along the
                        // line to him: dy = speed × Δy / Δx, so Δy 100, Δx 400 and speed 200 give
                        // 50, and its height closes at the same rate as x.
                        if (bird.y - this.knight.getSprite().y > 0.0F && bird.x - this.knight.getSprite().x > 0.0F) {
                            float dy = speed * (bird.y - this.knight.getSprite().y) / (bird.x - this.knight.getSprite().x);
                            bird.y -= dy * stepTime;
                        }

                        // x falls by the boosted speed too, so a diving bird closes in faster the
                        // longer it is in range.
                        bird.x = -speed * stepTime + bird.x;
                        continue;
                    }

                    // Type 0 birds fly left at a steady 200.
                    bird.x += -200.0F * stepTime;
                    continue;
                }

                // A dead bird plays its die animation until onClipFinished sets alpha 0. That
                // stops the replay here, and the bird stays listed until pruned.
                if (bird.id.indexOf("_dead") != -1 && bird.alpha == 255) {
                    // The die frames are drawn with offsets 10 and 2.
                    bird.offsetX = 10.0F;
                    bird.offsetY = 2.0F;
                    if (this.animator.current(bird.id) == null) {
                        this.animator.play(bird.id, "anim_birddie");
                    }

                    if (this.animator.current(this.smallBlood.id) == null) {
                        this.animator.play(this.smallBlood.id, "anim_birdblood");
                    }
                }
            }
        }

        if (this.walkerList.size() > 0) {
            DrawItem last = (DrawItem) this.walkerList.get(this.walkerList.size() - 1);
            // Walkers spawn in the timed stages once the last walker's right edge is 300 inside
            // the right bound.
            if (last.width / 2.0F + last.x <= this.cameraRight - 300.0F && (this.stage == 1 || this.stage == 3 || this.stage == 5)) {
                this.spawnWalker();
            }

            // Off-screen walkers and shadows are pruned from the head, with the same index pattern
            // as pickups.
            for (int i = 0; i < this.walkerList.size(); i++) {
                DrawItem first = (DrawItem) this.walkerList.get(0);
                if (!(first.width / 2.0F + first.x <= this.cameraLeft)) {
                    break;
                }

                this.walkerList.remove(0);
            }

            for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                // Ids with "walker_" are walkers; shadows, "walkershader_N", do not contain that
                // text and take the else branch.
                if (walker.id.indexOf("walker_") != -1) {
                    if (walker.id.indexOf("_falldead") == -1 && walker.id.indexOf("_dead") == -1) {
                        // A live walker animates and moves only once visible, that is after its
                        // smoke has ended.
                        if (this.animator.current(walker.id) == null && walker.alpha == 255) {
                            if (walker.type == 1) {
                                this.animator.play(walker.id, "anim_walker");
                            } else if (walker.type == 0) {
                                this.animator.play(walker.id, "anim_walkerF");
                            }
                        }

                        if (walker.alpha == 255) {
                            if (walker.type == 1) {
                                walker.x += -100.0F * stepTime;
                            } else if (walker.type == 0) {
                                walker.x += 200.0F * stepTime;
                            }

                            // Contact box: knight 0 to 206 left of the walker and within 180
                            // vertically; 10 energy, rolling immune. The userData latch is never
                            // cleared for walkers, so each walker hurts once.
                            if (walker.userData == null && !this.knight.isRolling() && this.knight.getSprite().x - walker.x >= -206.0F && this.knight.getSprite().x - walker.x <= 0.0F
                                    && Math.abs(this.knight.getSprite().y - walker.y) <= 180.0F) {
                                this.knight.addEnergy(-10.0F);
                                SoundManager.getInstance().playSound("sound_knighthurt");
                                DrawItem bloodBar = this.hud.getBloodBar();
                                bloodBar.imageKey = "ui_blood";
                                bloodBar.width = this.knight.getEnergy();
                                bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                                if (this.animator.current(this.hud.getHurtBlood().id) == null) {
                                    this.animator.play(this.hud.getHurtBlood().id, "anim_hurtblood");
                                }

                                if (walker.userData == null) {
                                    walker.userData = "";
                                }
                            }
                        }
                    } else if (walker.id.indexOf("_falldead") != -1) {
                        // A walker that dropped into a gap sinks by 500 times the frame time and
                        // stops at -100.
                        if (walker.y <= -100.0F) {
                            walker.y = -100.0F;
                        } else {
                            walker.y += -500.0F * stepTime;
                        }
                    } else if (walker.id.indexOf("_dead") != -1 && walker.alpha == 255) {
                        // The die frames use direction-specific offsets. The alpha 255 test keeps
                        // the animation from restarting after onClipFinished sets alpha to 0.
                        if (walker.type == 1) {
                            walker.offsetX = 65.0F;
                            walker.offsetY = 28.0F;
                            if (this.animator.current(walker.id) == null) {
                                this.animator.play(walker.id, "anim_walkerdie");
                            }
                        } else if (walker.type == 0) {
                            walker.offsetX = -65.0F;
                            walker.offsetY = 28.0F;
                            if (this.animator.current(walker.id) == null) {
                                this.animator.play(walker.id, "anim_walkerdieF");
                            }
                        }

                        if (this.animator.current(this.smallBlood.id) == null) {
                            this.animator.play(this.smallBlood.id, "anim_walkerblood");
                        }
                    }

                    // Any walker, live or dying, whose x is 220 to 360 greater than a "road2"
                    // piece's x has its clip stopped and "_falldead" appended.
                    for (DrawItem road : (ArrayList<DrawItem>) this.backgroundScene.getRoads()) {
                        if (road.imageKey.equals("road2") && walker.x - road.x >= 220.0F && walker.x - road.x <= 360.0F) {
                            this.animator.stop(walker.id);
                            walker.id = walker.id + "_falldead";
                        }
                    }
                } else {
                    // 步行敌人的阴影
                    for (DrawItem road : (ArrayList<DrawItem>) this.backgroundScene.getRoads()) {
                        // Shadows use their own window, 230 to 380 past a "road2" piece.
                        if (road.imageKey.equals("road2") && walker.x - road.x >= 230.0F && walker.x - road.x <= 380.0F) {
                            this.animator.stop(walker.id);
                            walker.id = walker.id + "_falldead";
                        }
                    }

                    // Live shadows move at the walkers' speeds; once dying or falling their image
                    // is cleared.
                    if (walker.id.indexOf("_falldead") == -1 && walker.id.indexOf("_dead") == -1) {
                        if (walker.alpha == 255) {
                            if (walker.type == 1) {
                                walker.x += -100.0F * stepTime;
                            } else if (walker.type == 0) {
                                walker.x += 200.0F * stepTime;
                            }
                        }
                    } else if (walker.id.indexOf("_falldead") != -1) {
                        walker.imageKey = "";
                    } else if (walker.id.indexOf("_dead") != -1) {
                        walker.imageKey = "";
                    }
                }
            }
        }

        // 修改飞行体位置
        if (this.fireList.size() > 0) {
            // Fires are pruned from the head once off either side; one leaving on the right also
            // has its clip stopped.
            for (int i = 0; i < this.fireList.size(); i++) {
                DrawItem first = (DrawItem) this.fireList.get(0);
                if (first.x + first.width / 2.0F <= this.cameraLeft) {
                    this.fireList.remove(0);
                }

                if (first.x - first.width / 2.0F >= this.cameraRight) {
                    DrawItem removed = (DrawItem) this.fireList.remove(0);
                    this.animator.stop(removed.id);
                }
            }

            for (DrawItem fire : (ArrayList<DrawItem>) this.fireList) {
                // The shared speed rises once per fire before that fire moves, as set out at the
                // field.
                this.fireSpeed += this.fireSpeedStep;
                fire.x += this.fireSpeed * stepTime;
                // Fires animate while visible; a boss hit sets alpha 0, which ends this.
                if (this.animator.current(fire.id) == null && fire.alpha == 255) {
                    if (this.netherMode) {
                        this.animator.play(fire.id, "anim_netherfire");
                    } else {
                        this.animator.play(fire.id, "anim_pandafire");
                    }
                }

                if (this.boss2Model != null) {
                    for (int i = 0; i < 2; i++) {
                        // Boss 2 box: fire from 294 left (266 in nether mode) to 100 right of the
                        // part and within 105 (185) vertically, with fire and part both visible.
                        if (fire.x - this.boss2Model.getSprites()[i].x >= (this.netherMode ? -266 : -294) && fire.x - this.boss2Model.getSprites()[i].x <= 100.0F
                                && Math.abs(fire.y - this.boss2Model.getSprites()[i].y) <= (this.netherMode ? 185 : 105) && fire.alpha == 255 && this.boss2Model.getSprites()[i].alpha == 255) {
                            this.animator.stop(fire.id);
                            // Alpha 0 retires the fire after one boss hit; it stays listed until
                            // pruned.
                            fire.alpha = 0;
                            DrawItem explosion = new DrawItem();
                            explosion.id = "fireexplosion_boss2_" + this.explosionCount;
                            explosion.imageKey = "fireexplosion";
                            explosion.width = 186.0F;
                            explosion.height = 337.0F;
                            explosion.x = this.boss2Model.getSprites()[i].x - 96.0F;
                            explosion.y = this.boss2Model.getSprites()[i].y;
                            if (this.netherMode) {
                                this.animator.play(explosion.id, "anim_netherfireexplosion");
                                this.animator.setSpeed(explosion.id, "anim_netherfireexplosion", 0.5F);
                            } else {
                                this.animator.play(explosion.id, "anim_fireexplosion");
                                this.animator.setSpeed(explosion.id, "anim_fireexplosion", 0.5F);
                            }

                            SoundManager.getInstance().playSound("sound_boss2hurt");
                            SoundManager.getInstance().playSound("sound_firehit");
                            this.fireExplosions.put(explosion.id, explosion);
                            ++this.explosionCount;
                            DrawItem blood = new DrawItem();
                            blood.id = "walkerrealblood_boss2_" + this.bloodCount;
                            blood.imageKey = "walkerrealbloodID";
                            blood.width = 173.0F;
                            blood.height = 93.0F;
                            blood.x = this.boss2Model.getSprites()[i].x + 50.0F;
                            blood.y = this.boss2Model.getSprites()[i].y;
                            blood.type = i;
                            this.animator.play(blood.id, "anim_walkerrealblood");
                            this.animator.setSpeed(blood.id, "anim_walkerrealblood", 0.5F);
                            this.walkerBloods.put(blood.id, blood);
                            ++this.bloodCount;
                            if (this.netherMode) {
                                // 6 damage in nether mode, 3 otherwise; the blood follows part i
                                // through its type.
                                this.boss2Model.takeDamage(6);
                            } else {
                                this.boss2Model.takeDamage(3);
                            }
                        }
                    }
                }

                // Boss 1 box: fire from 246 left (260 in nether mode) to 100 right and within 133
                // (220) vertically, boss visible and its id free of "_dead"; 10 or 5 damage.
                if (this.boss1Model != null && fire.x - this.boss1Model.getSprites()[0].x >= (this.netherMode ? -260 : -246) && fire.x - this.boss1Model.getSprites()[0].x <= 100.0F
                        && Math.abs(fire.y - this.boss1Model.getSprites()[0].y) <= (this.netherMode ? 220 : 133) && fire.alpha == 255 && this.boss1Model.getSprites()[0].alpha == 255
                        && this.boss1Model.getSprites()[0].id.indexOf("_dead") == -1) {
                    this.animator.stop(fire.id);
                    fire.alpha = 0;
                    DrawItem explosion = new DrawItem();
                    explosion.id = "fireexplosion_boss1_" + this.explosionCount;
                    explosion.imageKey = "fireexplosion";
                    explosion.width = 186.0F;
                    explosion.height = 337.0F;
                    explosion.x = this.boss1Model.getSprites()[0].x - 96.0F;
                    explosion.y = this.boss1Model.getSprites()[0].y;
                    if (this.netherMode) {
                        this.animator.play(explosion.id, "anim_netherfireexplosion");
                        this.animator.setSpeed(explosion.id, "anim_netherfireexplosion", 0.5F);
                    } else {
                        this.animator.play(explosion.id, "anim_fireexplosion");
                        this.animator.setSpeed(explosion.id, "anim_fireexplosion", 0.5F);
                    }

                    SoundManager.getInstance().playSound("sound_boss1hurt");
                    SoundManager.getInstance().playSound("sound_firehit");
                    this.fireExplosions.put(explosion.id, explosion);
                    ++this.explosionCount;
                    DrawItem blood = new DrawItem();
                    blood.id = "walkerrealblood_boss1_" + this.bloodCount;
                    blood.imageKey = "walkerrealbloodID";
                    blood.width = 173.0F;
                    blood.height = 93.0F;
                    blood.x = this.boss1Model.getSprites()[0].x + 65.0F;
                    blood.y = this.boss1Model.getSprites()[0].y + 54.0F;
                    this.animator.play(blood.id, "anim_walkerrealblood");
                    this.animator.setSpeed(blood.id, "anim_walkerrealblood", 0.5F);
                    this.walkerBloods.put(blood.id, blood);
                    ++this.bloodCount;
                    if (this.netherMode) {
                        this.boss1Model.takeDamage(10);
                    } else {
                        this.boss1Model.takeDamage(5);
                    }
                }

                for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                    // Against walkers the fire's clip is stopped but its alpha stays 255, so the
                    // same fire can still hit more walkers, birds and bosses on this and later
                    // frames.
                    if (walker.id.indexOf("walker_") != -1 && fire.x - walker.x >= (this.netherMode ? -260 : -246) && fire.x - walker.x <= 100.0F
                            && Math.abs(fire.y - walker.y) <= (this.netherMode ? 220 : 133) && fire.alpha == 255 && walker.alpha == 255
                            && walker.id.indexOf("_falldead") == -1 && walker.id.indexOf("_dead") == -1) {
                        this.animator.stop(fire.id);
                        DrawItem explosion = new DrawItem();
                        explosion.id = "fireexplosion" + this.explosionCount;
                        explosion.imageKey = "fireexplosion";
                        explosion.width = 186.0F;
                        explosion.height = 337.0F;
                        explosion.x = walker.x - 96.0F;
                        explosion.y = walker.y;
                        if (this.netherMode) {
                            this.animator.play(explosion.id, "anim_netherfireexplosion");
                        } else {
                            this.animator.play(explosion.id, "anim_fireexplosion");
                        }

                        SoundManager.getInstance().playSound("sound_firehit");
                        this.fireExplosions.put(explosion.id, explosion);
                        // 同编号的阴影一起标记为死亡
                        for (DrawItem partner : (ArrayList<DrawItem>) this.walkerList) {
                            // split("_")[1] of "walker_7" and "walkershader_7" is "7" in both, and
                            // still is after "_dead" is appended; the != test compares references
                            // and skips the walker itself.
                            if (partner.id.split("_")[1].equals(walker.id.split("_")[1]) && partner.id != walker.id) {
                                partner.id = partner.id + "_dead";
                                break;
                            }
                        }

                        // After the mark, update plays the die clip while alpha is 255 and clears
                        // the shadow's image.
                        walker.id = walker.id + "_dead";
                        // Each kill adds 1 to GameData.stage, GameData.progress and coinsEarned,
                        // with a popup that follows the knight.
                        DrawItem coin = new DrawItem();
                        coin.id = "add1coinID_" + this.coinCount;
                        coin.imageKey = "";
                        coin.width = 63.0F;
                        coin.height = 17.0F;
                        coin.x = this.knight.getSprite().x + 195.0F;
                        coin.y = this.coinEffects.size() * 5 + 315;
                        coin.parallaxY = 0.0F;
                        this.animator.play(coin.id, "anim_add1coin");
                        this.coinEffects.put(coin.id, coin);
                        ++GameData.stage;
                        ++GameData.progress;
                        ++this.coinsEarned;
                        ++this.explosionCount;
                        ++this.coinCount;
                    }
                }

                for (DrawItem bird : (ArrayList<DrawItem>) this.birdList) {
                    // Birds use the same box as boss 2, are marked "_dead", and the fire keeps
                    // flying as with walkers.
                    if (fire.x - bird.x >= (this.netherMode ? -266 : -294) && fire.x - bird.x <= 100.0F
                            && Math.abs(fire.y - bird.y) <= (this.netherMode ? 185 : 105) && fire.alpha == 255 && bird.alpha == 255
                            && bird.id.indexOf("_dead") == -1) {
                        this.animator.stop(fire.id);
                        DrawItem explosion = new DrawItem();
                        explosion.id = "fireexplosion" + this.explosionCount;
                        explosion.imageKey = "fireexplosion";
                        explosion.width = 186.0F;
                        explosion.height = 337.0F;
                        // The explosion sits 123 left of and 43 below the bird's centre.
                        explosion.x = bird.x - 123.0F;
                        explosion.y = bird.y - 43.0F;
                        if (this.netherMode) {
                            this.animator.play(explosion.id, "anim_netherfireexplosion");
                        } else {
                            this.animator.play(explosion.id, "anim_fireexplosion");
                        }

                        SoundManager.getInstance().playSound("sound_firehit");
                        this.fireExplosions.put(explosion.id, explosion);
                        DrawItem coin = new DrawItem();
                        coin.id = "add1coinID_" + this.coinCount;
                        coin.imageKey = "";
                        coin.width = 63.0F;
                        coin.height = 17.0F;
                        coin.x = this.knight.getSprite().x + 195.0F;
                        coin.y = this.coinEffects.size() * 5 + 315;
                        coin.parallaxY = 0.0F;
                        this.animator.play(coin.id, "anim_add1coin");
                        this.coinEffects.put(coin.id, coin);
                        ++GameData.stage;
                        ++GameData.progress;
                        ++this.coinsEarned;
                        ++this.explosionCount;
                        ++this.coinCount;
                        bird.id = bird.id + "_dead";
                    }
                }
            }
        }

        // Darts move only when enabled, which is also when dartList exists.
        if (this.dartsEnabled && this.dartList.size() > 0) {
            for (DrawItem dart : (ArrayList<DrawItem>) this.dartList) {
                this.dartSpeed += 60;
                // dart2 flies level at the full speed, dart1 moves at speed / 1.07 and gains y at
                // speed / 12, dart3 at speed / 1.14 and speed / 8. With touch id 1 each dart gains
                // extra y: speed / 6, / 12 and / 3. dartSpeed is an int, so speed / 12 with 1100
                // gives 91.
                if (dart.id.indexOf("dart1") != -1) {
                    dart.x = (float) (dart.x + this.dartSpeed / 1.07 * stepTime);
                    dart.y += this.dartSpeed / 12 * stepTime;
                    if (this.knight.getTouchId() == 1) {
                        dart.y += this.dartSpeed / 6 * stepTime;
                    }
                } else if (dart.id.indexOf("dart2") != -1) {
                    dart.x += this.dartSpeed * stepTime;
                    if (this.knight.getTouchId() == 1) {
                        dart.y += this.dartSpeed / 12 * stepTime;
                    }
                } else if (dart.id.indexOf("dart3") != -1) {
                    dart.x = (float) (dart.x + this.dartSpeed / 1.14 * stepTime);
                    dart.y += this.dartSpeed / 8 * stepTime;
                    if (this.knight.getTouchId() == 1) {
                        dart.y += this.dartSpeed / 3 * stepTime;
                    }
                }

                // Spins 120° per frame and is reset to 0 once it reaches 360°.
                dart.rotation += (float) Math.toRadians(120.0);
                if (Math.toDegrees(dart.rotation) >= 360.0) {
                    dart.rotation = 0.0F;
                }

                if (this.boss1Model != null) {
                    // isEngaged latches boss 1 from a hit until the dart that hit leaves the box.
                    // dart.type keeps the latches a dart set (1 for boss 1, 2 and 4 for the boss 2
                    // parts), so another dart outside the box does not clear them. It is shared
                    // with the sword, so a dart and a swing in contact at once do not both deal
                    // damage.
                    if (dart.x - this.boss1Model.getSprites()[0].x >= -120.0F && dart.x - this.boss1Model.getSprites()[0].x <= 85.0F
                            && Math.abs(dart.y - this.boss1Model.getSprites()[0].y) <= 100.0F && !this.boss1Model.isEngaged()) {
                        SoundManager.getInstance().playSound("sound_boss1hurt");
                        DrawItem blood = new DrawItem();
                        blood.id = "walkerrealblood_boss1_" + this.bloodCount;
                        blood.imageKey = "walkerrealbloodID";
                        blood.width = 173.0F;
                        blood.height = 93.0F;
                        blood.x = this.boss1Model.getSprites()[0].x + 65.0F;
                        blood.y = this.boss1Model.getSprites()[0].y + 54.0F;
                        this.animator.play(blood.id, "anim_walkerrealblood");
                        this.animator.setSpeed(blood.id, "anim_walkerrealblood", 0.5F);
                        this.walkerBloods.put(blood.id, blood);
                        ++this.bloodCount;
                        this.boss1Model.setEngaged(true);
                        this.boss1Model.takeDamage(4);
                        dart.type |= 1;
                    } else if ((dart.type & 1) != 0 && (!(dart.x - this.boss1Model.getSprites()[0].x >= -120.0F) || !(dart.x - this.boss1Model.getSprites()[0].x <= 85.0F)
                            || !(Math.abs(dart.y - this.boss1Model.getSprites()[0].y) <= 100.0F))) {
                        dart.type &= ~1;
                        this.boss1Model.setEngaged(false);
                    }
                }

                if (this.boss2Model != null) {
                    for (int i = 0; i < 2; i++) {
                        // Boss 2 dart box is 123 left to 90 right and 82 vertically; the release
                        // test below uses 120, 85 and 100.
                        if (dart.x - this.boss2Model.getSprites()[i].x >= -123.0F && dart.x - this.boss2Model.getSprites()[i].x <= 90.0F
                                && Math.abs(dart.y - this.boss2Model.getSprites()[i].y) <= 82.0F && !this.boss2Model.getFlag(i)) {
                            SoundManager.getInstance().playSound("sound_boss2hurt");
                            DrawItem blood = new DrawItem();
                            blood.id = "walkerrealblood_boss2_" + this.bloodCount;
                            blood.imageKey = "walkerrealbloodID";
                            blood.width = 173.0F;
                            blood.height = 93.0F;
                            blood.x = this.boss2Model.getSprites()[i].x + 50.0F;
                            blood.y = this.boss2Model.getSprites()[i].y;
                            blood.type = i;
                            this.animator.play(blood.id, "anim_walkerrealblood");
                            this.animator.setSpeed(blood.id, "anim_walkerrealblood", 0.5F);
                            this.walkerBloods.put(blood.id, blood);
                            ++this.bloodCount;
                            this.boss2Model.setFlag(true, i);
                            this.boss2Model.takeDamage(3);
                            // Part 0 uses bit 2 and part 1 bit 4 of dart.type, beside bit 1 for
                            // boss 1.
                            dart.type |= 2 << i;
                        } else if ((dart.type & 2 << i) != 0 && (!(dart.x - this.boss2Model.getSprites()[i].x >= -120.0F) || !(dart.x - this.boss2Model.getSprites()[i].x <= 85.0F)
                                || !(Math.abs(dart.y - this.boss2Model.getSprites()[i].y) <= 100.0F))) {
                            dart.type &= ~(2 << i);
                            this.boss2Model.setFlag(false, i);
                        }
                    }
                }

                for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                    // Darts kill walkers as fire does and keep flying; this blood clip plays at
                    // normal speed.
                    if (walker.id.indexOf("walker_") != -1 && dart.x - walker.x >= -120.0F && dart.x - walker.x <= 85.0F
                            && Math.abs(dart.y - walker.y) <= 100.0F && dart.alpha == 255 && walker.alpha == 255
                            && walker.id.indexOf("_falldead") == -1 && walker.id.indexOf("_dead") == -1) {
                        for (DrawItem partner : (ArrayList<DrawItem>) this.walkerList) {
                            if (partner.id.split("_")[1].equals(walker.id.split("_")[1]) && partner.id != walker.id) {
                                partner.id = partner.id + "_dead";
                                break;
                            }
                        }

                        walker.id = walker.id + "_dead";
                        // Math.round over [1, 2) gives 1 or 2 with equal odds, picking one of two
                        // death sounds.
                        int soundIndex = (int) Math.round(Math.random() + 1.0);
                        SoundManager.getInstance().playSound("sound_walkerdie" + soundIndex);
                        DrawItem blood = new DrawItem();
                        blood.id = "walkerrealblood" + this.bloodCount;
                        blood.imageKey = "walkerrealbloodID";
                        blood.width = 173.0F;
                        blood.height = 93.0F;
                        if (walker.type == 1) {
                            blood.x = walker.x + 65.0F;
                        } else if (walker.type == 0) {
                            blood.x = walker.x;
                        }

                        blood.y = walker.y + 54.0F;
                        this.animator.play(blood.id, "anim_walkerrealblood");
                        this.walkerBloods.put(blood.id, blood);
                        ++this.bloodCount;
                        DrawItem coin = new DrawItem();
                        coin.id = "add1coinID_" + this.coinCount;
                        coin.imageKey = "";
                        coin.width = 63.0F;
                        coin.height = 17.0F;
                        coin.x = this.knight.getSprite().x + 195.0F;
                        coin.y = this.coinEffects.size() * 5 + 315;
                        coin.parallaxY = 0.0F;
                        this.animator.play(coin.id, "anim_add1coin");
                        this.coinEffects.put(coin.id, coin);
                        ++GameData.stage;
                        ++GameData.progress;
                        ++this.coinsEarned;
                        ++this.coinCount;
                    }
                }

                for (DrawItem bird : (ArrayList<DrawItem>) this.birdList) {
                    // Each dart kills at most one bird per frame because of the break, and the
                    // bird's alpha is not tested.
                    if (dart.x - bird.x >= -123.0F && dart.x - bird.x <= 90.0F && Math.abs(dart.y - bird.y) <= 82.0F
                            && bird.id.indexOf("_dead") == -1) {
                        bird.id = bird.id + "_dead";
                        int soundIndex = (int) Math.round(Math.random() + 1.0);
                        SoundManager.getInstance().playSound("sound_birddie" + soundIndex);
                        DrawItem blood = new DrawItem();
                        blood.id = "walkerrealblood" + this.bloodCount;
                        blood.imageKey = "walkerrealbloodID";
                        blood.width = 173.0F;
                        blood.height = 93.0F;
                        blood.x = bird.x + 20.0F;
                        blood.y = bird.y + 30.0F;
                        this.animator.play(blood.id, "anim_walkerrealblood");
                        this.walkerBloods.put(blood.id, blood);
                        ++this.bloodCount;
                        DrawItem coin = new DrawItem();
                        coin.id = "add1coinID_" + this.coinCount;
                        coin.imageKey = "";
                        coin.width = 63.0F;
                        coin.height = 17.0F;
                        coin.x = this.knight.getSprite().x + 195.0F;
                        coin.y = this.coinEffects.size() * 5 + 315;
                        coin.parallaxY = 0.0F;
                        this.animator.play(coin.id, "anim_add1coin");
                        this.coinEffects.put(coin.id, coin);
                        ++GameData.stage;
                        ++GameData.progress;
                        ++this.coinsEarned;
                        ++this.coinCount;
                        break;
                    }
                }
            }

            // Darts are pruned from the head once off either side.
            for (int i = 0; i < this.dartList.size(); i++) {
                DrawItem first = (DrawItem) this.dartList.get(0);
                if (first.x + first.width / 2.0F <= this.cameraLeft) {
                    this.dartList.remove(0);
                }

                if (first.x - first.width / 2.0F >= this.cameraRight) {
                    this.dartList.remove(0);
                }
            }
        }

        // 岩石与角色的碰撞检测
        for (DrawItem rock : (ArrayList<DrawItem>) this.backgroundScene.getRocks()) {
            // Box relative to the knight's drawn x + offsetX and y + offsetY: rock 67 behind to
            // 200 ahead and within 142 vertically; 2 energy, rolling immune, latched in userData
            // until the knight leaves the box.
            if (rock.userData == null && !this.knight.isRolling() && rock.x - (this.knight.getSprite().x + this.knight.getSprite().offsetX) >= -67.0F
                    && rock.x - (this.knight.getSprite().x + this.knight.getSprite().offsetX) <= 200.0F
                    && Math.abs(rock.y - (this.knight.getSprite().y + this.knight.getSprite().offsetY)) <= 142.0F) {
                this.knight.addEnergy(-2.0F);
                DrawItem bloodBar = this.hud.getBloodBar();
                SoundManager.getInstance().playSound("sound_knighthurt");
                bloodBar.imageKey = "ui_blood";
                bloodBar.width = this.knight.getEnergy();
                bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                if (this.animator.current(this.hud.getHurtBlood().id) == null) {
                    this.animator.play(this.hud.getHurtBlood().id, "anim_hurtblood");
                }

                if (rock.userData == null) {
                    rock.userData = "";
                }
            } else if (!(rock.x - (this.knight.getSprite().x + this.knight.getSprite().offsetX) >= -67.0F)
                    || !(rock.x - (this.knight.getSprite().x + this.knight.getSprite().offsetX) <= 200.0F)
                    || !(Math.abs(rock.y - (this.knight.getSprite().y + this.knight.getSprite().offsetY)) <= 142.0F)) {
                rock.userData = null;
            }
        }

        // 攻击碰撞检测
        if (this.animator.find(this.knight.getSprite().id, "anim_pandaattack") != null) {
            // The sword hits while an anim_pandaattack clip exists on the knight. Box: knight's
            // drawn x 230 left to 40 right of boss 1 and y from 216 below to 97 above. setEngaged
            // latches the boss until the swing ends in onClipFinished, so one swing deals 2 once.
            if (this.boss1Model != null && this.knight.getSprite().x + this.knight.getSprite().offsetX - this.boss1Model.getSprites()[0].x >= -230.0F
                    && this.knight.getSprite().x + this.knight.getSprite().offsetX - this.boss1Model.getSprites()[0].x <= 40.0F
                    && this.knight.getSprite().y + this.knight.getSprite().offsetY - this.boss1Model.getSprites()[0].y >= -216.0F
                    && this.knight.getSprite().y + this.knight.getSprite().offsetY - this.boss1Model.getSprites()[0].y <= 97.0F && !this.boss1Model.isEngaged()) {
                SoundManager.getInstance().playSound("sound_boss1hurt");
                DrawItem blood = new DrawItem();
                blood.id = "walkerrealblood_boss1_" + this.bloodCount;
                blood.imageKey = "walkerrealbloodID";
                blood.width = 173.0F;
                blood.height = 93.0F;
                blood.x = this.boss1Model.getSprites()[0].x + 65.0F;
                blood.y = this.boss1Model.getSprites()[0].y + 54.0F;
                this.animator.play(blood.id, "anim_walkerrealblood");
                this.animator.setSpeed(blood.id, "anim_walkerrealblood", 0.5F);
                this.walkerBloods.put(blood.id, blood);
                ++this.bloodCount;
                this.boss1Model.setEngaged(true);
                this.boss1Model.takeDamage(2);
            }

            for (int i = 0; i < 2; i++) {
                // Each boss 2 part has its own flag, so one swing can hit each part once.
                if (this.boss2Model != null && this.knight.getSprite().x + this.knight.getSprite().offsetX - this.boss2Model.getSprites()[i].x >= -280.0F
                        && this.knight.getSprite().x + this.knight.getSprite().offsetX - this.boss2Model.getSprites()[i].x <= 96.0F
                        && this.knight.getSprite().y + this.knight.getSprite().offsetY - this.boss2Model.getSprites()[i].y >= -216.0F
                        && this.knight.getSprite().y + this.knight.getSprite().offsetY - this.boss2Model.getSprites()[i].y <= 75.0F
                        && !this.boss2Model.getFlag(i)) {
                    SoundManager.getInstance().playSound("sound_boss2hurt");
                    DrawItem blood = new DrawItem();
                    blood.id = "walkerrealblood_boss2_" + this.bloodCount;
                    blood.imageKey = "walkerrealbloodID";
                    blood.width = 173.0F;
                    blood.height = 93.0F;
                    blood.x = this.boss2Model.getSprites()[i].x + 50.0F;
                    blood.y = this.boss2Model.getSprites()[i].y;
                    blood.type = i;
                    this.animator.play(blood.id, "anim_walkerrealblood");
                    this.animator.setSpeed(blood.id, "anim_walkerrealblood", 0.5F);
                    this.walkerBloods.put(blood.id, blood);
                    ++this.bloodCount;
                    this.boss2Model.setFlag(true, i);
                    this.boss2Model.takeDamage(2);
                }
            }

            for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                // A swing kills at most one walker and one bird per frame, since each loop breaks
                // after its first kill.
                if (walker.id.indexOf("walker_") != -1 && this.knight.getSprite().x + this.knight.getSprite().offsetX - walker.x >= -230.0F
                        && this.knight.getSprite().x + this.knight.getSprite().offsetX - walker.x <= 40.0F
                        && this.knight.getSprite().y + this.knight.getSprite().offsetY - walker.y >= -216.0F
                        && this.knight.getSprite().y + this.knight.getSprite().offsetY - walker.y <= 97.0F && walker.id.indexOf("_falldead") == -1 && walker.id.indexOf("_dead") == -1) {
                    for (DrawItem partner : (ArrayList<DrawItem>) this.walkerList) {
                        if (partner.id.split("_")[1].equals(walker.id.split("_")[1]) && partner.id != walker.id) {
                            partner.id = partner.id + "_dead";
                            break;
                        }
                    }

                    walker.id = walker.id + "_dead";
                    int soundIndex = (int) Math.round(Math.random() + 1.0);
                    SoundManager.getInstance().playSound("sound_walkerdie" + soundIndex);
                    DrawItem blood = new DrawItem();
                    blood.id = "walkerrealblood" + this.bloodCount;
                    blood.imageKey = "walkerrealbloodID";
                    blood.width = 173.0F;
                    blood.height = 93.0F;
                    if (walker.type == 1) {
                        blood.x = walker.x + 65.0F;
                    } else if (walker.type == 0) {
                        blood.x = walker.x;
                    }

                    blood.y = walker.y + 54.0F;
                    this.animator.play(blood.id, "anim_walkerrealblood");
                    this.walkerBloods.put(blood.id, blood);
                    ++this.bloodCount;
                    DrawItem coin = new DrawItem();
                    coin.id = "add1coinID_" + this.coinCount;
                    coin.imageKey = "";
                    coin.width = 63.0F;
                    coin.height = 17.0F;
                    coin.x = this.knight.getSprite().x + 195.0F;
                    coin.y = this.coinEffects.size() * 5 + 315;
                    coin.parallaxY = 0.0F;
                    this.animator.play(coin.id, "anim_add1coin");
                    this.coinEffects.put(coin.id, coin);
                    ++GameData.stage;
                    ++GameData.progress;
                    ++this.coinsEarned;
                    ++this.coinCount;
                    break;
                }
            }

            for (DrawItem bird : (ArrayList<DrawItem>) this.birdList) {
                if (this.knight.getSprite().x + this.knight.getSprite().offsetX - bird.x >= -280.0F
                        && this.knight.getSprite().x + this.knight.getSprite().offsetX - bird.x <= 96.0F
                        && this.knight.getSprite().y + this.knight.getSprite().offsetY - bird.y >= -216.0F
                        && this.knight.getSprite().y + this.knight.getSprite().offsetY - bird.y <= 75.0F && bird.id.indexOf("_dead") == -1) {
                    bird.id = bird.id + "_dead";
                    int soundIndex = (int) Math.round(Math.random() + 1.0);
                    SoundManager.getInstance().playSound("sound_birddie" + soundIndex);
                    DrawItem blood = new DrawItem();
                    blood.id = "walkerrealblood" + this.bloodCount;
                    blood.imageKey = "walkerrealbloodID";
                    blood.width = 173.0F;
                    blood.height = 93.0F;
                    blood.x = bird.x + 20.0F;
                    blood.y = bird.y + 30.0F;
                    this.animator.play(blood.id, "anim_walkerrealblood");
                    this.walkerBloods.put(blood.id, blood);
                    ++this.bloodCount;
                    DrawItem coin = new DrawItem();
                    coin.id = "add1coinID_" + this.coinCount;
                    coin.imageKey = "";
                    coin.width = 63.0F;
                    coin.height = 17.0F;
                    coin.x = this.knight.getSprite().x + 195.0F;
                    coin.y = this.coinEffects.size() * 5 + 315;
                    coin.parallaxY = 0.0F;
                    this.animator.play(coin.id, "anim_add1coin");
                    this.coinEffects.put(coin.id, coin);
                    ++GameData.stage;
                    ++GameData.progress;
                    ++this.coinsEarned;
                    ++this.coinCount;
                    break;
                }
            }
        }

        // 翻滚碰撞检测
        if (this.knight.isRolling()) {
            // Roll hits use a box centred on the knight: 214 by 206 for walkers and 200 by 180 for
            // birds. Bosses take roll damage from the "roll1" frame event in onFrameChanged
            // instead.
            for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                // Each rolling frame kills at most one walker and one bird, for 1 coin each.
                if (walker.id.indexOf("walker_") != -1 && Math.abs(this.knight.getSprite().x + this.knight.getSprite().offsetX - walker.x) <= 214.0F
                        && Math.abs(this.knight.getSprite().y + this.knight.getSprite().offsetY - walker.y) <= 206.0F && walker.id.indexOf("_falldead") == -1 && walker.id.indexOf("_dead") == -1) {
                    for (DrawItem partner : (ArrayList<DrawItem>) this.walkerList) {
                        if (partner.id.split("_")[1].equals(walker.id.split("_")[1]) && partner.id != walker.id) {
                            partner.id = partner.id + "_dead";
                            break;
                        }
                    }

                    walker.id = walker.id + "_dead";
                    int soundIndex = (int) Math.round(Math.random() + 1.0);
                    SoundManager.getInstance().playSound("sound_walkerdie" + soundIndex);
                    DrawItem blood = new DrawItem();
                    blood.id = "walkerrealblood" + this.bloodCount;
                    blood.imageKey = "walkerrealbloodID";
                    blood.width = 173.0F;
                    blood.height = 93.0F;
                    if (walker.type == 1) {
                        blood.x = walker.x + 65.0F;
                    } else if (walker.type == 0) {
                        blood.x = walker.x;
                    }

                    // Roll kills place the blood at y + 26 instead of y + 54.
                    blood.y = walker.y + 26.0F;
                    this.animator.play(blood.id, "anim_walkerrealblood");
                    this.walkerBloods.put(blood.id, blood);
                    ++this.bloodCount;
                    DrawItem coin = new DrawItem();
                    coin.id = "add1coinID_" + this.coinCount;
                    coin.imageKey = "";
                    coin.width = 63.0F;
                    coin.height = 17.0F;
                    coin.x = this.knight.getSprite().x + 195.0F;
                    coin.y = this.coinEffects.size() * 5 + 315;
                    coin.parallaxY = 0.0F;
                    this.animator.play(coin.id, "anim_add1coin");
                    this.coinEffects.put(coin.id, coin);
                    ++GameData.stage;
                    ++GameData.progress;
                    ++this.coinsEarned;
                    ++this.coinCount;
                    break;
                }
            }

            for (DrawItem bird : (ArrayList<DrawItem>) this.birdList) {
                if (Math.abs(this.knight.getSprite().x + this.knight.getSprite().offsetX - bird.x) <= 200.0F
                        && Math.abs(this.knight.getSprite().y + this.knight.getSprite().offsetY - bird.y) <= 180.0F && bird.id.indexOf("_dead") == -1) {
                    bird.id = bird.id + "_dead";
                    int soundIndex = (int) Math.round(Math.random() + 1.0);
                    SoundManager.getInstance().playSound("sound_birddie" + soundIndex);
                    DrawItem blood = new DrawItem();
                    blood.id = "walkerrealblood" + this.bloodCount;
                    blood.imageKey = "walkerrealbloodID";
                    blood.width = 173.0F;
                    blood.height = 93.0F;
                    blood.x = bird.x + 20.0F;
                    blood.y = bird.y + 30.0F;
                    this.animator.play(blood.id, "anim_walkerrealblood");
                    this.walkerBloods.put(blood.id, blood);
                    ++this.bloodCount;
                    DrawItem coin = new DrawItem();
                    coin.id = "add1coinID_" + this.coinCount;
                    coin.imageKey = "";
                    coin.width = 63.0F;
                    coin.height = 17.0F;
                    coin.x = this.knight.getSprite().x + 195.0F;
                    coin.y = this.coinEffects.size() * 5 + 315;
                    coin.parallaxY = 0.0F;
                    this.animator.play(coin.id, "anim_add1coin");
                    this.coinEffects.put(coin.id, coin);
                    ++GameData.stage;
                    ++GameData.progress;
                    ++this.coinsEarned;
                    ++this.coinCount;
                    break;
                }
            }
        }

        // Everything from here to the return runs only while the run is not over.
        if (!this.knight.isGameOver()) {
            // The frame movement the knight reports after this call feeds the distance bar.
            this.knight.update(stepTime);
            DrawItem distanceItem = this.hud.getDistanceLabel();
            distanceItem.imageKey = "ui_distance";
            // Distance grows by getFrameMove / 38000 × 195 in stage 1 and / 50000 × 195 later, so
            // stage 1 fills after 38000 units of movement and stage 3 after 50000.
            distanceItem.width = this.knight.getFrameMove() / (this.stage == 1 ? 38000.0F : 50000.0F) * 195.0F + distanceItem.width;
            // Stage 4 pins the bar full. Walkers and birds stop spawning outside the timed stages,
            // so boss 2 appears only after the last of them has been pruned and a fade has ended.
            if (this.stage == 4) {
                distanceItem.width = 195.0F;
                if (this.boss2Model == null) {
                    if (!this.waitingStageEnd && this.walkerList.size() <= 0 && this.birdList.size() <= 0) {
                        DrawEngine.getInstance().startFadeOut();
                        this.waitingStageEnd = true;
                    }

                    if (this.waitingStageEnd && !DrawEngine.getInstance().isFadingOut()) {
                        this.waitingStageEnd = false;
                        timeItem.width = 98.0F;

                        // Any failure here, the save included, is ignored and the boss still
                        // spawns.
                        try {
                            BitmapCache.getInstance().load("info_mission4");
                            this.hud.getCoinIcon().imageKey = "";
                            this.showCoinText = false;
                            this.hud.getEffects().clear();
                            this.animator.play(this.missionTitle.id, "anim_infomission4");
                            this.saveProgress();
                        } catch (Exception ex) {
                        }

                        // Refills energy and redraws the bar for the boss fight.
                        this.knight.refillEnergy();
                        DrawItem bloodBar = this.hud.getBloodBar();
                        bloodBar.imageKey = "ui_blood";
                        bloodBar.width = this.knight.getEnergy();
                        bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                        // Boss 2 starts 1300 ahead; walker and bird images are unloaded and boss 2
                        // images loaded.
                        this.boss2Model = new Boss2State(this.knight.getSprite().x + 1300.0F);
                        BitmapCache.getInstance().unload("walk1");
                        BitmapCache.getInstance().unload("walk2");
                        BitmapCache.getInstance().unload("walk3");
                        BitmapCache.getInstance().unload("walk4");
                        BitmapCache.getInstance().unload("walkF1");
                        BitmapCache.getInstance().unload("walkF2");
                        BitmapCache.getInstance().unload("walkF3");
                        BitmapCache.getInstance().unload("walkF4");
                        BitmapCache.getInstance().unload("walkerdie0");
                        BitmapCache.getInstance().unload("walkerdie1");
                        BitmapCache.getInstance().unload("walkerdie2");
                        BitmapCache.getInstance().unload("walkerdie3");
                        BitmapCache.getInstance().unload("walkerdieF1");
                        BitmapCache.getInstance().unload("walkerdieF2");
                        BitmapCache.getInstance().unload("walkerdieF3");
                        BitmapCache.getInstance().unload("bird1");
                        BitmapCache.getInstance().unload("bird2");
                        BitmapCache.getInstance().unload("birddie1");
                        BitmapCache.getInstance().unload("birddie2");
                        BitmapCache.getInstance().unload("birddie3");
                        BitmapCache.getInstance().load("boss2_1_1");
                        BitmapCache.getInstance().load("boss2_1_2");
                        BitmapCache.getInstance().load("boss2_2_1");
                        BitmapCache.getInstance().load("boss2_2_2");
                        BitmapCache.getInstance().load("boss2_1die1");
                        BitmapCache.getInstance().load("boss2_1die2");
                        BitmapCache.getInstance().load("boss2_1die3");
                        BitmapCache.getInstance().load("boss2_2die1");
                        BitmapCache.getInstance().load("boss2_2die2");
                        BitmapCache.getInstance().load("boss2_2die3");
                        SoundManager.getInstance().stopMusic();
                        SoundManager.getInstance().playMusic("music_boss1");
                    }
                }
            }

            // Stage 2 mirrors stage 4 for boss 1.
            if (this.stage == 2) {
                distanceItem.width = 195.0F;
                if (this.boss1Model == null) {
                    if (!this.waitingStageEnd && this.walkerList.size() <= 0 && this.birdList.size() <= 0) {
                        DrawEngine.getInstance().startFadeOut();
                        this.waitingStageEnd = true;
                    }

                    if (this.waitingStageEnd && !DrawEngine.getInstance().isFadingOut()) {
                        this.waitingStageEnd = false;
                        timeItem.width = 98.0F;

                        try {
                            BitmapCache.getInstance().load("info_mission2");
                            this.hud.getCoinIcon().imageKey = "";
                            this.showCoinText = false;
                            this.hud.getEffects().clear();
                            this.animator.play(this.missionTitle.id, "anim_infomission2");
                            this.saveProgress();
                        } catch (Exception ex) {
                        }

                        this.knight.refillEnergy();
                        DrawItem bloodBar = this.hud.getBloodBar();
                        bloodBar.imageKey = "ui_blood";
                        bloodBar.width = this.knight.getEnergy();
                        bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                        BitmapCache.getInstance().unload("walk1");
                        BitmapCache.getInstance().unload("walk2");
                        BitmapCache.getInstance().unload("walk3");
                        BitmapCache.getInstance().unload("walk4");
                        BitmapCache.getInstance().unload("walkF1");
                        BitmapCache.getInstance().unload("walkF2");
                        BitmapCache.getInstance().unload("walkF3");
                        BitmapCache.getInstance().unload("walkF4");
                        BitmapCache.getInstance().unload("walkerdie0");
                        BitmapCache.getInstance().unload("walkerdie1");
                        BitmapCache.getInstance().unload("walkerdie2");
                        BitmapCache.getInstance().unload("walkerdie3");
                        BitmapCache.getInstance().unload("walkerdieF1");
                        BitmapCache.getInstance().unload("walkerdieF2");
                        BitmapCache.getInstance().unload("walkerdieF3");
                        BitmapCache.getInstance().unload("bird1");
                        BitmapCache.getInstance().unload("bird2");
                        BitmapCache.getInstance().unload("birddie1");
                        BitmapCache.getInstance().unload("birddie2");
                        BitmapCache.getInstance().unload("birddie3");
                        BitmapCache.getInstance().load("boss11");
                        BitmapCache.getInstance().load("boss12");
                        BitmapCache.getInstance().load("boss13");
                        BitmapCache.getInstance().load("boss14");
                        BitmapCache.getInstance().load("boss1die1");
                        BitmapCache.getInstance().load("boss1die2");
                        BitmapCache.getInstance().load("boss1die3");
                        this.boss1Model = new Boss1State(this.knight.getSprite().x + 1300.0F);
                        SoundManager.getInstance().stopMusic();
                        SoundManager.getInstance().playMusic("music_boss1");
                    }
                }
            }

            // Stage 5 pins the bar at 195 as well, so the overflow test below never passes in
            // stages 2, 4 and 5.
            if (this.stage >= 5) {
                distanceItem.width = 195.0F;
            }

            // The stage advances only when the bar overflows 195 with time left, taking stage 1 to
            // 2 and 3 to 4, and the road turns flat.
            if (distanceItem.width > 195.0F) {
                distanceItem.width = 195.0F;
                if (timeItem.width > 0.0F) {
                    ++this.stage;
                    this.backgroundScene.setFlatRoad(true);
                }
            }

            // Left edge fixed at 61 minus offset/scale, as for the time bar.
            distanceItem.x = 158.5F - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() - 97.5F + distanceItem.width / 2.0F;
            // 道具碰撞检测
            for (DrawItem item : (ArrayList<DrawItem>) this.reelList) {
                // Pickup box: item 20 behind to 165 ahead of the knight and within 130 vertically.
                // Alpha 0 marks it taken, so it cannot be picked twice, and it stays listed until
                // pruned.
                if (item.x - this.knight.getSprite().x >= -20.0F && item.x - this.knight.getSprite().x <= 165.0F && Math.abs(item.y - this.knight.getSprite().y) <= 130.0F
                        && item.alpha != 0) {
                    this.animator.stop(item.id);
                    item.alpha = 0;
                    // reel1 calls collectReel(0) and reel2 collectReel(1); the roll button shows
                    // the matching image unless the knight is frozen, so a frozen knight keeps his
                    // buttons disabled.
                    if (item.id.indexOf("reel1") != -1) {
                        SoundManager.getInstance().playSound("sound_eatskill");
                        this.knight.collectReel(0);
                        if (!this.knight.isFrozen()) {
                            this.inputButtons.getButton("input_roll").imageKey = "rollforwardbtn";
                        }

                        DrawItem skillIcon = this.hud.getSkillIcon();
                        skillIcon.imageKey = "ui_skill1";
                        // The icon is 65 wide per stored tap, 130 for two.
                        skillIcon.width = this.knight.getTapCount() * 65;
                        skillIcon.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + skillIcon.width / 2.0F;
                        this.animator.play(this.itemAdd.id, "anim_skill1add");
                    } else if (item.id.indexOf("reel2") != -1) {
                        SoundManager.getInstance().playSound("sound_eatskill");
                        this.knight.collectReel(1);
                        if (!this.knight.isFrozen()) {
                            this.inputButtons.getButton("input_roll").imageKey = "rollupbtn";
                        }

                        DrawItem skillIcon = this.hud.getSkillIcon();
                        skillIcon.imageKey = "ui_skill2";
                        skillIcon.width = this.knight.getTapCount() * 65;
                        skillIcon.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + skillIcon.width / 2.0F;
                        this.animator.play(this.itemAdd.id, "anim_skill2add");
                    } else if (item.id.indexOf("fireitem") != -1) {
                        SoundManager.getInstance().playSound("sound_eatfire");
                        // Fire items add 5 power and the power bar is 13 wide per collected unit.
                        this.knight.addPower(5);
                        if (!this.knight.isFrozen()) {
                            this.inputButtons.getButton("input_attack").imageKey = "firebtn";
                        }

                        DrawItem powerBar = this.hud.getPowerBar();
                        powerBar.imageKey = "ui_pow";
                        powerBar.width = this.knight.getCollected() * 13;
                        powerBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + powerBar.width / 2.0F;
                        this.animator.play(this.itemAdd.id, "anim_powadd");
                    } else if (item.id.indexOf("blood") != -1) {
                        SoundManager.getInstance().playSound("sound_eatblood");
                        // Blood items restore 15 energy.
                        this.knight.addEnergy(15.0F);
                        DrawItem bloodBar = this.hud.getBloodBar();
                        bloodBar.imageKey = "ui_blood";
                        bloodBar.width = this.knight.getEnergy();
                        bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
                    }
                }

                // The idle clip name comes from the id prefix: "reel1_4" plays anim_reel1 and
                // "fireitem_2" plays anim_fireitem.
                if (this.animator.current(item.id) == null && item.alpha == 255) {
                    this.animator.play(item.id, "anim_" + item.id.split("_")[0]);
                }
            }

            // Each button acts only while its image key is not empty.
            if (inputEvent != null) {
                if (inputEvent.id.equals("input_jump") && !this.inputButtons.getButton("input_jump").imageKey.equals("")) {
                    // Stopping the knight's clip lets the end of this update start the run or roll
                    // clip again.
                    if (!this.knight.isRolling() && this.knight.jump()) {
                        this.animator.stop(this.knight.getSprite().id);
                    }
                } else if (inputEvent.id.equals("input_roll") && !this.inputButtons.getButton("input_roll").imageKey.equals("")) {
                    // Rolling needs at least one stored tap.
                    if (!this.knight.isRolling() && this.knight.getTapCount() > 0) {
                        SoundManager.getInstance().playSound("sound_roll");
                        this.animator.stop(this.knight.getSprite().id);
                        // The tap count sets how many darts fly: 1 gives the dart for the current
                        // touch id, 2 adds the other kind, 3 or more adds a dart3. Touch id 0 with
                        // three taps throws dart2 at x + 170, dart1 at x + 140 and y + 110, and
                        // dart3 at y + 170.
                        if (this.dartsEnabled) {
                            this.dartSpeed = Math.round(this.knight.getVelocity()) + 300;
                            if (this.knight.getTouchId() == 0) {
                                DrawItem dart = new DrawItem();
                                dart.id = "dart2_ID" + this.dartCount;
                                dart.imageKey = "dart";
                                dart.width = 61.0F;
                                dart.height = 61.0F;
                                dart.x = this.knight.getSprite().x + this.knight.getSprite().offsetX + 170.0F;
                                dart.y = this.knight.getSprite().y + this.knight.getSprite().offsetY;
                                this.dartList.add(dart);
                                ++this.dartCount;
                            } else if (this.knight.getTouchId() == 1) {
                                DrawItem dart = new DrawItem();
                                dart.id = "dart1_ID" + this.dartCount;
                                dart.imageKey = "dart";
                                dart.width = 61.0F;
                                dart.height = 61.0F;
                                dart.x = this.knight.getSprite().x + this.knight.getSprite().offsetX + 140.0F;
                                dart.y = this.knight.getSprite().y + this.knight.getSprite().offsetY + 110.0F;
                                this.dartList.add(dart);
                                ++this.dartCount;
                            }

                            if (this.knight.getTapCount() >= 2) {
                                if (this.knight.getTouchId() == 0) {
                                    DrawItem dart = new DrawItem();
                                    dart.id = "dart1_ID" + this.dartCount;
                                    dart.imageKey = "dart";
                                    dart.width = 61.0F;
                                    dart.height = 61.0F;
                                    dart.x = this.knight.getSprite().x + this.knight.getSprite().offsetX + 140.0F;
                                    dart.y = this.knight.getSprite().y + this.knight.getSprite().offsetY + 110.0F;
                                    this.dartList.add(dart);
                                    ++this.dartCount;
                                } else if (this.knight.getTouchId() == 1) {
                                    DrawItem dart = new DrawItem();
                                    dart.id = "dart2_ID" + this.dartCount;
                                    dart.imageKey = "dart";
                                    dart.width = 61.0F;
                                    dart.height = 61.0F;
                                    dart.x = this.knight.getSprite().x + this.knight.getSprite().offsetX + 170.0F;
                                    dart.y = this.knight.getSprite().y + this.knight.getSprite().offsetY;
                                    this.dartList.add(dart);
                                    ++this.dartCount;
                                }
                            }

                            if (this.knight.getTapCount() >= 3) {
                                DrawItem dart = new DrawItem();
                                dart.id = "dart3_ID" + this.dartCount;
                                dart.imageKey = "dart";
                                dart.width = 61.0F;
                                dart.height = 61.0F;
                                dart.x = this.knight.getSprite().x + this.knight.getSprite().offsetX;
                                dart.y = this.knight.getSprite().y + this.knight.getSprite().offsetY + 170.0F;
                                this.dartList.add(dart);
                                ++this.dartCount;
                            }
                        }

                        // startJump takes the touch id; the roll button then shows the disabled
                        // image for that direction, and the skill icon is cleared.
                        this.knight.startJump(this.knight.getTouchId());
                        if (this.knight.getTouchId() == 0) {
                            this.inputButtons.getButton("input_roll").imageKey = "rollforwardbtn_disable";
                        } else {
                            this.inputButtons.getButton("input_roll").imageKey = "rollupbtn_disable";
                        }

                        this.hud.getSkillIcon().imageKey = "";
                    }
                } else if (inputEvent.id.equals("input_speed") && !this.inputButtons.getButton("input_speed").imageKey.equals("")) {
                    // boost is called on every tap while the speed button is enabled.
                    this.knight.boost();
                } else if (inputEvent.id.equals("input_attack") && !this.inputButtons.getButton("input_attack").imageKey.equals("")) {
                    // A swing needs the knight not rolling and no swing in progress. On variant 0
                    // the pattern {20, 40} waits 20 ms then vibrates 40 ms, and -1 means no
                    // repeat.
                    if (this.inputButtons.getButton("input_attack").imageKey.equals("attackbtn")) {
                        if (!this.knight.isRolling() && this.animator.find(this.knight.getSprite().id, "anim_pandaattack") == null) {
                            if (GameData.variant == 0) {
                                long[] pattern = {20L, 40L};
                                this.vibrator.vibrate(pattern, -1);
                            }

                            // Swing frames are drawn with offsets 165 and -10; onClipFinished
                            // resets them when the swing ends.
                            this.knight.getSprite().offsetX = 165.0F;
                            this.knight.getSprite().offsetY = -10.0F;
                            SoundManager.getInstance().playSound("sound_swing");
                            this.animator.play(this.knight.getSprite().id, "anim_pandaattack");
                        }
                    } else if (this.inputButtons.getButton("input_attack").imageKey.equals("firebtn") && !this.knight.isRolling()) {
                        if (GameData.variant <= 1) {
                            long[] pattern = {20L, 40L};
                            this.vibrator.vibrate(pattern, -1);
                        }

                        if (this.knight.isOnGround()) {
                            // On the ground offsetX is set twice, ending at 26 with offsetY -10,
                            // and the fire starts 150 ahead at y + 50.
                            this.knight.getSprite().offsetX = 165.0F;
                            this.knight.getSprite().offsetY = -10.0F;
                            if (this.netherMode) {
                                SoundManager.getInstance().playSound("sound_castfire2");
                            } else {
                                SoundManager.getInstance().playSound("sound_castfire");
                            }

                            this.knight.getSprite().offsetX = 26.0F;
                            this.animator.play(this.knight.getSprite().id, "anim_landcastfire");
                            DrawItem fire = new DrawItem();
                            fire.id = "fire_id" + this.fireCount;
                            fire.imageKey = "fire1";
                            fire.width = 419.0F;
                            fire.height = 243.0F;
                            fire.x = this.knight.getSprite().x + 150.0F;
                            fire.y = this.knight.getSprite().y + 50.0F;
                            this.fireList.add(fire);
                            ++this.fireCount;
                        } else {
                            // In the air the cast adds -30 to vertical speed, and onClipFinished
                            // adds -75 more when the clip ends; the fire starts at y + 115.
                            this.knight.getSprite().offsetX = -8.5F;
                            this.knight.getSprite().offsetY = 30.0F;
                            this.knight.addVerticalSpeed(-30.0F);
                            if (this.netherMode) {
                                SoundManager.getInstance().playSound("sound_castfire2");
                            } else {
                                SoundManager.getInstance().playSound("sound_castfire");
                            }

                            this.animator.play(this.knight.getSprite().id, "anim_pandacastfire");
                            DrawItem fire = new DrawItem();
                            fire.id = "fire_id" + this.fireCount;
                            fire.imageKey = "fire1";
                            fire.width = 419.0F;
                            fire.height = 243.0F;
                            fire.x = this.knight.getSprite().x + 150.0F;
                            fire.y = this.knight.getSprite().y + 115.0F;
                            this.fireList.add(fire);
                            ++this.fireCount;
                        }

                        // Resetting the shared speed also slows fires already in flight.
                        this.fireSpeed = 800;
                        this.knight.addPower(-1);
                        DrawItem powerBar = this.hud.getPowerBar();
                        powerBar.imageKey = "ui_pow";
                        powerBar.width = this.knight.getCollected() * 13;
                        powerBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + powerBar.width / 2.0F;
                        // Out of power, the button reverts to attackbtn and the power bar image is
                        // cleared.
                        if (this.knight.getCollected() <= 0) {
                            this.inputButtons.getButton("input_attack").imageKey = "attackbtn";
                            powerBar.imageKey = "";
                        }
                    }
                }
            }

            // Popups stay beside the knight while their clips play: the pickup popup at x + 170
            // and coin popups at x + 210, having spawned at x + 195.
            if (this.animator.current(this.itemAdd.id) != null) {
                this.itemAdd.x = this.knight.getSprite().x + 170.0F;
            }

            for (DrawItem coin : (Collection<DrawItem>) this.coinEffects.values()) {
                if (this.animator.current(coin.id) != null) {
                    coin.x = this.knight.getSprite().x + 210.0F;
                }
            }

            // Advances every clip by the frame time.
            this.animator.update(stepTime);
            if (this.knight.isOnGround()) {
                // The run clip restarts when nothing plays on the knight, with speed value 1 /
                // knight speed, 0.5 at speed 2.
                if (!this.knight.isRolling() && this.animator.current(this.knight.getSprite().id) == null) {
                    this.animator.play(this.knight.getSprite().id, "anim_pandarun");
                    this.knight.getSprite().offsetX = 0.0F;
                    this.knight.getSprite().offsetY = 0.0F;
                    this.animator.setSpeed(this.knight.getSprite().id, "anim_pandarun", 1.0F / this.knight.getSpeed());
                }

                this.knightShader.imageKey = "knight_shader";
                this.knightShader.x = this.knight.getSprite().x + 35.5F;
                this.knightShader.y = this.knight.getSprite().y - 111.5F;
                if (!this.knight.isRolling()) {
                    // 跑到断路处时掉落
                    for (DrawItem road : (ArrayList<DrawItem>) this.backgroundScene.getRoads()) {
                        // A knight on the ground and not rolling, 200 to 290 past a "road2"
                        // piece's x, falls and the run ends; a roll carries him over.
                        if (road.imageKey.equals("road2") && this.knight.getSprite().x - road.x >= 200.0F && this.knight.getSprite().x - road.x <= 290.0F) {
                            this.animator.stop(this.knight.getSprite().id);
                            this.knight.getSprite().offsetX = 0.0F;
                            this.knight.getSprite().offsetY = 0.0F;
                            this.knight.getSprite().width = 308.0F;
                            this.knight.getSprite().height = 240.0F;
                            this.knight.getSprite().imageKey = "hurt";
                            this.knight.stopRunning();
                            this.knight.startFall();
                            this.knight.setGameOver();
                            this.knightShader.imageKey = "";
                            SoundManager.getInstance().playSound("sound_dead");
                            break;
                        }
                    }
                }
            } else {
                // The shader is hidden whenever the knight is off the ground.
                this.knightShader.imageKey = "";
            }

            // Roll frames are drawn with offsets 90 and 35.
            if (this.knight.isRolling() && this.animator.current(this.knight.getSprite().id) == null) {
                this.animator.play(this.knight.getSprite().id, "anim_pandaroll");
                this.knight.getSprite().offsetX = 90.0F;
                this.knight.getSprite().offsetY = 35.0F;
            }

            // Regeneration is per call: 100 frames add 6 energy.
            if (this.hpRestoration) {
                this.knight.addEnergy(0.06F);
                DrawItem bloodBar = this.hud.getBloodBar();
                bloodBar.imageKey = "ui_blood";
                bloodBar.width = this.knight.getEnergy();
                bloodBar.x = 504.0F + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX() + bloodBar.width / 2.0F;
            }

            // At zero energy the run ends without a fall, with the hurt image at 308 by 240.
            if (this.knight.getEnergy() <= 0.0F) {
                this.knight.getSprite().offsetX = 0.0F;
                this.knight.getSprite().offsetY = 0.0F;
                this.knight.getSprite().width = 308.0F;
                this.knight.getSprite().height = 240.0F;
                this.knight.getSprite().imageKey = "hurt";
                this.knight.stopRunning();
                this.knight.setGameOver();
                SoundManager.getInstance().playSound("sound_dead");
            }

            if (this.showCoinText) {
                // The coin text shows GameData.stage in nine digits at 352, 40.
                this.hud.getEffects().addOrUpdateSprite("coin_textID", "game_info_font", this.scoreFormat.format(GameData.stage), -1, 352.0F, 40.0F);
            }

            if (DrawEngine.getInstance().getCamera().isActive()) {
                DrawEngine.getInstance().getCamera().step();
            }

            // Returning here keeps the game over handling below for frames after setGameOver.
            return;
        }

        // Once the run is over, clips advance only while the game over screen reports active.
        if (this.gameOverScreen.isActive()) {
            this.animator.update(stepTime);
        }

        // A falling knight waits for updateFall to return true before the screen is shown;
        // otherwise it is shown while the screen is active. Each time the assets are swapped,
        // progress saved and coins passed on, and errors are ignored.
        if (this.knight.isFalling()) {
            if (this.knight.updateFall(stepTime) && this.gameOverScreen.isActive()) {
                try {
                    unloadGameOverAssets();
                    this.saveProgress();
                    this.gameOverScreen.setCoins(this.coinsEarned);
                    this.gameOverScreen.show();
                    SoundManager.getInstance().stopMusic();
                } catch (Exception ex) {
                }
            }
        } else if (this.gameOverScreen.isActive()) {
            try {
                unloadGameOverAssets();
                this.saveProgress();
                this.gameOverScreen.setCoins(this.coinsEarned);
                this.gameOverScreen.show();
                SoundManager.getInstance().stopMusic();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Handles frame events from clips: run1 and run5 shake the camera and play footsteps, run5
     * also vibrating on variant 0 at speed 1.8 or more, and roll1 vibrates on variants 0 and 1,
     * shakes harder and hurts bosses. The pattern {0, 25} means no delay then 25 ms of vibration.
     * Roll damage has no latch, so each roll1 event deals 2 to every boss part in range. A
     * GameException is printed.
     */
    @Override
    public final void onFrameChanged(String event) {
        try {
            if (event.equals("run1")) {
                DrawEngine.getInstance().getCamera().shake(2.0F);
                SoundManager.getInstance().playSound("sound_foot");
            } else if (event.equals("run5")) {
                if (GameData.variant == 0 && this.knight.getSpeed() >= 1.8) {
                    long[] pattern = new long[2];
                    pattern[1] = 25L;
                    this.vibrator.vibrate(pattern, -1);
                }

                DrawEngine.getInstance().getCamera().shake(2.0F);
                SoundManager.getInstance().playSound("sound_foot2");
            } else if (event.equals("roll1")) {
                if (GameData.variant <= 1) {
                    long[] pattern = new long[2];
                    pattern[1] = 30L;
                    this.vibrator.vibrate(pattern, -1);
                }

                DrawEngine.getInstance().getCamera().shake(3.0F);
                // Boss 1 roll box is 214 by 206 around the knight's drawn position; boss 2 parts
                // use 200 by 180.
                if (this.boss1Model != null && Math.abs(this.knight.getSprite().x + this.knight.getSprite().offsetX - this.boss1Model.getSprites()[0].x) <= 214.0F
                        && Math.abs(this.knight.getSprite().y + this.knight.getSprite().offsetY - this.boss1Model.getSprites()[0].y) <= 206.0F) {
                    SoundManager.getInstance().playSound("sound_boss1hurt");
                    DrawItem blood = new DrawItem();
                    blood.id = "walkerrealblood_boss1_" + this.bloodCount;
                    blood.imageKey = "walkerrealbloodID";
                    blood.width = 173.0F;
                    blood.height = 93.0F;
                    blood.x = this.boss1Model.getSprites()[0].x + 65.0F;
                    blood.y = this.boss1Model.getSprites()[0].y + 54.0F;
                    this.animator.play(blood.id, "anim_walkerrealblood");
                    this.animator.setSpeed(blood.id, "anim_walkerrealblood", 0.5F);
                    this.walkerBloods.put(blood.id, blood);
                    ++this.bloodCount;
                    this.boss1Model.takeDamage(2);
                }

                for (int i = 0; i < 2; i++) {
                    if (this.boss2Model != null && Math.abs(this.knight.getSprite().x + this.knight.getSprite().offsetX - this.boss2Model.getSprites()[i].x) <= 200.0F
                            && Math.abs(this.knight.getSprite().y + this.knight.getSprite().offsetY - this.boss2Model.getSprites()[i].y) <= 180.0F) {
                        SoundManager.getInstance().playSound("sound_boss2hurt");
                        DrawItem blood = new DrawItem();
                        blood.id = "walkerrealblood_boss2_" + this.bloodCount;
                        blood.imageKey = "walkerrealbloodID";
                        blood.width = 173.0F;
                        blood.height = 93.0F;
                        blood.x = this.boss2Model.getSprites()[i].x + 50.0F;
                        blood.y = this.boss2Model.getSprites()[i].y;
                        blood.type = i;
                        this.animator.play(blood.id, "anim_walkerrealblood");
                        this.animator.setSpeed(blood.id, "anim_walkerrealblood", 0.5F);
                        this.walkerBloods.put(blood.id, blood);
                        ++this.bloodCount;
                        this.boss2Model.takeDamage(2);
                    }
                }
            }
        } catch (GameException ex) {
            ex.printStackTrace();
        }
    }

    // 完成某个动画
    @Override
    public final void onClipFinished(String target, String animation) {
        // Dispatches on the finished clip and its target. Knight clips restore offsets and sizes;
        // explosions, bloods, popups and smoke leave their maps; walker and bird die clips hide
        // the sprite; boss die clips drop the model and set the next stage; mission clips chain
        // title, description and coin text.
        if (target.equals(this.knight.getSprite().id) && animation.equals("anim_pandaattack")) {
            // After a swing on the ground offsets reset; in the air the knight takes the 299 by
            // 277 air pose with offsets -30 and 30.
            if (this.knight.isOnGround()) {
                this.knight.getSprite().offsetX = 0.0F;
                this.knight.getSprite().offsetY = 0.0F;
            } else {
                this.knight.getSprite().width = 299.0F;
                this.knight.getSprite().height = 277.0F;
                this.knight.getSprite().offsetX = -30.0F;
                this.knight.getSprite().offsetY = 30.0F;
            }

            // Clearing the boss latches lets the next swing hit again.
            if (this.boss1Model != null && this.boss1Model.isEngaged()) {
                this.boss1Model.setEngaged(false);
            }

            for (int i = 0; i < 2; i++) {
                if (this.boss2Model != null && this.boss2Model.getFlag(i)) {
                    this.boss2Model.setFlag(false, i);
                }
            }
            return;
        }

        if (target.equals(this.knight.getSprite().id) && animation.equals("anim_pandacastfire")) {
            // The air cast adds another -75 to vertical speed when it ends.
            this.knight.addVerticalSpeed(-75.0F);
            if (this.knight.isOnGround()) {
                this.knight.getSprite().offsetX = 0.0F;
                this.knight.getSprite().offsetY = 0.0F;
            } else {
                this.knight.getSprite().width = 299.0F;
                this.knight.getSprite().height = 277.0F;
                this.knight.getSprite().offsetX = -30.0F;
                this.knight.getSprite().offsetY = 30.0F;
            }
        } else if (target.equals(this.knight.getSprite().id) && animation.equals("anim_landcastfire")) {
            // A ground cast only needs its offsets reset.
            this.knight.getSprite().offsetX = 0.0F;
            this.knight.getSprite().offsetY = 0.0F;
        } else if (!animation.equals("anim_fireexplosion") && !animation.equals("anim_netherfireexplosion")) {
            if (animation.equals("anim_walkerrealblood")) {
                if (this.walkerBloods.get(target) != null) {
                    this.walkerBloods.remove(target);
                }
            } else if (animation.equals("anim_rauchen")) {
                DrawItem smoke = (DrawItem) this.rauchens.get(target);
                if (smoke != null) {
                    // Boss smoke brings back both boss parts only while part 0 is still hidden.
                    if (target.equals("rauchenboss1")) {
                        if (this.boss1Model != null && this.boss1Model.getSprites()[0].alpha == 0) {
                            this.boss1Model.getSprites()[0].alpha = 255;
                            this.boss1Model.getSprites()[1].alpha = 255;
                        }
                    } else {
                        for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                            // Smoke "rauchen_7" matches "walker_7" and "walkershader_7" by the
                            // text after the first underscore, revealing both.
                            if (smoke.id.split("_")[1].equals(walker.id.split("_")[1])) {
                                walker.alpha = 255;
                            }
                        }
                    }

                    this.rauchens.remove(target);
                }
            } else if (animation.equals("anim_walkerdie")) {
                for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                    // Only the walker goes to alpha 0, which stops update from replaying its die
                    // clip; its shadow's image was already cleared.
                    if (walker.id.equals(target)) {
                        walker.alpha = 0;
                        return;
                    }
                }
            } else if (animation.equals("anim_boss1die")) {
                // Dropping the model ends all boss 1 logic and hides its bar and pointer, and its
                // images are unloaded.
                this.boss1Model.getSprites()[0].imageKey = "";
                this.boss1Model.getSprites()[1].imageKey = "";
                this.boss1Model = null;
                this.boss1BloodUi.imageKey = "";
                this.boss1BloodInfo.imageKey = "";
                this.boss1Blood.imageKey = "";
                this.boss1Pointer.imageKey = "";

                try {
                    BitmapCache.getInstance().unload("boss11");
                    BitmapCache.getInstance().unload("boss12");
                    BitmapCache.getInstance().unload("boss13");
                    BitmapCache.getInstance().unload("boss14");
                    BitmapCache.getInstance().unload("boss1die1");
                    BitmapCache.getInstance().unload("boss1die2");
                    BitmapCache.getInstance().unload("boss1die3");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }

                // Unless already in stage 5, stage 3 begins: missionShown false lets update run
                // the stage 3 entry, and the distance bar restarts at 0.
                if (this.stage < 5) {
                    this.stage = 3;
                    this.missionShown = false;
                    this.hud.getDistanceLabel().width = 0.0F;
                }
            } else if (animation.equals("anim_boss2_2die")) {
                // Boss 2 is removed when part 2's die clip ends; both die clips were started
                // together at the same speed.
                this.boss2Model.getSprites()[0].imageKey = "";
                this.boss2Model.getSprites()[1].imageKey = "";
                this.boss2Model = null;
                this.boss1BloodUi.imageKey = "";
                this.boss1BloodInfo.imageKey = "";
                this.boss1Blood.imageKey = "";
                this.boss2Pointer1.imageKey = "";
                this.boss2Pointer2.imageKey = "";

                try {
                    BitmapCache.getInstance().unload("boss2_1_1");
                    BitmapCache.getInstance().unload("boss2_1_2");
                    BitmapCache.getInstance().unload("boss2_2_1");
                    BitmapCache.getInstance().unload("boss2_2_2");
                    BitmapCache.getInstance().unload("boss2_1die1");
                    BitmapCache.getInstance().unload("boss2_1die2");
                    BitmapCache.getInstance().unload("boss2_1die3");
                    BitmapCache.getInstance().unload("boss2_2die1");
                    BitmapCache.getInstance().unload("boss2_2die2");
                    BitmapCache.getInstance().unload("boss2_2die3");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }

                // Stage 5 follows unless already there; the distance bar is pinned full there.
                if (this.stage < 5) {
                    this.stage = 5;
                    this.missionShown = false;
                }
            } else if (animation.equals("anim_rauchenF")) {
                DrawItem smoke = (DrawItem) this.rauchens.get(target);
                if (smoke != null) {
                    for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                        // Same reveal by number as anim_rauchen, for walkers of type 0.
                        if (smoke.id.split("_")[1].equals(walker.id.split("_")[1])) {
                            walker.alpha = 255;
                        }
                    }

                    this.rauchens.remove(target);
                }
            } else if (animation.equals("anim_walkerdieF")) {
                for (DrawItem walker : (ArrayList<DrawItem>) this.walkerList) {
                    if (walker.id.equals(target)) {
                        walker.alpha = 0;
                        return;
                    }
                }
            } else if (animation.equals("anim_walkerblood")) {
                // The small blood overlay is hidden once its clip ends.
                this.smallBlood.imageKey = "";
            } else if (animation.equals("anim_birdblood")) {
                this.smallBlood.imageKey = "";
            } else if (animation.equals("anim_hurtblood")) {
                this.hud.getHurtBlood().imageKey = "";
            } else if (animation.equals("anim_skill1add")) {
                this.itemAdd.imageKey = "";
            } else if (animation.equals("anim_skill2add")) {
                this.itemAdd.imageKey = "";
            } else if (animation.equals("anim_powadd")) {
                this.itemAdd.imageKey = "";
            } else if (animation.equals("anim_infomission1")) {
                this.missionTitle.imageKey = "";
                // The title image is dropped and the description loaded; the next update plays it.
                this.missionDescPending = true;

                try {
                    BitmapCache.getInstance().unload("info_mission1");
                    BitmapCache.getInstance().load("des_mission1");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }
            } else if (animation.equals("anim_infomission2")) {
                this.missionTitle.imageKey = "";
                this.missionDescPending = true;

                try {
                    BitmapCache.getInstance().unload("info_mission2");
                    BitmapCache.getInstance().load("des_mission2");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }
            } else if (animation.equals("anim_infomission3")) {
                this.missionTitle.imageKey = "";
                this.missionDescPending = true;

                try {
                    BitmapCache.getInstance().unload("info_mission3");
                    // Stage 3 loads des_mission1 because update plays anim_desmission1 for it.
                    BitmapCache.getInstance().load("des_mission1");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }
            } else if (animation.equals("anim_infomission4")) {
                this.missionTitle.imageKey = "";
                this.missionDescPending = true;

                try {
                    BitmapCache.getInstance().unload("info_mission4");
                    BitmapCache.getInstance().load("des_mission4");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }
            } else if (animation.equals("anim_extratime")) {
                // The extra time banner does not set missionDescPending, so stage 5 has no
                // description.
                this.missionTitle.imageKey = "";
            } else if (animation.equals("anim_infotimeup")) {
                this.missionTitle.imageKey = "";
                // The run ends when the time-up banner finishes, which the next update sees
                // through isGameOver.
                this.knight.setGameOver();
            } else if (animation.equals("anim_desmission1")) {
                this.missionDesc.imageKey = "";
                // Coin text and icon come back once the description ends.
                this.showCoinText = true;
                this.hud.getCoinIcon().imageKey = "ui_coin";

                try {
                    BitmapCache.getInstance().unload("des_mission1");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }
            } else if (animation.equals("anim_desmission2")) {
                this.missionDesc.imageKey = "";
                this.showCoinText = true;
                this.hud.getCoinIcon().imageKey = "ui_coin";

                try {
                    BitmapCache.getInstance().unload("des_mission2");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }
            } else if (animation.equals("anim_desmission3")) {
                this.missionDesc.imageKey = "";
                this.showCoinText = true;
                this.hud.getCoinIcon().imageKey = "ui_coin";

                try {
                    BitmapCache.getInstance().unload("des_mission3");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }
            } else if (animation.equals("anim_desmission4")) {
                this.missionDesc.imageKey = "";
                this.showCoinText = true;
                this.hud.getCoinIcon().imageKey = "ui_coin";

                try {
                    BitmapCache.getInstance().unload("des_mission4");
                } catch (GameException ex) {
                    ex.printStackTrace();
                }
            } else if (animation.equals("anim_birddie")) {
                for (DrawItem bird : (ArrayList<DrawItem>) this.birdList) {
                    if (bird.id.equals(target)) {
                        // Alpha 0 stops update from replaying the bird's die clip; the bird stays
                        // listed until pruned.
                        bird.alpha = 0;
                        return;
                    }
                }
            } else if (animation.equals("anim_add1coin")) {
                // Coin popups leave the map when their clip ends.
                if (this.coinEffects.get(target) != null) {
                    this.coinEffects.remove(target);
                }
            } else if (animation.equals("anim_add200coin") && this.coinEffects.get(target) != null) {
                this.coinEffects.remove(target);
            }
        } else if (this.fireExplosions.get(target) != null) {
            // Explosions are removed by target when their clip ends.
            this.fireExplosions.remove(target);
        }
    }

    /**
     * Exposes the knight through its Actor type.
     */
    public final Actor getKnight() {
        return this.knight;
    }

    /**
     * Restores a fresh run in place: buttons, camera, lists, knight, animator, counters, stage and
     * flags, rereads the three settings, hides the overlays and spawns the first entities again.
     * inputButtons must be set first. Any exception is caught and dropped, which can leave the
     * reset partly applied.
     */
    public final void reset() {
        try {
            // Buttons get their enabled images back, undoing a freeze; roll starts with its
            // disabled image until a reel is picked up.
            this.inputButtons.getButton("input_roll").imageKey = "rollforwardbtn_disable";
            this.inputButtons.getButton("input_attack").imageKey = "attackbtn";
            this.inputButtons.getButton("input_jump").imageKey = "jumpbtn";
            this.inputButtons.getButton("input_speed").imageKey = "speedbtn";
            DrawEngine.getInstance().getCamera().reset();
            this.renderList.clear();
            this.reelList.clear();
            this.fireList.clear();
            this.fireExplosions.clear();
            this.coinEffects.clear();
            this.walkerBloods.clear();
            this.walkerList.clear();
            this.rauchens.clear();
            this.birdList.clear();
            this.knight.reset();
            // The animator is cleared and initialised again with this listener and the knight's
            // id, as in the constructor.
            this.animator.clear();
            this.animator.init(this, this.knight.getSprite().id);
            // Ids restart at 0; the lists and maps that held older ids were cleared above.
            this.fireCount = 0;
            this.explosionCount = 0;
            this.bloodCount = 0;
            this.coinCount = 0;
            this.dartCount = 0;
            this.reelCount = 0;
            this.walkerCount = 0;
            this.birdCount = 0;
            // Back to stage 1 with no bosses and no pending transition.
            this.stage = 1;
            this.missionShown = false;
            this.missionDescPending = false;
            this.waitingStageEnd = false;
            this.boss1Model = null;
            this.boss2Model = null;
            this.showCoinText = false;
            this.netherMode = false;
            this.hpRestoration = false;
            this.dartsEnabled = false;
            this.coinsEarned = 0;
            // Same settings as the constructor; dartList is replaced by an empty list only when
            // darts are enabled.
            if (GameData.settings.get("46") != null && (Boolean) GameData.settings.get("46")) {
                this.dartsEnabled = true;
                this.dartList = new ArrayList<>();
            }

            if (GameData.settings.get("47") != null && (Boolean) GameData.settings.get("47")) {
                this.netherMode = true;
            }

            if (GameData.settings.get("45") != null && (Boolean) GameData.settings.get("45")) {
                this.hpRestoration = true;
            }

            this.knightShader.imageKey = "";
            this.smallBlood.imageKey = "";
            this.boss1Blood.imageKey = "";
            this.boss1BloodUi.imageKey = "";
            this.boss1BloodInfo.imageKey = "";
            this.boss1Pointer.imageKey = "";
            this.boss2Pointer1.imageKey = "";
            this.boss2Pointer2.imageKey = "";
            // Boss 1's pointer y goes back to its start of 212.
            this.boss1Pointer.y = 212.0F;
            this.missionTitle.imageKey = "";
            this.missionDesc.imageKey = "";
            this.itemAdd.imageKey = "";

            // First entities spawn as in the constructor, and spawn errors are printed.
            try {
                this.spawnInitialItems();
                this.spawnWalker();
                this.spawnInitialBirds();
                SoundManager.getInstance().playMusic("music_gaming");
            } catch (GameException ex) {
                ex.printStackTrace();
            }

            // Zeroed bounds stay until the next getSprites call.
            this.cameraLeft = 0.0F;
            this.cameraTop = 0.0F;
            this.cameraRight = 0.0F;
            this.cameraBottom = 0.0F;
        } catch (Exception ex) {
        }
    }

    /**
     * Stores GameData.progress in the SharedPreferences file "bb" (mode 0, private to the app).
     * The value is encrypted with a fresh key from KeyUtil. That key is wrapped by KeyUtil.encode
     * and encrypted under GameData.pendingMessage. Crypto failures are thrown to the caller.
     */
    public final void saveProgress() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences preferences = this.activity.getSharedPreferences("bb", 0);
        String key = KeyUtil.generateKey();
        // The plain text is the progress followed by "_sc", so 350 becomes "350_sc".
        String encryptedProgress = new StringCipher(key).encrypt("" + (GameData.progress + "_sc"));
        String encryptedKey = new StringCipher(GameData.pendingMessage).encrypt(KeyUtil.encode(key));
        // Both values are written in one editor commit, which writes synchronously on the calling
        // thread, here inside update.
        preferences.edit().putString("44", encryptedProgress).putString("v16", encryptedKey).commit();
    }
}
