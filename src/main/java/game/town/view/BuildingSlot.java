/*
 * Shows one gem slot of a pet as a grid cell. The slot has a frame, a gem icon, a level label and
 * two effect layers, all taken by id from one layout node. bindSprite wires those layers, and
 * newCell gives each new cell its own copy of the layout. draw compares the cached gem id and
 * level with the current card and calls onShow to rebuild the layers when they differ, then sets
 * which layers are visible; onLayout is a lighter pass that keeps the frame hidden. A slot whose
 * index needs a higher town level than the town has counts as locked.
 */
package game.town.view;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.gem.Gem;

public final class BuildingSlot extends TileCell {
	public TextLayer label;
	public TextLayer frame;
	public TiledImageLayer icon;
	public LayoutNode sprite;
	public NestedEffectLayer fxBack;
	public NestedEffectLayer fxFront;
	/**
	 * Gem id and level the layers were last built for; -1 in both means they were built for an
	 * empty slot. A fresh cell holds 0, so even an empty slot is rebuilt on its first draw.
	 */
	public int cachedCol;
	public int cachedRow;
	public Gem card;
	public Pet town;
	public UiCache scene;

	/**
	 * Selects resource 15 on the layout, sizes the cell from the layout's width2 and height2, and
	 * looks up the child layers by fixed ids. It must run before draw, onLayout or onShow, which
	 * all dereference these fields.
	 */
	private void bindSprite(LayoutNode layout) {
		this.sprite = layout;
		this.sprite.resourceId = 15;
		this.sprite.hasPendingTasks();
		this.screenX = this.sprite.width2;
		this.screenY = this.sprite.height2;
		this.frame = (TextLayer)this.sprite.findById(18);
		this.fxFront = (NestedEffectLayer)this.sprite.findById(10);
		this.fxBack = (NestedEffectLayer)this.sprite.findById(9);
		this.icon = (TiledImageLayer)this.sprite.findById(4);
		this.label = (TextLayer)this.sprite.findById(1);
		this.label.size = -1;
	}

	/**
	 * Shows an effect layer only once its stage has loaded, setting its scale first. Until then
	 * the layer stays hidden and the check repeats on the next draw or layout pass.
	 */
	private void updateEffects() {
		if(this.fxFront.visible == false && this.fxFront.effect != null) {
			if(this.fxFront.effect.stage.isLoaded()) {
				this.fxFront.effect.scaleX = 7000;
				this.fxFront.effect.scaleY = 7000;
				this.fxFront.visible = true;
			}
		}

		if(this.fxBack.visible == false && this.fxBack.effect.stage.isLoaded()) {
			this.fxBack.effect.scaleX = 5000;
			this.fxBack.effect.scaleY = 5000;
			this.fxBack.visible = true;
		}
	}

	@Override
	public final Widget findChild(Text key, boolean deep) {
		return Group.findChildAt(this, key, deep);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		// Only a cell built through createScene owns a scene; cells from newCell leave it null, so
		// the check skips them.
		if(this.scene != null) {
			this.scene.clear();
		}

		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action insertion) {
		Group.addChild(this, child, insertion);
	}

	@Override
	public final void draw(Canvas2 g) {
		// Copies position, size and alpha from the widget into the sprite before drawing; the
		// short casts truncate values outside the 16-bit range.
		this.sprite.posX = (short)Widget.originX(this);
		this.sprite.posY = (short)Widget.originY(this);
		this.sprite.width2 = (short)this.screenX;
		this.sprite.height2 = (short)this.screenY;
		this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
		// rebuild the cell when the shown gem changed since the last refresh
		if(this.card == null) {
			// An empty card needs a rebuild unless both cached values are already -1, which only
			// onShow sets for an empty card.
			if(this.cachedCol != -1) {
				this.onShow();
			} else if(this.cachedRow != -1) {
				this.onShow();
			}
		} else if(this.cachedCol != this.card.gemId) {
			this.onShow();
		} else if(this.cachedRow != this.card.level) {
			this.onShow();
		}

		this.frame.visible = true;
		if(this.card != null){
			this.updateEffects();
			this.icon.visible = true;
			this.label.visible = true;
			// The level text is rebuilt on every draw from the card's current level rather than in
			// onShow.
			Text levelText = new Text(">:").append(this.card.level);
			this.label.setShiftedText(levelText, '0');
		} else {
			this.fxFront.visible = false;
			this.fxBack.visible = false;
			this.icon.visible = false;
			this.label.visible = false;
		}

		// A highlighted cell shows only the frame, overriding the card branch above.
		if(this.highlighted) {
			this.fxFront.visible = false;
			this.fxBack.visible = false;
			this.icon.visible = false;
			this.label.visible = false;
		}

		this.sprite.draw(g);
	}

