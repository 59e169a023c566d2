/*
 * Runs the avatar-change screen as a state machine held in the inherited width and height fields:
 * height holds a requested state and width the current one. In state 0 it renders the view and
 * acts on the frame result. Result 1 uploads the selected photo as a signed multipart request
 * whose reply goes to AvatarUploadListener, 2 and 3 flush responses and request state 1, and 34
 * opens the picker. State 1 waits for the game's event code: 27 takes the photo from eventData,
 * and both 27 and 28 return to state 0. view must be assigned before drawing or running, because
 * the constructor leaves it null.
 */
package app.profile.avatar;

import app.dialog.DialogManager;
import app.api.ResponseParser;

import app.anim.FadeAction;

import app.config.AppState;
import app.config.GameState;

import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;

import app.mathutil.ByteReader;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;

import app.net.MultipartRequest;
import app.net.PostQueue;

import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

import app.json.JsonObject;

public final class AvatarUploadTask extends Widget {
	public GameState game = (GameState) AvatarUploadTask.placeholder;
	public UiCache canvas;
	public LayoutNode view;
	public Response selectedPhoto;
	/**
	 * Set only when a photo arrives through event 27; until then result 1 does nothing.
	 */
	public boolean photoReady;
	public Listener onDone;

	public AvatarUploadTask() {
		this.game = GameState.getInstance();
		this.canvas = this.game.createUiCache();
		this.photoReady = false;
	}

	@Override public final Widget findChild(Text t, boolean deep) { return null; }
	@Override public final Rect findById(int id) { return this.view.computeRect(id); }

	@Override
	public final void update() {
		this.canvas.clear();
		Listener listener = this.onDone;
		if (listener != null) {
			listener.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.view.posX = (short) Widget.originX(this);
		this.view.posY = (short) Widget.originY(this);
		this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.view.draw(canvas);
	}

	@Override
	public final void runTasks() {
		// apply a pending state change
		if (this.height != -1) {
			this.width = this.height;
			this.height = -1;
			int pendingEvent = this.width;
			if (pendingEvent == 0) {
				((TextureElement) this.view.findById(10)).image = this.selectedPhoto;
			}
		}
		int state = this.width;
		if (state != 0) {
			if (state == 1) {
				int pendingState = this.game.eventCode;
				if (pendingState != 27) {
					if (pendingState == 28) {
						this.game.eventCode = -1;
						this.height = 0;
					}
				} else {
					this.selectedPhoto = (Response) this.game.eventData;
					this.game.eventCode = -1;
					this.photoReady = true;
					this.height = 0;
				}
			}
		} else {
			((GroupElement) this.view.findById(1)).hasStates = MathUtil.isDifferentRef(
				this.game.imageCache.fetch(this.game.player.avatar, null).getImage(), this.selectedPhoto);
			int frame = this.view.renderFrame();
			switch (frame) {
				case 1:
					if (!this.photoReady || this.selectedPhoto == null) {
						break;
					}
					this.game.sound.play(0);
					AvatarUploadListener handler = new AvatarUploadListener();
					handler.owner = this;
					// A fresh ResponseParser is made for each upload and given a PostQueue only
					// when it has no client; the listener later sets chatModule back to null.
					this.game.session.chatModule = new ResponseParser();
					ResponseParser parser = this.game.session.chatModule;
					if (parser.client == null) {
						parser.client = new PostQueue();
						parser.client.restart();
					}
					this.game.session.initConnection();
					Response photo = this.selectedPhoto;
					ByteReader reader = new ByteReader(photo.imageData.imageData.bytes);
					ResponseParser parser2 = this.game.session.chatModule;
					AppState appState = AppState.getInstance();
					GameState gs = GameState.getInstance();
					MultipartRequest req = new MultipartRequest();
					req.encrypted = true;
					req.config = handler;
					Text fileName = new Text("flag_sd.png");
					req.mimeType = new Text(".png").value;
					req.fileName = fileName.value;
					req.data = reader.bytes;
					req.body = appState.localeTag;
					req.version = 6000;
					Text fieldUser = new Text();
					fieldUser.value = "user";
					Text fieldAvatar = new Text();
					fieldAvatar.value = "avatar";
					Text avatarId = Text.valueOf(parser2.params.nextInt(0, 65535));
					req.setParams(fieldUser, fieldAvatar, avatarId);
					req.params = new JsonObject();
					Text fieldUid = new Text();
					fieldUid.value = "uid";
					req.params.put(fieldUid, gs.player.userId);
					// Signing comes after every field and param is set, and only then is the
					// request queued on the parser's client.
					gs.session.signRequest(req);
					parser2.client.enqueue(req);
					break;
				case 2:
					this.game.sound.play(0);
					Response.flushRequests();
					// Both flush results move the screen to state 1 on the next runTasks, where it
					// waits for event 27 or 28 from the game.
					this.height = 1;
					break;
				case 3:
					this.game.sound.play(0);
					Response.flushAll();
					this.height = 1;
					break;
				default:
					if (frame == 34) {
						this.game.sound.play(0);
						this.openPhotoPicker();
					}
					break;
			}
		}
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	public final void openPhotoPicker() {
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, true, 6, 255, 0);
		DialogManager.show(this, fade);
	}
}
