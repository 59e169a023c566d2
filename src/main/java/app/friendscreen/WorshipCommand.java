/*
 * Handles taps from the friend worship screens, choosing what to do by the mode passed to
 * configure, which must be called before any tap arrives. Mode 1 takes a WorshipInfo option. It
 * checks the worship count, the attribute at index 7 and gold, shows the gains, and sends a
 * request with code 1097 whose reply goes to a WorshipResponseHandler bound to the same panel.
 * Mode 2 loads the tapped friend's record into the visit state and switches scene. Mode 3 checks
 * whether the tapped friend can be entered and then requests that friend's worship data with code
 * 1101, and the reply handler carries on from there.
 */
package app.friendscreen;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.friend2.WorshipStrings;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.ui.Listener;

public final class WorshipCommand extends Listener {
    /**
     * Starts as a cast of placeholder, so configure must set the real panel before onComplete
     * runs.
     */
    public FriendPanel panel = (FriendPanel) placeholder;
    /**
     * Only 1, 2 and 3 do anything; any other value falls to the empty default.
     */
    public int mode;

    public void configure(FriendPanel view, int mode) {
        this.panel = view;
        this.mode = mode;
    }

    @Override
    public void onComplete(Actor source) {
        // The expected type of source depends on the mode: WorshipInfo for 1 and FriendSlot for 2
        // and 3. A mismatch fails at the cast with a ClassCastException.
        switch (mode) {
            case 1: {
                // While the manor data is stale, the tap only triggers a refresh and the worship
                // is not attempted.
                if (panel.host.isManorStale()) {
                    panel.host.session.manor.refreshManor();
                    break;
                }
                // Blocks once the count from getVuIdCount reaches the limit from
                // getFriendWorshipNum; for example, 3 of 3 shows the message and sends nothing.
                if (panel.host.friendData.getVuIdCount() >= panel.host.friendData.getFriendWorshipNum()) {
                    Text msg1 = WorshipStrings.getWorshipText(587290);
                    MatchScreen fullDialog = new MatchScreen();
                    fullDialog.castSpell(msg1, 6, 1, null);
                    break;
                }
                WorshipInfo worshipInfo = (WorshipInfo) source;
                // Both affordability checks always run, so one tap can open both messages; the
                // request goes out only if neither fails.
                boolean detailCode = true;
                // Wallet slot 7 holds the YueLi compared against staminaCost (a YueLi expense).
                if (worshipInfo.staminaCost > 0 && (panel.host.player.attributes.get(7) < worshipInfo.staminaCost)) {
                    Text loreStr = game.nameTable.nameOf(22032);
                    MatchScreen goldDialog = new MatchScreen();
                    goldDialog.castSpell(loreStr, 6, 1, null);
                    detailCode = false;
                }
                // A cost of 0 skips its check, so free options always pass.
                if (worshipInfo.goldCost > 0 && panel.host.getGold() < worshipInfo.goldCost) {
                    Text loreStr = game.nameTable.nameOf(22050);
                    MatchScreen dlgFoot = new MatchScreen();
                    dlgFoot.castSpell(loreStr, 6, 1, null);
                    detailCode = false;
                }
                if (detailCode) {
                    // Luck text comes first, then "|" and the reputation text, and each
                    // placeholder is replaced as it is added. With luck 0 and reputation 10 the
                    // message starts with "|".
                    Text worshipInfoText = new Text("");
                    if (worshipInfo.luck > 0) {
                        Text buf = WorshipStrings.getWorshipText(587284);
                        Text amount = Text.valueOf(worshipInfo.luck);
                        worshipInfoText = worshipInfoText.append(buf).replace(panel.host.placeholder0, amount);
                    }
                    if (worshipInfo.reputation > 0) {
                        Text buf = WorshipStrings.getWorshipText(587293);
                        Text amount = Text.valueOf(worshipInfo.reputation);
                        worshipInfoText = worshipInfoText.append("|").append(buf).replace(panel.host.placeholder0, amount);
                    }
                    MatchScreen infoModal = new MatchScreen();
                    infoModal.castSpell(worshipInfoText, 6, 1, null);
                    WorshipResponseHandler handler = new WorshipResponseHandler();
                    handler.view = panel;
                    // The server's type is one above the option level, so level 0 sends type 1.
                    int zengriType = worshipInfo.level + 1;
                    // request the worship of the chosen level
                    GameState state = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text controller = new Text("worship2");
                    Text action = new Text("worship");
                    JsonObject params = new JsonObject();
                    Text key = new Text();
                    key.value = "type";
                    params.put(key, zengriType);
                    AppState store = AppState.getInstance();
                    // Code 1097 is the case WorshipResponseHandler matches for this reply. The
                    // panel is refreshed at once, before the reply arrives.
                    state.session.send(store.baseUrl, module, controller, action, 1097, params, true, true, true, handler);
                    panel.refresh();
                }
                break;
            }
            case 2: {
                panel.host.sound.play(0);
                FriendSlot panelRow = (FriendSlot) source;
                AppState store = AppState.getInstance();
                // The slot's index doubles as the key into itemStore.
                panel.host.visit.player = store.itemStore.getRecord(panelRow.index);
                panel.host.screens.setScene(4, 1, false);
                break;
            }
            case 3: {
                if (panel.host.isManorStale()) {
                    panel.host.session.manor.refreshManor();
                    break;
                }
                FriendSlot cellActor = (FriendSlot) source;
                // Stored so the handler's case 1100 can find this row again.
                panel.selected = cellActor;
                Text errorMessage = null;
                int pvpEntryState = panel.host.friendData.checkEnterState(cellActor.index);
                // Only -5, -4 and -3 block here; every other value, including -2 and -1, goes on
                // to the request.
                switch (pvpEntryState) {
                    case -5: {
                        errorMessage = WorshipStrings.getWorshipText(587298);
                        break;
                    }
                    case -4: {
                        errorMessage = WorshipStrings.getWorshipText(587281);
                        break;
                    }
                    case -3: {
                        errorMessage = WorshipStrings.getWorshipText(587292);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (errorMessage == null) {
                    panel.host.sound.play(0);
                    PlayerInfo playerInfo2 = AppState.getInstance().itemStore.getRecord(cellActor.index);
                    // Without a stored record the tap ends with no message.
                    if (playerInfo2 == null) {
                        break;
                    }
                    WorshipResponseHandler handler2 = new WorshipResponseHandler();
                    handler2.view = panel;
                    // The slot index is sent as the friend's uid.
                    int friendUid = cellActor.index;
                    Text serverId = playerInfo2.serverId;
                    // fetch the friend's worship data
                    GameState state = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text controller = new Text("worship2");
                    Text action = new Text("getfriendworship");
                    JsonObject params = new JsonObject();
                    Text key = new Text();
                    key.value = "fuid";
                    params.put(key, friendUid);
                    key.value = "fsid";
                    params.put(key, serverId);
                    AppState store = AppState.getInstance();
                    // Code 1101 routes the reply to the handler case that performs the worship on
                    // this friend.
                    state.session.send(store.baseUrl, module, controller, action, 1101, params, false, true, true, handler2);
                } else {
                    // Sound 13 plays only for a blocked entry; a successful entry plays sound 0.
                    panel.host.sound.play(13);
                    MatchScreen dlgErr = new MatchScreen();
                    dlgErr.castSpell(errorMessage, 6, 1, null);
                }
                break;
            }
            default:
                break;
        }
    }


}
