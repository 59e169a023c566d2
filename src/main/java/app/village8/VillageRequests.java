/*
 * Sends the two role-skill requests through the game session and applies server payloads to the
 * local skill data. startVillageRoleSkill sends an empty object with the parts villagecp,
 * roleskill and start under command 10600. sendRigRequest sends the role id and slot index under
 * 10620. sendRequest takes a command and a payload, and reloads the role skills from the payload
 * for commands 10600 to 10609 and 10620.
 */
package app.village8;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class VillageRequests {

   /**
    * Every listed command runs the same load; any other command changes nothing, and the result is
    * null in every case.
    */
   public static Response sendRequest(int command, JsonObject payload) {
      AppState state = AppState.getInstance();
      Text path = new Text();

      switch(command) {
      case 10600:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10601:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10602:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10603:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10604:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10605:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10606:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10607:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10608:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10609:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
         break;
      case 10620:
         GameState.getInstance().skillData.loadMyRoleSkills(payload);
      }

      return null;
   }

   public static void startVillageRoleSkill(BaseHandler handler) {
      AppState state = AppState.getInstance();
      Text villageCp = new Text("villagecp");
      Text roleSkill = new Text("roleskill");
      Text start = new Text("start");
      JsonObject payload = new JsonObject();
      GameState game = GameState.getInstance();
      // Command 10600 matches a case in sendRequest, which loads role skills from a payload for
      // that code.
      game.session.send(state.baseUrl, villageCp, roleSkill, start, 10600, payload, true, true, true, handler);
   }

   public static void sendRigRequest(BaseHandler handler, int roleId, int slot) {
      AppState state = AppState.getInstance();
      Text villageCp = new Text("villagecp");
      Text roleSkill = new Text("roleskill");
      Text rig = new Text("rig");
      JsonObject request = new JsonObject();
      Text key = new Text();
      key.value = "id";
      request.put(key, roleId);
      key.value = "index";
      request.put(key, slot);
      GameState game = GameState.getInstance();
      // 10620 is also one of the commands that sendRequest turns into a role-skill reload.
      game.session.send(state.baseUrl, villageCp, roleSkill, rig, 10620, request, true, true, true, handler);
   }
}
