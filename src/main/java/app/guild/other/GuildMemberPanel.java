/*
 * List cell for OtherGuildForm's rankScroll, showing one GuildInfo build: its name followed by "
 * Lv." and the level, over a background chosen by the parity of the build's index. setLayout binds
 * the label and two fill layers by id and fixes the height at 20. newCell clones the prototype's
 * layout into a new panel, so the prototype needs setLayout called first. draw clips to the cell
 * and draws only the frame, not child widgets.
 */
package app.guild.other;

import engine.Actor;
import app.dialog.TileCell;
import app.guild.GuildInfo;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class GuildMemberPanel extends TileCell {
	public UiCache window;
	public LayoutNode frame;
	public GuildInfo memberData;
	public TiledImageLayer nameLabel;
	public FillLayer onlineIcon;
	public FillLayer offlineIcon;
	
	public GuildMemberPanel() {
		super();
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
		// Only the prototype built by OtherGuildForm gets a window; cells made by newCell keep it
		// null, hence the check.
		if (window != null) {
			window.clear();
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
		frame.posX = (short) Widget.originX(this);
		frame.posY = (short) Widget.originY(this);
		frame.width2 = (short) width;
		frame.height2 = (short) height;
		frame.alpha = Canvas2.blend(opacity, pointerState);
		graphics.save();
		// The clip keeps the frame from painting outside the cell's width and height.
		graphics.clipRect(frame.posX, frame.posY, width, height);
		frame.draw(graphics);
		graphics.restore();
	}

	@Override
	public void setItem(Actor item) {
		memberData = (GuildInfo) item;
	}

	@Override
	public void onLayout(Canvas2 graphics, int width, int height) {
	}

	public final void setLayout(LayoutNode layout) {
		frame = layout;
		frame.resourceId = 15;
		frame.hasPendingTasks();
		// 0x14 is 20; the cell's height is copied from this value below.
		frame.height2 = 0x14;
		nameLabel = (TiledImageLayer) (frame.findById(106));
		onlineIcon = (FillLayer) (frame.findById(90));
		offlineIcon = (FillLayer) (frame.findById(91));
		width = frame.width2;
		height = frame.height2;
	}
	
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		frame.renderFrame();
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
		// Cells ignore taps; rankScroll is also created without a tap callback.
		return false;
	}

	@Override
	public final Actor getItem() {
		return memberData;
	}

	@Override
	public final TileCell newCell() {
		// Each new cell gets its own copy of the prototype's layout, so cells do not share layer
		// state.
		LayoutNode layout = frame.createCopy();
		GuildMemberPanel subScreen = new GuildMemberPanel();
		subScreen.setLayout(layout);
		return subScreen;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		// onShow relies on setItem having bound a build first; for example, name "X" at level 3
		// becomes "X Lv.3".
		Text name = memberData.buildName;
		Text text = name.append(" Lv.");
		text = text.append(memberData.level);
		nameLabel.image = text;
		// alternate the row background by index
		if (memberData.index % 2 == 1) {
			// The index is set by GuildInfoPacketHandler; index 1 shows offlineIcon, and indexes 0
			// and 2 show onlineIcon.
			offlineIcon.visible = true;
			onlineIcon.visible = false;
		} else {
			offlineIcon.visible = false;
			onlineIcon.visible = true;
		}
	}
	
}
