/*
 * Reports the outcome of a guild join request sent from a GuildInfoForm row: for code 7004, status
 * 0 shows the ItemNames 212438 text, and any non-empty server message is shown as well, so both
 * can appear. Errors are ignored.
 */
package app.guild.list;

import app.dialog.MatchScreen;

import app.guild.ItemNames;

import app.mathutil.Text;

import app.session.BaseHandler;
import app.session.Response;

public final class GuildMessageHandler extends BaseHandler {

    public GuildListForm form = (GuildListForm) placeholder;

    @Override
    public final void onError(int deltaMs) {
        // no-op
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 7004: {
                if (response.status == 0) {
                    Text msg = ItemNames.lookup(212438);
                    new MatchScreen().castSpell(msg, 6, 1, null);
                }
                if (response.message.length() > 0) {
                    new MatchScreen().castSpell(response.message, 6, 1, null);
                }
                break;
            }
        }
    }
}
