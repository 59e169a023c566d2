package quest.step;

import engine.Actor;
import app.achievement.StepGoal;
import app.bot.task.BriefingTask;
import app.bot.task.ClosingTask;
import app.bot.task.ContinueTask;
import app.bot.task.FlagIndexTask;
import app.bot.task.FlagStepTask;
import app.bot.task.GuideExtraTask;
import app.bot.task.GuideFinalTask;
import app.bot.task.GuideNextTask;
import app.bot.task.GuideStartTask;
import app.bot.task.GuideTask;
import app.bot.task.IntroTask;
import app.bot.task.ModeTask;
import app.bot.task.ModeVariantTask;
import app.bot.task.OverviewTask;
import app.bot.task.PrepareTask;
import app.bot.task.RangeTask;
import app.bot.task.ReviewTask;
import app.bot.task.SizeLimitTask;
import app.bot.task.StartDialogTask;
import app.bot.task.StartFindTask;
import app.bot.task.TargetCollectTask;
import app.bot.task.TargetFinishTask;
import app.bot.task.TargetFocusTask;
import app.bot.task.TargetFollowTask;
import app.bot.task.TargetMarkTask;
import app.bot.task.TargetOpenTask;
import app.bot.task.TargetPairTask;
import app.bot.task.TargetReviewTask;
import app.bot.task.TargetSpotTask;
import app.bot.task.TargetUseTask;
import app.bot.task.ValueThresholdTask;
import app.condition.ConditionParser;
import app.condition.QuestAction;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import m.bx.requirement.ActivityRequirement;
import m.bx.requirement.SkillRequirement;
import m.bx.requirement.TextRequirement;

/**
 * Builds one quest step from JSON: parent conditions, then an ordered dialogSteps list of dialog
 * text, enable requirement, scripted tasks, closing dialog and rewards.
 */
public final class QuestStepParser extends Actor {
   public int mId;
   public int npcId;
   public ObjectList parentSteps = null;
   public ObjectList doneSteps = null;
   public ObjectList dialogSteps = null;

   public QuestStepParser() {
      this.parentSteps = new ObjectList();
      this.doneSteps = new ObjectList();
      this.dialogSteps = new ObjectList();
   }

