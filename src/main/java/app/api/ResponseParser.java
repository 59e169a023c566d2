/*
 * Turns a server reply into a Response, handling only action 6000. It copies code and message into
 * a new Response. When the code is zero or above and the reply carries uAvatar, it replaces the
 * player's avatar and removes the cached data for the old one.
 */
package app.api;

import app.config.GameState;
import app.net.CachedResource;
import app.json.JsonObject;
import app.mathutil.LcgRandom;
import app.mathutil.Text;
import app.net.PostQueue;
import app.resource.loader.ResourceBuffer;
import app.session.Response;

public final class ResponseParser {
   public PostQueue client;
   public LcgRandom params = new LcgRandom();
   public static Response parseResponse(int actionId, JsonObject jo) {
       Response resp = null;
       switch (actionId) {
   case 6000:{
         GameState game = GameState.getInstance();
         {
            resp = new Response();
            Text key = new Text("code");
            int code = jo.getInt(key);
            resp.code = code;
            key.value = "message"; Text message = jo.getText(key);
            resp.message = message;
            if (code >= 0) {
               key.value = "uAvatar";
               if( jo.has(key) ) {
                  // The old avatar is released from the resource cache only when heldByOther
                  // reports it for this player's id. Its buffered cache is deleted in either case,
                  // and only then is the new avatar name stored.
                  if( game.resourceCache.heldByOther(game.player.avatar, game.player.userId) ) {
                     game.resourceCache.release(game.player.avatar);
                  }
                  ResourceBuffer.deleteCache(game.player.avatar);
                  game.player.avatar = jo.getText(key);
               }
            }
         }
         break;
   }
   default:
         break;
   }
   // Any action id other than 6000 returns null.
   return resp; }
}
