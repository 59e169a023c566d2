/*
 * Shows one chat Conversation as a list row: the peer's avatar and name, a new-message marker, and
 * the last message's text and time. draw calls onShow when hasNew or the userId has changed since
 * the last refreshHeader. onShow refreshes the header and calls pageModel.load with two HomeStep
 * listeners: step 0 refreshes the header again and step 1 calls scheduleSteps again. runTasks
 * tracks a horizontal swipe that toggles refreshButton (element 52). Tapping that element deletes
 * the conversation's cached file, removes the conversation from the manager and saves.
 */
package app.home.load;

import app.config.GameState;
import app.config.image.ImageRef;

import app.chat.ChatMessage;
import app.chat.Conversation;
import app.chat.ConversationManager;
import engine.Actor;
import app.dialog.TileCell;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class HomeScreen extends TileCell {

	public Conversation pageModel;

	public HomeScreen() {
	}

	@Override
	public final void setItem(Actor model) {
		this.pageModel = (Conversation) model;
	}

	@Override
	public final Actor getItem() {
		return this.pageModel;
	}

	@Override
	public final TileCell newCell() {
		LayoutNode view = this.pageState.createCopy();
		HomeScreen next = new HomeScreen();
		next.setLayout(view);
		return next;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		this.refreshHeader();
		this.scheduleSteps();
	}

	@Override
	public final void draw(Canvas2 canvas) {
		Group.drawChildren(this, canvas);
		// The xor is true when hasNew has flipped since the last refreshHeader. A change of userId
		// also forces the refresh.
		boolean needsRefresh = MathUtil.xor(this.lastHasNew, this.pageModel.hasNew);
		if (needsRefresh || this.lastUserId != this.pageModel.userId) {
			needsRefresh = true;
		}
		if (needsRefresh) {
			this.onShow();
		}
		Text title = null;
		Conversation conv = this.pageModel;
		// The newest message, the last in the list, gives the text. An empty conversation leaves
		// title null, and both fields are then cleared.
		if (conv.messages.messages.size() > 0) {
			int last = conv.messages.messages.size() - 1;
			ChatMessage msg = (ChatMessage) conv.messages.messages.get(last);
			title = msg.text;
		}
		if (title != null) {
			this.pageTitleField.image = title;
			Conversation conv2 = this.pageModel;
			Text subtitle = null;
			int count = 0;
			if (conv2.messages.messages.size() > 0) {
				// count is reused as the index of that same last message, whose date becomes the
				// subtitle.
				count = conv2.messages.messages.size() - 1;

				ChatMessage msg = (ChatMessage) conv2.messages.messages.get(count);
				subtitle = GameState.formatDateTime(msg.date);
			}
			this.pageUrlField.image = subtitle;
		} else {
			this.pageTitleField.image = new Text();
			this.pageUrlField.image = new Text();
		}
		this.pageState.posX = (short) Widget.originX(this);
		this.pageState.posY = (short) Widget.originY(this);
		this.pageState.width2 = (short) this.screenX;
		this.pageState.height2 = (short) this.screenY;
		this.pageState.alpha = Canvas2.blend(opacity, pointerState);
		this.pageState.draw(canvas);
	}

	@Override
	public final void onLayout(Canvas2 canvas, int state0, int state1) {
	}

	public final void setLayout(LayoutNode node) {
		this.pageState = node;
		this.pageState.resourceId = 0;
		this.pageState.hasPendingTasks();
		// Views are bound by element id: 1 avatar, 2 name, 3 message text, 4 message time, 5
		// marker, 52 button.
		this.loadingText = (TiledImageLayer) this.pageState.findById(2);
		this.titleView = (TextureElement) this.pageState.findById(1);
		this.pageUrlField = (TiledImageLayer) this.pageState.findById(4);
		this.pageTitleField = (TiledImageLayer) this.pageState.findById(3);
		this.busyView = (CenteredImageElement) this.pageState.findById(5);
		this.refreshButton = (GroupElement) this.pageState.findById(52);
		this.screenX = this.pageState.width2;
		this.screenY = this.pageState.height2;
	}

	public final void refreshHeader() {
		this.lastHasNew = this.pageModel.hasNew;
		this.lastUserId = this.pageModel.userId;
		Text newTex = this.pageModel.getAvatar();
		ImageRef rec = game.imageCache.fetch(newTex, this.titleView.image);
		this.titleView.image = rec.getImage();
		TiledImageLayer output = this.loadingText;
		Conversation conv = this.pageModel;
		// The name shows "Loading..." until the conversation has a profile.
		output.image = (conv.profile == null ? new Text("Loading...") : conv.profile.getNameWithServer());
		this.busyView.visible = this.pageModel.hasNew;
	}

	@Override
	public final void update() {
		if (this.loader != null) {
			this.loader.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		if (Input.isPressed(134217728)) {
			int hitX = Widget.originX(this);
			int hitY = Widget.originY(this);
			// hasPosition is true only when the press lands inside this row. A press outside also
			// hides this row's button.
			this.hasPosition = Input.isInside(hitX, hitY, this.screenX, this.screenY);
			if (!this.hasPosition) {
				this.refreshButton.visible = false;
			}
			this.lastX = Input.getX();
			this.lastY = Input.getY();
		}
		if (this.hasPosition && Input.isDragging()) {
			int deltaX = MathUtil.abs(Input.getX() - this.lastX);
			int deltaY = MathUtil.abs(Input.getY() - this.lastY);
			// Drag distances are measured from the press. If the drag moves 10 right and 20 down,
			// deltaY >= deltaX and the gesture ends. If it moves 50 right and 5 down, 50 > 44
			// toggles the button and ends the gesture, so one drag toggles only once.
			if (deltaY >= deltaX) {
				this.hasPosition = false;
			} else if (deltaX > 44) {
				this.refreshButton.visible = MathUtil.invert(this.refreshButton.visible);
				this.hasPosition = false;
			}
		}
		int state = this.pageState.renderFrame();
		switch (state) {
		case 52:
			game.sound.play(0);
			Conversation conv = this.pageModel;
			Text fileName = conv.getSaveFileName();
			// The cached file is deleted only if it exists. The conversation is then removed from
			// the manager and saved, the button is hidden and input is reset.
			if (ResourceBuffer.isCached(fileName)) {
				ResourceBuffer.deleteCache(fileName);
			}
			ConversationManager mgr = game.chat.conversations;
			Conversation conv2 = this.pageModel;
			mgr.conversations.remove(conv2);
			mgr.save();
			this.refreshButton.visible = false;
			Input.reset();
			break;
		default:
			break;
		}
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

	@Override
	public final boolean isTappable() {
		return false;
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

	/**
	 * Step 1's listener calls this method again, so each time load completes that listener, a new
	 * load is started.
	 */
	public final void scheduleSteps() {
		HomeStep step = new HomeStep();
		step.setScreen(this, 0);
		HomeStep step2 = new HomeStep();
		step2.setScreen(this, 1);
		this.pageModel.load(step, step2);
	}

	/**
	 * The loader may be null; update checks for that before clearing it.
	 */
	public UiCache loader;
	public LayoutNode pageState;
	public TextureElement titleView;
	public TiledImageLayer loadingText;
	public TiledImageLayer pageUrlField;
	public TiledImageLayer pageTitleField;
	public CenteredImageElement busyView;
	public GroupElement refreshButton;
	public boolean lastHasNew;
	/**
	 * Together with lastHasNew, a snapshot of the model taken at the last refreshHeader, which
	 * draw compares against.
	 */
	public int lastUserId;
	/**
	 * True while a press that started inside this row is being tracked as a possible swipe.
	 */
	public boolean hasPosition;
	public int lastX;
	public int lastY;
}
