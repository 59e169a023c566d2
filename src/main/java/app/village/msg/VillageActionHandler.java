/*
 * Carries out one of four message-board actions when a bound widget or dialog completes.
 * VillageView binds the action number through bind. Action 0 goes to the pull-to-load control,
 * action 1 to a card's right handler and action 3 to its left handler. Action 1 opens a
 * confirmation dialog wired to a new handler bound to action 2. Actions 0, 2 and 3 send requests
 * whose replies go to a MessageResultHandler owned by the same view.
 */
package app.village.msg;

import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model3.GameTextLookupAlt;
import app.model3.MailMessage;
import app.api.NameCardHandler;
import engine.Actor;
import app.ui.Listener;

public final class VillageActionHandler extends Listener {

    /**
     * Selects the branch in onComplete and is only meaningful after bind has been called.
     */
    public int action;
    public VillageView owner;

    public VillageActionHandler() {
        owner = (VillageView) VillageActionHandler.nullRef;
    }

    public final void bind(VillageView view, int act) {
        owner = view;
        action = act;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (action) {
            // Requests the next page of messages for the board's target, asking for fbStepCount +
            // 1; the counter itself is not changed here.
            case 0: {
                MessageResultHandler handler = new MessageResultHandler();
                handler.owner = owner;
                GameState state = GameState.getInstance();
                int step = state.activity.fbStepCount;
                int nextStep = state.activity.fbStepCount + 1;
                NameCardHandler nameCard = state.session.nameCard;
                NameCardHandler.requestMessages(handler, state.activity.target.serverId, state.activity.target.userId, nextStep);
                state.activity.enabled = true;
                break;
            }
            // The completed actor is the message card's sprite. It is stored as selectedMsg so
            // that action 2 can read it after the dialog closes.
            case 1: {
                MailMessage msg = (MailMessage) actor;
                owner.selectedMsg = msg;
                VillageActionHandler next = new VillageActionHandler();
                next.bind(owner, 2);
                Text title = GameTextLookupAlt.getText(554252);
                // The prompt text has the game's placeholder0 token replaced by the sender's name.
                Text prompt = GameTextLookupAlt.getText(554240).replace(owner.game.placeholder0, msg.userName);
                // The dialog gets a handler bound to action 2, so the blacklist request is only
                // sent when that handler fires.
                new GameDialog().showWithListeners(title, prompt, 6, next, null);
                break;
            }
            // Blacklists the sender of the message stored by action 1, using its server id, user
            // id and name.
            case 2: {
                MessageResultHandler handler = new MessageResultHandler();
                handler.owner = owner;
                GameState state = GameState.getInstance();
                NameCardHandler nameCard = state.session.nameCard;
                NameCardHandler.addBlacklist(handler, owner.selectedMsg.serverId, owner.selectedMsg.userId, owner.selectedMsg.userName);
                break;
            }
            // Deletes the tapped message by sending its id under "Id" with reply code 9702. The
            // handler then removes the matching cached message and rebuilds the list.
            case 3: {
                MailMessage msg = (MailMessage) actor;
                MessageResultHandler handler = new MessageResultHandler();
                handler.owner = owner;
                GameState state = GameState.getInstance();
                NameCardHandler nameCard = state.session.nameCard;
                int msgId = msg.id;
                GameState requestState = GameState.getInstance();
                Text cardTag = new Text("villagecp");
                Text nameCardTag = new Text("nameCard");
                Text deleteTag = new Text("delMsg");
                JsonObject params = new JsonObject();
                {
                    Text key = new Text("");
                    key.value = "Id";
                    params.put(key, msgId);
                }
                AppState app = AppState.getInstance();
                requestState.session.send(app.baseUrl, cardTag, nameCardTag, deleteTag, 9702, params, true, true, true, handler);
                break;
            }
        }
    }
}
