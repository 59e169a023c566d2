/*
 * Shows the daily bonus dialog and sends a claim when its button is pressed. runTasks looks up
 * today's RewardEntry each frame and switches the image once that entry is claimed. On result 52
 * it marks the entry claimed and posts the full claim list to villagecp/bonus/receive, with
 * ClaimResultHandler handling the reply. It then fades the dialog out.
 */
package app.village5;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dailybonus.RewardEntry;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.rewards.RewardSchedule;
import app.rewards.TextLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScene extends Group {

	public LayoutNode layout;
	public Listener listener;
	public GroupElement groupElement;
	public UiCache ui;

	public VillageScene() {
		this.ui = game.createUiCache();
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
		this.ui.clear();
		if (this.listener != null) {
			// An assigned listener gets onComplete with a null sender on every update.
			this.listener.onComplete(null);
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
	public final void draw(Canvas2 canvas) {
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		FadeAction fade;
		Group.layoutChildren(this);
		// findTodaysEntry returns null outside the event days, so entry is checked before use.
		RewardEntry entry = game.rewardSchedule.findTodaysEntry();
		if (entry != null && entry.claimed) {
			// A claimed day switches groupElement to image text 456965.
			this.groupElement.imageRef = TextLookup.get(456965);
		}
		// A renderFrame result of 52 plays sound 0 and closes the dialog. A claim is sent only for
		// an existing, unclaimed entry.
		switch (this.layout.renderFrame()) {
			case 52:
				game.sound.play(0);
				if (entry != null && !entry.claimed) {
					ClaimResultHandler handler = new ClaimResultHandler();
					handler.scene = this;
					// The entry is marked claimed before the list is built, so the request
					// includes today's claim.
					entry.claimed = true;
					RewardSchedule schedule = game.rewardSchedule;
					Text json = new Text();
					int entryCount = schedule.entries.size();
					// Entries are joined as 1 or 0 with '|' between them, so claimed, unclaimed,
					// claimed gives "1|0|1", the format that RewardSchedule.load splits.
					for (int i = 0; i < entryCount; i++) {
						Text delimiter = i > 0 ? json.append("|") : json;
						json = delimiter.append(((RewardEntry) schedule.entries.get(i)).claimed ? 1 : 0);
					}
					ManorRequests manorRequests = schedule.game.session.manor;
					boolean isNew = schedule.claimed;
					GameState gameState = GameState.getInstance();
					Text controller = new Text("villagecp");
					Text module = new Text("bonus");
					Text command = new Text("receive");
					JsonObject requestBody = new JsonObject();
					Text commandId = new Text();
					commandId.value = "file";
					requestBody.put(commandId, json);
					commandId.value = "act";
					Text act = new Text();
					// act is "new" while the schedule flag set by an empty stored file is still
					// on, and "update" otherwise.
					if (isNew) {
						act.value = "new";
					} else {
						act.value = "update";
					}
					requestBody.put(commandId, act);
					AppState appState = AppState.getInstance();
					// Code 1108 ties the reply to ClaimResultHandler's case.
					gameState.session.send(appState.baseUrl, controller, module, command, 1108, requestBody, true, true, true, handler);
				}
				fade = new FadeAction();
				FadeAction.start(fade, this, true, 6, 255, 0);
				DialogManager.show(this, fade);
				break;
		}
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
