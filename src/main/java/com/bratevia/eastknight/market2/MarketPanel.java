/*
 * Builds a fixed shop screen layer of three draw items: a background, a title image and a coin
 * display, each with zero parallax. The constructor creates them once. They go into the shared
 * list only when getSprites is called, so findSprite finds them only after the first getSprites
 * call.
 */
package com.bratevia.eastknight.market2;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.ui.base.BaseLayer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 类描述:商店面板 包名: com.bratevia.eastknight.market2.MarketPanel
 */

public final class MarketPanel extends BaseLayer {

	/**
	 * Reused output list, refilled by getSprites and searched by findSprite.
	 */
	private ArrayList sprites = null;

	private GameSurfaceActivity activity = null;
	private DrawItem marketBg = null;
	private DrawItem titleSprite = null;
	private DrawItem coinSprite = null;

	public MarketPanel(GameSurfaceActivity gameActivity) {
		activity = gameActivity;
		try {
			this.sprites = new ArrayList();
			this.marketBg = new DrawItem();
			this.titleSprite = new DrawItem();
			this.coinSprite = new DrawItem();
			this.marketBg.id = "marketbgID";
			this.marketBg.imageKey = "marketbg";
			this.marketBg.x = 360.0F;
			this.marketBg.y = 240.0F;
			this.marketBg.width = 900.0F;
			this.marketBg.height = 480.0F;
			this.marketBg.parallaxX = 0.0F;
			this.marketBg.parallaxY = 0.0F;
			this.titleSprite.id = "markettitalID";
			this.titleSprite.imageKey = "upgrade_tital";
			this.titleSprite.x = 360.0F;
			// Evaluates to 415, the same y as the coin display.
			this.titleSprite.y = 487.0F - 72.0F;
			this.titleSprite.width = 249.0F;
			this.titleSprite.height = 88.0F;
			this.titleSprite.parallaxX = 0.0F;
			this.titleSprite.parallaxY = 0.0F;
			this.coinSprite.id = "coininfobgID";
			this.coinSprite.imageKey = "ui_coin";
			// Division binds first, so x = 115 - offsetX / scaleX; with offsetX 30 and scaleX 1.5
			// this gives 115 - 20 = 95.
			this.coinSprite.x = (115.0F - DrawEngine.getInstance().getOffsetX()
					/ DrawEngine.getInstance().getScaleX());
			this.coinSprite.y = (487.0F - 72.0F);
			this.coinSprite.width = 189.0F;
			this.coinSprite.height = 43.0F;
			this.coinSprite.parallaxX = 0.0F;
			this.coinSprite.parallaxY = 0.0F;
		} catch (Exception e) {
		}
	}

	/**
	 * Linear search by id. When nothing matches, di still holds the last item visited, so the find
	 * flag is what turns the result into null.
	 */
	public final DrawItem findSprite(String id) {
		Iterator it = this.sprites.iterator();
		DrawItem di = null;
		boolean find = false;
		while (true) {
			if (it.hasNext()) {
				di = (DrawItem) it.next();
				if (!di.id.equals(id))
					continue;
				find = true;
				break;
			}
			break;
		}
		if (!(find)) {
			di = null;
		}
		return di;
	}

	@Override
	public final ArrayList getSprites(float viewLeft, float viewTop, float viewRight,
			float viewBottom) {
		// Ignores the view bounds and returns the same list instance every time, so a caller
		// holding an earlier result sees it rebuilt.
		this.sprites.clear();
		this.sprites.add(marketBg);
		this.sprites.add(titleSprite);
		this.sprites.add(coinSprite);
		return this.sprites;
	}
}
