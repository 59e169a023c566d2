/*
 * Shows the couple's mode, a ring summary and two one-item description panels, and lets the player
 * edit a description through a text-input plugin. buildLayout must run after construction and
 * before drawing, because it creates layout and both PagedLists. It ends by requesting couple
 * info, whose reply reaches WeddingResultHandler and then refreshPanels. runTasks works in two
 * modes: while editing it waits for game.eventCode 8 (submit) or 9 (cancel), and otherwise the
 * renderFrame result closes the screen or opens the input.
 */
package app.wedding;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.PagedList;
import app.dialog.MatchScreen;
import app.core.TextInputPlugin;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.session2.WeddingManager;
import app.dialog.DialogManager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import m.aw.wedding.WeddingRequests;

public final class WeddingScreen extends Group {
	public Listener sceneListener;

	public LayoutNode layout;

	public UiCache scene;

	public PagedList hostPanel;
	public PagedList guestPanel;
	public Text message;
	/**
	 * Backing lists for the two PagedLists; refreshPanels refills each with a single description.
	 */
	public ObjectList hostQueue = null;
	public ObjectList guestQueue = null;

	/* set while the description input is open */
	public boolean editing;

	public WeddingScreen () {
		// Pushes a pak cache layer that update pops, so the two must stay paired.
		game.pakCache.pushLayer();
		this.scene = game.createUiCache();

		this.message = new Text();
		this.hostQueue = new ObjectList();
		this.guestQueue = new ObjectList();
	}

	@Override
	public Widget findChild(Text name, boolean recursive) { return Group.findChildAt(this, name, recursive); }

	@Override
	public Rect findById(int id) {
		return null;
	}

	@Override
	public void update() {
		this.scene.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();
		if (this.sceneListener != null) this.sceneListener.onComplete(null);
	}

	@Override
	public void queueTask(Action action) { Widget.addTask(this, action); }

	@Override
	public void addChild(Widget child, Action action) { Group.addChild(this, child, action); }

	@Override
	public void removeChild(Widget child, Action action) { Group.removeChild(this, child, action); }

