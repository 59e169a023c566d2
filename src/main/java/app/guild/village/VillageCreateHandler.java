/*
 * Handles the reply to the guild create request that VillageForm sends with code 7001. On status 0
 * it dismisses the form, then calls createdListener, which GuildListForm sets to a
 * GuildListCallback; a non-empty server message is shown whatever the status.
 */
package app.guild.village;

import app.dialog.MatchScreen;

import app.session.BaseHandler;
import app.session.Response;

public final class VillageCreateHandler extends BaseHandler {

    public VillageForm villageForm = (VillageForm) placeholder;

    @Override
    public final void onError(int deltaMs) {
        // no-op
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 7001: {
                if (response.status == 0) {
                    villageForm.open();
                    if (villageForm.createdListener != null) {
                        villageForm.createdListener.onComplete(null);
                    }
                }
                if (response.message.length() > 0) {
                    new MatchScreen().castSpell(response.message, 6, 1, null);
                }
                break;
            }
        }
    }
}
