/*
 * Receives the reply to RewardPage's getInfo request and refreshes that page's claim sprite.
 * Errors are ignored.
 */
package app.reward.screen;

import app.session.BaseHandler;
import app.session.Response;

public final class RewardPageListener extends BaseHandler {
    public RewardPage page;

    public RewardPageListener() {
        super();
        this.page = (RewardPage)none;
    }

    @Override
    public final void onResponse(Response response) {
        this.page.refreshState();
    }

    @Override
    public final void onError(int code) {
    }
}
