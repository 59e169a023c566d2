/*
 * Turns a quest step's JSON into three lists of step objects. readFields sorts the ';'-separated
 * parent conditions into parentSteps or doneSteps by type. It then fills dialogSteps in a fixed
 * order: opening dialog text, an enable requirement, scripted tasks chosen by mId, closing dialog
 * text and reward actions. setCompleted later passes a completion flag to the type 50 conditions
 * in doneSteps. The lists are created once and readFields only appends, so reading twice doubles
 * the entries.
 */
package quest.step;

import engine.Actor;
import app.achievement.StepGoal;
import app.bot.task.AnimationLauncher;
import app.bot.task.AttackLauncher;
import app.bot.task.BoolIntTaskLauncher;
import app.bot.task.BuildTask;
import app.bot.task.ClearTargetTask;
import app.bot.task.ClickQuestSpawner;
import app.bot.task.DelayedStartTask;
import app.bot.task.DialogTask;
import app.bot.task.IntTaskLauncher;
import app.bot.task.ItemTaskLauncher;
import app.bot.task.MonsterStateLauncher;
import app.bot.task.MoveTask;
import app.bot.task.ObjectTaskLauncher;
import app.bot.task.OpeningTask;
import app.bot.task.RepeatingTaskSpawner;
import app.bot.task.ReturnTask;
import app.bot.task.RouteTask;
import app.bot.task.ScoutTask;
import app.bot.task.SetupTask;
import app.bot.task.SingleIntTaskLauncher;
import app.bot.task.SlotTaskSpawner;
import app.bot.task.StartBankTask;
import app.bot.task.StartCombatTask;
import app.bot.task.StartCombatTask2;
import app.bot.task.StartDialogTask;
import app.bot.task.StartFindTask;
import app.bot.task.StartInteractTask;
import app.bot.task.StartTask;
import app.bot.task.StartWaitTask;
import app.bot.task.TierTaskSpawner;
import app.bot.task.WaitTask;
import app.condition.ConditionParser;
import app.condition.QuestAction;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import m.bx.requirement.ActivityRequirement;
import m.bx.requirement.SkillRequirement;
import m.bx.requirement.TextRequirement;

public final class QuestStepParser extends Actor {
   /**
    * mId selects which scripted tasks readFields adds, and it is read before the switch that uses
    * it.
    */
   public int mId;
   public int npcId;
   /**
    * Holds only parent conditions of type 250; every other parent condition goes to doneSteps.
    */
   public ObjectList parentSteps = null;
   public ObjectList doneSteps = null;
   /**
    * Holds mixed objects in this order: TextRequirement, ActivityRequirement or SkillRequirement,
    * task objects, then QuestAction entries. Readers must check each element's type.
    */
   public ObjectList dialogSteps = null;

   /**
    * All three lists exist from construction, so readFields and setCompleted can add to them and
    * read them directly.
    */
   public QuestStepParser() {
      this.parentSteps = new ObjectList();
      this.doneSteps = new ObjectList();
      this.dialogSteps = new ObjectList();
   }

