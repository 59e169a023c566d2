/*
 * Draws and drives one row of the join-application list. init binds the row to a layout node and
 * looks up its labels, avatar and two shading layers by id, and setItem stores the application. On
 * each pass, runTasks refills the row through onShow when the stored application is not the one
 * last shown, then turns a press on either button into an accept or refuse request to the server.
 * newCell makes further rows from copies of the layout node.
 */
package app.guild.village2;

import engine.Actor;
import app.config.AppState;
import app.dialog.TileCell;
import app.guild.JoinApply;
import app.json.JsonObject;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * List row for one join application: the applicant's avatar, name, level and the time of the
 * application, with alternating shading by its index, and its accept and refuse buttons. Laid out
 * like the member rows (app.guild.other.GuildRankPanel) of screen 154.
 */
public final class GuildJoinPanel extends TileCell {
	/**
	 * update clears this cache only when it is set; init does not assign it.
	 */
	public UiCache root;
	public LayoutNode frame;
	// The guild scene the list is shown in.
	public GuildVillageScene scene;
	/**
	 * Set through setItem; while it is null the row stays blank, ignores taps and sends nothing.
	 */
	public JoinApply apply;
	public TiledImageLayer nameLabel;
	public TiledImageLayer valueLabel;
	public TiledImageLayer timeLabel;
	public FillLayer iconA;
	public FillLayer iconB;
	public TextureElement avatar;
	// The application last shown; another one makes runTasks fill the row again.
	public JoinApply shown;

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
		if (root != null) {
			root.clear();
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
	public final void draw(Canvas2 graphics) {
		Group.drawChildren(this, graphics);
		// The layout node is moved and resized to the widget on every draw, after the children, so
		// the frame paints over them and follows the cell.
		frame.posX = (short) Widget.originX(this);
		frame.posY = (short) Widget.originY(this);
		frame.width2 = (short) width;
		frame.height2 = (short) height;
		frame.alpha = Canvas2.blend(opacity, pointerState);
		frame.draw(graphics);
	}

	@Override
	public void setItem(Actor item) {
		apply = (JoinApply) item;
	}

	@Override
	public void onLayout(Canvas2 graphics, int width, int height) {
	}

	public final void init(LayoutNode layout, GuildVillageScene scene) {
		this.scene = scene;
		frame = layout;
		// The ids below must name elements of these exact types in the layout passed in, or the
		// casts throw ClassCastException.
		frame.resourceId = 14;
		frame.hasPendingTasks();
		nameLabel = (TiledImageLayer) frame.findById(98);
		valueLabel = (TiledImageLayer) frame.findById(99);
		timeLabel = (TiledImageLayer) frame.findById(104);
		iconA = (FillLayer) frame.findById(90);
		iconB = (FillLayer) frame.findById(91);
		avatar = (TextureElement) frame.findById(105);
		// The cell's size comes from the layout node, and draw writes that size back on each
		// frame.
		width = frame.width2;
		height = frame.height2;
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// This compares references, so any other object refills the row even if its contents are
		// equal; a change to null also runs onShow once.
		if (shown != apply) {
			onShow();
		}
		// Button 100 accepts the application (agreeJoinGuild, 7005), 101 refuses it (refuseJoinGuild,
		// 7006); the scene's GuildActionResponseHandler reads either reply.
		int pressed = frame.renderFrame();
		// The reply key and request number both follow the pressed id, so a press on 100 sends
		// agreeJoinGuildKey with 7005, and uId2 carries the applicant's user id.
		if (apply != null && (pressed == 100 || pressed == 101)) {
			game.sound.play(0);
			// Each press gets a new handler, pointed at this row's scene so the reply reaches it.
			GuildActionResponseHandler handler = new GuildActionResponseHandler();
			handler.b = scene;
			JsonObject params = new JsonObject();
			params.put(new Text("uId2"), apply.userId);
			game.session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("guild"),
					pressed == 100 ? game.guild.agreeJoinGuildKey : game.guild.refuseJoinGuildKey,
					pressed == 100 ? 7005 : 7006, params, true, true, true, handler);
		}
		// Input is dispatched to the children only after the buttons have been checked.
		Group.dispatchInput(this);
	}

	@Override
	public void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public boolean isTappable() {
		return apply != null;
	}

	@Override
	public final Actor getItem() {
		return apply;
	}

	@Override
	public final TileCell newCell() {
		// Each new cell gets its own copy of the layout node but shares this row's scene.
		GuildJoinPanel cell = new GuildJoinPanel();
		cell.init(frame.createCopy(), scene);
		return cell;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		// shown is recorded before the null check, so an empty row is not refilled on every pass.
		shown = apply;
		if (apply == null) {
			return;
		}
		// The labels take the formatted values directly; the level becomes text through
		// Text.valueOf.
		avatar.image = game.loadAvatar(apply.avatar);
		nameLabel.image = apply.userName;
		valueLabel.image = Text.valueOf(apply.level);
		timeLabel.image = game.formatMonthDayTime(apply.createTime);
		// Shading alternates by index: index 3 shows iconB and index 4 shows iconA. In Java, -1 %
		// 2 is -1, so a negative odd index shows iconA.
		iconB.visible = apply.index % 2 == 1;
		iconA.visible = apply.index % 2 != 1;
	}
}
