/*
 * Receives the reply to the invite request sent by VillageInviteButton. For code 10700 it selects
 * the tab and marks the invite as loaded; it ignores errors and all other codes.
 */
package m.bt.invite2;

import app.session.BaseHandler;
import app.session.Response;

public final class InviteResultHandler extends BaseHandler {
    public MainScene scene = (MainScene) placeholder;

    @Override
    public final void onError(int count) {
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 10700:
                scene.selectTab();
                // Once hasInvite is set, later presses on the invite tab select it directly
                // instead of sending the request again.
                scene.host.inviteInfo.hasInvite = true;
                break;
            default:
                break;
        }
    }
}
