/*
 * Turns a chosen guild action into a request to service "villagecp", action "guild". Each action
 * code fixes the method name and the response code, and a fresh `GuildActionResponseHandler` bound
 * to the scene receives the reply. Actions 8, 9, 10 and 11 send `memberId` under "uId2", while 1,
 * 3 and 4 send empty parameters. Action 5 sends nothing and instead makes the scene swap its list
 * view. The actor passed to `onComplete` is never read, so the listener works the same whichever
 * widget fires it.
 */
package app.guild.village2;

import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import game.guild.GuildRequests;

public final class GuildActionHandler extends Listener {

  public GuildVillageScene scene;
  public int memberId;
  public int action;

  public GuildActionHandler()  {
    // Until `init` runs, `scene` holds the cast `placeholder`.
    this.scene = (GuildVillageScene) placeholder;
  }

  /**
   * Parameter order is member id, scene, action. The scene passes member id 0 for actions that
   * send no member.
   */
  public final void init(int m, GuildVillageScene panel, int action) {
    this.scene = panel;
    this.action = action;
    this.memberId = m;
  }

  @Override
  public final void onComplete(Actor dummy) {
    // Codes without a case, such as 6 and 7 given to the member and application lists, leave the
    // callback without effect.
    switch (action) {
      case 1: {
        GuildVillageScene gs = this.scene;
        GuildActionResponseHandler handler = new GuildActionResponseHandler();
        // Binding the response handler to this scene lets the reply refresh or close the same
        // scene that sent the request.
        handler.b = gs;
        GuildRequests gr = gs.host.session.guildRequests;
        GameState gs2 = GameState.getInstance();
        Text service = new Text("villagecp");
        Text action = new Text("guild");
        Text method = new Text("quit");
        JsonObject params = new JsonObject();
        AppState as = AppState.getInstance();
        // Code 7013 is what `GuildActionResponseHandler` switches on. On success, that handler
        // fades the scene out and switches to scene 4.
        gs2.session.send(as.baseUrl, service, action, method, 7013, params, true, true, true, handler);
        break;
      }
      case 8: {
        GuildVillageScene gs = this.scene;
        int mid = this.memberId;
        GuildActionResponseHandler handler = new GuildActionResponseHandler();
        handler.b = gs;
        GuildRequests gr = gs.host.session.guildRequests;
        GameState gs2 = GameState.getInstance();
        Text service = new Text("villagecp");
        Text action = new Text("guild");
        Text method = new Text("upMem");
        JsonObject params = new JsonObject();
        Text key = new Text("uId2");
        // For example, an instance built with `init(42, scene, 8)` sends "upMem" with uId2 = 42
        // under code 7011. On success, the response handler shows a toast and repopulates the
        // list.
        params.put(key, mid);
        AppState as = AppState.getInstance();
        gs2.session.send(as.baseUrl, service, action, method, 7011, params, true, true, true, handler);
        break;
      }
      case 9: {
        GuildVillageScene gs = this.scene;
        int mid = this.memberId;
        GuildActionResponseHandler handler = new GuildActionResponseHandler();
        handler.b = gs;
        GuildRequests gr = gs.host.session.guildRequests;
        GameState gs2 = GameState.getInstance();
        Text service = new Text("villagecp");
        Text action = new Text("guild");
        Text method = new Text("downMem");
        JsonObject params = new JsonObject();
        Text key = new Text("uId2");
        params.put(key, mid);
        AppState as = AppState.getInstance();
        gs2.session.send(as.baseUrl, service, action, method, 7012, params, true, true, true, handler);
        break;
      }
      case 3: {
        GuildVillageScene gs = this.scene;
        GuildActionResponseHandler handler = new GuildActionResponseHandler();
        handler.b = gs;
        GuildRequests gr = gs.host.session.guildRequests;
        GameState gs2 = GameState.getInstance();
        Text service = new Text("villagecp");
        Text action = new Text("guild");
        Text method = new Text("dismiss");
        JsonObject params = new JsonObject();
        AppState as = AppState.getInstance();
        // Code 7003 gets the same success handling as quit: the scene fades out and the screen
        // switches to scene 4.
        gs2.session.send(as.baseUrl, service, action, method, 7003, params, true, true, true, handler);
        break;
      }
      case 10: {
        GuildVillageScene gs = this.scene;
        int mid = this.memberId;
        GuildActionResponseHandler handler = new GuildActionResponseHandler();
        handler.b = gs;
        GuildRequests gr = gs.host.session.guildRequests;
        GameState gs2 = GameState.getInstance();
        Text service = new Text("villagecp");
        Text action = new Text("guild");
        Text method = new Text("transCDR");
        JsonObject params = new JsonObject();
        Text key = new Text("uId2");
        params.put(key, mid);
        AppState as = AppState.getInstance();
        gs2.session.send(as.baseUrl, service, action, method, 7014, params, true, true, true, handler);
        break;
      }
      case 11: {
        GuildVillageScene gs = this.scene;
        int mid = this.memberId;
        GuildActionResponseHandler handler = new GuildActionResponseHandler();
        handler.b = gs;
        GuildRequests gr = gs.host.session.guildRequests;
        GameState gs2 = GameState.getInstance();
        Text service = new Text("villagecp");
        Text action = new Text("guild");
        Text method = new Text("rmMem");
        JsonObject params = new JsonObject();
        Text key = new Text("uId2");
        params.put(key, mid);
        AppState as = AppState.getInstance();
        gs2.session.send(as.baseUrl, service, action, method, 7015, params, true, true, true, handler);
        break;
      }
      case 4: {
        GuildVillageScene gs = this.scene;
        GuildActionResponseHandler handler = new GuildActionResponseHandler();
        handler.b = gs;
        GuildRequests gr = gs.host.session.guildRequests;
        GameState gs2 = GameState.getInstance();
        Text service = new Text("villagecp");
        Text action = new Text("guild");
        Text method = new Text("usurp");
        JsonObject params = new JsonObject();
        AppState as = AppState.getInstance();
        // Code 7016 success shows looked-up text 212509 and repopulates the list. On failure, it
        // shows an error dialog.
        gs2.session.send(as.baseUrl, service, action, method, 7016, params, true, true, true, handler);
        break;
      }
      // Set up by `GuildVillageScene.open` as the tab list's listener. It re-reads the selected
      // tab and swaps the shown list without contacting the server.
      case 5: {
        GuildVillageScene gs = this.scene;
        gs.updateForState();
        break;
      }
    }
  }

}
