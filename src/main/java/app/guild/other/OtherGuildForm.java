/*
 * Screen showing another guild. openOtherGuild loads layout 154 and binds labels and buttons by
 * id. It builds two PagedLists: memberData with GuildRankPanel cells and a tap callback, and
 * rankData with GuildMemberPanel cells. It then fades in and requests the guild by id.
 * GuildInfoPacketHandler later fills memberData and rankData, the same lists passed to the
 * PagedLists. runTasks maps frame events: 61 opens the guild screen for the shown guild and closes
 * this form, 52 sends a join request, and 65 closes the form.
 */
package app.guild.other;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.dialog.PagedList;
import app.guild.ItemNames;
import app.guild2.GuildNavigator;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.guild.GuildRequests;

public final class OtherGuildForm extends Group {
	public UiCache window;
	public LayoutNode frame;
	public TiledImageLayer titleLabel;
	public TiledImageLayer infoLabel;
	public AnimatedLayer memberList;
	public IndexedElement rankList;
	public GroupElement joinButton;
	public GroupElement leaveButton;
	/**
	 * Summary template with four placeholders, filled when a 7010 reply arrives.
	 */
	public Text title;
	/**
	 * Run with a null source on every update while set; openOtherGuild clears it.
	 */
	public Listener closeTask;
	public PagedList memberScroll;
	public PagedList rankScroll;
	/**
	 * Holds GuildMember entries sorted by position once a reply arrives; rankData holds GuildInfo
	 * builds in roleKeys order.
	 */
	public ObjectList memberData = null;
	public ObjectList rankData = null;
	
	public OtherGuildForm() {
		super();
		memberData = new ObjectList();
		rankData = new ObjectList();
		bounds = new Text("OtherGuildForm");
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
		window.clear();
		Group.updateChildren(this);
		if (closeTask != null) {
			closeTask.onComplete(null);
		}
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
		frame.alpha = Canvas2.blend(opacity, pointerState);
		frame.draw(graphics);
		Group.drawChildren(this, graphics);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// renderFrame returns the id of the frame event; ids not listed fall through to input
		// dispatch.
		switch (frame.renderFrame()) {
		case 61:
			// Reads otherGuild from game.guild, which the 7010 reply fills.
			GuildNavigator.openGuildScreen(game.guild.otherGuild.guildId);
			showDetail();
			break;
		case 52:
			GuildInfoPacketHandler handler = new GuildInfoPacketHandler();
			handler.owner = this;
			GuildRequests requests = game.session.guildRequests;
			// The reply goes to GuildInfoPacketHandler, which shows the success toast and any
			// server message.
			GuildRequests.requestJoin(game.guild.otherGuild.guildId, handler);
			break;
		case 65:
			game.sound.play(0);
			showDetail();
			break;
		default: break;
		}
		Group.dispatchInput(this);
	}

	/**
	 * Must run before update, draw or runTasks, because they dereference window and frame.
	 */
	public void openOtherGuild(int guildId) {
		window = game.createUiCache();
		closeTask = null;
		window.loadScreen(154, -1);
		frame = window.createView(154);
		frame.resourceId = 12;
		frame.width2 = (short) width;
		frame.height2 = (short) height;
		memberList = (AnimatedLayer) (frame.findById(63));
		title = ItemNames.lookup(212471);
		joinButton = (GroupElement) (frame.findById(52));
		// Both buttons stay hidden until the reply sets their visibility.
		joinButton.visible = false;
		leaveButton = (GroupElement) (frame.findById(61));
		leaveButton.visible = false;
		infoLabel = (TiledImageLayer) (frame.findById(48));
		titleLabel = (TiledImageLayer) (frame.findById(72));
		rankList = (IndexedElement) (frame.findById(94));
		GuildListCallback listCallback = new GuildListCallback();
		listCallback.owner = this;
		listCallback.action = 1;
		GuildRankPanel rankPanel = new GuildRankPanel();
		// Each prototype cell gets its own UiCache and layout 154; the lists clone the prototype
		// per row through newCell.
		rankPanel.window = rankPanel.game.createUiCache();
		rankPanel.window.loadScreen(154, -1);
		LayoutNode rankLayout = rankPanel.window.createView(154);
		rankPanel.setLayout(rankLayout);
		memberScroll = new PagedList();
		// memberScroll shows memberData through GuildRankPanel cells, and a tap there runs
		// listCallback.
		PagedList.init(memberScroll, false, memberData, rankPanel, listCallback);
		memberScroll.scrollPos = 0;
		memberScroll.spacing = 0;
		Rect memberBounds = frame.computeRect(64);
		Widget.setBounds(memberScroll, memberBounds.x, memberBounds.y, memberBounds.width, memberBounds.height);
		Group.addChild(this, memberScroll, null);
		GuildMemberPanel memberPanel = new GuildMemberPanel();
		memberPanel.window = memberPanel.game.createUiCache();
		memberPanel.window.loadScreen(154, -1);
		LayoutNode memberLayout = memberPanel.window.createView(154);
		memberPanel.setLayout(memberLayout);
		rankScroll = new PagedList();
		// rankScroll shows rankData through GuildMemberPanel cells with no tap callback.
		PagedList.init(rankScroll, false, rankData, memberPanel, null);
		rankScroll.scrollPos = 0;
		rankScroll.spacing = 0;
		Rect rankBounds = frame.computeRect(62);
		Widget.setBounds(rankScroll, rankBounds.x, rankBounds.y, rankBounds.width, rankBounds.height);
		Group.addChild(this, rankScroll, null);
		FadeAction fadeIn = new FadeAction();
		FadeAction.start(fadeIn, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fadeIn, 0, 0, frame.width2, frame.height2);
		GuildInfoPacketHandler handler = new GuildInfoPacketHandler();
		handler.owner = this;
		GuildRequests requests = game.session.guildRequests;
		// Both lists stay empty until the handler's 7010 branch fills them.
		GuildRequests.requestGuildOther(guildId, handler);
	}

	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	/**
	 * Closes the form; it runs on events 61 and 65, on a failed 7010 reply and on a member tap.
	 */
	public final void showDetail() {
		FadeAction fadeOut = new FadeAction();
		FadeAction.start(fadeOut, this, true, 6, 255, 0);
		DialogManager.show(this, fadeOut);
	}
	
}
