/*
 * Handles the reply with code 10009 and ignores errors and any other code. It reads the server's
 * result code from the reply. A positive result shows the server's message, and zero shows a fixed
 * text from the name table. The holder's listener is then notified with null.
 */
package app.net.handler;

import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.session.BaseHandler;
import app.session.Response;

public final class MentorAcceptHandler extends BaseHandler {
  public MentorListenerHolderB mentorHolder;

  @Override
  public final void onError(int code) { }

  @Override
  public final void onResponse(Response resp) {
    switch (resp.code) {
      case 10009: {
        OwnerHolder holder = (OwnerHolder) resp;
        Text prop = new Text();
        prop.value = "code";
        int hcode = holder.owner.getInt(prop);
        if (hcode > 0) {
          prop.value = "message";
          Text message = holder.owner.getText(prop);
          new MatchScreen().castSpell(message, 6, 1, null);
        } else if (hcode == 0) {
          Text message = ConfigLookup.getConfigItem(367760);
          new MatchScreen().castSpell(message, 6, 1, null);
        }
        // Runs for every 10009 reply, including negative results that show nothing. mentorHolder
        // must be set before a reply arrives.
        if (mentorHolder.listener != null) mentorHolder.listener.onComplete(null);
        break;
      }
    }
  }
}
