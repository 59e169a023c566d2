/*
 * Receives server responses for the village screen. Code 7200 opens a result screen from the
 * response's report object. Code 7201 updates the stored floor count, builds optional reward text
 * and starts a ScreenTimer that animates the floor change. Other codes and errors are ignored.
 */
package app.scene.village;

import app.game.battle.BattleSimulator;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.match.screen.ResultScreen;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Widget;
import game.dungeon.stage.Reward;
import game.scene.timer.ScreenTimer;

public final class EventHandler extends BaseHandler {
   public VillageScene owner = (VillageScene)currentOwner;

   @Override
   public final void onError(int code) {
   }

   @Override
   public final void onResponse(Response response) {
      Text rewardText = null;
      OwnerHolder holder;
      switch(response.code) {
      case 7200:
         holder = (OwnerHolder)response;
         VillageScene scene = this.owner;
         JsonObject json = holder.owner;
         ResultScreen report = new ResultScreen();
         JsonObject reportJson = json.getObject(new Text("report"));
         report.loadPlayerInfo(reportJson);
         report.title = new Text("pata.pak");
         BattleSimulator.dispatchEvent(report, null, scene.canUpgrade);
         break;
      case 7201:
         holder = (OwnerHolder)response;
         // One Text key is reused by changing its value, so each has or get call looks up the
         // value set just before it.
         Text key = new Text();
         key.value = "myFurnace";
         if(holder.owner.has(key)) {
            JsonObject furnace = holder.owner.getObject(key);
            if(furnace != null) {
               key.value = "floorId";
               if(furnace.has(key)) {
                  // floorCount becomes the target that ScreenTimer moves floorId towards.
                  this.owner.host.floorData.floorCount = furnace.getInt(key);
               }
            }
         }

         key.value = "reward";
         if(holder.owner.has(key)) {
            JsonObject rewardJson = holder.owner.getObject(key);
            if(rewardJson != null) {
               Reward reward = new Reward();
               reward.load(rewardJson);
               VillageScene rewardScene = this.owner;
               rewardText = VillageScene.buildCountText(reward, true);
            }
         }

         // The timer starts from the current floorId, stored as delay, and shows the reward text
         // when it finishes. A missing reward leaves rewardText null, and then no message is
         // shown.
         ScreenTimer timer = new ScreenTimer();
         timer.scene = this.owner;
         timer.rewardAd = rewardText;
         timer.delay = this.owner.host.floorData.floorId;
         Widget.addTask(this.owner, timer);
         break;
      default:
         break;
      }

   }
}
