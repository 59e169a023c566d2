/*
 * Runs a timed event panel as a small state machine: height holds a pending state, with -1 meaning
 * none, and width holds the current one. The constructor pushes a pak layer that update pops after
 * clearing the UI cache. buildPanel loads screen 0xA4, caches three labels and fades the panel in.
 * Each runTasks then applies any pending state once, and in state 1 it reads events from the
 * layout. State 0 requests info whose 0x28a0 response fills the list and sets state 1, state 2
 * calls openPanel, and draw rewrites the labels every frame from villageConfig and the clock.
 */
package app.scene7;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import village.request2.VillageRequests;
import village.state.VillageText;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillagePanel extends Group {
	public ScrollList battle;
	public TiledImageLayer ratingLabel;
	public TiledImageLayer timeLabel;
	public Rect bar;
	public UiCache ui;
	public TiledImageLayer goldLabel;
	public LayoutNode sprites;
	public Listener overlay;

	public VillagePanel() {
		GameState instance = GameState.getInstance();
		instance.pakCache.pushLayer();
		this.ui = instance.createUiCache();
		this.bounds = instance.greetingPanelName;
	}

	@Override
	public final Widget findChild(Text name, boolean deep) {
		return null;
	}

	@Override
	public final Rect findById(int id) {
		// Rect lookups read the layout built in buildPanel, so they need it to have run.
		return this.sprites.computeRect(id);
	}

	@Override
	public final void update() {
		// buildPanel sets overlay to null, so this callback runs only if another caller has set
		// it.
		if (this.overlay != null) {
			this.overlay.onComplete(null);
		}
		this.ui.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action handler) {
		Group.addChild(this, child, handler);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.sprites.posX = (short) Widget.originX(this);
		this.sprites.posY = (short) Widget.originY(this);
		this.sprites.alpha = Canvas2.blend(this.opacity, this.pointerState);
		final int clockValue = game.clock.now();
		Text textTemplate = VillageText.getText(0xcfb8);
		Text cropText = Text.valueOf(game.villageConfig.cropLevel);
		Text goldText = textTemplate.replace(game.placeholder0, cropText);
		this.goldLabel.image = goldText;
		// Clamped to zero: with threshold 1000 and clock 940, the label shows 60 formatted into
		// text 0xcfba; from 1000 on it shows text 0xcfbe.
		int countdown = MathUtil.max(0, game.villageConfig.threshold - clockValue);
		if (countdown > 0) {
			Text countStr = Text.formatTime(countdown, 1, 3);
			Text timeText = VillageText.getText(0xcfba).replace(game.placeholder0, countStr);
			this.timeLabel.image = timeText;
		} else {
			this.timeLabel.image = VillageText.getText(0xcfbe);
		}
		// The rating label counts down to maxValue the same way but never switches text, showing
		// zero once past it.
		int spanSeconds = MathUtil.max(0, game.villageConfig.maxValue - clockValue);
		Text spanStr = Text.formatTime(spanSeconds, 1, 3);
		Text ratingText = VillageText.getText(0xcfbb).replace(game.placeholder0, spanStr);
		this.ratingLabel.image = ratingText;
		this.sprites.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void removeChild(Widget child, Action handler) {
		Group.removeChild(this, child, handler);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	public final void buildPanel() {
		this.overlay = null;
		this.ui.loadScreen(0xA4, -1);
		this.sprites = this.ui.createView(0xA4);
		this.sprites.resourceId = 0;
		this.sprites.setBounds(0, 0, this.screenX, this.screenY);
		this.goldLabel = (TiledImageLayer) this.sprites.findById(2);
		this.timeLabel = (TiledImageLayer) this.sprites.findById(6);
		this.ratingLabel = (TiledImageLayer) this.sprites.findById(5);
		FadeAction fade = new FadeAction();
		// Starts a fade from 0 to 0xff, the reverse of openPanel's 0xff to 0, and registers it as
		// the panel's interaction over the full screen.
		FadeAction.start(fade, this, false, 6, 0, 0xff);
		Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
		// Rect 79 is kept for VillageResponseHandler, which bounds the ScrollList with it.
		this.bar = this.sprites.computeRect(79);
	}

	public final void openPanel() {
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, true, 6, 0xff, 0);
		DialogManager.show(this, fade);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// a pending state is applied once, then cleared
		if (this.height != -1) {
			this.width = this.height;
			this.height = -1;
			switch (this.width) {
			case 0:
				// On success the response handler sets height to 1, which the next runTasks
				// applies as state 1; on a positive error code it calls openPanel.
				VillageResponseHandler resp = new VillageResponseHandler();
				resp.owner = this;
				VillageRequests reqs = game.session.villageRequests;
				GameState gst = GameState.getInstance();
				Text villageCp = new Text("villagecp");
				Text bainian = new Text("bainian");
				Text getBNInfo = new Text("getBNInfo");
				JsonObject json = new JsonObject();
				AppState appState = AppState.getInstance();
				gst.session.send(appState.baseUrl, villageCp, bainian,
						getBNInfo, 0x28a0, json, false, true, true, resp);
				break;
			case 1:
				int len = game.villageConfig.tasks.size();
				// Item 4 is visible only while the task list is empty.
				this.sprites.findById(4).visible = MathUtil.equal(len, 0);
				TiledImageLayer ratingBox = (TiledImageLayer) this.sprites
						.findById(7);
				Text ratingTemplate = VillageText.getText(0xcfbc);
				Text rankText = Text.valueOf(game.villageConfig.rank);
				// Placeholder 3 takes the rank and placeholder 4 the reserved count.
				ratingTemplate = ratingTemplate.replace(game.placeholder3, rankText);
				Text reservedText = Text
						.valueOf(game.villageConfig.reserved);
				ratingBox.image = ratingTemplate.replace(game.placeholder4,
						reservedText);
				break;
			case 2:
				this.openPanel();
				break;
			}
		}
		int evt;
		switch (this.width) {
		case 1:
			// Once the clock passes maxValue, state 2 is queued and no event is read this frame.
			if (game.villageConfig.isPastMax()) {
				this.height = 2;
			} else {
				// The return value of renderFrame selects the action below; other codes do
				// nothing.
				evt = this.sprites.renderFrame();
				switch (evt) {
				case 0x22:
					game.sound.play(0);
					this.openPanel();
					break;
				case 0x23:
					Text posterText = VillageText.getText(0xcfbd);
					// The notice fills five placeholders: minValue, threshold and maxValue as
					// month and day, then rank and reserved.
					Text winTitle = game.texts.strings.timeoutText;
					Text minStr = GameState.formatMonthDay(game.villageConfig.minValue);
					posterText = posterText.replace(game.placeholder0, minStr);
					Text midStr = GameState.formatMonthDay(game.villageConfig.threshold);
					posterText = posterText.replace(game.placeholder1, midStr);
					Text maxStr = GameState.formatMonthDay(game.villageConfig.maxValue);
					posterText = posterText.replace(game.placeholder2, maxStr);
					Text rankPlain = Text.valueOf(game.villageConfig.rank);
					posterText = posterText.replace(game.placeholder3, rankPlain);
					Text reservedStr = Text.valueOf(game.villageConfig.reserved);
					posterText = posterText.replace(game.placeholder4, reservedStr);
					GameDialog noticeDlg = new GameDialog();
					noticeDlg.showWithListener(winTitle, posterText, 0x06, null);
					break;
				case 3:
					int cropLvl = game.villageConfig.cropLevel;
					// A crop level of 0 only shows notice 0xcfb7; any other value sends
					// getHBReward, whose 0x28a2 response lists the reward deltas.
					if (cropLvl == 0) {
						Text noticeTitle = game.texts.strings.noticeText;
						Text noticeBody = VillageText.getText(0xcfb7);
						GameDialog dlgPage = new GameDialog();
						dlgPage.showWithListener(noticeTitle, noticeBody, 0x06, null);
					} else {
						game.sound.play(0);
						VillageResponseHandler reward = new VillageResponseHandler();
						reward.owner = this;
						VillageRequests rqx = game.session.villageRequests;
						GameState gstat = GameState.getInstance();
						Text villageCp2 = new Text("villagecp");
						Text bainian2 = new Text("bainian");
						Text getHBReward = new Text("getHBReward");
						JsonObject payload = new JsonObject();
						AppState appState = AppState.getInstance();
						gstat.session.send(appState.baseUrl, villageCp2,
								bainian2, getHBReward, 0x28a2, payload, true,
								true, true, reward);
					}
				}
			}
			break;
		}
		Group.dispatchInput(this);
	}
}
