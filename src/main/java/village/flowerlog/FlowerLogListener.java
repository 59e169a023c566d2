/*
 * Turns server replies for the flower log into state changes of its owner. 9700 sets pending state
 * 0 and 9705 sets state 1, both acted on in the owner's next runTasks, while 9706 shows the reward
 * message directly. Errors are ignored.
 */
package village.flowerlog;

import app.dialog.MatchScreen;

import app.model3.GameTextLookup;

import app.mathutil.Text;

import app.session.BaseHandler;
import app.session.Response;

public final class FlowerLogListener extends BaseHandler {

    public FlowerLogActivity owner;

    public FlowerLogListener() {
        // Defaults to the active target; callers overwrite owner right after construction.
        owner = (FlowerLogActivity) activeTarget;
    }

    @Override
    public void onError(int fail_code) {

    }

    @Override
    public void onResponse(Response event) {
        switch(event.code) {
            case 9700: {
                owner.height = 0;

            } break;
            case 9705: {
                owner.height = 1;

            } break;
            case 9706: {

                Text x1 = GameTextLookup.getText(554203);

                // Text 554203 gets the player's reputationDelta in place of placeholder0.
                Text reward_count = Text.valueOf(owner.game.player.reputationDelta);
                x1 = x1.replace(owner.game.placeholder0, reward_count);

                new MatchScreen().castSpell(x1, 6, 1, null);

            } break;
            default:break;
        }
    }
}
