/*
 * Handles session replies for a BattleState. Reply code 9700 queues command 1 on the owner. When
 * seeds exist and the user owns the visited guild, it also requests a new PM.
 */
package game.battle2;

import app.session.BaseHandler;
import app.session.Response;

public final class BattleMessageListener extends BaseHandler {

   public BattleState owner;

   public BattleMessageListener() {
      // Starts from the inherited placeholder; the caller must assign the real owner before a
      // reply arrives.
      this.owner = (BattleState) BattleMessageListener.placeholder;
   }

   @Override
   public void onResponse(Response response) {
      switch (response.code) {
         case 9700:
            // BattleState's next runTasks picks up command 1 and builds its info view and HUD.
            this.owner.pendingCommand = 1;
            if (this.owner.game.seeds.size() > 0) {
               if (this.owner.game.visit.guild != null) {
                  if (this.owner.game.visit.guild.ownerId == this.owner.game.player.userId) {
                     this.owner.game.session.pmSync.requestNewPm();
                  }
               }
            }
            break;
         default:
            break;
      }
   }

   @Override
   public void onError(int refreshCounter) {
   }
}
