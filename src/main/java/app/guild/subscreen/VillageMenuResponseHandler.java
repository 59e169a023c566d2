/*
 * Handles server replies for codes 7007 and 7010 the same way. Status 0 marks the scene for
 * refresh and rebuilds its buttons. Any other status stops the music and shows the common error
 * title with the server message. Other codes, and errors reported through `onError`, produce no
 * reaction.
 */
package app.guild.subscreen;

import app.dialog.GameDialog;
import app.session.BaseHandler;
import app.session.Response;

public final class VillageMenuResponseHandler extends BaseHandler {
  public GuildWorldSubscreen scene = (GuildWorldSubscreen) placeholder;

  @Override
  public final void onError(int tag) {
  }

  @Override
  public final void onResponse(Response response) {
    switch (response.code) {
      case 7007: {
        // Status 0 is the only success value; any nonzero status takes the error dialog path.
        if (response.status == 0) {
          scene.pendingRefresh = true;
          scene.refreshButtons();
        } else {
          scene.stopMusic();
          new GameDialog().showWithListener(scene.host.texts.common.errorTitle,
              response.message, 3, null);
        }
        break;
      }
      case 7010: {
        if (response.status == 0) {
          scene.pendingRefresh = true;
          scene.refreshButtons();
        } else {
          scene.stopMusic();
          new GameDialog().showWithListener(scene.host.texts.common.errorTitle,
              response.message, 3, null);
        }
        break;
      }
    }
  }
}
