/*
 * Receives the reply to VillageCpPage's request with code 10011, loads its owner data into the
 * page's MentorManager, and moves the page to RESPONSE_MY_CP. Other codes and errors change
 * nothing.
 */
package app.village.page2;

import app.holder.OwnerHolder;
import app.session.BaseHandler;
import app.session.Response;

final public class VillageCpListener extends BaseHandler {

    public VillageCpPage page;

    public VillageCpListener() {
        page = (VillageCpPage) EMPTY_PAGE;
    }

    @Override
    public void onError(int e) {

    }

    @Override
    public void onResponse(Response resp) {
        switch (resp.code) {
            case 10011: {
                OwnerHolder cp = (OwnerHolder) resp;

                this.page.mentorList.applyMentorData(cp.owner, true);
                this.page.pendingState = VillageCpPage.RESPONSE_MY_CP;

                break;
            }

            default:
                break;
        }
    }
}
