/*
 * A completion listener for a QuestStepParser step; only stepId 4 does anything. The class has no
 * init method, so callers assign stepId and owner directly. It clears the session and posts
 * finishMission with the step's mId, its dialogSteps as rewards, and the names of type-10 entries
 * among them. It then archives the step and refreshes the owner.
 */
package app.condition;

import app.village.data2.ActivityConfig;
import app.mission.MissionNetwork;
import m.bx.requirement.SkillRequirement;
import quest.step.QuestStepParser;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;

public final class QuestRewardHandler extends Listener {
  public int stepId;
  public GuideController owner;

  public QuestRewardHandler() {
    super();
    this.owner = (GuideController)placeholder;
  }

  @Override
  public final void onComplete(Actor trigger) {
    switch (this.stepId) {
      case 4: {
        QuestStepParser step = (QuestStepParser)trigger;
        GuideController joinApply = this.owner;
        // The session is cleared before the request is built.
        joinApply.game.session.clear();
        MissionNetwork missionNet = joinApply.game.session.missionNetwork;
        GameState game = GameState.getInstance();
        JsonObject params = new JsonObject();
        Text key = new Text("mid");
        params.put(key, step.mId);
        // Unlike in QuestNodeHandler, the rewards here come from dialogSteps and are always sent.
        JsonObject rewards = MissionNetwork.parseRewards(step.dialogSteps);
        key.value = "reward";
        params.put(key, rewards);
        int count = step.dialogSteps.size();
        Text enabled = null;
        int i;
        for(i = 0; i < count; ++i) {
          QuestAction action = (QuestAction)step.dialogSteps.get(i);
          if(action.type != 10) {
            continue;
          }

          Text name = ActivityConfig.getActivityName(((SkillRequirement)action).activityId);
          if(enabled == null) {
            enabled = new Text();
          }
          else {
            enabled = enabled.append(",");
          }

          enabled = enabled.append(name);
        }

        if(enabled != null) {
          key.value = "enable";
          params.put(key, enabled);
        }

        Text module = new Text("villagecp");
        Text controller = new Text("mission");
        Text method = new Text("finishMission");
        AppState appState = AppState.getInstance();
        game.session.send(appState.baseUrl, module, controller, method, 5002, params, true, true, false, null);
        // Here moveCompletedGroups runs before updateEntries, and the buildings cache is flagged
        // dirty before the owner is re-enabled.
        joinApply.archivedGroups.add(step);
        joinApply.moveCompletedGroups();
        joinApply.updateEntries();
        joinApply.game.buildingsCache.dirty = true;
        joinApply.setEnabled(true);
        break;
      }
      default:
        break;
    }
  }
}
