/*
 * Builds and scrolls the endless backdrop of a side-scrolling scene. It keeps three fixed parallax
 * layers plus chains of road pieces, rocks and fog banks, which are appended at the right end and
 * pruned from the front. The constructor and reset seed three roads and three fogs. getSprites
 * records the view bounds and returns everything in one list. updateScene grows and prunes the
 * chains against whichever bounds getSprites last stored, so it depends on getSprites having run
 * first.
 */
package com.bratevia.eastknight.gameplay;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.engine.system.bitmap.BitmapCache;
import com.bratevia.game.ui.base.BaseLayer;
import com.bratevia.game.error.GameException;

import java.util.ArrayList;

public final class BackgroundScene extends BaseLayer {
	private GameSurfaceActivity activity;
	private float viewLeft;
	private float viewTop;
	private float viewRight;
	private float viewBottom;
	/**
	 * The same list object is cleared and refilled on every getSprites call, so a list returned
	 * earlier changes with it.
	 */
	private ArrayList sprites = null;
	private ArrayList roads = null;
	private ArrayList rocks = null;
	private ArrayList fogs = null;
	private boolean flatRoad = false;
	/**
	 * A new piece is road2 only when a roll from 1 to 10 is at most roadLevel and flatRoad is off.
	 */
	private int roadLevel = 1;
	private int roadIndex = 0;
	private int rockIndex = 0;
	/**
	 * The x of the last rock that was kept; new rocks must lie far enough past it.
	 */
	private float lastRockX = 0;
	private int fogIndex = 0;
	private DrawItem bbgSprite = null;
	private DrawItem skySprite = null;
	private DrawItem moonSprite = null;
	
	public BackgroundScene(GameSurfaceActivity activity) {
		this.activity = activity;
		
		roadLevel = 1;
		
		sprites = new ArrayList();
		roads = new ArrayList();
		rocks = new ArrayList();
		fogs = new ArrayList();
		
		bbgSprite = new DrawItem();
		bbgSprite.id = "bbg";
		bbgSprite.imageKey = "bbg";
		bbgSprite.x = 365;
		bbgSprite.y = 235;
		bbgSprite.width = 864;
		bbgSprite.height = 495;
		bbgSprite.parallaxY = 0;
		bbgSprite.parallaxX = 0.7f;
		
		skySprite = new DrawItem();
		skySprite.id = "sky";
		skySprite.imageKey = "sky";
		skySprite.x = 360;
		skySprite.y = 540 + 89;
		skySprite.width = 900;
		skySprite.height = 678;
		skySprite.parallaxY = 0;
		skySprite.parallaxX = 0.6f;
		
		moonSprite = new DrawItem();
		moonSprite.id = "moon";
		moonSprite.imageKey = "moon";
		moonSprite.x = 280;
		moonSprite.y = 364 + 49;
		moonSprite.width = 349;
		moonSprite.height = 345;
		moonSprite.parallaxY = 0;
		moonSprite.parallaxX = 0.6f;
		
		// A GameException here is printed, while reset ignores the same failure silently.
		try {
			initRoads();
			initFogs();
		} catch (GameException e) {
			e.printStackTrace();
		}
	}

	private void initRoads() throws GameException {
		addRoad();
		addRoad();
		addRoad();
	}
	
	private void initFogs() throws GameException {
		addFog();
		addFog();
		addFog();
	}

