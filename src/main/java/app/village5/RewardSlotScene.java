/*
 * Draws one day of the daily reward list as a tile cell bound to a RewardEntry. attach wires a
 * layout's elements and must run before draw, and newCell makes each further cell from a copy of
 * this cell's layout. draw picks the icon and count for the entry's reward and shows the claimed
 * mark. It also labels the button with a per-day text, unless the entry is for the current day.
 */
package app.village5;

import app.config.NameResolver;
import engine.Actor;
import app.dailybonus.RewardEntry;
import app.dialog.TileCell;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.rewards.RewardSchedule;
import app.rewards.TextLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class RewardSlotScene extends TileCell {

	public CenteredImageElement slotView;
	public RewardEntry bonusInfo;
	public ObjectList slotItems;
	public Text slotText;
	public UiCache slotData;
	public SpriteElement slotIcon;
	public LayoutNode village;
	public TiledImageLayer slotLabel;
	public TiledImageLayer slotButton;

	public RewardSlotScene() {
		this.slotItems = null;
	}

	@Override
	public final boolean isTappable() {
		return false;
	}

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		// slotData may be null, so it is cleared only when set.
		if (this.slotData != null) {
			this.slotData.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		boolean isToday = false;
		this.village.posX = (short) Widget.originX(this);
		this.village.posY = (short) Widget.originY(this);
		// The layout takes the cell size that attach stored.
		this.village.width2 = (short) this.screenX;
		this.village.height2 = (short) this.screenY;
		this.village.alpha = Canvas2.blend(this.opacity, this.pointerState);
		// The first positive reward type wins, checked in the order amount, food, wood, iron,
		// jade, which use frames 0, 2, 1, 3 and 4. Gold or stone alone leave the image and label
		// as they were.
		if (this.bonusInfo.amount > 0) {
			this.slotView.image = (Response) this.slotItems.get(0);
			this.slotLabel.image = Text.valueOf(this.bonusInfo.amount);
		} else if (this.bonusInfo.food > 0) {
			this.slotView.image = (Response) this.slotItems.get(2);
			this.slotLabel.image = Text.valueOf(this.bonusInfo.food);
		} else if (this.bonusInfo.wood > 0) {
			this.slotView.image = (Response) this.slotItems.get(1);
			this.slotLabel.image = Text.valueOf(this.bonusInfo.wood);
		} else if (this.bonusInfo.iron > 0) {
			this.slotView.image = (Response) this.slotItems.get(3);
			this.slotLabel.image = Text.valueOf(this.bonusInfo.iron);
		} else if (this.bonusInfo.jade > 0) {
			this.slotView.image = (Response) this.slotItems.get(4);
			this.slotLabel.image = Text.valueOf(this.bonusInfo.jade);
		} else if (this.bonusInfo.gold > 0) {
		} else if (this.bonusInfo.stone > 0) {
		}
		this.slotIcon.visible = this.bonusInfo.claimed;
		RewardSchedule schedule = game.rewardSchedule;
		// The same day windows as in RewardSchedule.findTodaysEntry are scanned, but here a match
		// also needs this entry's index. For example, index 2 counts as today only while now falls
		// in day 2's window.
		int dayIndex = this.bonusInfo.index;
		int now = schedule.game.clock.now();
		// Each event day covers 86400 seconds, counted from a fixed start second.
		for (int i = 0; i < schedule.game.rewardSchedule.days; i++) {
			int dayStart = 1360425600 + (i * 86400);
			if (now >= dayStart && now <= (dayStart + 86400) - 1 && dayIndex == i) {
				isToday = true;
				break;
			}
		}
		if (isToday) {
			// Today's cell shows the game's empty text on its button.
			this.slotButton.image = game.texts.strings.emptyText;
		} else {
			Text timeText = new Text("");
			// Indexes 0 to 9 each use their own name text. Any other index keeps the empty Text,
			// so the placeholder is replaced with that.
			switch (this.bonusInfo.index) {
				case 0:
					timeText = NameResolver.nameOf(22099);
					break;
				case 1:
					timeText = NameResolver.nameOf(22007);
					break;
				case 2:
					timeText = NameResolver.nameOf(22089);
					break;
				case 3:
					timeText = NameResolver.nameOf(22114);
					break;
				case 4:
					timeText = NameResolver.nameOf(22001);
					break;
				case 5:
					timeText = NameResolver.nameOf(22016);
					break;
				case 6:
					timeText = NameResolver.nameOf(22097);
					break;
				case 7:
					timeText = NameResolver.nameOf(22019);
					break;
				case 8:
					timeText = NameResolver.nameOf(22036);
					break;
				case 9:
					timeText = NameResolver.nameOf(22091);
					break;
			}
			// Fills game.placeholder0 in text 456964 with the day's name.
			this.slotButton.image = this.slotText.replace(game.placeholder0, timeText);
		}
		this.village.draw(canvas);
	}

	@Override
	public final void runTasks() {
	}

	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void setItem(Actor bonusInfo) {
		this.bonusInfo = (RewardEntry) bonusInfo;
	}

	@Override
	public final Actor getItem() {
		return this.bonusInfo;
	}

	/**
	 * Each new cell gets its own copy of this layout, so cells don't share element positions or
	 * images.
	 */
	@Override
	public final TileCell newCell() {
		LayoutNode copy = this.village.createCopy();
		RewardSlotScene sceneCopy = new RewardSlotScene();
		sceneCopy.attach(copy);
		return sceneCopy;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onLayout(Canvas2 canvas, int width, int height) {
	}

	@Override
	public final void onShow() {
	}

	public final void attach(LayoutNode v) {
		this.village = v;
		this.village.resourceId = 2;
		// Elements 4, 6, 7 and 8 are cast to their expected types, so a layout holding other types
		// there throws ClassCastException.
		this.village.hasPendingTasks();
		this.slotView = (CenteredImageElement) v.findById(4);
		this.slotLabel = (TiledImageLayer) v.findById(6);
		this.slotIcon = (SpriteElement) v.findById(7);
		this.slotButton = (TiledImageLayer) v.findById(8);
		this.slotText = TextLookup.get(456964);
		// Frame set 3 of the layout owner supplies the reward icons that draw indexes 0 to 4.
		ObjectList slotImages = v.owner.getFrames(3);
		this.slotItems = slotImages;
		// The cell takes the layout's size, which draw later writes back to the layout.
		this.screenX = v.width2;
		this.screenY = v.height2;
	}
}