   public final void readFields(JsonObject json) {
      this.mId = json.getInt(new Text("mId"));
      this.npcId = json.getInt(new Text("npcId"));
      Text parent = json.getText(new Text("parent"));
      // An empty parent string adds no conditions; otherwise each part separated by semicolons is
      // parsed on its own.
      if (parent.length() > 0) {
         ObjectList parts = parent.split(';');
         int partCount = parts.size();

         for(int i = 0; i < partCount; ++i) {
            ConditionParser cond = ConditionParser.parse((Text)parts.get(i));
            // Conditions of type 250 are kept apart from the other parent conditions
            if (cond.type == 250) {
               // Type 250 conditions go to parentSteps and every other type to doneSteps, which
               // setCompleted later walks.
               this.parentSteps.add(cond);
            } else {
               this.doneSteps.add(cond);
            }
         }
      }

      Text text = json.getText(new Text("dialog"));
      // Empty dialog text adds nothing, so dialogSteps may have no leading text entry.
      if (text.length() > 0) {
         TextRequirement req = new TextRequirement();
         req.text = text;
         this.dialogSteps.add(req);
      }

      Text enable = json.getText(new Text("enable"));
      if (enable.length() > 0) {
         // "tm:" prefix marks an activity requirement, the rest is parsed after the prefix
         if (enable.startsWith(new Text("tm:"))) {
            // The three character prefix is dropped before parsing, e.g. "tm:abc" is parsed as
            // "abc".
            ActivityRequirement activityReq = ActivityRequirement.fromText(enable.substringFrom(3));
            this.dialogSteps.add(activityReq);
         } else {
            SkillRequirement skillReq = SkillRequirement.fromText(enable);
            // An enable string that does not parse as a skill requirement is skipped rather than
            // added as null.
            if (skillReq != null) {
               this.dialogSteps.add(skillReq);
            }
         }
      }

      int missionId = this.mId;
      ObjectList tasks = new ObjectList();
      // The mission id picks a fixed set of scripted tasks; ids without a case leave the list
      // empty.
      switch (missionId) {
         case 60001:
            tasks.add(new StartDialogTask());
            break;
         case 60003: {
            TargetSpotTask spot = new TargetSpotTask();
            // The three arguments are passed as the code has them; their meaning lies with
            // TargetSpotTask.
            spot.setup(3001, 12, 12);
            tasks.add(spot);
            break;
         }
         case 60004: {
            TargetFocusTask focus = new TargetFocusTask();
            focus.targetId = 3001;
            tasks.add(focus);
            break;
         }
         case 60005: {
            TargetFollowTask follow = new TargetFollowTask();
            follow.targetId = 3001;
            tasks.add(follow);
            break;
         }
         case 60006: {
            GameState game = GameState.getInstance();
            TargetCollectTask collect = new TargetCollectTask();
            collect.targetId = 3001;
            tasks.add(collect);
            // This case adds two tasks, and the threshold task targets the referenceId read from
            // game state when the step is built.
            ValueThresholdTask threshold = new ValueThresholdTask();
            threshold.targetId = game.referenceId;
            threshold.amount = 15;
            threshold.limit = 10;
            tasks.add(threshold);
            break;
         }
         case 60007: {
            // A PrepareTask always comes before the flag step in these two cases.
            tasks.add(new PrepareTask());
            FlagStepTask flagStep = new FlagStepTask();
            flagStep.setup(true, 0);
            tasks.add(flagStep);
            break;
         }
         case 60008: {
            tasks.add(new PrepareTask());
            FlagStepTask flagStep = new FlagStepTask();
            flagStep.setup(false, 2);
            tasks.add(flagStep);
            break;
         }
         case 60009:
            tasks.add(new StartFindTask());
            break;
         case 60010: {
            FlagIndexTask flagIndex = new FlagIndexTask();
            flagIndex.setup(true, 0);
            tasks.add(flagIndex);
            break;
         }
         case 60011: {
            TargetSpotTask spot = new TargetSpotTask();
            spot.setup(2001, 10, 13);
            tasks.add(spot);
            break;
         }
         case 60012: {
            TargetFocusTask focus = new TargetFocusTask();
            focus.targetId = 2001;
            tasks.add(focus);
            break;
         }
         case 60013: {
            TargetFollowTask follow = new TargetFollowTask();
            follow.targetId = 2001;
            tasks.add(follow);
            break;
         }
         case 60014: {
            TargetUseTask use = new TargetUseTask();
            use.targetId = 2001;
            tasks.add(use);
            break;
         }
         case 60015: {
            TargetReviewTask review = new TargetReviewTask();
            review.targetId = 2001;
            tasks.add(review);
            break;
         }
         case 60016: {
            TargetSpotTask spot = new TargetSpotTask();
            spot.setup(4001, 12, 9);
            tasks.add(spot);
            break;
         }
         case 60017: {
            TargetFocusTask focus = new TargetFocusTask();
            focus.targetId = 4001;
            tasks.add(focus);
            break;
         }
         case 60018: {
            TargetFollowTask follow = new TargetFollowTask();
            follow.targetId = 4001;
            tasks.add(follow);
            break;
         }
         case 60019: {
            TargetPairTask pair = new TargetPairTask();
            pair.targetId = 4001;
            pair.pairedId = 8001;
            tasks.add(pair);
            break;
         }
         case 60020: {
            TargetMarkTask mark = new TargetMarkTask();
            mark.targetId = 4001;
            tasks.add(mark);
            break;
         }
         case 60021: {
            TargetFinishTask finish = new TargetFinishTask();
            finish.targetId = 4001;
            tasks.add(finish);
            break;
         }
         case 60022: {
            FlagIndexTask flagIndex = new FlagIndexTask();
            flagIndex.setup(false, 1);
            tasks.add(flagIndex);
            break;
         }
         case 60023: {
            TargetSpotTask spot = new TargetSpotTask();
            spot.setup(2002, 11, 13);
            tasks.add(spot);
            break;
         }
         case 60024: {
            TargetFocusTask focus = new TargetFocusTask();
            focus.targetId = 2002;
            tasks.add(focus);
            break;
         }
         case 60025: {
            TargetFollowTask follow = new TargetFollowTask();
            follow.targetId = 2002;
            tasks.add(follow);
            break;
         }
         case 60026: {
            TargetUseTask use = new TargetUseTask();
            use.targetId = 2002;
            tasks.add(use);
            break;
         }
         case 60027: {
            FlagIndexTask flagIndex = new FlagIndexTask();
            flagIndex.setup(false, 5);
            tasks.add(flagIndex);
            break;
         }
         case 60028: {
            // Both required and total are set to 15 here.
            SizeLimitTask sizeLimit = new SizeLimitTask();
            sizeLimit.required = 15;
            sizeLimit.total = 15;
            tasks.add(sizeLimit);
            break;
         }
         case 60030:
            tasks.add(new ClosingTask());
            break;
         case 60101:
            tasks.add(new IntroTask());
            break;
         case 60103:
            tasks.add(new BriefingTask());
            break;
         case 60105:
            tasks.add(new OverviewTask());
            break;
         case 60106: {
            RangeTask range = new RangeTask();
            range.mode = 0;
            range.count = 5;
            range.step = 1;
            tasks.add(range);
            break;
         }
         case 60107: {
            ModeTask modeTask = new ModeTask();
            modeTask.mode = 0;
            tasks.add(modeTask);
            break;
         }
         case 60108: {
            ModeVariantTask variant = new ModeVariantTask();
            variant.mode = 0;
            tasks.add(variant);
            break;
         }
         case 60109: {
            ModeVariantTask variant = new ModeVariantTask();
            variant.mode = 1;
            tasks.add(variant);
            break;
         }
         case 60110: {
            ModeVariantTask variant = new ModeVariantTask();
            variant.mode = 2;
            tasks.add(variant);
            break;
         }
         case 60111:
            tasks.add(new ReviewTask());
            break;
         case 60118: {
            TargetOpenTask open = new TargetOpenTask();
            open.targetId = 3001;
            tasks.add(open);
            break;
         }
         case 60119:
            tasks.add(new ContinueTask());
            break;
         case 60127:
            tasks.add(new GuideTask());
            break;
         case 60134:
            tasks.add(new GuideStartTask());
            break;
         case 60140:
            tasks.add(new GuideNextTask());
            break;
         case 60143:
            tasks.add(new GuideExtraTask());
            break;
         case 60144:
            tasks.add(new GuideFinalTask());
            break;
         default:
            break;
      }

      // The task list is added as one entry, even when empty, so everything after the dialog stays
      // at a fixed place in dialogSteps.
      this.dialogSteps.add(tasks);
      Text dialogEnd = json.getText(new Text("dialogEnd"));
      // The closing dialog is placed after the tasks, so it comes after the scripted actions in
      // order.
      if (dialogEnd.length() > 0) {
         TextRequirement req = new TextRequirement();
         req.text = dialogEnd;
         this.dialogSteps.add(req);
      }

      Text reward = json.getText(new Text("reward"));
      if (reward.length() > 0) {
         ObjectList parts = reward.split(';');
         int partCount = parts.size();

         for(int i = 0; i < partCount; ++i) {
            // Reward parts that do not parse to an action are skipped.
            QuestAction action = QuestAction.parse((Text)parts.get(i));
            if (action != null) {
               this.dialogSteps.add(action);
            }
         }
      }

   }

   /**
    * Passes the completed flag only to doneSteps conditions of type 50, which are treated as
    * StepGoal; other types are left untouched.
    */
   public final void setCompleted(boolean completed) {
      int steps = this.doneSteps.size();

      for(int i = 0; i < steps; ++i) {
         ConditionParser cond = (ConditionParser)this.doneSteps.get(i);
         if (cond.type == 50) {
            ((StepGoal)cond).syncSteps(completed);
         }
      }

   }
}