	private void addRoad() throws GameException {
		int roadType;
		int roadRandom;
		DrawItem road = new DrawItem();
		DrawItem rock;
		
		road.id = "waterroad" + roadIndex;

		// Rounding a value in [1,10) gives 1..10, with 1 and 10 half as likely as the rest; at
		// roadLevel 1, road2 comes up only when Math.random() is below 1/18.
		roadRandom = (int) Math.round(Math.random() * 9 + 1);
		if (roadRandom > roadLevel) {
			roadType = 1;
		} else {
			if (flatRoad) {
				roadType = 1;
			} else {
				roadType = 2;
			}
		}
		road.imageKey = "road" + roadType;
		road.width = BitmapCache.getInstance().getSize(road.imageKey)[0];
		road.height = BitmapCache.getInstance().getSize(road.imageKey)[1];
		
		// The first piece is always road1 at x -200 whatever was rolled, but roadType keeps the
		// roll, so the rock check below still follows it.
		if (roads.size() == 0) {
			road.imageKey = "road1";
			road.width = BitmapCache.getInstance().getSize(road.imageKey)[0];
			road.height = BitmapCache.getInstance().getSize(road.imageKey)[1];
			road.x = -200;
		} else {
			// spacing depends on the types of the previous and the new road piece
			DrawItem lastRoad = (DrawItem) this.roads.get(this.roads.size() - 1);
			if (lastRoad.imageKey.equals("road1") && road.imageKey.equals("road1")) {
				// Example: road1 at -200, then road1 at 318, then road2 at 956.
				road.x = lastRoad.x + 518;
			} else if (lastRoad.imageKey.equals("road1") && road.imageKey.equals("road2")) {
				road.x = lastRoad.x + 638;
			} else if (lastRoad.imageKey.equals("road2") && road.imageKey.equals("road1")) {
				road.x = lastRoad.x + 670;
			} else if (lastRoad.imageKey.equals("road2") && road.imageKey.equals("road2")) {
				road.x = lastRoad.x + 775;
			}
		}
		
		// x is treated as a centre (updateScene uses x + width/2 as the right edge); setting y to
		// half the height puts the piece's bottom edge at 0.
		road.y = road.height / 2;
		this.roads.add(road);
		// The id counters wrap to 0 after 1000000, so ids can repeat after a wrap.
		if (roadIndex >= 1000000) {
			roadIndex = 0;
		} else {
			roadIndex ++;
		}
		
		if (roadType == 1) {
			rock = new DrawItem();
			rock.id = "rock" + rockIndex;
			rock.imageKey = "rock";
			rock.width = 194;
			rock.height = 96;
			// The rock lands within 150 of the road's centre. It is kept only if it lies at least
			// a fresh random 2000..3000 past lastRockX. For example, with the last rock at 1000, a
			// rock at 3600 survives only if the draw is at most 2600.
			rock.x = road.x + (int) Math.round(Math.random() * 300 - 150);
			rock.y = 50 + 80;
			
			if ((rock.x - lastRockX) >= (int) Math.round(Math.random() * 1000 + 2000)) {
				this.rocks.add(rock);
				if (rockIndex >= 1000000) {
					rockIndex = 0;
				} else {
					rockIndex ++;
				}
				lastRockX = rock.x;
			}
		}
	}
	
	private void addFog() throws GameException {
		int fogRandom = 0;
		DrawItem fog = new DrawItem();
		DrawItem lastFog;
		
		fog.id = "fog" + fogIndex;
		// Gives 1..5, with 1 and 5 half as likely.
		fogRandom = (int) Math.round(Math.random() * 4 + 1);
		fog.imageKey = "fog" + fogRandom;
		fog.width = BitmapCache.getInstance().getSize(fog.imageKey)[0];
		fog.height = BitmapCache.getInstance().getSize(fog.imageKey)[1];
		
		if (fogs.size() == 0) {
			fog.x = 450;
		} else {
			lastFog = (DrawItem) this.fogs.get(this.fogs.size() - 1);
			// Edges are separated by a gap of 220..700. Example: last fog at 450 with width 400,
			// new width 300, so x = 450+200+150+gap, which is 1020..1500.
			fog.x = lastFog.x + fog.width / 2 + (lastFog.width / 2) + (int) Math.round(Math.random() * 480 + 220);
		}
		
		// Types 3 and 5 keep this default height of 200..650; the other types are overridden into
		// their own bands.
		fog.y = (int) Math.round(Math.random() * 450 + 200);
		
		if (fogRandom == 4) {
			fog.y = (int) Math.round(Math.random() * 80 + (180 + 45));
		} else if (fogRandom == 1) {
			fog.y = (int) Math.round(Math.random() * 200 + (180 + 45));
		} else if (fogRandom == 2) {
			fog.y = (int) Math.round(Math.random() * 220 + (336 + 44));
		}

		this.fogs.add(fog);
		if (fogIndex >= 1000000) {
			fogIndex = 0;
		} else {
			fogIndex ++;
		}
	}
	
