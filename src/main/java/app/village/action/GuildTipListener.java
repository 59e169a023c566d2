package app.village.action;

import app.session.BaseHandler;
import app.session.Response;

/**
 * Takes the replies to what the guild leader's tip on the village HUD sends (the blacklist
 * request); the HUD shows nothing of them, so a reply or an error leaves it as it is.
 */
public final class GuildTipListener extends BaseHandler {
   public BattleHud owner;

   @Override
   public void onResponse(Response response) {
   }

   @Override
   public void onError(int code) {
   }
}
