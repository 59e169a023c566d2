/*
 * Routes arena server replies by their code to the ArenaScreen held in view. Reply 2002 is only
 * forwarded to the screen. Reply 2004 ends the cooldown and may resend a pending challenge. Reply
 * 2005 parses a battle report, updates ranking and reputation, and advances type-10 goals in
 * quests, daily tasks and achievements. Reply 2012 counts a bought fight, and 2013 attaches a
 * fight file to the selected record and opens it.
 */
package app.arena.rank;

import app.arena.ranking.NameLookup;
import app.game.battle.BattleSimulator;
import app.battle2.report.BattleReport;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.game.battle.BattleResult;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import m.bx.quest.Quest;
import app.condition.ConditionParser;
import app.quest.QuestManager;
import app.quest.achievement.Achievement;
import app.quest.daily.task.DailyTask;
import app.achievement.ToggleableCountGoal;
import app.session.BaseHandler;
import app.session.Response;

public final class VillageHandler extends BaseHandler {
   /**
    * Bound once, when the handler is constructed; every case below works on this screen.
    */
   public ArenaScreen view = (ArenaScreen)pn;
   /**
    * When set, a successful 2004 reply at once re-issues the challenge to screen.pendingOpponent.
    */
   public boolean pending;

   public VillageHandler() {
   }

   public final void onError(int code) {
   }

   public final void onResponse(Response response) {
      // The cast comes before the code is checked, so any reply passed here must be an
      // OwnerHolder, whatever its code.
      OwnerHolder holder = (OwnerHolder)response;
      switch(holder.code) {
      case 2002:
         this.view.onReply(holder);
         break;
      case 2004: {
         ArenaScreen screen = this.view;
         // The flag is read before the reply is applied, so a pending challenge is sent again
         // once the cooldown is cleared.
         boolean wasPending = this.pending;
         if (holder.status >= 0) {
            // Setting the cooldown end to the current clock time makes the cooldown end now.
            screen.arenaData.cdEndTime = screen.game.clock.now();
            if (wasPending) {
               screen.challenge(screen.pendingOpponent);
            }
         } else {
            // On a negative status cdEndTime stays as it was and holder.message is shown in a
            // GameDialog.
            new GameDialog().showWithListener(new Text(""), holder.message, 3, null);
         }

         // state becomes 1 whether the reply succeeded or failed.
         screen.state = 1;
         break;
      }
      case 2005:
         // A negative status ends this case with nothing applied: no report, ranking, reputation
         // or goal changes.
         if (response.status >= 0) {
            // Status 10001 takes its own path: MatchScreen.castSpell gets the text from
            // NameLookup, the reply is forwarded, and the report and goal updates are skipped.
            if (response.status == 10001) {
               GameDialog dialog = new GameDialog();
               new Text();
               new MatchScreen().castSpell(NameLookup.getName(43168), 6, 2, null);
               this.view.onReply(holder);
               break;
            }

            BattleReport report = new BattleReport();
            report.result = new BattleResult();
            Text resultKey = new Text("result");
            // report.result is created first, and its rank, score and won are read after parsing
            // the reply's "result" object.
            report.parse(holder.owner.getObject(resultKey));
            GameState game = GameState.getInstance();
            game.arena.data.awardRanking = report.result.rank;
            game.addReputation(report.result.score);
            boolean enabled = game.player.getVipLevel() > 0;
            // The flag is true when the month card is active or the VIP level is above 0; VIP 0
            // with no month card passes false.
            BattleSimulator.dispatchEvent(report, null, game.monthCard.isActive() ? true : enabled);
            // The screen gets the reply only after the award ranking and reputation have been
            // updated.
            this.view.onReply(holder);
            QuestManager manager = this.view.game.questManager;
            boolean won = report.result.won;

            // goals of type 10 follow the battle outcome
            for (int i = manager.quests.size() - 1; i >= 0; i--) {
               Quest quest = (Quest)manager.quests.get(i);
               int count = quest.conditions.size();
               for (int j = 0; j < count; j++) {
                  ConditionParser condition = (ConditionParser)quest.conditions.get(j);
                  // Because of the && short circuit, the cast to ToggleableCountGoal is made only
                  // for type-10 conditions; a true result marks the quest updated.
                  if (condition.type == 10 && ((ToggleableCountGoal)condition).advanceOptional(won)) {
                     quest.updated = true;
                  }
               }
            }

            for (int i = manager.dailyTasks.size() - 1; i >= 0; i--) {
               DailyTask task = (DailyTask)manager.dailyTasks.get(i);
               int count = task.conditions.size();
               for (int j = 0; j < count; j++) {
                  ConditionParser condition = (ConditionParser)task.conditions.get(j);
                  if (condition.type == 10) {
                     ((ToggleableCountGoal)condition).advanceOptional(won);
                  }
               }
            }

            for (int i = manager.achievements.size() - 1; i >= 0; i--) {
               Achievement achievement = (Achievement)manager.achievements.get(i);
               int count = achievement.conditions.size();
               // reached is reset for each achievement; if any of its type-10 goals returns true,
               // setReached(true) is called once after the inner loop.
               boolean reached = false;
               for (int j = 0; j < count; j++) {
                  ConditionParser condition = (ConditionParser)achievement.conditions.get(j);
                  if (condition.type == 10 && ((ToggleableCountGoal)condition).advanceOptional(won)) {
                     reached = true;
                  }
               }

               if (reached) {
                  achievement.setReached(true);
               }
            }

            // The changed quests are saved once, after all three lists are processed, not once per changed goal.
            manager.saveUpdated();
         }
         break;
      case 2012: {
         ArenaScreen screen = this.view;
         if (holder.status >= 0) {
            ArenaData info = screen.arenaData;
            // A successful purchase raises both addedFightTimes and boughtFights by one before the
            // cooldown UI is refreshed.
            ++info.addedFightTimes;
            ++info.boughtFights;
            screen.updateCooldownUi();
         }
         break;
      }
      case 2013: {
         ArenaScreen screen = this.view;
         JsonObject data = holder.owner;
         // selectedRecord must be set on the screen before this reply arrives; it is used without
         // a null check.
         ResourceInfo resource = screen.selectedRecord;
         Text fileKey = new Text();
         fileKey.value = "file";
         // The resource is stored before it is loaded; openChallengeDialog shows the record with it.
         resource.fightFile = data.getObject(fileKey);
         ArenaScreen.openChallengeDialog(screen.selectedRecord);
         break;
      }
      // Any other code is ignored.
      default:
      }

   }
}
