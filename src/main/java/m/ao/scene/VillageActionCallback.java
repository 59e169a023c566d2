/*
 * Carries out the ladder actions started by the ladder screen and its list cells, chosen by the
 * mode number set through configure. Mode 1 goes to the cells' challenge button, mode 2 to the
 * report entry of a cell's player tip, mode 3 to the clear-cooldown dialog, mode 4 to the
 * buy-times dialog and mode 5 to the revenge-warning dialog. onComplete reads live counters and
 * ladder state from the owner screen. It then opens another dialog, shows a message or sends a
 * villagecp ladder request whose code VillageRequests.buildResult switches on.
 */
package m.ao.scene;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.arena.ranking.NameLookup;
import app.ladder.data.FightRecord;
import app.ladder.data.LadderTexts;
import village.request.VillageRequests;
import app.ui.Listener;

public final class VillageActionCallback extends Listener {

    public VillageMainScreen owner;
    /**
     * Selects the branch of onComplete; values other than 1 to 5 do nothing.
     */
    public int mode;

    public VillageActionCallback() {
        owner = (VillageMainScreen) placeholder;
    }

    /**
     * Must be called before the listener is handed out, since onComplete reads both fields.
     */
    public final void configure(VillageMainScreen scene, int mode) {
        this.owner = scene;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor item) {
        switch (mode) {
            case 1: {
                // Mode 1: a running revenge cooldown is checked first and only asks for
                // confirmation; the confirming dialog's mode 5 callback then calls
                // owner.startBattle.
                if (owner.revengeCount > 0) {
                    VillageActionCallback callback = new VillageActionCallback();
                    callback.configure(owner, 5);

                    Text promptText = owner.game.texts.common.promptText;
                    Text text = LadderTexts.getText(241556);

                    GameDialog dialog = new GameDialog();
                    dialog.showWithListeners(promptText, text, 6, callback, null);
                } else if (owner.game.ladder.ticketCount > 0) {
                    // With tickets left, a running fight cooldown leads to the paid clear-cooldown
                    // dialog instead of a fight.
                    if (owner.pendingCount > 0) {
                        owner.clearCooldown();
                    } else {
                        // item is the FightRecord of the cell whose challenge button was released;
                        // its cityId, wave and sequence become the oppuId, oppsId and id fields.
                        FightRecord entry = (FightRecord) item;

                        ViewHandlerHolder handler = new ViewHandlerHolder();
                        handler.screen = owner;
                        VillageRequests requests = owner.game.session.lotteryModule;
                        int oppUserId = entry.cityId;
                        int oppServerId = entry.wave;
                        int recordId = entry.sequence;

                        GameState state = GameState.getInstance();
                        Text moduleName = new Text("villagecp");
                        Text serviceName = new Text("ladder");
                        Text actionName = new Text("revenge");
                        AppState config = AppState.getInstance();
                        JsonObject body = new JsonObject();
                        Text paramKey = new Text();
                        paramKey.value = "oppuId";
                        body.put(paramKey, oppUserId);
                        paramKey.value = "oppsId";
                        body.put(paramKey, oppServerId);
                        paramKey.value = "id";
                        body.put(paramKey, recordId);
                        // Code 11105 makes buildResult return the reply wrapped with its code
                        // field as status; the handler carries owner as its screen.
                        state.session.send(config.baseUrl, moduleName, serviceName,
                                actionName, 11105, body, true, true, true, handler);
                    }
                } else {
                    // With no tickets left, only a message is shown and no request is sent.
                    Text msg = NameLookup.getName(43158);
                    MatchScreen match = new MatchScreen();
                    match.castSpell(msg, 6, 1, null);
                }
                break;
            }
            case 2: {
                ViewHandlerHolder handler = new ViewHandlerHolder();
                handler.screen = owner;

                // Mode 2 ignores item and reports on the record the ladder list has selected, so
                // the list must exist and hold a valid selection.
                FightRecord opponent = (FightRecord) owner.ladderPage.adapter
                        .get(owner.ladderPage.selectedIndex);

                VillageRequests requests = owner.game.session.lotteryModule;
                int recordId = opponent.sequence;

                GameState state = GameState.getInstance();
                Text moduleName = new Text("villagecp");
                Text serviceName = new Text("ladder");
                Text actionName = new Text("viewReport");
                AppState config = AppState.getInstance();
                JsonObject body = new JsonObject();
                Text paramKey = new Text();
                paramKey.value = "id";
                body.put(paramKey, recordId);
                // Code 11106 is also wrapped by buildResult; this is the only send in this class
                // whose first flag is false.
                state.session.send(config.baseUrl, moduleName, serviceName,
                        actionName, 11106, body, false, true, true, handler);
                break;
            }
            case 3:
                // Recomputes the remaining cooldown first, because time has passed since the
                // dialog opened. If it has reached zero meanwhile, nothing is sent and no message
                // appears.
                owner.refreshCounters();
                if (owner.pendingCount > 0) {
                    // The price is recomputed from the fresh pendingCount rather than reused from
                    // the dialog text.
                    int cost = owner.game.ladder.getCost(owner.pendingCount);
                    if (owner.game.getGold() >= cost) {
                        VillageRequests requests = owner.game.session.lotteryModule;
                        GameState state = GameState.getInstance();
                        Text moduleName = new Text("villagecp");
                        Text serviceName = new Text("ladder");
                        Text actionName = new Text("clearcd");
                        AppState config = AppState.getInstance();
                        JsonObject body = new JsonObject();
                        // No handler is passed; code 11104 makes buildResult feed the reply into
                        // the ladder state.
                        state.session.send(config.baseUrl, moduleName, serviceName,
                                actionName, 11104, body, true, true, true, null);
                    } else {
                        Text msg = NameResolver.nameOf(22050);
                        MatchScreen match = new MatchScreen();
                        match.castSpell(msg, 6, 1, null);
                    }
                }
                break;
            case 4: {
                VillageRequests requests = owner.game.session.lotteryModule;
                GameState state = GameState.getInstance();
                Text moduleName = new Text("villagecp");
                Text serviceName = new Text("ladder");
                Text actionName = new Text("buyTimes");
                AppState config = AppState.getInstance();
                JsonObject body = new JsonObject();
                // Mode 4 sends buyTimes without rechecking gold or usedCount, which the screen
                // checked before opening the dialog; code 11103 sends the reply to the ladder
                // state.
                state.session.send(config.baseUrl, moduleName, serviceName,
                        actionName, 11103, body, true, true, true, null);
                break;
            }
            case 5:
                // Mode 5 comes from the revenge-cooldown warning once the player confirms it.
                owner.startBattle();
                break;
            default:
                break;
        }
    }
}
