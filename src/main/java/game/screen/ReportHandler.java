/*
 * Handles server responses for the arena screens. Code 10800 asks the bound HomeScreen to rebuild
 * its bracket. Code 10802 turns the response's report object into a ProfileScreen and hands it to
 * BattleSimulator.dispatchEvent. Other codes and errors are ignored.
 */
package game.screen;

import app.game.battle.BattleSimulator;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class ReportHandler extends BaseHandler {

   public HomeScreen screen;

   {
      // Bound to the active screen at creation; HomeScreen's mode 1 overwrites it with itself.
      this.screen = (HomeScreen)ReportHandler.activeScreen;
   }

    @Override
    public final void onError(int progress) {
    }

    @Override
    public final void onResponse(Response response) {
        switch(response.code) {
        case 10800:
            this.screen.nextMode = 0;
            break;
        case 10802: {
            // The response is read as an OwnerHolder; without a report key, or with a null report,
            // nothing is shown.
            OwnerHolder holder = (OwnerHolder)response;
            Text key = new Text();
            key.value = "report";
            if(holder.owner.has(key)) {
                JsonObject report = holder.owner.getObject(key);
                if(report != null) {
                    ProfileScreen profile = new ProfileScreen();
                    profile.loadData(report);
                    BattleSimulator.dispatchEvent(profile, null, true);
                }
            }
            break;
        }
        default:
            break;
        }
    }
}
