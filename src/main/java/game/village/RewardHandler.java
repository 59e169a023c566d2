/*
 * Receives the reward reply with code 7901. It writes the reply's FBReward integer into the
 * scene's slots, one decimal digit per slot, and these digits let the spinning reels stop.
 */
package game.village;

import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class RewardHandler extends BaseHandler {
    public VillageScene scene = (VillageScene) RewardHandler.NONE;

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
        case 7901:
            OwnerHolder resp = (OwnerHolder) response;
            var raw = new Text("FBReward");
            int reward = resp.owner.getInt(raw);
            int i;
            // spread the reward over the slots, last slot gets the lowest digit
            for (i = scene.slots.size() - 1; i >= 0; i--) {
                DigitSlot slot = (DigitSlot) scene.slots.get(i);
                // With five slots, 12345 gives slots 0 to 4 the digits 1, 2, 3, 4 and 5. Any
                // digits above the slot count are dropped.
                int digit = reward % 10;
                reward /= 10;
                slot.digit = digit;
            }
            break;
        }
    }

    @Override
    public final void onError(int value) {
    }
}
