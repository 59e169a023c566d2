/*
 * Shows one nearby player as a list cell. bind attaches a layout template and sizes the cell, and
 * newCell gives every further cell its own createCopy of that template. setItem only stores the
 * player. draw then places the view on the cell each frame, calls onShow again when the bound
 * player's userId differs from pageIndex, and fetches the avatar into slot. onShow fills the
 * layers with the distance, server name, user name, a level figure and a sex marker, or marks the
 * cell as empty.
 */
package app.pager;

import engine.Actor;
import app.config.image.ImageRef;
import app.dialog.TileCell;
import geo.location.LocationConfig;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PageItem extends TileCell {

	public LayoutNode view;
	public TextureElement slot;
	public int pageIndex;
	public PlayerInfo page;
	public int mode;
	public UiCache painter;

	public PageItem() {
	}

	/**
	 * Must run before newCell, onShow or draw, since they all use view. The template's
	 * width2/height2 become the cell size, and that size is also copied into screenX/screenY.
	 */
	public final void bind(LayoutNode template, int type) {
		view = template;
		mode = type;
		view.resourceId = 9;
		view.hasPendingTasks();
		width = view.width2;
		height = view.height2;
		// a list reads its cells' size from screenX and screenY (ListView.setup)
		screenX = width;
		screenY = height;
	}

	@Override
	public final TileCell newCell() {
		// The new cell is bound to a copy of this cell's view, not to the view itself, and keeps
		// the same mode.
		LayoutNode clone = view.createCopy();
		PageItem cell = new PageItem();
		cell.bind(clone, mode);
		return cell;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		if (page != null) {
			// pageIndex records which player the layers were last filled for. draw compares it
			// with page.userId to decide whether onShow must run again.
			pageIndex = page.userId;
			// The layers are looked up by id on every refresh. Layer 12 gets the distance from
			// game.player's location to the page's location, followed by "m".
			TiledImageLayer iamgeLayer = (TiledImageLayer) view.findById(16);
			slot = (TextureElement) view.findById(17);
			TiledImageLayer levelLayer = (TiledImageLayer) view.findById(13);
			TextLayer textLayer = (TextLayer) view.findById(2);
			TiledImageLayer iamgeLayer2 = (TiledImageLayer) view.findById(14);
			((TiledImageLayer) view.findById(12)).image = Text.valueOf(LocationConfig.distanceMeters(
				game.player.location.latitude,
				game.player.location.longitude,
				page.location.latitude,
				page.location.longitude)).append("m");
			iamgeLayer2.image = page.getServerName();
			iamgeLayer.image = page.userName;
			// levelLayer shows attributes.get(9) as text.
			levelLayer.image = Text.valueOf(page.attributes.get(9));
			// A sex of 0 hides the marker. Any other byte is clamped to 1..2 before
			// setShiftedText, so -3 shows as 1, 5 shows as 2, and 1 or 2 stay as they are.
			if (page.sex == 0) {
				textLayer.visible = false;
			} else {
				byte sex = page.sex;
				if (sex <= 0) {
					sex = 1;
				} else if (sex > 2) {
					sex = 2;
				}
				textLayer.setShiftedText(Text.valueOf(sex), '1');
			}
		} else {
			// -1 marks the empty state, so draw calls onShow only once after the player is
			// cleared, not on every frame.
			pageIndex = -1;
			view.resourceId = 9;
		}
	}

	@Override
	public final Widget findChild(Text targetText, boolean includeHidden) {
		return Group.findChildAt(this, targetText, includeHidden);
	}

	@Override
	public final void queueTask(Action effect) {
		Widget.addTask(this, effect);
	}

	@Override
	public final void addChild(Widget widget, Action effect) {
		Group.addChild(this, widget, effect);
	}

	@Override
	public final void draw(Canvas2 g) {
		// The cell's origin, size and blended alpha are pushed into the view on every frame,
		// because the list may move the cell. The short casts cut off any value outside the short
		// range.
		view.posX = (short) Widget.originX(this);
		view.posY = (short) Widget.originY(this);
		view.width2 = (short) width;
		view.height2 = (short) height;
		view.alpha = Canvas2.blend(opacity, pointerState);
		if (page != null) {
			// setItem can rebind this cell to another player without refreshing it, so the layers
			// are rebuilt here.
			if (page.userId != pageIndex) {
				onShow();
			}
			// The avatar is fetched again on every frame, with the current slot image passed in,
			// and the result replaces slot.image.
			ImageRef state = game.imageCache.fetch(
				page.avatar,
				slot.image);
			slot.image = state.getImage();
		} else if (-1 != pageIndex) {
			onShow();
		}
		view.draw(g);
	}

	@Override
	public final Actor getItem() {
		return page;
	}

	@Override
	public final Rect findById(int targetId) {
		return null;
	}

	@Override
	public final boolean isTappable() {
		return false;
	}

	@Override
	public final void onLayout(Canvas2 g, int contentWidth, int contentHeight) {
	}

	@Override
	public final void setItem(Actor actor) {
		// A non-PlayerInfo actor throws ClassCastException; null leaves the cell empty.
		page = (PlayerInfo) actor;
	}

	@Override
	public final void update() {
		// painter is optional here and is cleared only when it has been set.
		if (painter != null) {
			painter.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final void runTasks() {
	}

	@Override
	public final void removeChild(Widget widget, Action effect) {
		Group.removeChild(this, widget, effect);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
