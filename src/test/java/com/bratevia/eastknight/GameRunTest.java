package com.bratevia.eastknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.eastknight.gameplay.BackgroundScene;
import com.bratevia.eastknight.gameplay.GameHud;
import com.bratevia.eastknight.gameplay.GameLevel;
import com.bratevia.eastknight.player.PandaPlayer;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.ui.button.ButtonLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game, driven through its touch buttons and frames. The level's random world is made
 * still first (flat road, no rocks, walkers, birds or pickups); each step then puts the one thing
 * it needs next to the knight, the way the level's own spawning places it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameRunTest {
	// GameScene's touch buttons in game units (draw offset 40 at scale 1).
	private static final float[] JUMP = {30, 70};
	private static final float[] ROLL = {144, 70};
	private static final float[] ATTACK = {576, 70};
	private static final float[] SPEED = {690, 70};

	private GameHost host;
	private Object scene;
	private GameLevel level;
	private PandaPlayer knight;
	private DrawItem walker;
	private DrawItem bird;

	@Test
	public void knightRunsJumpsTakesHitsSwingsPicksUpRollsAndCasts() throws Exception {
		try (GameHost host = enterGame()) {
			// The screen shows the knight (blue placeholder) and the HUD bars at the top.
			host.frames(20);
			int knightPixel = host.frame.getPixel(180, 150);
			assertTrue(Integer.toHexString(knightPixel), Color.blue(knightPixel) > 200 && Color.red(knightPixel) < 100);
			int hpBar = host.frame.getPixel(600, 27);
			assertTrue(Integer.toHexString(hpBar), Color.red(hpBar) > 200 && Color.green(hpBar) < 100);

			tap(JUMP);
			assertTrue(knight.getSprite().y > 225);
			assertTrue(host.runUntil(knight::isOnGround, 60));

			// Contact with a walker, a bird and a rock costs energy.
			walker.alpha = 255;
			hits(walker, "walkerList", 212, 10);
			hits(bird, "birdList", 225, 10);
			DrawItem rock = item("rock_t", "rock", 100);
			rock.y = 130;
			hits(rock, "rocks", 130, 2);

			// The sword kills a walker in its reach, for a coin.
			walker.userData = null;
			put("walkerList", walker, 300, 212);
			int coins = GameData.stage;
			tap(ATTACK);
			assertTrue(walker.id, walker.id.endsWith("_dead"));
			assertEquals(coins + 1, GameData.stage);
			list("walkerList").clear();

			// Pickups: a reel arms the roll, blood restores energy, fire arms the cast.
			List<DrawItem> items = list("reelList");
			items.add(item("reel1_t", "reel11", 60));
			items.add(item("blood_t", "blood", 80));
			items.add(item("fireitem_t", "fireitem1", 100));
			float energy = knight.getEnergy();
			host.frame();
			items.clear();
			assertEquals(1, knight.getTapCount());
			assertEquals(energy + 15, knight.getEnergy(), 0.5);
			assertEquals(5, knight.getCollected());
			assertEquals("rollforwardbtn", button("input_roll"));
			assertEquals("firebtn", button("input_attack"));

			tap(ROLL);
			assertTrue(knight.isRolling());
			assertEquals(0, knight.getTapCount());
			assertEquals("rollforwardbtn_disable", button("input_roll"));
			assertTrue(host.runUntil(() -> !knight.isRolling(), 60));

			tap(ATTACK);
			assertEquals(1, list("fireList").size());
			assertEquals(4, knight.getCollected());

			tap(SPEED);
			assertTrue(knight.getSpeed() > 1.0F);
		}
	}

	/**
	 * The distance bar is set one step short of full, as running fills it, and each boss's health
	 * is taken with its own damage call in one go rather than hit by hit.
	 */
	@Test
	public void fullDistanceBringsTheBossAndItsDeathTheNextStage() throws Exception {
		try (GameHost host = enterGame()) {
			GameHud hud = (GameHud) GameHost.field(scene, "hud");
			String[] bosses = {"boss1Model", "boss2Model"};
			int[] stageAfter = {3, 5};
			for (int i = 0; i < 2; i++) {
				String boss = bosses[i];
				hud.getDistanceLabel().width = 194.99F;
				host.frame();
				assertEquals(2 + 2 * i, GameHost.field(level, "stage"));
				assertTrue(boss, host.runUntil(() -> GameHost.field(level, boss) != null, 60));
				Object model = GameHost.field(level, boss);
				DrawItem[] parts = (DrawItem[]) model.getClass().getMethod("getSprites").invoke(model);
				if (i == 0) {
					assertEquals(4, dartDamage(model, parts[0], () -> { }), 0);
				} else {
					// Part 0 is kept far above and ahead: part 1 alone is hit by a dart and touches
					// the knight, once each.
					Runnable part0Away = () -> {
						parts[0].x = parts[1].x + 1000;
						parts[0].y = parts[1].y + 300;
					};
					assertEquals(3, dartDamage(model, parts[1], part0Away), 0);
					float energy = knight.getEnergy();
					for (int f = 0; f < 60; f++) {
						list("reelList").clear();
						parts[1].x = knight.getSprite().x + 50;
						parts[1].y = knight.getSprite().y;
						part0Away.run();
						host.frame();
					}
					assertEquals(energy - 5, knight.getEnergy(), 0);
				}
				float health = health(model);
				model.getClass().getMethod("takeDamage", int.class).invoke(model, (int) health);
				int coins = GameData.stage;
				assertTrue(boss, host.runUntil(() -> GameHost.field(level, boss) == null, 60));
				assertEquals(stageAfter[i], GameHost.field(level, "stage"));
				assertEquals(coins + 200, GameData.stage);
				// The next stage's intro runs and saves progress.
				assertTrue(host.runUntil(() -> (Boolean) GameHost.field(level, "missionShown"), 60));
				list("walkerList").clear();
				list("birdList").clear();
			}
			// Stage 5 brings both bosses back.
			assertTrue(GameHost.field(level, "boss1Model") != null && GameHost.field(level, "boss2Model") != null);
			int progress = GameData.progress;
			GameData.progress = 0;
			host.activity.verifyPurchases();
			assertEquals(progress, GameData.progress);
		}
	}

	private static float health(Object boss) throws Exception {
		return (Float) boss.getClass().getMethod("getHealth").invoke(boss);
	}

	/**
	 * Health the boss loses over 5 frames to the two darts of one roll, held at the part 300 ahead
	 * of the knight: one in its box and one 300 below it.
	 */
	private float dartDamage(Object boss, DrawItem part, Runnable pin) throws Exception {
		List<DrawItem> darts = new ArrayList<>();
		GameHost.setField(level, "dartsEnabled", true);
		GameHost.setField(level, "dartList", darts);
		darts.add(item("dart2_in", "dart", 0));
		darts.add(item("dart2_out", "dart", 0));
		float health = health(boss);
		for (int f = 0; f < 5; f++) {
			part.x = knight.getSprite().x + 300;
			darts.get(0).x = part.x;
			darts.get(0).y = part.y;
			darts.get(1).x = part.x;
			darts.get(1).y = part.y - 300;
			pin.run();
			host.frame();
		}
		darts.clear();
		return health - health(boss);
	}

	@Test
	public void fallingIntoARoadGapEndsTheRun() throws Exception {
		try (GameHost host = enterGame()) {
			for (DrawItem road : (List<DrawItem>) ground().getRoads()) {
				if (road.x > knight.getSprite().x - 150) {
					road.imageKey = "road2";
					break;
				}
			}
			assertTrue(host.runUntil(knight::isFalling, 60));
			assertTrue(knight.isGameOver());
			assertTrue(host.runUntil(() -> !host.activity.inGame, 100));
			host.frames(2);
			try (InputStream in = host.activity.getAssets().open("data/images/gameover.png")) {
				assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0), host.frame.getPixel(100, 440));
			}
		}
	}

	/** Air jumps, reels and how long a roll lasts. */
	@Test
	public void jumpsAndRollsKeepTheirLimits() {
		PandaPlayer panda = newPanda();
		assertTrue(panda.jump());
		assertTrue(panda.jump());
		assertFalse(panda.jump());
		landOn(panda);
		assertTrue(panda.jump());

		// Reels of one kind count up to 2; another kind starts again at 1; "49" allows 3.
		for (int i = 0; i < 3; i++) {
			panda.collectReel(0);
		}
		assertEquals(2, panda.getTapCount());
		panda.collectReel(1);
		assertEquals(1, panda.getTapCount());
		GameData.settings.put("49", Boolean.TRUE);
		try {
			for (int i = 0; i < 3; i++) {
				panda.collectReel(1);
			}
			assertEquals(3, panda.getTapCount());
		} finally {
			GameData.settings.remove("49");
		}

		// A roll on more reels lasts longer, and spends them.
		landOn(panda);
		assertEquals(19, rollFrames(panda, 1));
		assertEquals(29, rollFrames(panda, 2));
		assertEquals(0, panda.getTapCount());
	}

	/** Energy, fire power and speed stay inside their caps; the upgrades raise the caps. */
	@Test
	public void energyPowerAndSpeedStayWithinCaps() {
		PandaPlayer panda = newPanda();
		panda.addEnergy(50);
		assertEquals(130, panda.getEnergy(), 0);
		panda.addEnergy(-500);
		assertEquals(0, panda.getEnergy(), 0);
		panda.addPower(9);
		assertEquals(5, panda.getCollected());
		for (int i = 0; i < 20; i++) {
			panda.boost();
		}
		assertEquals(2.2F, panda.getSpeed(), 0.001);
		landOn(panda);
		// It falls back to 1 within 8 s.
		for (int i = 0; i < 85; i++) {
			panda.update(0.1F);
		}
		assertEquals(1.0F, panda.getSpeed(), 0);

		GameData.settings.put("50", Boolean.TRUE);
		GameData.settings.put("48", Boolean.TRUE);
		try {
			panda = newPanda();
			assertEquals(195, panda.getEnergy(), 0);
			panda.addPower(20);
			assertEquals(15, panda.getCollected());
		} finally {
			GameData.settings.remove("50");
			GameData.settings.remove("48");
		}
	}

	private static PandaPlayer newPanda() {
		return new PandaPlayer(Robolectric.buildActivity(PandaKnightStart.class).get());
	}

	private static void landOn(PandaPlayer panda) {
		for (int i = 0; i < 100 && !panda.isOnGround(); i++) {
			panda.update(0.033F);
		}
		assertTrue(panda.isOnGround());
	}

	private static int rollFrames(PandaPlayer panda, int reels) {
		for (int i = 0; i < reels; i++) {
			panda.collectReel(0);
		}
		panda.startJump(panda.getTouchId());
		int frames = 0;
		while (panda.isRolling() && frames < 200) {
			panda.update(0.033F);
			frames++;
		}
		return frames;
	}

	private GameHost enterGame() throws Exception {
		this.host = new GameHost();
		this.host.toMenu();
		this.host.toMarket();
		this.host.toGame();
		this.scene = this.host.scene();
		this.level = this.host.level();
		this.knight = (PandaPlayer) this.level.getKnight();
		BackgroundScene ground = ground();
		ground.setFlatRoad(true);
		for (DrawItem road : (List<DrawItem>) ground.getRoads()) {
			road.imageKey = "road1";
		}
		ground.getRocks().clear();
		GameHost.setField(ground, "lastRockX", 1e9F);
		this.walker = list("walkerList").get(1);
		this.bird = list("birdList").get(0);
		list("walkerList").clear();
		list("birdList").clear();
		list("reelList").clear();
		assertTrue(this.host.runUntil(this.knight::isOnGround, 60));
		return this.host;
	}

	/** Puts the enemy 100 ahead of the knight and expects the loss on contact. */
	private void hits(DrawItem enemy, String list, float y, int loss) throws Exception {
		put(list, enemy, 100, y);
		float energy = knight.getEnergy();
		assertTrue(list, host.runUntil(() -> knight.getEnergy() < energy, 10));
		assertEquals(list, energy - loss, knight.getEnergy(), 0.01);
		list(list).clear();
	}

	private void put(String list, DrawItem item, float ahead, float y) throws Exception {
		List<DrawItem> items = list(list);
		items.clear();
		item.x = knight.getSprite().x + ahead;
		item.y = y;
		items.add(item);
	}

	private DrawItem item(String id, String image, float ahead) {
		DrawItem item = new DrawItem();
		item.id = id;
		item.imageKey = image;
		item.width = 60;
		item.height = 60;
		item.x = knight.getSprite().x + ahead;
		item.y = knight.getSprite().y;
		return item;
	}

	private String button(String id) throws Exception {
		return ((ButtonLayer) GameHost.field(level, "inputButtons")).getButton(id).imageKey;
	}

	private void tap(float[] button) {
		host.tap(button[0], button[1]);
	}

	private BackgroundScene ground() throws Exception {
		return (BackgroundScene) GameHost.field(this.scene, "stage");
	}

	@SuppressWarnings("unchecked")
	private List<DrawItem> list(String name) throws Exception {
		return name.equals("rocks") ? ground().getRocks() : (List<DrawItem>) GameHost.field(this.level, name);
	}
}
