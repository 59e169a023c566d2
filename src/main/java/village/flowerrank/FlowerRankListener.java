/*
 * Moves its activity to pending state 1 when the 9707 ranking reply arrives, so the next runTasks
 * builds the list. Errors and other codes are ignored.
 */
package village.flowerrank;

import app.session.BaseHandler;
import app.session.Response;

public final class FlowerRankListener extends BaseHandler {

    public FlowerRankActivity activity;

    public FlowerRankListener() {
        activity = (FlowerRankActivity) activeTarget;
    }

    @Override
    public void onError(int fail_code) {

    }

    @Override
    public void onResponse(Response event) {
        switch(event.code) {
            case 9707: {
                activity.height = 1;

            } break;
            default:break;
        }
    }
}
