/*
 * Holds a UI layer of static sprites and touchable buttons, keyed by id. addButton, setButton and
 * addStatic replace an entry with the same id in place or append a new one. getSprites merges
 * static sprites and then buttons into one reused output list. hitTest maps a touch point to the
 * first button whose rectangle contains it.
 */
package com.bratevia.game.ui.button;

import com.bratevia.game.ui.callback.SpriteSource;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.engine.sprite.HitResult;

import java.util.ArrayList;
import java.util.Iterator;

public final class ButtonLayer implements SpriteSource {
	private ArrayList outputs = null;

	private ArrayList buttons = null;

	private ArrayList staticSprites = null;

	private ArrayList scratch = null;

	public ButtonLayer() {
		this.outputs = new ArrayList();
		this.buttons = new ArrayList();
		this.staticSprites = new ArrayList();
		this.scratch = new ArrayList();
	}

	/**
	 * Searches the output list, not the buttons, so it finds nothing until getSprites has filled
	 * that list, and nothing after clear or reset.
	 */
	public final DrawItem getButton(String id) {
		Iterator it = this.outputs.iterator();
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

		if (!find)
			di = null;

		return di;
	}

	public final HitResult hitTest(float x, float y) {
		HitResult res = null;

		this.scratch.clear();

		Iterator it = this.buttons.iterator();
		while (it.hasNext()) {
			DrawItem di = (DrawItem) it.next();

			// Items are centred on x,y with y growing upward; for x 360, y 240, width 200 and
			// height 100 the box spans x 260 to 460 and y 190 to 290. Sizes and centres are
			// truncated to int first.
			int sx = (int) di.x - (int) di.width / 2;
			int ex = sx + (int) di.width;
			int sy = (int) di.y + (int) di.height / 2;
			int ey = sy - (int) di.height;

			// Buttons are tested in list order and the first hit wins; with no hit the result is
			// null.
			if (x >= sx && x <= ex && y >= ey && y <= sy) {
				HitResult item = new HitResult();

				item.id = di.id;
				item.category = "menu";

				res = item;
				break;
			}

		}

		return res;
	}

	/**
	 * Ignores its arguments; static sprites come first and buttons follow them.
	 */
	@Override
	public final ArrayList getSprites(float xOffset, float yOffset,
			float scale, float angle) {
		this.outputs.clear();
		this.outputs.addAll(this.staticSprites);
		this.outputs.addAll(this.buttons);
		return this.outputs;
	}

	public final void clear() {
		this.outputs.clear();
		this.staticSprites.clear();
		this.buttons.clear();
	}

	public final void addButton(DrawItem button) {
		boolean add = true;
		int i = 0;
		while (true) {
			if (i < this.buttons.size()) {
				// Matching by id keeps the button's position in the list, and that order decides
				// which button wins a hit test.
				if (((DrawItem) this.buttons.get(i)).id.equals(button.id)) {
					this.buttons.remove(i);
					this.buttons.add(i, button);
					add = false;
					break;
				}
				i++;
				continue;
			}
			break;
		}
		if (add) {
			this.buttons.add(button);
		}
	}

	/**
	 * Builds a new item of the given width, with height 480 and centred at 360,240, then puts it
	 * in place of a button with the same id or appends it.
	 */
	public final void setButton(String buttonID, String imageKey, float buttonWidth) {
		boolean add = true;
		int i = 0;
		while (true) {
			if (i < this.buttons.size()) {
				if (((DrawItem) this.buttons.get(i)).id.equals(buttonID)) {
					this.buttons.remove(i);
					DrawItem item = new DrawItem();
					item.imageKey = imageKey;
					item.id = buttonID;
					item.width = buttonWidth;
					item.height = 480.0F;
					item.x = 360.0F;
					item.y = 240.0F;
					item.parallaxX = 0.0F;
					item.parallaxY = 0.0F;
					this.buttons.add(i, item);
					add = false;
					break;
				}
				i++;
				continue;
			}
			break;
		}
		if (add) {
			DrawItem item = new DrawItem();
			item.imageKey = imageKey;
			item.id = buttonID;
			item.width = buttonWidth;
			item.height = 480.0F;
			item.x = 360.0F;
			item.y = 240.0F;
			this.buttons.add(item);
		}
	}

	public final void clearStatic() {
		this.staticSprites.clear();
	}

	public final void addStatic(DrawItem item) {
		boolean add = true;
		int i = 0;
		while (true) {
			if (i < this.staticSprites.size()) {
				if (((DrawItem) this.staticSprites.get(i)).id.equals(item.id)) {
					this.staticSprites.remove(i);
					this.staticSprites.add(i, item);
					add = false;
					break;
				}
				i++;
				continue;
			}
			break;
		}
		if (add) {
			this.staticSprites.add(item);
		}
	}

	/**
	 * Empties the same three lists as clear.
	 */
	public final void reset() {
		this.outputs.clear();
		this.buttons.clear();
		this.staticSprites.clear();
	}
}
