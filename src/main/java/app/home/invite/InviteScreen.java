/*
 * Builds the friend search screen from layout screen 27 and fills a ScrollList with
 * game.friendSearch.matchUsers, using an InviteAction row as the template. runTasks is a two-mode
 * machine: height holds a requested mode (-1 for none) and width holds the current mode. In mode
 * 0, frame code 2 opens a TextInputPlugin and requests mode 1, and code 52 calls
 * UserApi.searchFriend with searchText and sets pendingAccept. Mode 1 waits for game.eventCode 8,
 * whose data becomes the new searchText, or 9, then returns to mode 0.
 */
package app.home.invite;

import app.social.store.StringTable;
import app.api.UserApi;
import app.dialog.ScrollList;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class InviteScreen extends Group {

	/**
	 * height 0 requests mode 0 on the first runTasks, and width -1 means no mode is active yet.
	 */
	public InviteScreen() {
		this.height = 0;
		this.width = -1;
		this.pendingAccept = false;
	}

	/**
	 * Must run before draw or runTasks, both of which use pageState and loader2.
	 */
	public final void loadInviteScreen() {
		this.loader.loadScreen(27, -1);
		this.pageState = this.loader.createView(27);
		this.pageState.hasPendingTasks();
		this.screenY = this.pageState.height2;
		// Element 3's rectangle is captured once for the list's position; its size is read again
		// on every frame.
		this.pageInfo = this.pageState.computeRect(3);
		this.friendList = (GroupElement) this.pageState.findById(2);
		this.listView = (TiledImageLayer) this.pageState.findById(5);
		ObjectList friends = game.friendSearch.matchUsers;
		InviteAction action = new InviteAction();
		action.loadInvitePage();
		this.loader2 = new ScrollList();
		Group.addChild(this, this.loader2, null);
		ScrollList.init(this.loader2, false, friends, action, null);
		this.loader2.spacing = 2;
	}

	@Override
	public final Widget findChild(Text target, boolean deep) {
		return Group.findChildAt(this, target, deep);
	}

	@Override
	public final void addChild(Widget node, Action task) {
		Group.addChild(this, node, task);
	}

	@Override
	public final void removeChild(Widget node, Action task) {
		Group.removeChild(this, node, task);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.pageState.posX = (short) Widget.originX(this);
		this.pageState.posY = (short) Widget.originY(this);
		this.pageState.alpha = Canvas2.blend(opacity, pointerState);
		this.pageState.draw(canvas);
		// The empty-list message is managed only after a search has been started. Until then
		// element 6 is left as the layout set it.
		if (this.pendingAccept) {
			TiledImageLayer empty = (TiledImageLayer) this.pageState.findById(6);
			if (this.loader2.adapter.size() == 0) {
				empty.visible = true;
				Text text = StringTable.lookupText(386785);
				empty.image = text;
			} else {
				empty.visible = false;
			}
		}
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void update() {
		// The UI cache is cleared before the children update.
		this.loader.clear();
		Group.updateChildren(this);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// A requested mode takes effect at the start of the next runTasks. For example, code 2
		// sets height to 1; on the next call width becomes 1 and height becomes -1.
		if (this.height >= 0) {
			this.width = this.height;
			this.height = -1;
		}
		switch (this.width) {
		case 0:
			int state1 = this.pageState.renderFrame();
			switch (state1) {
			case 2:
				new TextInputPlugin(0, false, new Text(""));
				this.height = 1;
				break;
			case 52:
				game.sound.play(0);
				UserApi userApi = game.session.userApi;
				UserApi.searchFriend(this.searchText);
				this.pendingAccept = true;
				break;
			default:
				break;
			}
			// Input is reset after any positive frame code, before the children receive input at
			// dispatchInput.
			if (state1 > 0) {
				Input.reset();
			}
			break;
		case 1:
			switch (game.eventCode) {
			case 8:
				game.eventCode = -1;
				// The event data is copied before it is stored, and eventCode is set to -1 so the
				// same event is handled only once.
				Text key = ((Text) game.eventData).copy();
				this.searchText = key;
				Text text0 = this.searchText;
				// The listView element is hidden while the search text is non-empty and shown
				// again when it is empty.
				if (text0.length() > 0) {
					this.listView.visible = false;
				} else {
					this.listView.visible = true;
				}
				this.height = 0;
				break;
			case 9:
				game.eventCode = -1;
				this.height = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		this.pageState.width2 = (short) this.screenX;
		this.pageState.height2 = (short) this.screenY;

		Rect scrollRect = this.pageState.computeRect(3);
		// The list sits at element 3's original position but takes its current width and height.
		Widget.setBounds(this.loader2, this.pageInfo.x, this.pageInfo.y, scrollRect.width, scrollRect.height);
		Group.dispatchInput(this);
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	public ScrollList loader2;
	public UiCache loader = game.createUiCache();
	public LayoutNode pageState;
	public Rect pageInfo;
	public GroupElement friendList;
	// The text searched for, as last typed in the search box.
	public Text searchText = new Text();
	public TiledImageLayer listView;
	/**
	 * Set once a search has been requested; it turns on the empty-list message in draw.
	 */
	public boolean pendingAccept;
}