	@Override
	public final ArrayList getSprites(float viewLeft, float viewTop, float viewRight, float viewBottom) {
		this.viewLeft = viewLeft;
		this.viewTop = viewTop;
		this.viewRight = viewRight;
		this.viewBottom = viewBottom;
		sprites.clear();
		sprites.add(this.skySprite);	//Sky
		sprites.add(this.moonSprite);	//Moon
		sprites.add(this.bbgSprite);
		sprites.addAll(this.roads);
		sprites.addAll(this.rocks);		//rock
		sprites.addAll(this.fogs);		//fog
		
		return sprites;
	}

	public final void updateScene() throws GameException {
		DrawItem lastRoad;
		DrawItem firstRoad;
		DrawItem rock;
		DrawItem lastFog;
		DrawItem firstFog;
		DrawItem fog;
		float frameTime;
		
		// Fog drift is multiplied by frameTime, so its speeds are per unit of time.
		frameTime = this.activity.getTimer().getFrameTime();

		if (this.roads.size() > 0) {
			lastRoad = (DrawItem) this.roads.get(this.roads.size() - 1);
			// At most one road is added per call, once the last piece's right edge is within 100
			// of viewRight.
			if ((lastRoad.x + lastRoad.width / 2) <= viewRight + 100) {
				this.addRoad();
			}
			
			// Removes from the front and stops at the first piece whose right edge still lies past
			// viewLeft.
			for (int i = 0; i < this.roads.size(); i ++) {
				firstRoad = (DrawItem) this.roads.get(0);
				if ((firstRoad.x + firstRoad.width / 2) <= viewLeft) {
					this.roads.remove(0);
				} else {
					break;
				}
			}
			
			// Rocks are pruned only inside this block, that is, only while roads is non-empty.
			for (int i = 0; i < this.rocks.size(); i ++) {
				rock = (DrawItem) this.rocks.get(0);
				if ((rock.x + rock.width / 2) <= viewLeft) {
					this.rocks.remove(0);
				} else {
					break;
				}
			}
		}
		
		if (this.fogs.size() > 0) {
			lastFog = (DrawItem) this.fogs.get(this.fogs.size() - 1);
			// Unlike roads, fog is added with no margin beyond viewRight.
			if ((lastFog.x + lastFog.width / 2) <= viewRight) {
				this.addFog();
			}
			
			for (int i = 0; i < this.fogs.size(); i ++) {
				firstFog = (DrawItem) this.fogs.get(0);
				if ((firstFog.x + firstFog.width / 2) <= viewLeft) {
					this.fogs.remove(0);
				} else {
					break;
				}
			}
			
			// fog drifts at a speed chosen by its height band
			for (int i = 0; i < this.fogs.size(); i ++) {
				fog = (DrawItem) this.fogs.get(i);
				// Example: at y 350 with frameTime 0.02, the fog moves 5.52 with parallaxX 1.0. A
				// y at or below 200, or above 600, falls to the 360 branch.
				if (fog.y > 200 && fog.y <= 300) {
					fog.x += 240 * frameTime;
					fog.parallaxX = 1.0f;
				} else if (fog.y > 300 && fog.y <= 400) {
					fog.x += 276 * frameTime;
					fog.parallaxX = 1.0f;
				} else if (fog.y > 400 && fog.y <= 600) {
					fog.x += 312 * frameTime;
					fog.parallaxX = 0.8f;
				} else {
					fog.x += 360 * frameTime;
					fog.parallaxX = 0.8f;
				}
			}
		}
	}

	/**
	 * Affects only pieces added after the call.
	 */
	public final void setFlatRoad(boolean flatRoad) {
		this.flatRoad = flatRoad;
	}

	public final ArrayList getRoads() {
		return this.roads;
	}
	
	public final ArrayList getRocks() {
		return this.rocks;
	}

	public final void resetRoadLevel() {
		this.roadLevel = 1;
	}

	/**
	 * View bounds are zeroed here until the next getSprites, so an updateScene in between measures
	 * against 0.
	 */
	public final void reset() {
		this.flatRoad = false;
		this.roadLevel = 1;
		this.sprites.clear();
		this.roads.clear();
		this.rocks.clear();
		this.fogs.clear();
		this.roadIndex = 0;
		this.rockIndex = 0;
		this.lastRockX = 0;
		this.fogIndex = 0;
		this.viewLeft = 0;
		this.viewTop = 0;
		this.viewRight = 0;
		this.viewBottom = 0;
		
		try {
			initRoads();
			initFogs();
		} catch (GameException e) {
		}
	}
}
