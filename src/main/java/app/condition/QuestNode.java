/*
 * Holds one quest loaded from a JSON record: parent and condition links, steps applied with the
 * opening dialog, and steps sent on completion. load fills the lists. conditionsMet,
 * firstUnmetCondition and hasPendingAction inspect the condition links, and executeActions sends
 * the player toward each unmet one. buildText and rewardText join pieces with '|' for display. The
 * handler classes in this package read started, missionId, rewardSteps and rewardClaimed when the
 * quest is accepted and finished, and NodeOrderComparator sorts nodes by missionId.
 */
package app.condition;

import app.pet.team.DataUtil;
import app.battle3.GameRecord;
import app.battle.hero.HeroStats;
import game.dungeon.stage.DungeonStage;
import app.game.behavior.CityScene;
import app.achievement.ItemCountGoal2;
import app.achievement.PairTotalGoal;
import app.achievement.SlotGoal;
import app.achievement.StepGoal;
import m.bx.requirement.ActivityRequirement;
import m.bx.requirement.SkillRequirement;
import m.bx.requirement.TextRequirement;
import app.game.hud.GameHud;
import game.village.model.LandObject;
import app.account.form.AccountFormScreen;
import app.main.HomeScreen;
import app.screen.GameScreen;
import app.screen.GameSnapshot;
import app.api.UserApi;
import app.ui.profile.ProfileScene;
import app.ui.setting.SettingScene;
import app.village.ui.VillagePage;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class QuestNode extends Actor {
  public boolean active;
  /**
   * Conditions the player must meet. Each entry is a ConditionParser whose type selects the branch
   * in hasPendingAction and executeActions.
   */
  public ObjectList conditionLinks;
  /**
   * Set by QuestNodeHandler step 0 when the quest is accepted.
   */
  public boolean started;
  public int missionId;
  /**
   * Steps applied when the quest opens: the opening dialog text and, for an enable entry whose
   * second field is not positive, the skill unlock. triggerDialogs acts on the unlocks.
   */
  public ObjectList dialogSteps;
  public Text description;
  /**
   * Prerequisite links; their raw texts feed only buildText.
   */
  public ObjectList parentLinks;
  public int npcId;
  /**
   * When true, QuestNodeHandler leaves the reward object out of the finish request.
   */
  public boolean rewardClaimed;
  public GameState game;
  /**
   * Steps granted on completion, in load order: closing dialog text, then parsed rewards, then the
   * enable entry.
   */
  public ObjectList rewardSteps;
  public Text startDialog;
  public Text endDialog;

  public QuestNode() {
    super();
    this.game = (GameState)placeholder;
    this.parentLinks = null;
    this.dialogSteps = null;
    this.conditionLinks = null;
    this.rewardSteps = null;
    // game ends up as the shared singleton. The lists start empty, so every list loop works on a
    // node that never had load called or whose JSON lacks a key.
    this.game = GameState.getInstance();
    this.active = true;
    this.parentLinks = new ObjectList();
    this.description = new Text();
    this.dialogSteps = new ObjectList();
    this.conditionLinks = new ObjectList();
    this.rewardSteps = new ObjectList();
  }

  /**
   * Each list is filled only when its JSON text is non-empty. load appends without clearing, so
   * calling it twice on one node duplicates the entries.
   */
  public final void load(JsonObject json) {
    // 1: the "enable" entry is granted on completion, 0: it is applied with the opening dialog
    int enableOnReward = 1;
    this.missionId = json.getInt(new Text("mId"));
    this.npcId = json.getInt(new Text("npcId"));
    this.description = json.getText(new Text("desc"));
    this.startDialog = json.getText(new Text("Dundialog"));
    this.endDialog = json.getText(new Text("DunDialogEnd"));
    Text parents = json.getText(new Text("parent"));
    if(parents.length() > 0) {
      // 'parent' holds ';'-separated entries, and each becomes its own link, so "a;b" yields two.
      ObjectList entries = parents.split(';');
      int count = entries.size();
      int i;
      for(i = 0; i < count; ++i) {
        ConditionParser link = ConditionParser.parse((Text)entries.get(i));
        this.parentLinks.add(link);
      }
    }

    // The opening dialog becomes a text step at the head of dialogSteps, ahead of any skill added
    // from enable.
    Text dialog = json.getText(new Text("dialog"));
    if(dialog.length() > 0) {
      TextRequirement requirement = new TextRequirement();
      requirement.text = dialog;
      this.dialogSteps.add(requirement);
    }

    Text conditions = json.getText(new Text("condition"));
    if(conditions.length() > 0) {
      ObjectList entries = conditions.split(';');
      int count = entries.size();
      int i;
      for(i = 0; i < count; ++i) {
        ConditionParser link = ConditionParser.parse((Text)entries.get(i));
        this.conditionLinks.add(link);
      }
    }

    Text dialogEnd = json.getText(new Text("dialogEnd"));
    // This is added before the rewards, so the closing dialog text leads rewardSteps.
    if(dialogEnd.length() > 0) {
      TextRequirement requirement = new TextRequirement();
      requirement.text = dialogEnd;
      this.rewardSteps.add(requirement);
    }

    Text rewards = json.getText(new Text("reward"));
    if(rewards.length() > 0) {
      ObjectList entries = rewards.split(';');
      int count = entries.size();
      int i;
      for(i = 0; i < count; ++i) {
        QuestAction action = QuestAction.parse((Text)entries.get(i));
        // Unknown reward kinds parse to null and are skipped rather than stored.
        if(action == null) {
          continue;
        }

        this.rewardSteps.add(action);
      }
    }

    Text enable = json.getText(new Text("enable"));
    if(enable.length() > 0) {
      // A "tm:" prefix marks a timed entry. Everything after the three prefix characters goes to
      // ActivityRequirement, and the result always lands in rewardSteps.
      if(enable.startsWith(new Text("tm:"))) {
        ActivityRequirement timed = ActivityRequirement.fromText(enable.substringFrom(3));
        this.rewardSteps.add(timed);
      }
      else {
        ObjectList parts = enable.split(':');
        // Only a second field that parses to zero or less moves the skill to the opening steps.
        // "x:0" goes to dialogSteps, while "x:1" or a plain "x" goes to rewardSteps. A non-numeric
        // second field throws.
        if(parts.size() >= 2 && Integer.parseInt(((Text)parts.get(1)).value) <= 0) {
          enableOnReward = 0;
        }

        SkillRequirement skill = SkillRequirement.fromText((Text)parts.get(0));
        // fromText may return null, and then nothing is added.
        if(skill != null) {
          if(enableOnReward != 0) {
            this.rewardSteps.add(skill);
          }
          else {
            this.dialogSteps.add(skill);
          }
        }
      }
    }
  }

  /**
   * Every link must report met. An empty list counts as met.
   */
  public final boolean conditionsMet() {
    int count = this.conditionLinks.size();
    int i;
    for(i = 0; i < count; ++i) {
      if(!((ConditionParser)this.conditionLinks.get(i)).isMet()) {
        return false;
      }

    }

    return true;
  }

  /**
   * Returns the first unmet link in list order, or null when every link is met or the list is
   * empty.
   */
  public final ConditionParser firstUnmetCondition() {
    int count = this.conditionLinks.size();
    int i;
    for(i = 0; i < count; ++i) {
      ConditionParser link = (ConditionParser)this.conditionLinks.get(i);
      if(!link.isMet()) {
        return link;
      }

    }

    return null;
  }

  /**
   * With includeCond, the result is built in three parts. First come the parent texts, each
   * followed by '|'. Next comes the description, with user placeholders filled from the map view's
   * user name. Last comes each condition text, prefixed by '|'. Parents "A" and "B", description
   * "D" and condition "C" give "A|B|D|C"; without includeCond the same node gives "D|C". Links
   * whose raw text is null are skipped.
   */
  public final Text buildText(boolean includeCond) {
    int index = 0;
    Text result;
    if(includeCond) {
      Text separator = new Text("|");
      Text prefix = new Text();
      int parentCount = this.parentLinks.size();
      int i;
      for(i = 0; i < parentCount; ++i) {
        Text raw = ((ConditionParser)this.parentLinks.get(i)).getRaw();
        if(raw != null) {
          prefix = prefix.append(raw).append(separator);
        }

      }

      result = prefix.append(this.game.replaceUserPlaceholders(this.description, true, this.game.mapView.userName));
      int conditionCount = this.conditionLinks.size();
      for(; index < conditionCount; ++index) {
        Text raw = ((ConditionParser)this.conditionLinks.get(index)).getRaw();
        if(raw != null) {
          result = result.append(separator).append(raw);
        }

      }

      return result;
    }

    Text separator = new Text("|");
    result = this.game.replaceUserPlaceholders(this.description, true, this.game.mapView.userName);
    int conditionCount = this.conditionLinks.size();
    for(; index < conditionCount; ++index) {
      Text raw = ((ConditionParser)this.conditionLinks.get(index)).getRaw();
      if(raw != null) {
        result = result.append(separator).append(raw);
      }
    }

    return result;
  }

  /**
   * Joins the non-null step descriptions with '|' and no leading separator: "a", null, "b" give
   * "a|b". The result is empty when no step describes itself.
   */
  public final Text rewardText() {
    Text separator = new Text("|");
    Text result = new Text();
    int count = this.rewardSteps.size();
    int i;
    for(i = 0; i < count; ++i) {
      Text line = ((QuestAction)this.rewardSteps.get(i)).describe();
      if(line != null) {
        if(result.length() > 0) {
          result = result.append(separator);
        }

        result = result.append(line);
      }
    }

    return result;
  }

  /**
   * Passes the flag only to links of type 50, which are cast to StepGoal; links of other types are
   * left alone.
   */
  public final void applyFlags(boolean flag) {
    int count = this.conditionLinks.size();
    int i;
    for(i = 0; i < count; ++i) {
      ConditionParser link = (ConditionParser)this.conditionLinks.get(i);
      if(link.type != 50) {
        continue;
      }

      ((StepGoal)link).syncSteps(flag);
    }
  }

  /**
   * Type 10 entries are skill unlocks and type 11 entries are timed ones. Text steps and other
   * types are skipped.
   */
  public final void triggerDialogs() {
    int count = this.dialogSteps.size();
    int i;
    for(i = 0; i < count; ++i) {
      QuestAction action = (QuestAction)this.dialogSteps.get(i);
      if(action.type == 10) {
        ((SkillRequirement)action).unlock();
      }
      else if(action.type == 11) {
        ((ActivityRequirement)action).markUnlocked();
      }
    }
  }

  /**
   * Returns true at the first unmet link whose type has a branch in executeActions. Types 50, 110
   * and 160 count only when activityToggleE is set, type 65 only with toggle G, types 90 and 100
   * only with toggle J, and types 183 and 186 only with toggle M. The other listed types count
   * whenever unmet, and unlisted types never count.
   */
  public final boolean hasPendingAction() {
    int count = this.conditionLinks.size();
    int i;
    for(i = 0; i < count; ++i) {
      ConditionParser link = (ConditionParser)this.conditionLinks.get(i);
      switch(link.type) {
        case 40:
          if(!link.isMet()) {
            return true;
          }
          break;
        case 50:
        case 110:
        case 160:
          if(this.game.activityConfig.activityToggleE && !link.isMet()) {
            return true;
          }
          break;
        case 65:
          if(this.game.activityConfig.activityToggleG && !link.isMet()) {
            return true;
          }
          break;
        case 80:
          if(!link.isMet()) {
            return true;
          }
          break;
        case 90:
        case 100:
          if(this.game.activityConfig.activityToggleJ && !link.isMet()) {
            return true;
          }
          break;
        case 170:
        case 180:
          if(!link.isMet()) {
            return true;
          }
          break;
        case 183:
        case 186:
          if(this.game.activityConfig.activityToggleM && !link.isMet()) {
            return true;
          }
          break;
        case 200:
          if(!link.isMet()) {
            return true;
          }
          break;
        case 215:
          if(!link.isMet()) {
            return true;
          }
          break;
        case 400:
          if(!link.isMet()) {
            return true;
          }
          break;
        case 600:
          if(!link.isMet()) {
            return true;
          }
          break;
        case 700:
          if(!link.isMet()) {
            return true;
          }
          break;
        default:
          break;
      }
    }

    return false;
  }

  /**
   * Acts on every unmet link in order, not only the first, so one call can start several
   * navigations. The type switch covers the same types as hasPendingAction, but the activity
   * toggles are not checked here.
   */
  public final void executeActions() {
    int count = this.conditionLinks.size();
    int i;
    for(i = 0; i < count; ++i) {
      ConditionParser link = (ConditionParser)this.conditionLinks.get(i);
      if(link.isMet()) {
        continue;
      }

      switch(link.type) {
        case 40: {
          ItemCountGoal2 goal = (ItemCountGoal2)link;
          // Both the main screen and the popup screen must be found among the screens. If either
          // is missing, the code falls back to scene 4.
          if(Group.findChildAt(goal.game.screens, goal.game.mainScreenId, true) != null) {
            Widget popup = Group.findChildAt(goal.game.screens, goal.game.popupScreenId, true);
            if(popup != null) {
              ObjectList matching = new ObjectList();
              int buildingCount = goal.game.buildingsCache.cells.size();
              int j;
              for(j = 0; j < buildingCount; ++j) {
                LandObject building = (LandObject)goal.game.buildingsCache.cells.get(j);
                // A negative typeId matches every cached building.
                if(goal.typeId < 0) {
                  matching.add(building);
                }
                else if(building.type.id == goal.typeId) {
                  matching.add(building);
                }
              }

              int matchCount = matching.size();
              // With at least maxCount matches, the view centres on the first match whose max
              // level is below threshold; if all have reached it, nothing happens. With fewer
              // matches, the popup shows the tooltip for the type instead. For maxCount 3, two
              // matching buildings give the tooltip.
              if(matchCount >= goal.maxCount) {
                for(j = 0; j < matchCount; ++j) {
                  LandObject building = (LandObject)matching.get(j);
                  if(building.getMaxLevel() < goal.threshold) {
                    ((CityScene)Group.findChildAt(goal.game.screens, goal.game.cityScreenId, true)).centerOn(building.posX, building.posY);
                    break;
                  }
                }

                break;
              }

              ((GameHud)popup).showTooltip(goal.typeId);
              break;
            }

            goal.game.screens.setScene(4, 1, false);
            break;
          }

          goal.game.screens.setScene(4, 1, false);
          break;
        }
        case 50: {
          // Types 50 and 110 start a record run at the goal's current step or slot, passing -1 as
          // the second argument, where case 160 passes a computed run count.
          int step = ((StepGoal)link).currentStep();
          this.game.gameRecord.start(step, -1);
          break;
        }
        case 65: {
          this.game.screens.setScene(25, 1, false);
          break;
        }
        case 80: {
          // Opens tab 2 of a new village page and starts a friend search with an empty query.
          new VillagePage().showTab(2);
          Text query = new Text();
          UserApi userApi = this.game.session.userApi;
          UserApi.searchFriend(query);
          break;
        }
        case 90:
        case 100: {
          this.game.screens.setScene(36, 1, false);
          break;
        }
        case 110: {
          int slot = ((SlotGoal)link).slotIndex();
          this.game.gameRecord.start(slot, -1);
          break;
        }
        case 160: {
          PairTotalGoal goal = (PairTotalGoal)link;
          GameRecord record = this.game.gameRecord;
          int stageId = goal.typeId;
          int enemyType = goal.subType;
          // Looks up the stage by the goal's typeId and collects the ids of enemies whose category
          // equals the goal's subType. Enemy keys are numeric text read with Integer.parseInt.
          DungeonStage stage = (DungeonStage)DataUtil.getData(record.game.dungeonConfig.stages, stageId);
          ObjectList keys = stage.enemies.keys();
          int keyCount = keys.size();
          IntList enemyIds = new IntList();
          int j;
          for(j = 0; j < keyCount; ++j) {
            Text enemyKey = (Text)keys.get(j);
            if(((HeroStats)stage.enemies.get(enemyKey)).category == enemyType) {
              enemyIds.add(Integer.parseInt(enemyKey.value));
            }
          }

          // Counts the spawn slots that hold one of those ids, which gives the number of matching
          // enemies per run.
          int slotCount = stage.spawnSlots.slots.values.length;
          int matches = 0;
          for(j = 0; j < slotCount; ++j) {
            int slotEnemy = stage.spawnSlots.getSlot(j);
            int idCount = enemyIds.values.length;
            int idIndex;
            for(idIndex = 0; idIndex < idCount; ++idIndex) {
              if(slotEnemy == enemyIds.values[idIndex]) {
                ++matches;
              }
            }
          }

          // With no matching slot, no run starts, which also avoids dividing by zero.
          if(matches > 0) {
            // runs needed to cover the remaining count, rounded up
            int runs = (goal.required - goal.totalCount + matches - 1) / matches;
            this.game.gameRecord.start(goal.typeId, runs);
          }

          break;
        }
        case 170: {
          // Scene 21 opens only when HomeScreen.checkStartup returns true. Types 170 and 183/186
          // differ only in the snapshot state, 5 versus 0.
          if(HomeScreen.checkStartup()) {
            GameScreen screen = (GameScreen)this.game.screens.setScene(21, 1, false);
            GameSnapshot snapshot = new GameSnapshot();
            snapshot.setState(null, null, 5);
            screen.setContent(snapshot);
          }

          break;
        }
        case 180: {
          this.game.screens.setScene(5, 1, false);
          break;
        }
        case 183:
        case 186: {
          if(HomeScreen.checkStartup()) {
            GameScreen screen = (GameScreen)this.game.screens.setScene(21, 1, false);
            GameSnapshot snapshot = new GameSnapshot();
            snapshot.setState(null, null, 0);
            screen.setContent(snapshot);
          }

          break;
        }
        case 200: {
          this.game.screens.setScene(5, 1, false);
          break;
        }
        case 215: {
          // Types 215, 600 and 700 open their screens with a null listener.
          new ProfileScene().open((Listener)null);
          break;
        }
        case 400: {
          this.game.screens.setScene(6, 1, false);
          break;
        }
        case 600: {
          new SettingScene().open((Listener)null);
          break;
        }
        case 700: {
          new AccountFormScreen().setListener((Listener)null);
          break;
        }
        default:
          break;
      }
    }
  }
}