	@Override
	public final void onLayout(Canvas2 g, int centerX, int centerY) {
		// Centers the sprite on the given point: with screenX 80 and centerX 200, posX becomes
		// 160. Unlike draw, it sets no label text and never calls onShow.
		this.sprite.posX = (short)(centerX - this.screenX / 2);
		this.sprite.posY = (short)(centerY - this.screenY / 2);
		this.sprite.width2 = (short)this.screenX;
		this.sprite.height2 = (short)this.screenY;
		this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.frame.visible = false;
		if(this.card != null){
			this.updateEffects();
			this.icon.visible = true;
			this.label.visible = true;
		} else {
			this.fxFront.visible = false;
			this.fxBack.visible = false;
			this.icon.visible = false;
			this.label.visible = false;
		}

		this.sprite.draw(g);
	}

	@Override
	public final void setItem(Actor item) {
		this.card = (Gem)item;
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget child, Action removal) {
		Group.removeChild(this, child, removal);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isTappable() {
		return this.card != null;
	}

	@Override
	public final Actor getItem() {
		return this.card;
	}

	@Override
	public final TileCell newCell() {
		// The new cell gets a copy of this cell's layout and shares its town; its card stays null
		// until setItem.
		LayoutNode copy = this.sprite.createCopy();
		BuildingSlot cell = new BuildingSlot();
		cell.bindSprite(copy);
		cell.town = this.town;
		return cell;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		// Hides every layer and resets the layout to resource 15 before rebuilding from the card;
		// draw or onLayout makes the layers visible again afterwards.
		this.frame.visible = false;
		this.fxFront.visible = false;
		this.fxBack.visible = false;
		this.icon.visible = false;
		this.label.visible = false;
		this.fxFront.effect = null;
		this.sprite.resourceId = 15;
		if(this.card == null) {
			this.cachedCol = -1;
			this.cachedRow = -1;
			Text title = Text.valueOf(0);
			this.frame.setShiftedText(title, '0');
			int requiredLevel;
			// Slot 0 is always open; slot i from 1 up needs town level (i + 1) * 10, so slot 2
			// opens at level 30.
			if(this.index > 0) {
				requiredLevel = (this.index + 1) * 10;
			} else {
				requiredLevel = 0;
			}

			if(this.town.getLevel() < requiredLevel) {
				// slot still locked: show the level it opens at
				this.sprite.resourceId = 16;
				((TextLayer)this.sprite.findById(2)).setShiftedText(new Text(">:").append(requiredLevel), '0');
			}
		} else {
			this.cachedCol = this.card.gemId;
			this.cachedRow = this.card.level;
			Text title;
			// Qualities 1 to 3 pick the matching frame text, and 4 to 6 share text 4 and also load
			// a front effect. Any other quality gets 0 and leaves the front effect null, as set
			// above.
			switch(this.card.getDefinition().quality) {
			case 1:
				title = Text.valueOf(1);
				break;
			case 2:
				title = Text.valueOf(2);
				break;
			case 3:
				title = Text.valueOf(3);
				break;
			case 4:
			case 5:
			case 6:
				title = Text.valueOf(4);
				Text effectName = new Text("baoshieffect");
				this.fxFront.effect = host.pakCache.getPakByName(effectName, null);
				break;
			default:
				title = Text.valueOf(0);
				break;
			}

			this.frame.setShiftedText(title, '0');
			// The back effect and the icon image are both looked up by the gem id.
			this.fxBack.effect = host.pakCache.getPakById(this.card.gemId, null);
			this.icon.image = host.nameTable.nameOf(this.card.gemId);
		}

	}

	public final void createScene() {
		// Gives the prototype cell its own UI cache and builds its layout from screen 33 of that
		// cache; update clears this cache.
		this.scene = host.createUiCache();
		this.scene.loadScreen(33, -1);
		this.bindSprite(this.scene.createView(33));
	}

	/**
	 * Uses the same level rule as onShow: returns true while the town's level is below the level
	 * this slot index requires, meaning the slot is still locked.
	 */
	public final boolean isFull() {
		int requiredLevel;
		if(this.index > 0) {
			requiredLevel = (this.index + 1) * 10;
		} else {
			requiredLevel = 0;
		}

		return this.town.getLevel() < requiredLevel;
	}
}
