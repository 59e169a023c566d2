/*
 * A continuation listener for a QuestNode's accept-and-finish flow, where stepId chooses what
 * onComplete does. Step 0 accepts the node and opens a scene whose completion is a step 3 handler,
 * which re-enables and saves the owner. Step 1 runs a filtered task chain on the node and
 * continues with a step 2 handler. Step 2 posts finishMission with the mission id, the rewards
 * unless already claimed, and the names of type-10 reward entries. It then moves the node into the
 * owner's paused entries.
 */
package app.condition;

import app.village.data2.ActivityConfig;
import app.mission.MissionNetwork;
import m.bx.requirement.SkillRequirement;
import app.script.runner.FilteredTaskRunner;
import app.scene6.DungeonScene;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;

public final class QuestNodeHandler extends Listener {
  public int stepId;
  public GuideController owner;

  public QuestNodeHandler() {
    super();
    this.owner = (GuideController)placeholder;
  }

  /**
   * This must run before the handler is used, because onComplete reads both fields.
   */
  public final void init(GuideController owner, int id) {
    this.owner = owner;
    this.stepId = id;
  }

  @Override
  public final void onComplete(Actor trigger) {
    switch (this.stepId) {
      case 0: {
        QuestNode node = (QuestNode)trigger;
        GuideController joinApply = this.owner;
        // The node is recorded in the owner's entries, and the owner is flagged pending, before
        // the scene opens. applyFlags passes false to the node's type 50 step links.
        node.started = true;
        joinApply.entries.add(node);
        joinApply.pending = true;
        node.applyFlags(false);
        QuestNodeHandler next = new QuestNodeHandler();
        next.init(joinApply, 3);
        DungeonScene scene = new DungeonScene();
        scene.init(0, node, next);
        // Element 7 of the scene's sprite is marked when the node still has an unmet condition
        // that executeActions can act on.
        scene.sprite.findById(7).hovered = node.hasPendingAction();
        break;
      }
      case 1: {
        QuestNode node = (QuestNode)trigger;
        GuideController joinApply = this.owner;
        QuestNodeHandler next = new QuestNodeHandler();
        next.init(joinApply, 2);
        FilteredTaskRunner runner = new FilteredTaskRunner();
        runner.context = node;
        runner.completion = next;
        runner.runFilteredChain();
        break;
      }
      case 2: {
        QuestNode node = (QuestNode)trigger;
        GuideController joinApply = this.owner;
        MissionNetwork missionNet = joinApply.game.session.missionNetwork;
        GameState game = GameState.getInstance();
        game.getLevel();
        JsonObject params = new JsonObject();
        Text key = new Text("mid");
        params.put(key, node.missionId);
        // Claimed rewards are left out of the request, but the mission id is always sent.
        if(!node.rewardClaimed) {
          JsonObject rewards = MissionNetwork.parseRewards(node.rewardSteps);
          key.value = "reward";
          params.put(key, rewards);
        }

        int count = node.rewardSteps.size();
        Text enabled = null;
        int i;
        // The names of type-10 reward entries are comma-joined, so names "A" and "B" give "A,B".
        // With none, the "enable" key is omitted.
        for(i = 0; i < count; ++i) {
          QuestAction action = (QuestAction)node.rewardSteps.get(i);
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
        // Code 5001 marks the node path; the level is read before and after the send.
        game.session.send(appState.baseUrl, module, controller, method, 5001, params, true, true, false, null);
        game.getLevel();
        // After the send, the node joins pausedEntries, which are re-sorted. The owner then
        // refreshes its entries and groups and is re-enabled.
        joinApply.pausedEntries.add(node);
        GuideController.sortEntries(joinApply.pausedEntries);
        joinApply.updateEntries();
        joinApply.moveCompletedGroups();
        joinApply.setEnabled(true);
        break;
      }
      case 3: {
        this.owner.setEnabled(true);
        this.owner.saveState();
        break;
      }
      default:
        break;
    }
  }
}
