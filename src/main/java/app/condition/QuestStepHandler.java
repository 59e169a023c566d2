/*
 * A two-stage completion listener for a Quest. Step 1 runs the quest's first task chain with a
 * step 2 handler as its completion. Step 2 posts finishMission with the mission id and the
 * comma-joined names of type-10 reward entries, and sends no reward object. It then marks the
 * quest finished and started and hands it to the owner's spare list before calling checkPending.
 */
package app.condition;

import app.village.data2.ActivityConfig;
import app.mission.MissionNetwork;
import m.bx.quest.Quest;
import m.bx.requirement.SkillRequirement;
import app.script.runner.FirstTaskRunner;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;

public final class QuestStepHandler extends Listener {
  public int stepId;
  public GuideController owner;

  public QuestStepHandler() {
    super();
    this.owner = (GuideController)placeholder;
  }

  /**
   * Sets the owner and the step that onComplete will run; ids other than 1 and 2 do nothing.
   */
  public final void init(GuideController owner, int id) {
    this.owner = owner;
    this.stepId = id;
  }

  @Override
  public final void onComplete(Actor trigger) {
    switch (this.stepId) {
      case 1: {
        Quest quest = (Quest)trigger;
        GuideController joinApply = this.owner;
        QuestStepHandler next = new QuestStepHandler();
        next.init(joinApply, 2);
        FirstTaskRunner runner = new FirstTaskRunner();
        runner.context = quest;
        runner.completion = next;
        runner.runFirstChain();
        break;
      }
      case 2: {
        Quest quest = (Quest)trigger;
        GuideController joinApply = this.owner;
        MissionNetwork missionNet = joinApply.game.session.missionNetwork;
        GameState game = GameState.getInstance();
        JsonObject params = new JsonObject();
        // Only "mid" and, when present, "enable" are sent; quest.rewards feeds only the enable
        // list.
        Text key = new Text("mid");
        params.put(key, quest.mId);
        int count = quest.rewards.size();
        Text enabled = null;
        int i;
        // For example, two type-10 rewards named "A" and "B" give "A,B".
        for(i = 0; i < count; ++i) {
          QuestAction action = (QuestAction)quest.rewards.get(i);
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
        game.session.send(appState.baseUrl, module, controller, method, 5003, params, true, true, false, null);
        // Both flags are set after the send is issued, and then the owner re-checks its pending
        // state.
        quest.finished = true;
        quest.started = true;
        joinApply.spareList.add(quest);
        joinApply.checkPending();
        break;
      }
      default:
        break;
    }
  }
}
