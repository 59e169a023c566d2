/*
 * Reacts to world boss server responses by their code and updates the owning WorldBossPanel from
 * the boss state held in its game. Code 10200 swaps the rank list effect, 10201 replays the stored
 * battle report, 10202 shows a result message and 10206 may open a reward dialog. Each branch
 * except an actual replay refreshes the panel through updateStateForRank. Unknown codes and errors
 * do nothing.
 */
package app.dialog2;

import app.game.battle.BattleSimulator;
import app.battle2.MatchInfo;
import app.boss.fight.BossTextKeys;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.pet.team.PropKeys;
import app.session.BaseHandler;
import app.session.Response;

// Handles server responses for the world boss panel.
public final class VillageMessageHandler extends BaseHandler {
  /**
   * Panel whose game, boss state and widgets every branch reads; it is taken from the inherited
   * placeholder in the constructor.
   */
  public WorldBossPanel owner;

  public VillageMessageHandler() {
    owner = (WorldBossPanel) placeholder;
  }

  @Override
  public final void onResponse(Response response) {
    switch (response.code) {
    default:
      break;

    // Refresh the rank text and the panel state.
    case 10200:
      // The effect is looked up in the pak cache by the boss state's topNum.
      owner.rankList.effect = owner.game.pakCache.getPakById(owner.game.bossState.topNum, null);
      owner.updateStateForRank();
      break;

    // Replay the stored battle; without battle data only refresh the panel.
    case 10201:
      WorldBossPanel panel1 = owner;
      if (panel1.game.bossState.report == null) {
        panel1.updateStateForRank();
      } else {
        DialogParams params = new DialogParams();

        // The report holds an Init object with sides A and B, each carrying uId, uLv, uName and
        // uAvatar, plus a result object whose keys come from PropKeys.
        JsonObject battleData = panel1.game.bossState.report;
        GameState game = GameState.getInstance();
        Text key = new Text();
        key.value = "Init";
        JsonObject initObj = battleData.getObject(key);
        key.value = "A";
        JsonObject sideA = initObj.getObject(key);
        key.value = "B";
        JsonObject sideB = initObj.getObject(key);
        key.value = "uId";
        int uId1 = sideA.getInt(key);
        key.value = "uLv";
        int uLv1 = sideA.getInt(key);
        sideB.getInt(key);
        key.value = "uName";
        Text uName1 = sideA.getText(key);
        sideB.getText(key);
        key.value = "uAvatar";
        Text uAvatar1 = sideA.getText(key);

        if (GameState.isNullOrEmpty(uAvatar1)) {
          uAvatar1 = new Text("noavatar");
        }
        if (GameState.isNullOrEmpty(sideB.getText(key))) {
          new Text("noavatar");
        }

        // Flip the result when side A is not the current player.
        boolean isWin = battleData.getObject(PropKeys.result()).getBoolean(PropKeys.win());
        // The win flag is read from side A's view. For example, if the report says win but side
        // A's uId differs from the player's userId, isOwn ends up false.
        if (uId1 != game.player.userId) {
          if (isWin) {
            isWin = false;
          } else {
            isWin = true;
          }
        }

        params.name = uName1;
        params.level = uLv1;
        params.info = new MatchInfo();
        params.info.data = battleData;
        params.info.isOwn = isWin;
        // The dialog always shows side A's name, level and avatar, with the panel's back image
        // behind them.
        params.avatar = uAvatar1;
        params.image = panel1.backImage;
        params.info.data = panel1.game.bossState.report;
        params.iconIndex = panel1.game.bossState.damage;
        BattleSimulator.dispatchEvent(params, null, true);
      }
      break;

    // Refresh the panel and show the result message.
    case 10202:
      owner.updateStateForRank();
      owner.refreshBuffPanel();
      Text msg = BossTextKeys.getBossText(583267);
      // Any success value other than 1 or -1, including 0, keeps the 583267 text.
      if (owner.game.bossState.success == 1) {
        msg = BossTextKeys.getBossText(583264);
      } else if (owner.game.bossState.success == -1) {
        msg = BossTextKeys.getBossText(583268);
      }
      MatchScreen dialog2 = new MatchScreen();
      dialog2.castSpell(msg, 6, 1, null);
      break;

    // Show the reward dialog when a reward is pending, then refresh.
    case 10206:
      WorldBossPanel panel3 = owner;
      // A reputation of -1 skips the dialog; otherwise the dialog shows the stored damage and
      // reputation.
      if (panel3.game.bossState.reputation != -1) {
        MessageDialog msgDialog = new MessageDialog();
        msgDialog.configure(null, null, null);
        msgDialog.refreshIcons(panel3.game.bossState.damage, panel3.game.bossState.reputation);
      }
      panel3.updateStateForRank();
      break;
    }
  }

  @Override
  public final void onError(int code) {
  }
}
