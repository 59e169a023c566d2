/*
 * Reacts to choices made in a TipPopup about another player, with the mode from configure choosing
 * the role. In mode 0 the chosen label is matched against the popup's texts in a fixed order, and
 * the first match runs its action. Two of those actions open confirm dialogs whose listeners are
 * new JoinApply instances in modes 1 and 2. Mode 1 removes the friend both locally and on the
 * server. Mode 2 requests a fight whose reply goes to ReportResponseHandler.
 */
package app.ui.menu2;

import engine.Actor;
import app.api.NameCardHandler;
import app.api.UserApi;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.game.behavior.GameScene;
import app.json.JsonObject;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model3.GameTextLookup;
import app.fight.request.FightRequests;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.city.CityScene;
import game.battle2.BattleState;
import app.friend.AddFriendPrompt;
import app.home.load.PmWindow;

public final class JoinApply extends Listener {
    public int mode;
    public TipPopup tip = (TipPopup) JoinApply.placeholder;

    public final void configure(TipPopup tipPopup, int i) {
        this.tip = tipPopup;
        this.mode = i;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (this.mode) {
            case 0:
                {
                    // In mode 0 the actor is the chosen label as Text, and only the first label it
                    // matches acts.
                    Text text = (Text) actor;
                    if (text.matches(this.tip.titleText)) {
                        // AddFriendPrompt is shown only when the item store reports no items; the
                        // popup is hidden in either case.
                        if (!AppState.getInstance().itemStore.hasItems()) {
                            new AddFriendPrompt();
                            AddFriendPrompt.show(this.tip.anchor);
                        }
                        this.tip.hide();
                        break;
                    }
                    if (text.matches(this.tip.okText)) {
                        this.tip.game.refreshDisplays();
                        GameScene.applyPlayerSettings(this.tip.anchor);
                        break;
                    }
                    if (text.matches(this.tip.cancelText)) {
                        // The message window covers the screen minus the width of an open city
                        // panel: a scaled width of 800 with a 300-wide panel gives 500.
                        Widget findChildAt = Group.findChildAt(this.tip.game.rootScreen, this.tip.game.rootId, true);
                        Rect rect = new Rect();
                        rect.x = 0;
                        rect.y = 0;
                        rect.width = ScreenMetrics.getScaledWidth();
                        if (findChildAt != null) {
                            rect.width -= findChildAt.screenX;
                        }
                        rect.height = ScreenMetrics.getScaledHeight();
                        PmWindow.open(null, this.tip.anchor.userId, rect);
                        this.tip.hide();
                        break;
                    }
                    // Asks for confirmation first, with the player's name in the message;
                    // confirming runs mode 2.
                    if (text.matches(this.tip.helpText)) {
                        GameState gameState = GameState.getInstance();
                        JoinApply joinApply = new JoinApply();
                        joinApply.configure(this.tip, 2);
                        Text nameOf = NameResolver.nameOf(22106);
                        Text formatWith = NameResolver.nameOf(22126).replace(gameState.placeholder0, this.tip.anchor.userName);
                        new GameDialog().showWithListeners(nameOf, formatWith, 6, joinApply, null);
                        break;
                    }
                    // Confirming this dialog runs mode 1, the friend removal.
                    if (text.matches(this.tip.noticeText)) {
                        JoinApply joinApply2 = new JoinApply();
                        joinApply2.configure(this.tip, 1);
                        Text title = GameTextLookup.getText(554197);
                        Text message = GameTextLookup.getText(554211);
                        new GameDialog().showWithListeners(title, message, 6, joinApply2, null);
                        break;
                    }
                    if (text.matches(this.tip.shareText)) {
                        GameState gameState2 = GameState.getInstance();
                        gameState2.refreshDisplays();
                        BattleState.relay(this.tip.anchor.serverId, this.tip.anchor.userId);
                        break;
                    }
                    if (text.matches(this.tip.inviteText)) {
                        GameState gameState3 = GameState.getInstance();
                        // Integer.parseInt throws NumberFormatException when the server id text is
                        // not a plain integer, before any request is made.
                        int accountId = Integer.parseInt(this.tip.anchor.serverId.value);
                        NameCardHandler nameCards = gameState3.session.nameCard;
                        NameCardHandler.addBlacklist(this.tip.callback, accountId, this.tip.anchor.userId, this.tip.anchor.userName);
                        this.tip.hide();
                        break;
                    }
                    // Labels that are not built into the popup are looked up in its pending map; a
                    // key mapped to null only hides the popup.
                    if (this.tip.pending.hasKey(text)) {
                        Listener action = (Listener) this.tip.pending.get(text);
                        if (action != null) {
                            action.onComplete(null);
                        }
                        this.tip.hide();
                    }
                    break;
                }
            case 1:
                {
                    AppState appState = AppState.getInstance();
                    Text friendKey = Text.valueOf(this.tip.anchor.userId);
                    // The record is removed and the list resorted before the server request, so an
                    // open panel drops the row without waiting for a reply.
                    appState.itemStore.records.removeByKey(friendKey);
                    CityScene cityScene = (CityScene) Group.findChildAt(this.tip.game.rootScreen, this.tip.game.rootId, true);
                    if (cityScene != null) {
                        cityScene.rebuildSort();
                    }
                    UserApi userApi = this.tip.game.session.userApi;
                    int friendId = this.tip.anchor.userId;
                    GameState gameState = GameState.getInstance();
                    // The request goes to user/friend/removeFriend, with the friend's id under
                    // fuid.
                    Text module = new Text("user");
                    Text controller = new Text("friend");
                    Text action = new Text("removeFriend");
                    JsonObject jsonObject = new JsonObject();
                    Text text2 = new Text();
                    text2.value = "fuid";
                    jsonObject.put(text2, friendId);
                    AppState appState2 = AppState.getInstance();
                    gameState.session.send(appState2.baseUrl, module, controller, action, 577, jsonObject, false, true, true, null);
                    this.tip.hide();
                    break;
                }
            case 2:
                {
                    TipPopup tipPopup = this.tip;
                    ReportResponseHandler reportResponseHandler = new ReportResponseHandler();
                    reportResponseHandler.scene = tipPopup;
                    FightRequests reportApi = tipPopup.game.session.fightRequests;
                    // ReportResponseHandler receives the reply and hides this popup when it
                    // succeeds.
                    FightRequests.requestCsFight(reportResponseHandler, tipPopup.anchor.userId, tipPopup.anchor.serverId);
                    break;
                }
            default:
                break;
        }
    }
}
