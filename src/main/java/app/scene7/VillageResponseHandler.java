/*
 * Handles the server replies for three village request codes. Each reply carries an integer code:
 * a positive value shows the payload's message text, zero runs the success path and a negative
 * value does nothing. Success for 0x28a0 rebuilds the panel's ScrollList from villageConfig.tasks
 * and queues panel state 1. Success for 0x28a1 queues a HongbaoLauncher on the root screen, and
 * success for 0x28a2 shows a dialog listing the reward deltas. Errors reported through onError are
 * ignored.
 */
package app.scene7;

import app.scene.hongbao.HongbaoLauncher;
import app.config.GameState;
import app.config.NameResolver;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.ui.Group;
import app.ui.Widget;

public final class VillageResponseHandler extends BaseHandler {
	public VillagePanel owner;

	@Override
	public final void onError(int code) {
		// no-op
	}

	@Override
	public final void onResponse(Response resp) {
		switch (resp.code) {
		case 0x28a0:
			OwnerHolder result1 = (OwnerHolder) resp;
			Text fieldName = new Text("code");
			int code1 = result1.owner.getInt(fieldName);
			if (code1 > 0) {
				fieldName.value = "message";
				Text text = result1.owner.getText(fieldName);
				new MatchScreen().castSpell(text, 6, 1, null);
				// On failure the panel still gets openPanel, the same call that state 2 makes.
				this.owner.openPanel();
			} else if (code1 == 0) {
				VillagePanel me = this.owner;
				ObjectList source = me.game.villageConfig.tasks;
				// A previous list is removed first, so repeated responses do not stack lists on
				// the panel.
				if (me.battle != null) {
					Group.removeChild(me, me.battle, null);
					me.battle = null;
				}
				BainianCallHandler handler1 = new BainianCallHandler();
				handler1.owner = me;
				handler1.command = 0;
				// Each row gets a BainianCallHandler with command 0, so picking a row sends
				// request 0x28a1.
				GameScene item = new GameScene();
				item.view = item.game.createUiCache();
				item.view.loadScreen(0xA4, -1);
				item.setUp(item.view.createView(0xA4), handler1);
				me.battle = new ScrollList();
				Group.addChild(me, me.battle, null);
				ScrollList.init(me.battle, false, source, item, null);
				// The list fills rect 79, which buildPanel saved as bar.
				ScrollList.setBounds(me.battle, me.bar.x, me.bar.y,
						me.bar.width, me.bar.height);
				me.battle.spacing = 2;
				me.battle.scrollPos = 0;
				// Sets the pending state, not the current one; VillagePanel.runTasks applies it on
				// its next call.
				owner.height = 1;
			}
			break;
		case 0x28a1:
			OwnerHolder result2 = (OwnerHolder) resp;
			Text code2 = new Text("code");
			int errCode = result2.owner.getInt(code2);
			if (errCode > 0) {
				code2.value = "message";
				Text text = result2.owner.getText(code2);
				new MatchScreen().castSpell(text, 6, 1, null);
			} else if (errCode == 0) {
				HongbaoLauncher hbHandler = new HongbaoLauncher();
				GameState gstate = GameState.getInstance();
				Text hongbao = new Text("hongbao");
				// The pak named hongbao is fetched here and handed to the launcher, which is
				// queued on the root screen rather than on the panel.
				hbHandler.fxLayer = gstate.pakCache.getPakByName(hongbao, null);
				hbHandler.started = false;
				Widget.addTask(GameState.getInstance().rootScreen, hbHandler);
			}
			break;
		case 0x28a2:
			OwnerHolder result3 = (OwnerHolder) resp;
			Text code3 = new Text("code");
			int rc2 = result3.owner.getInt(code3);
			if (rc2 > 0) {
				code3.value = "message";
				Text text2 = result3.owner.getText(code3);
				new MatchScreen().castSpell(text2, 6, 1, null);
			} else if (rc2 == 0) {
				// Parts are joined with | in a fixed order, starting with FBMoneyDelta, moneyDelta
				// and reputationDelta, each only when present. With only moneyDelta 50 and
				// reputationDelta 3, the text is the 0x5634 template with 50, then |, then the
				// 0x563d template with 3.
				Text noticeText = new Text();
				code3.value = "user";
				// Without a user object the dialog still opens, with empty text.
				if (result3.owner.has(code3)) {
					JsonObject itRep = result3.owner.getObject(code3);
					if (itRep != null) {
						code3.value = "FBMoneyDelta";
						if (itRep.has(code3)) {
							if (noticeText.length() > 0) {
								noticeText = noticeText.append("|");
							}
							Text itArg = Text.valueOf(itRep.getInt(code3));
							Text itTemplate = NameResolver.nameOf(0x5643);
							noticeText = noticeText.append(itTemplate.replace(
									this.owner.game.placeholder0, itArg));
						}
						code3.value = "moneyDelta";
						if (itRep.has(code3)) {
							if (noticeText.length() > 0) {
								noticeText = noticeText.append("|");
							}
							Text goldArg = Text.valueOf(itRep.getInt(code3));
							Text goldTemplate = NameResolver.nameOf(0x5634);
							noticeText = noticeText.append(goldTemplate.replace(
									this.owner.game.placeholder0, goldArg));
						}
						code3.value = "reputationDelta";
						if (itRep.has(code3)) {
							if (noticeText.length() > 0) {
								noticeText = noticeText.append("|");
							}
							Text ratingArg = Text.valueOf(itRep.getInt(code3));
							Text ratingTemplate = NameResolver.nameOf(0x563d);
							noticeText = noticeText
									.append(ratingTemplate.replace(this.owner.game.placeholder0, ratingArg));
						}
						code3.value = "";
						if (itRep.has(code3)) {
							if (noticeText.length() > 0) {
								noticeText = noticeText.append("|");
							}
							Text expArg = Text.valueOf(itRep.getInt(code3));
							Text expTemplate = NameResolver.nameOf(0x55f3);
							noticeText = noticeText
									.append(expTemplate.replace(this.owner.game.placeholder0, expArg));
						}
						code3.value = "goodsNumDelta";
						if (itRep.has(code3)) {
							if (noticeText.length() > 0) {
								noticeText = noticeText.append("|");
							}
							Text itemArg = Text.valueOf(itRep.getInt(code3));
							Text itemTemplate = NameResolver.nameOf(0x55fa);
							noticeText = noticeText.append(itemTemplate.replace(
									this.owner.game.placeholder0, itemArg));
						}
					}
				}
				Text noticeTitle = this.owner.game.texts.strings.noticeText;
				GameDialog notice = new GameDialog();
				notice.showWithListener(noticeTitle, noticeText, 0x06, null);
			}
			break;
		default:
			break;
		}
	}
}