   /**
    * Each text key is acted on only when its text is non-empty, so an empty parent, dialog,
    * enable, dialogEnd or reward adds nothing.
    */
   public final void readFields(JsonObject json) {
      this.mId = json.getInt(new Text("mId"));
      this.npcId = json.getInt(new Text("npcId"));
      Text parent = json.getText(new Text("parent"));
      if (parent.length() > 0) {
         // Each ';'-separated part becomes one condition, kept in written order. A parent with two
         // parts yields two conditions, which are split between the lists by their type.
         ObjectList parts = parent.split(';');
         int partCount = parts.size();

         for(int i = 0; i < partCount; ++i) {
            ConditionParser cond = ConditionParser.parse((Text)parts.get(i));
            // Conditions of type 250 are kept apart from the other parent conditions
            if (cond.type == 250) {
               this.parentSteps.add(cond);
            } else {
               this.doneSteps.add(cond);
            }
         }
      }

      Text text = json.getText(new Text("dialog"));
      if (text.length() > 0) {
         // On a fresh parser the opening dialog, when present, is the first element of
         // dialogSteps.
         TextRequirement req = new TextRequirement();
         req.text = text;
         this.dialogSteps.add(req);
      }

      Text enable = json.getText(new Text("enable"));
      if (enable.length() > 0) {
         // "tm:" prefix marks an activity requirement, the rest is parsed after the prefix
         if (enable.startsWith(new Text("tm:"))) {
            // substringFrom(3) drops the three prefix characters, so for enable text tm:X only X
            // reaches fromText.
            ActivityRequirement activityReq = ActivityRequirement.fromText(enable.substringFrom(3));
            this.dialogSteps.add(activityReq);
         } else {
            SkillRequirement skillReq = SkillRequirement.fromText(enable);
            // A null skill requirement is dropped, and the enable step then adds nothing.
            if (skillReq != null) {
               this.dialogSteps.add(skillReq);
            }
         }
      }

      int missionId = this.mId;
      ObjectList tasks = new ObjectList();
      // Only the mId values listed below add tasks; others, such as 60002 or 60029, leave the list
      // empty. Runs of ids share one target id: 60003 to 60005 use 3001, 60011 to 60015 use 2001,
      // 60016 to 60021 use 4001, and 60023 to 60026 use 2002.
      switch (missionId) {
         case 60001:
            tasks.add(new StartDialogTask());
            break;
         case 60003: {
            DelayedStartTask spot = new DelayedStartTask();
            // The three arguments are passed as the code has them; their meaning lies with
            // DelayedStartTask.
            spot.setTarget(3001, 12, 12);
            tasks.add(spot);
            break;
         }
         case 60004: {
            SlotTaskSpawner focus = new SlotTaskSpawner();
            focus.slot = 3001;
            tasks.add(focus);
            break;
         }
         case 60005: {
            ClickQuestSpawner follow = new ClickQuestSpawner();
            follow.tier = 3001;
            tasks.add(follow);
            break;
         }
         case 60006: {
            // referenceId is read from the singleton at parse time, so the MoveTask keeps the
            // value it had when readFields ran.
            GameState game = GameState.getInstance();
            ObjectTaskLauncher collect = new ObjectTaskLauncher();
            collect.objectId = 3001;
            // The object task is added before the move task, and that order carries into
            // dialogSteps.
            tasks.add(collect);
            MoveTask threshold = new MoveTask();
            threshold.location = game.referenceId;
            threshold.startX = 15;
            threshold.startY = 10;
            tasks.add(threshold);
            break;
         }
         case 60007: {
            // A ClearTargetTask always comes before the flag step in these two cases.
            tasks.add(new ClearTargetTask());
            BoolIntTaskLauncher flagStep = new BoolIntTaskLauncher();
            // The flag step takes (true, 0) for 60007 and (false, 2) for 60008.
            flagStep.setArguments(true, 0);
            tasks.add(flagStep);
            break;
         }
         case 60008: {
            tasks.add(new ClearTargetTask());
            BoolIntTaskLauncher flagStep = new BoolIntTaskLauncher();
            flagStep.setArguments(false, 2);
            tasks.add(flagStep);
            break;
         }
         case 60009:
            tasks.add(new StartFindTask());
            break;
         case 60010: {
            // The same spawner type is configured with (true, 0) here, (false, 1) for 60022 and
            // (false, 5) for 60027.
            RepeatingTaskSpawner flagIndex = new RepeatingTaskSpawner();
            flagIndex.configure(true, 0);
            tasks.add(flagIndex);
            break;
         }
         case 60011: {
            DelayedStartTask spot = new DelayedStartTask();
            spot.setTarget(2001, 10, 13);
            tasks.add(spot);
            break;
         }
         case 60012: {
            SlotTaskSpawner focus = new SlotTaskSpawner();
            focus.slot = 2001;
            tasks.add(focus);
            break;
         }
         case 60013: {
            ClickQuestSpawner follow = new ClickQuestSpawner();
            follow.tier = 2001;
            tasks.add(follow);
            break;
         }
         case 60014: {
            SingleIntTaskLauncher use = new SingleIntTaskLauncher();
            use.targetId = 2001;
            tasks.add(use);
            break;
         }
         case 60015: {
            ReturnTask review = new ReturnTask();
            review.itemId = 2001;
            tasks.add(review);
            break;
         }
         case 60016: {
            DelayedStartTask spot = new DelayedStartTask();
            spot.setTarget(4001, 12, 9);
            tasks.add(spot);
            break;
         }
         case 60017: {
            SlotTaskSpawner focus = new SlotTaskSpawner();
            focus.slot = 4001;
            tasks.add(focus);
            break;
         }
         case 60018: {
            ClickQuestSpawner follow = new ClickQuestSpawner();
            follow.tier = 4001;
            tasks.add(follow);
            break;
         }
         case 60019: {
            ItemTaskLauncher pair = new ItemTaskLauncher();
            pair.targetId = 4001;
            pair.slot = 8001;
            tasks.add(pair);
            break;
         }
         case 60020: {
            AttackLauncher mark = new AttackLauncher();
            // The id 4001 reaches AttackLauncher through its level field.
            mark.level = 4001;
            tasks.add(mark);
            break;
         }
         case 60021: {
            RouteTask finish = new RouteTask();
            finish.itemId = 4001;
            tasks.add(finish);
            break;
         }
         case 60022: {
            RepeatingTaskSpawner flagIndex = new RepeatingTaskSpawner();
            flagIndex.configure(false, 1);
            tasks.add(flagIndex);
            break;
         }
         case 60023: {
            DelayedStartTask spot = new DelayedStartTask();
            spot.setTarget(2002, 11, 13);
            tasks.add(spot);
            break;
         }
         case 60024: {
            SlotTaskSpawner focus = new SlotTaskSpawner();
            focus.slot = 2002;
            tasks.add(focus);
            break;
         }
         case 60025: {
            ClickQuestSpawner follow = new ClickQuestSpawner();
            follow.tier = 2002;
            tasks.add(follow);
            break;
         }
         case 60026: {
            SingleIntTaskLauncher use = new SingleIntTaskLauncher();
            use.targetId = 2002;
            tasks.add(use);
            break;
         }
         case 60027: {
            RepeatingTaskSpawner flagIndex = new RepeatingTaskSpawner();
            flagIndex.configure(false, 5);
            tasks.add(flagIndex);
            break;
         }
         case 60028: {
            IntTaskLauncher sizeLimit = new IntTaskLauncher();
            sizeLimit.targetX = 15;
            sizeLimit.targetY = 15;
            tasks.add(sizeLimit);
            break;
         }
         case 60030:
            tasks.add(new DialogTask());
            break;
         case 60101:
            tasks.add(new OpeningTask());
            break;
         case 60103:
            tasks.add(new StartInteractTask());
            break;
         case 60105:
            tasks.add(new ScoutTask());
            break;
         case 60106: {
            StartBankTask range = new StartBankTask();
            range.context = 0;
            range.regionY = 5;
            range.level = 1;
            tasks.add(range);
            break;
         }
         case 60107: {
            StartCombatTask modeTask = new StartCombatTask();
            modeTask.statLevel = 0;
            tasks.add(modeTask);
            break;
         }
         case 60108: {
            // 60108, 60109 and 60110 differ only in the action value, which is 0, 1 and 2
            // respectively.
            BuildTask variant = new BuildTask();
            variant.action = 0;
            tasks.add(variant);
            break;
         }
         case 60109: {
            BuildTask variant = new BuildTask();
            variant.action = 1;
            tasks.add(variant);
            break;
         }
         case 60110: {
            BuildTask variant = new BuildTask();
            variant.action = 2;
            tasks.add(variant);
            break;
         }
         case 60111:
            tasks.add(new StartWaitTask());
            break;
         case 60118: {
            TierTaskSpawner open = new TierTaskSpawner();
            open.tier = 3001;
            tasks.add(open);
            break;
         }
         case 60119:
            tasks.add(new StartCombatTask2());
            break;
         case 60127:
            tasks.add(new AnimationLauncher());
            break;
         case 60134:
            tasks.add(new MonsterStateLauncher());
            break;
         case 60140:
            tasks.add(new SetupTask());
            break;
         case 60143:
            tasks.add(new WaitTask());
            break;
         case 60144:
            tasks.add(new StartTask());
            break;
         // An unlisted mId adds no task, so dialogSteps goes straight from the enable requirement
         // to the closing dialog.
         default:
            break;
      }

      // The scripted tasks follow the dialog, each a step of its own (the runner casts each step).
      this.dialogSteps.addAll(tasks);
      // The closing dialog is read after the scripted tasks are appended, so it always follows
      // them in dialogSteps.
      Text dialogEnd = json.getText(new Text("dialogEnd"));
      if (dialogEnd.length() > 0) {
         TextRequirement req = new TextRequirement();
         req.text = dialogEnd;
         this.dialogSteps.add(req);
      }

      Text reward = json.getText(new Text("reward"));
      if (reward.length() > 0) {
         // Rewards keep their written order. Parts that QuestAction.parse turns into null are
         // skipped, so a reward with three parts may add fewer than three actions.
         ObjectList parts = reward.split(';');
         int partCount = parts.size();

         for(int i = 0; i < partCount; ++i) {
            QuestAction action = QuestAction.parse((Text)parts.get(i));
            if (action != null) {
               this.dialogSteps.add(action);
            }
         }
      }

   }

   /**
    * Only doneSteps is visited, so the type 250 conditions in parentSteps never receive the flag.
    */
   public final void setCompleted(boolean completed) {
      int steps = this.doneSteps.size();

      for(int i = 0; i < steps; ++i) {
         ConditionParser cond = (ConditionParser)this.doneSteps.get(i);
         // The cast to StepGoal depends on every type 50 condition being one; conditions of other
         // types are left untouched.
         if (cond.type == 50) {
            ((StepGoal)cond).syncSteps(completed);
         }
      }

   }
}
