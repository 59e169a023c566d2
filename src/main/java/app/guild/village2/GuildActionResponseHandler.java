/*
 * Reacts to server replies for guild actions sent by `GuildActionHandler` and by
 * `GuildVillageScene`'s notice update, using field `b` as the scene to act on. A reply that ends
 * the scene (quit 7013, dismiss 7003) fades the scene out and switches to scene 4. Replies that
 * change membership or the notice repopulate the scene's list on success. Failures usually fade
 * the scene out and show an error dialog. Errors through `onError` and unlisted codes are ignored.
 */
package app.guild.village2;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.ItemNames;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class GuildActionResponseHandler extends BaseHandler {
  public GuildVillageScene b = (GuildVillageScene) placeholder;

  @Override
  public final void onError(int tag) {}

  @Override
  public final void onResponse(Response response) {
    switch (response.code) {
      case 7013: {
        if (response.status == 0) {
          // `showDialog` fades the scene out and removes it from its container before the screen
          // switch.
          this.b.showDialog();
          this.b.host.screens.setScene(4, 1, true);
        } else {
          this.b.showDialog();
          new GameDialog().showWithListener(this.b.host.texts.common.errorTitle, response.message, 3, null);
        }
        break;
      }

      // An application's accept (7005) and refuse (7006), sent by its row (GuildJoinPanel).
      case 7005: {
        if (response.status == 0) {
          this.b.populateList();
        } else {
          this.b.showDialog();
          new GameDialog().showWithListener(b.host.texts.common.errorTitle, response.message, 3, null);
        }
        break;
      }

      case 7006: {
        // A successful refuse does nothing here; the list is not repopulated.
        if (response.status != 0) {
          this.b.showDialog();
          new GameDialog().showWithListener(this.b.host.texts.common.errorTitle, response.message, 3, null);
        }
        break;
      }

      case 7011:
      case 7015:
      case 7014:
      // The four member edits (upMem, rmMem, transCDR, downMem) share one path.
      case 7012: {
        if (response.status == 0) {
          MatchScreen ms = new MatchScreen();
          Text resName = ItemNames.lookup(212475);
          ms.castSpell(resName, 6, 1, null);
          this.b.populateList();
        } else {
          // Unlike the other failure paths, this one shows no error dialog; only the toast below
          // can report the cause.
          this.b.showDialog();
        }
        // This runs whatever the status. A success that carries a message therefore shows two
        // toasts: text 212475, then the server's message.
        if (response.message.length() > 0) {
          MatchScreen ms = new MatchScreen();
          ms.castSpell(response.message, 6, 1, null);
        }
        break;
      }
      case 7003: {
        if (response.status == 0) {
          // Disbands Guild.
          this.b.showDialog();
          this.b.host.screens.setScene(4, 1, true);
        } else {
          this.b.showDialog();
          new GameDialog().showWithListener(this.b.host.texts.common.errorTitle, response.message, 3, null);
        }
        break;
      }


      // Reply to the notice update sent from `GuildVillageScene.runTasks`. Success repopulates the
      // list, so the new notice shows in the name label.
      case 7017: {
        if (response.status == 0) {
          this.b.populateList();
        } else {
          this.b.showDialog();
          new GameDialog().showWithListener(this.b.host.texts.common.errorTitle, response.message, 3, null);
        }
        break;
      }


      case 7016: {
        if (response.status == 0) {
          MatchScreen ms = new MatchScreen();
          Text resName = ItemNames.lookup(212509);
          ms.castSpell(resName, 6, 1, null);
          this.b.populateList();
        } else {
          this.b.showDialog();
          new GameDialog().showWithListener(this.b.host.texts.common.errorTitle, response.message, 3, null);
        }
        break;
      }

    }
  }
}
