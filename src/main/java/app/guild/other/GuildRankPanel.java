/*
 * List cell for OtherGuildForm's memberScroll, showing one GuildMember: avatar, name, level,
 * position text and a background chosen by memberFlag parity. setLayout binds the elements by id
 * and copies the layout size into screenX and screenY, which draw writes back to the frame on
 * every pass. runTasks compares lastVersion with the bound member's userId and reruns onShow when
 * they differ, so a reused cell redraws after setItem rebinds it. newCell clones the prototype's
 * layout.
 */
package app.guild.other;

import app.mathutil.Response;
import engine.Actor;
import app.dialog.TileCell;
import app.guild.GuildData;
import app.guild.GuildMember;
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

public final class GuildRankPanel extends TileCell {
	public UiCache window;
	public LayoutNode frame;
	public GuildMember guildData;
	public TiledImageLayer nameLabel;
	public TiledImageLayer valueLabel;
	public TiledImageLayer rankLabel;
	public FillLayer iconA;
	public FillLayer iconB;
	public TextureElement listView;
	/**
	 * userId of the member last drawn by onShow; it starts at 0.
	 */
	public int lastVersion;
	
	public GuildRankPanel() {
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
		// Children are drawn before the frame, so the frame paints over them.
		Group.drawChildren(this, graphics);
		frame.posX = (short) Widget.originX(this);
		frame.posY = (short) Widget.originY(this);
		// The frame is sized from screenX and screenY, set in setLayout, rather than from width
		// and height.
		frame.width2 = (short) screenX;
		frame.height2 = (short) screenY;
		frame.alpha = Canvas2.blend(opacity, pointerState);
		frame.draw(graphics);
	}

	@Override
	public void setItem(Actor item) {
		guildData = (GuildMember) item;
	}

	@Override
	public void onLayout(Canvas2 graphics, int width, int height) {
	}

	public final void setLayout(LayoutNode layout) {
		frame = layout;
		frame.resourceId = 14;
		frame.hasPendingTasks();
		nameLabel = (TiledImageLayer) (frame.findById(98));
		valueLabel = (TiledImageLayer) (frame.findById(99));
		rankLabel = (TiledImageLayer) (frame.findById(104));
		iconA = (FillLayer) (frame.findById(90));
		iconB = (FillLayer) (frame.findById(91));
		// Element 105 receives the member's avatar in onShow.
		listView = (TextureElement) (frame.findById(105));
		screenX = frame.width2;
		screenY = frame.height2;
	}
	
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// refresh when the cell has been bound to another member
		if (lastVersion != guildData.userId) {
			onShow();
		}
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
		return false;
	}

	@Override
	public final Actor getItem() {
		return guildData;
	}

	@Override
	public final TileCell newCell() {
		LayoutNode layout = frame.createCopy();
		GuildRankPanel subScreen = new GuildRankPanel();
		subScreen.setLayout(layout);
		return subScreen;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		// Recorded first, so runTasks does not call onShow again for the same member.
		lastVersion = guildData.userId;
		Response entry = game.loadAvatar(guildData.avatar);
		listView.image = entry;
		nameLabel.image = guildData.userName;
		valueLabel.image = Text.valueOf(guildData.userLevel);
		GuildData guild = game.guild;
		// Position text comes from GuildData.getNoticeText, keyed by the member's pos.
		rankLabel.image = GuildData.getNoticeText(guildData.pos);
		// memberFlag is the sorted position set by GuildInfoPacketHandler; for example, 0 shows
		// iconA and 1 shows iconB.
		if (guildData.memberFlag % 2 == 1) {
			iconB.visible = true;
			iconA.visible = false;
		} else {
			iconB.visible = false;
			iconA.visible = true;
		}
	}
	
}
