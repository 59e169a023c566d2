/*
 * Draws one list entry as an icon effect plus a marker, chooses the icon frame from the entry's
 * position and the viewed dragon's progress, and passes taps on the icon to a shared listener. A
 * template cell is set up with init, newCell copies its layout node for each further cell, and
 * setItem binds the entry. onShow assigns both effects and hides them. draw reveals and places the
 * icon once its pak has loaded, and runTasks tests taps against currentBounds.
 */
package app.cyterex.form;

import app.dialog.ScrollList;
import app.dialog.TileCell;
import app.dragon.data.TaskRewardText;
import app.dragon.data.VenationRecord;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Margin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import engine.Actor;

public final class CyteRexSkillPage extends TileCell {
	public UiCache skillData;
	public LayoutNode skillTexture;
	/**
	 * Entry bound by setItem; its level places the icon vertically, and its venation supplies the
	 * skill text.
	 */
	public VenationRecord skillEntry;
	public NestedEffectLayer iconSprite;
	public NestedEffectLayer levelSprite;
	/**
	 * Shared by every copy made through newCell, and handed the entry when the icon is tapped.
	 */
	public Listener tooltip;

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int viewId) {
		return null;
	}

	@Override
	public final void update() {
		if (this.skillData != null) {
			this.skillData.clear();
		}

		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action task) {
		Group.addChild(this, child, task);
	}

	@Override
	public final void draw(Canvas2 pg) {
		int ox = Widget.originX(this);
		int oy = Widget.originY(this);
		int opacity = Canvas2.blend(this.opacity, this.pointerState);

		this.skillTexture.posX = (short) ox;
		this.skillTexture.posY = (short) oy;
		this.skillTexture.width2 = (short) this.screenX;
		this.skillTexture.height2 = (short) this.screenY;
		this.skillTexture.alpha = opacity;

		// Zero-based position of this entry in the container's adapter.
		int index = ((ScrollList) this.container).adapter.indexOf(this.skillEntry);

		TaskRewardText setting = this.skillEntry.venation.getSkill(game.dragonData.view.template.petGifts.skillId);
		// The special frame is used when the skill text contains either of the two marker strings.
		boolean ultimate = setting.text.contains(new Text("JueZhao"));
		if (!ultimate) {
			ultimate = setting.text.contains(new Text("BeiDong"));
		}
		// True for positions 0, 10, 20 and so on, the first entry of each group of ten.
		boolean newPage = MathUtil.equal((index + 1) % 10, 1);
		// limit is the viewed dragon's current one-based entry for the selected kind.
		int limit;
		if (game.dragonData.selectedId == 0) {
			limit = game.dragonData.getOrCreateDragon(game.dragonData.view.petId).dragonTypeId;
		} else {
			limit = game.dragonData.getOrCreateDragon(game.dragonData.view.petId).passiveId - 1000;
		}

		if (!this.iconSprite.visible) {
			if (this.iconSprite.effect.stage.isLoaded()) {
				Margin padding = (Margin) this.iconSprite.effect.frameList.get(0);

				// level spreads the icon over the free height, with 10000 as the full range,
				// relative to the cell center: screenY 100, icon height 40 and level 5000 give
				// 60*5000/10000 + 20 - 50 = 0, centered, and level 0 puts the icon's top at the
				// cell top.
				int effOffsetY = ((this.screenY - padding.offsetX) * this.skillEntry.level) / 10000;
				effOffsetY += (padding.offsetX / 2) - (this.screenY / 2);
				this.iconSprite.effect.setScreenXY(0, effOffsetY);

				// The draw that reveals the icon only places it; frames are chosen from the next
				// draw on.
				this.iconSprite.visible = true;
			}
		} else {
			// Determine which frame to use for icon sprite
			int frame;
			if (ultimate) { // Ultimate or passive
				frame = 2;
			} else if (newPage) { // First entry of a group of ten
				frame = 1;
			} else { // Normal
				frame = 0;
			}

			// Entries before the current one use the frames three further on
			if ((index + 1) < limit) {
				frame += 3;
			}

			// The second type uses its own frame set
			if (game.dragonData.selectedId > 0) {
				frame += 7;
			}

			// Example: index 10 starts a group (frame 1); with limit 15 it lies before the current
			// entry (+3), and with selectedId 1 it gets +7, giving frame 11.
			this.iconSprite.effect.setFrame(frame, 0);
		}

		// Marker shown only on the current entry
		if (this.levelSprite.effect.stage.isLoaded()) {
			if (limit == (index + 1)) {
				this.levelSprite.visible = true;
			} else {
				this.levelSprite.visible = false;
			}

			// Scale the marker to the icon width
			this.levelSprite.effect.scaleX = (this.iconSprite.effect.bounds.width * 10000) / 44;
			this.levelSprite.effect.scaleY = this.levelSprite.effect.scaleX;

			// Marker follows the icon's offset
			this.levelSprite.effect.setScreenXY(this.iconSprite.effect.screenX, this.iconSprite.effect.screenY);
		}

		this.skillTexture.draw(pg);
	}

	@Override
	public final void onLayout(Canvas2 pg, int screenX, int screenY) {

	}

	@Override
	public final void setItem(Actor game) {
		// Casts the argument to VenationRecord.
		this.skillEntry = (VenationRecord) game;
	}

	/**
	 * Sets up a cell from a layout node: the cell takes the node's size, and element ids 1 and 18
	 * supply the icon and the marker.
	 */
	public final void init(LayoutNode root, Listener tooltip) {
		this.skillTexture = root;
		this.tooltip = tooltip;
		this.skillTexture.resourceId = 1;
		this.skillTexture.hasPendingTasks();

		this.screenX = this.skillTexture.width2;
		this.screenY = this.skillTexture.height2;

		this.iconSprite = (NestedEffectLayer) this.skillTexture.findById(1);
		this.levelSprite = (NestedEffectLayer) this.skillTexture.findById(18);
	}

	@Override
	public final void runTasks() {
		// The sound plays for any tap, but the listener is reached only once the icon has loaded
		// and only for taps inside currentBounds.
		if (Input.isTapped()) {
			game.sound.play(0);

			if (this.iconSprite.effect.stage.isLoaded()) {
				Rect touchArea = this.currentBounds();
				if (Input.isInside(touchArea.x, touchArea.y, touchArea.width, touchArea.height)) {
					if (this.tooltip != null) {
						TaskRewardText setting = this.skillEntry.venation
								.getSkill(game.dragonData.view.template.petGifts.skillId);
						// The description is stored on dragonData before the listener is notified.
						game.dragonData.lastKey = setting.buildDescription();
						this.tooltip.onComplete(this.skillEntry);
					}
				}
			}
		}
	}

	@Override
	public final void removeChild(Widget child, Action task) {
		Group.removeChild(this, child, task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isTappable() {
		// Only a cell bound to an entry accepts taps.
		return this.skillEntry != null;
	}

	@Override
	public final Actor getItem() {
		return this.skillEntry;
	}

	@Override
	public final TileCell newCell() {
		// Each new cell works on its own copy of the layout node and shares the tooltip listener.
		LayoutNode root = this.skillTexture.createCopy();

		CyteRexSkillPage entry = new CyteRexSkillPage();
		entry.init(root, this.tooltip);
		return entry;
	}

	@Override
	public final void onHide() {

	}

	@Override
	public final void onShow() {
		Text name = new Text("sky_CyteRex");
		this.iconSprite.effect = game.pakCache.getPakByName(name, null);
		this.iconSprite.visible = false;

		// The same Text object is reused for the second lookup by changing its value.
		name.value = "zhushouxiaoguo";
		this.levelSprite.effect = game.pakCache.getPakByName(name, null);
		this.levelSprite.visible = false;
	}

	public final Rect currentBounds() {
		// Returns null until the icon has loaded; the icon's first frame gives the width (bottom)
		// and the height (offsetX).
		if (this.iconSprite.effect.stage.isLoaded()) {
			Margin padding = (Margin) this.iconSprite.effect.frameList.get(0);

			int ox = (short) Widget.originX(this);
			int oy = (short) Widget.originY(this);
			// Centers the rect on the cell center plus the icon's offset, then moves it to screen
			// coordinates by the cell's origin.
			int x = (this.screenX / 2) + this.iconSprite.effect.screenX - (padding.bottom / 2);
			x += ox;

			int y = (this.screenY / 2) + this.iconSprite.effect.screenY - (padding.offsetX / 2);
			y += oy;

			Rect area = new Rect();
			area.x = x;
			area.y = y;
			area.width = padding.bottom;
			area.height = padding.offsetX;

			return area;
		}

		return null;
	}
}