	@Override
	public void draw(Canvas2 canvas) {
		int alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.posX = (short)Widget.originX(this);
		this.layout.posY = (short)Widget.originY(this);
		this.layout.alpha = alpha;
		this.layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public void runTasks() {
		Group.layoutChildren(this); Group.dispatchInput(this);
		// renderFrame runs on every tick so the layout keeps animating, but its result is ignored
		// while editing.
		int frameResult = this.layout.renderFrame();
		if (this.editing) {
			switch (game.eventCode) {
			case 8:
				// Setting eventCode to -1 consumes the event so that it is handled only once.
				game.eventCode = -1;
				this.message = (Text)game.eventData;
				// Texts over 100 characters are discarded and a notice is shown instead of a
				// request. A text of exactly 100 is still sent.
				if (this.message.length() > 100) {
					this.message = new Text();
					new MatchScreen().castSpell(NameResolver.nameOf(554238), 6, 1, null);
				} else {
					WeddingResultHandler handler = new WeddingResultHandler();
					handler.owner = this;
					WeddingRequests requests = game.session.weddingRequests;
					Text description = this.message;
					GameState state = GameState.getInstance();
					Text userText = new Text("user");
					Text coupleText = new Text("couple");
					Text actionText = new Text("updateWedding");
					JsonObject params = new JsonObject();
					params.put(new Text("desc"), description);
					AppState app = AppState.getInstance();
					// Sent as updateWedding with the text under "desc" and request code 9813.
					// WeddingResultHandler answers it by refreshing the panels or showing the
					// error.
					state.session.send(app.baseUrl, userText, coupleText, actionText, 9813, params, false, true, true, handler);
				}
				// editing is cleared after either branch, so the input must be reopened for
				// another try.
				this.editing = false;
				break;
			case 9:
				game.eventCode = -1;
				this.editing = false;
				this.message = new Text();
				break;
			default:
				break;
			}
		} else {
			switch (frameResult) {
			case 13:
				game.sound.play(0);
				FadeAction fadeOut = new FadeAction();
				FadeAction.start(fadeOut, this, true, 6, 255, 0);
				DialogManager.show(this, fadeOut);
				break;
			case 23:
				// The input plugin is seeded with the current message, and its result arrives
				// later through game.eventCode.
				new TextInputPlugin(0, false, this.message);
				this.editing = true;
				break;
			default:
				break;
			}
		}
		Group.updateChildren(this);
	}

	@Override
	public boolean hasPendingTasks() { return Widget.hasPending(this); }

	public void buildLayout() {
		this.sceneListener = null;
		this.scene.loadScreen(159, -1);
		this.layout = this.scene.createView(159);
		this.layout.resourceId = 5;
		this.layout.width2 = (short)this.screenX;
		this.layout.height2 = (short)this.screenY;

		GroupElement firstMode = (GroupElement)this.layout.findById(18);
		GroupElement secondMode = (GroupElement)this.layout.findById(20);
		GroupElement thirdMode = (GroupElement)this.layout.findById(21);

		switch (game.weddingManager.coupleInfo.modeIndex) {
		case 0:
			firstMode.visible = true;
			secondMode.visible = false;
			thirdMode.visible = false;
			break;
		case 1:
			firstMode.visible = false;
			secondMode.visible = true;
			thirdMode.visible = false;
			break;
		case 2:
			firstMode.visible = false;
			secondMode.visible = false;
			thirdMode.visible = true;
			break;
		}

		// The ring summary is the level, name 22026, dayOfMonth, name 22096, hour and ":00". For
		// example, level 2, day 15 and hour 20 give "2", name, "15", name, "20:00".
		int ringLevel = WeddingManager.getRingLevel(game.weddingManager.coupleInfo.coupleLevel);
		int levelCap = WeddingManager.createRingList(game.weddingManager.coupleInfo.coupleLevel).dayOfMonth();
		int countValue = WeddingManager.createRingList(game.weddingManager.coupleInfo.coupleLevel).hour();

		Text levelText = Text.valueOf(ringLevel);
		Text ringText = levelText.append(NameResolver.nameOf(22026));
		ringText = ringText.append(levelCap);
		ringText = ringText.append(NameResolver.nameOf(22096));
		ringText = ringText.append(countValue);
		ringText = ringText.append(":00");

		TiledImageLayer ringLabel = (TiledImageLayer)this.layout.findById(22);
		ringLabel.image = ringText;

		Rect hostRect = this.layout.computeRect(24);
		// Each panel gets a WeddingState prototype sized to its rect (24 for host, 25 for guest).
		// setPosition gives that prototype its own UI cache and view.
		WeddingState hostCell = new WeddingState();
		hostCell.setPosition(hostRect.width, hostRect.height);
		this.hostPanel = new PagedList();
		PagedList.init(this.hostPanel, false, this.hostQueue, hostCell, null);
		Widget.setBounds(this.hostPanel, hostRect.x, hostRect.y, hostRect.width, hostRect.height);
		Group.addChild(this, this.hostPanel, null);

		Rect guestRect = this.layout.computeRect(25);
		WeddingState guestCell = new WeddingState();
		guestCell.setPosition(guestRect.width, guestRect.height);
		this.guestPanel = new PagedList();
		PagedList.init(this.guestPanel, false, this.guestQueue, guestCell, null);
		Widget.setBounds(this.guestPanel, guestRect.x, guestRect.y, guestRect.width, guestRect.height);
		Group.addChild(this, this.guestPanel, null);

		FadeAction fadeIn = new FadeAction();
		// Fades in from 0 to 255, while beginInteraction covers the full layout size.
		FadeAction.start(fadeIn, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fadeIn, 0, 0, this.layout.width2, this.layout.height2);

		WeddingResultHandler handler = new WeddingResultHandler();
		handler.owner = this;

		WeddingRequests requests = game.session.weddingRequests;
		WeddingRequests.requestCoupleInfo(handler, true);
	}

	/**
	 * Needs buildLayout to have created both panels first. Each queue is cleared and given one
	 * description before syncItems.
	 */
	public void refreshPanels() {
		this.hostQueue.clear();
		this.hostQueue.add(game.weddingManager.coupleInfo.desc1);
		this.guestQueue.clear();
		this.guestQueue.add(game.weddingManager.coupleInfo.desc2);
		this.hostPanel.syncItems();
		this.guestPanel.syncItems();
	}
}
