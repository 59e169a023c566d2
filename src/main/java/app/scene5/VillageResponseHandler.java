/*
 * Routes replies for the fight screen back to its FightLayer: a fight info reply queues command 1,
 * and an enroll reply either shows the server message or refreshes the enrolment label.
 */
package app.scene5;

import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class VillageResponseHandler extends BaseHandler {
    public FightLayer scene;

    public VillageResponseHandler() {
        // Defaults to the pending scene, and FightLayer overwrites it with itself after
        // construction.
        this.scene = (FightLayer) BaseHandler.pendingScene;
    }

    @Override
    public void onError(int cmd) {}

    @Override
    public void onResponse(Response resp) {
        int cmd = resp.code;
        switch (cmd) {
            case 10800:
                this.scene.nextCommand = 1;
                break;
            case 10801: {
                OwnerHolder holder = (OwnerHolder) resp;
                Text key = new Text();
                key.value = "code";
                int code = holder.owner.getInt(key);
                // A positive code shows the reply's message, 0 refreshes the label, and a negative
                // code does nothing.
                if (code > 0) {
                    key.value = "message";
                    Text message = holder.owner.getText(key);
                    new MatchScreen().castSpell(message, 6, 1, null);
                } else if (code == 0) {
                    this.scene.updateTimeLabel();
                }
                break;
            }
            default:
                break;
        }
    }
}
