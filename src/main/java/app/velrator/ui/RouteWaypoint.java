/*
 * Shows one guild member in a tiled list cell: the item's value selects the member, whose name and
 * level fill a label template and whose avatar fills an image. bind attaches a layout node and
 * keeps the label's original text as that template. newCell copies the bound node for each new
 * cell. runTasks refreshes the content whenever the stored userId no longer equals the item's
 * value.
 */
package app.velrator.ui;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.guild.GuildMember;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class RouteWaypoint extends TileCell {
	public AnimatedLayer geoPoint;
	public TextureElement routeLabel;
	/**
	 * Label text captured in bind before onShow overwrites the label, so each refresh starts again
	 * from the unreplaced placeholders.
	 */
	public Text waypointKey;
	/**
	 * userId of the member last shown. runTasks compares it with mapView.value to decide whether
	 * to refresh. If no member is found, it keeps its old value and the lookup repeats on each
	 * call.
	 */
	public int waypointIndex;
	public UiCache trackInfo;
	public HeatList mapView;

	public LayoutNode recordHolder;

	@Override
	public final Rect findById(final int id) {
		return null;
	}

	@Override
	public final Widget findChild(final Text id,
			final boolean step) {
		return Group.findChildAt(this, id, step);
	}

	@Override
	public final void update() {
		if (trackInfo != null) {
			trackInfo.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final TileCell newCell() {
		// Requires bind to have run on this cell, since the copy comes from its recordHolder.
		var record = recordHolder.createCopy();
		var cell = new RouteWaypoint();
		cell.bind(record);
		return cell;
	}

	@Override
	public final void queueTask(final Action fn) {
		Widget.addTask(this, fn);
	}

	@Override
	public final void addChild(final Widget child,
			final Action context) {
		Group.addChild(this, child, context);
	}

	@Override
	public final void draw(final Canvas2 canvas) {
		recordHolder.posX = (short) Widget.originX(this);
		recordHolder.posY = (short) Widget.originY(this);
		recordHolder.width2 = (short) screenX;
		recordHolder.height2 = (short) screenY;
		recordHolder.alpha = Canvas2.blend(width, height);
		// The clip keeps the node's drawing inside this cell's screenX by screenY area.
		canvas.save();
		canvas.clipRect(recordHolder.posX, recordHolder.posY, screenX, screenY);
		recordHolder.draw(canvas);
		canvas.restore();
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		var key = Text.valueOf(mapView.value);
		var member = (GuildMember) game.guild.guildInfo.members.get(key);
		if (member != null) {
			waypointIndex = member.userId;
			// For a template holding both placeholders, the name and then the level are
			// substituted in turn.
			var label = waypointKey.replace(game.placeholder0, member.userName);
			var level = Text.valueOf(member.userLevel);
			label = label.replace(game.placeholder1, level);
			geoPoint.name = label;
			var avatar = game.loadAvatar(member.avatar);
			routeLabel.image = avatar;
		}
	}

	@Override
	public final Actor getItem() {
		return mapView;
	}

	@Override
	public final void setItem(final Actor item) {
		mapView = (HeatList) item;
	}

	@Override
	public final void onLayout(final Canvas2 canvas, final int width,
			final int height) {
	}

	@Override
	public final void runTasks() {
		if (waypointIndex != mapView.value) {
			onShow();
		}
		recordHolder.renderFrame();
	}

	public final void bind(final LayoutNode node) {
		recordHolder = node;
		recordHolder.resourceId = 8;
		recordHolder.hasPendingTasks();
		geoPoint = (AnimatedLayer) recordHolder.findById(18);
		routeLabel = (TextureElement) recordHolder.findById(9);
		waypointKey = geoPoint.name;
		screenX = recordHolder.width2;
		screenY = recordHolder.height2;
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void removeChild(final Widget child,
			final Action context) {
		Group.removeChild(this, child, context);
	}

	@Override
	public final boolean isTappable() {
		return false;
	}
}
