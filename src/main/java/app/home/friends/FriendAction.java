/*
 * Shows one player as a row in a scrolling list and turns taps on the row's layout controls into
 * friend actions. Each row draws from its own copy of a layout node. onShow copies the player's
 * avatar, name with title and sex icon into that node. draw calls onShow again whenever the bound
 * player changes, and lastUserId holds -1 while no player is bound. In runTasks, tap code 42 sends
 * a "user/friend/rejectFriend" request and code 52 sends "acceptFriend", each with the player's id
 * under "fuid". Code 53 opens a private message window.
 */
package app.home.friends;

import app.config.AppState;
import app.config.GameState;
import app.config.image.ImageRef;
import engine.Actor;
import app.dialog.TileCell;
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
import app.api.UserApi;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.bc.a.handler.ChatHandler;
import m.bc.a.handler.RefreshHandler;
import app.social.store.net.MessageHandler;
import app.social.store.net.SimpleMessage;
import app.json.JsonObject;

public final class FriendAction extends TileCell {

	/**
	 * The player shown by this row. It may be null: onShow then only resets lastUserId to -1 and
	 * leaves the views as they were.
	 */
	public PlayerInfo pageModel;

	public FriendAction() {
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
		// Each new row gets a copy of this row's layout node, and setLayout also takes the row's
		// size from that copy, so rows never share one node.
		LayoutNode view = this.pageState.createCopy();
		FriendAction next = new FriendAction();
		next.setLayout(view);
		return next;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		// Setting -1 marks that no player is shown, so draw calls onShow once when the model turns
		// null and not again after that.
		if (this.pageModel == null) {
			this.lastUserId = -1;
		} else {
			this.lastUserId = this.pageModel.userId;
			this.pageState.resourceId = 0;
			TextureElement avatarView = (TextureElement) this.pageState.findById(1);
			// The avatar view's current image is passed to the fetch, and the image of the
			// returned reference replaces it.
			ImageRef output = game.imageCache.fetch(this.pageModel.avatar, avatarView.image);
			avatarView.image = output.getImage();
			AnimatedLayer nameView = (AnimatedLayer) this.pageState.findById(2);
			nameView.name = this.pageModel.getNameWithTitle();
			ObjectList genderList = this.pageState.owner.getFrames(8);
			CenteredImageElement genderView = (CenteredImageElement) this.pageState.findById(4);
			// The player's sex is used as the index into frame list 8 of the layout's owner.
			genderView.image = (Response) genderList.get(this.pageModel.sex);
		}
	}

	@Override
	public final void draw(Canvas2 canvas) {
		Group.drawChildren(this, canvas);
		// onShow runs when the bound id differs from the last one shown, when the last shown id is
		// negative, or when the model became null after a player was shown. For example, if
		// lastUserId is 17 and the model switches to userId 23, onShow runs; if the model then
		// becomes null, onShow sets -1 and the checks stop firing.
		if (this.pageModel != null) {
			if (this.lastUserId != this.pageModel.userId) {
				this.onShow();
			} else if (this.lastUserId < 0) {
				this.onShow();
			}
		} else if (this.lastUserId >= 0) {
			this.onShow();
		}
		// The widget's position and size are copied into the layout node on every frame before it
		// draws. The casts to short truncate any value outside the short range.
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

	/**
	 * Adopts the node as this row's view and takes the row's size (screenX, screenY) from the
	 * node's width2 and height2.
	 */
	public final void setLayout(LayoutNode node) {
		this.pageState = node;
		this.pageState.resourceId = 0;
		this.pageState.hasPendingTasks();
		this.screenX = this.pageState.width2;
		this.screenY = this.pageState.height2;
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// renderFrame returns a code that selects the action, but the code is only acted on in a
		// frame where Input reports a tap.
		int state = this.pageState.renderFrame();
		if (!Input.isTapped()) {
		} else {
			switch (state) {
			// Sends the user/friend/rejectFriend request with code 574 and the params {"fuid":
			// userId}. A RefreshHandler carrying the same id as chatId is passed as the callback.
			case 42:
				game.sound.play(0);
				ChatHandler addAction = new ChatHandler();
				int uid = this.pageModel.userId;
				GameState game = GameState.getInstance();
				RefreshHandler afterChain = new RefreshHandler();
				afterChain.chatId = uid;
				UserApi userApi = game.session.userApi;
				GameState game1 = GameState.getInstance();
				Text user = new Text("user");
				Text friend = new Text("friend");
				Text add = new Text("rejectFriend");
				JsonObject params = new JsonObject();
				Text paramKey = new Text();
				paramKey.value = "fuid";
				params.put(paramKey, uid);
				AppState config = AppState.getInstance();
				game1.session.send(config.localeTag, user, friend, add, 574, params, false, true, true, afterChain);
				break;
			// When the item store reports full, only sound 13 plays and no request is sent.
			// Otherwise the acceptFriend request goes out with code 573, and a MessageHandler
			// aimed at the player is the callback.
			case 52:
				AppState config0 = AppState.getInstance();
				if (config0.itemStore.checkFull()) {
					GameState.getInstance().sound.play(13);
				} else {
					GameState.getInstance().sound.play(0);
					SimpleMessage addAction0 = new SimpleMessage();
					int uid0 = this.pageModel.userId;
					GameState game0 = GameState.getInstance();
					MessageHandler afterChain0 = new MessageHandler();
					afterChain0.targetId = uid0;
					UserApi userApi0 = game0.session.userApi;
					GameState game2 = GameState.getInstance();
					Text user0 = new Text("user");
					Text friend0 = new Text("friend");
					Text add0 = new Text("acceptFriend");
					JsonObject params0 = new JsonObject();
					Text paramKey0 = new Text();
					paramKey0.value = "fuid";
					params0.put(paramKey0, uid0);
					AppState config1 = AppState.getInstance();
					game2.session.send(config1.localeTag, user0, friend0, add0, 573, params0, false, true, true, afterChain0);
				}
				break;
			case 53:
				PmWindow.open(null, this.pageModel.userId, null);
				break;
			default:
				break;
			}
		}
		// Input goes to the children only after this row has handled its own tap code.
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

	/**
	 * Always returns null; element lookups go through pageState.findById instead.
	 */
	@Override
	public final Rect findById(int id) {
		return null;
	}

	public UiCache loader;
	public LayoutNode pageState;
	/**
	 * Id of the player whose data the views currently hold, or -1 when none is shown.
	 */
	public int lastUserId;
}
