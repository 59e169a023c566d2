/*
 * Shows one player from a friend search as a list row with avatar, name and sex icon.
 * loadInvitePage builds a template from layout screen 27, and newCell gives each row its own copy
 * of it. draw calls onShow whenever the model's userId differs from lastUserId. A tap on code 1
 * opens a TipPopup anchored on element 1. Code 53 opens a private message window, and code 54
 * shows AddFriendPrompt unless the item store is full.
 */
package app.home.invite;

import app.config.AppState;
import app.config.image.ImageRef;
import engine.Actor;
import app.dialog.TileCell;
import app.friend.AddFriendPrompt;
import app.home.load.PmWindow;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

public final class InviteAction extends TileCell {

	public PlayerInfo pageModel;

	public InviteAction() {
	}

	/**
	 * Loads screen 27 into a new UiCache and makes its view the template. It must run before
	 * newCell, which copies pageState.
	 */
	public final void loadInvitePage() {
		this.loader = game.createUiCache();
		this.loader.loadScreen(27, -1);
		LayoutNode view = this.loader.createView(27);
		this.setLayout(view);
	}

	@Override
	public final void setItem(Actor model) {
		this.pageModel = (PlayerInfo) model;
	}

	@Override
	public final Actor getItem() {
		return this.pageModel;
	}

	@Override
	public final TileCell newCell() {
		LayoutNode view = this.pageState.createCopy();
		InviteAction next = new InviteAction();
		next.setLayout(view);
		return next;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		// There is no null check here or in draw, so a model must be set before the row is first
		// shown or drawn.
		this.lastUserId = this.pageModel.userId;
		TextureElement avatarView = (TextureElement) this.pageState.findById(1);
		ImageRef output = game.imageCache.fetch(this.pageModel.avatar, avatarView.image);
		avatarView.image = output.getImage();
		AnimatedLayer nameView = (AnimatedLayer) this.pageState.findById(2);
		nameView.name = this.pageModel.getNameWithTitle();
		ObjectList genderList = this.pageState.owner.getFrames(8);
		CenteredImageElement genderView = (CenteredImageElement) this.pageState.findById(4);
		genderView.image = (Response) genderList.get(this.pageModel.sex);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		Group.drawChildren(this, canvas);
		// The row is refilled only when the bound player's id changes, so a new player with the
		// same id keeps the old views.
		if (this.lastUserId != this.pageModel.userId) {
			this.onShow();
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

	private void setLayout(LayoutNode node) {
		this.pageState = node;
		// Unlike in the setLayout of the friend row, resourceId is set to 2 here.
		this.pageState.resourceId = 2;
		this.pageState.hasPendingTasks();
		this.screenX = this.pageState.width2;
		this.screenY = this.pageState.height2;
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		int state = this.pageState.renderFrame();
		if (!Input.isTapped()) {
		} else {
			switch (state) {
			case 1:
				game.sound.play(0);
				// The popup is placed over the rectangle of element 1, the same element that
				// onShow fills with the avatar, and receives the player and the value 8.
				Rect rect = this.pageState.computeRect(1);
				TipPopup popup = new TipPopup();
				popup.showAt(this.pageModel, rect.x, rect.y, rect.width, rect.height, 8);
				break;
			case 53:
				game.sound.play(0);
				PlayerInfo info = this.pageModel;
				PmWindow.open(null, info.userId, null);
				break;
			case 54:
				AppState config = AppState.getInstance();
				// When the item store reports full, only sound 13 plays and the prompt is not
				// shown.
				if (config.itemStore.checkFull()) {
					game.sound.play(13);
				} else {
					game.sound.play(0);
					AddFriendPrompt addAction = new AddFriendPrompt();
					PlayerInfo info0 = this.pageModel;
					AddFriendPrompt.show(info0);
				}
				break;
			default:
				break;
			}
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
		// Always returns null; lookups go through pageState.
		return null;
	}

	public UiCache loader;
	public LayoutNode pageState;
	/**
	 * Id of the player last copied into the views; it starts at the int default of 0.
	 */
	public int lastUserId;
}
