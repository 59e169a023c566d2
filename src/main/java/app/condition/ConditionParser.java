/*
 * Converts one completion-condition string into a goal object. When the text has an argument after
 * ':', the trimmed key before it selects one of many goal classes, and the argument is parsed into
 * that goal's numeric fields. Otherwise the bare text selects a goal that takes no argument, or is
 * read as a number. Every goal created here is assigned to a ConditionParser variable, so each is
 * a subclass of this class, and the four instance methods at the end are the defaults they
 * inherit. Keys are tried one after another against one reused probe text, and the first match
 * decides. Fields inside an argument are separated by '|', and dungeon entries are separated by
 * ','.
 */
package app.condition;

import app.achievement.AddableCountGoal;
import app.achievement.CountGoal;
import app.achievement.CountGoal2;
import app.achievement.CountGoalAlt;
import app.achievement.CoinGoal;
import app.achievement.ConditionalFlagGoal;
import app.achievement.DateGoal;
import app.achievement.EventLocationGoal;
import app.achievement.FlagGoal;
import app.achievement.FlagGoal2;
import app.achievement.IncrementGoal;
import app.achievement.ItemCountCondition;
import app.achievement.ItemCountGoal;
import app.achievement.ItemCountGoal2;
import app.achievement.LevelGoal;
import app.achievement.LevelGoal2;
import app.achievement.LevelReachGoal;
import app.achievement.ListSizeCondition;
import app.achievement.LocationGoal;
import app.achievement.MatchCountGoal;
import app.achievement.MinimumGoal;
import app.achievement.NestedCountCondition;
import app.achievement.NeverGoal;
import app.achievement.NthMatchGoal;
import app.achievement.OnceGoal;
import app.achievement.OneShotGoal;
import app.achievement.PairTotalGoal;
import app.condition.achievement.PetGiftCondition;
import app.achievement.PositionSlotGoal;
import app.achievement.ProgressCountCondition;
import app.achievement.RangeCountGoal;
import app.achievement.RankGoal;
import app.achievement.ReachCountGoal;
import app.achievement.ResourceCountGoal;
import app.achievement.ScoreGoal;
import app.achievement.SkillLevelGoal;
import app.achievement.SlotGoal;
import app.achievement.SpecificCountGoal;
import app.achievement.StepGoal;
import app.achievement.ToggleGoal;
import app.achievement.ToggleableCountGoal;
import app.achievement.TotalGoal;
import app.achievement.UnlockGoal;
import app.achievement.BooleanGoal;
import app.village.data2.ActivityConfig;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model2.MessageLookup;

/**
 * 解析完成条件字串，并新建对应的条件实例。
 */
public class ConditionParser extends Actor{
    public int type;

    /**
     * Builds the goal for one condition string and never returns null: each branch assigns a new
     * goal, and an unrecognised keyed condition still yields a NeverGoal. Numbers are read with
     * Integer.parseInt, which throws NumberFormatException for text that is not a plain integer,
     * including empty text and text with spaces. Nothing here catches that exception, so a
     * malformed number ends the call with it rather than producing a goal. This also applies to an
     * unlisted bare key that is not numeric.
     */
    public static ConditionParser parse(Text condition) {
        // Declared without an initial value on purpose. Java's definite-assignment rule then makes
        // every branch below set it before the final return, so a new key branch that forgets to
        // assign a goal will not compile.
        ConditionParser model;

        // Later code reads only piece 0, as the key, and piece 1, as the argument. Anything after
        // a second ':' is never read, so 'lv:5:9' parses the same as 'lv:5'.
        ObjectList<Text> segs = condition.split(':');
        // Two or more pieces means the condition carries an argument. A single piece falls through
        // to the else branch at the bottom, which trims the whole condition and treats it as a
        // bare key.
        if (segs.size() > 1) {
            // The key is trimmed before any comparison, so spaces around it are tolerated. The
            // argument taken next is not trimmed, and its pieces are handed to parseInt as they
            // are.
            Text key = segs.get(0).trim();

            Text arg = segs.get(1);
            // A single Text is reused for every test: each step overwrites probe.value with the
            // next literal and then calls key.matches(probe). The order of these tests is
            // therefore the order in which keys are tried, and the first match stops the search.
            Text probe = new Text("accepttrade");
            if (key.matches(probe)) {
                // For 'accepttrade:N' the whole argument becomes the goal's target. For example,
                // 'accepttrade:5' gives target 5.
                CountGoal goal = new CountGoal();
                goal.target = Integer.parseInt(arg.value);
                model = goal;
            } else {
                probe.value = "arena";
                if (key.matches(probe)) {
                    ToggleableCountGoal goal = new ToggleableCountGoal();

                    // The argument is count|flag. The count in the first field is required,
                    // because list.get(0) is parsed unconditionally.
                    ObjectList<Text> list = arg.split('|');
                    int size = list.size();
                    int count = Integer.parseInt(list.get(0).value);
                    goal.target = count;
                    // The goal starts out optional, and only an explicit 0 in the second field
                    // clears it. 'arena:10' and 'arena:10|1' both give target 10 with optional
                    // true, while 'arena:10|0' gives target 10 with optional false.
                    goal.optional = true;
                    // The size check keeps list.get(1) from being read when the argument has only
                    // one field. Any nonzero second field, not just 1, leaves optional at true.
                    if (size > 1 && 0 == Integer.parseInt(list.get(1).value)) {
                        goal.optional = false;
                    }
                    model = goal;
                } else {
                    probe.value = "arenaranking";
                    if (key.matches(probe)) {
                        MinimumGoal goal = new MinimumGoal();
                        // The argument is stored as the goal's progress value. For example,
                        // 'arenaranking:3' gives progress 3.
                        goal.progress = Integer.parseInt(arg.value);
                        model = goal;
                    } else {
                        probe.value = "building";
                        if (key.matches(probe)) {
                            ItemCountGoal2 goal = new ItemCountGoal2();
                            ObjectList<Text> list = arg.split('|');
                            int size = list.size();
                            // With a single field, that value is the building type id, not a
                            // count, and maxCount and threshold both become 1. 'building:7' gives
                            // typeId 7, maxCount 1 and threshold 1.
                            if (size <= 1) {
                                goal.typeId = Integer.parseInt(arg.value);
                                goal.maxCount = 1;
                                goal.threshold = 1;
                            } else {
                                // With several fields the layout is type|maxCount|threshold.
                                // 'building:|3' gives typeId -1, meaning any type, with maxCount 3
                                // and threshold 1. 'building:2|3|4' gives typeId 2, maxCount 3 and
                                // threshold 4.
                                Text head = list.get(0);
                                if (head.length() > 0) {
                                    goal.typeId = Integer.parseInt(head.value);
                                } else {
                                    // 没有填写意味着任意。
                                    goal.typeId = -1;
                                }
                                goal.maxCount = Integer.parseInt(list.get(1).value);
                                // The threshold defaults to 1 and is overwritten only when a third
                                // field exists, so a two-field argument never reads list.get(2).
                                goal.threshold = 1;
                                if (size > 2) {
                                    goal.threshold = Integer.parseInt(list.get(2).value);
                                }
                            }
                            model = goal;
                        } else {
                            probe.value = "dungeon";
                            if (key.matches(probe)) {
                                StepGoal goal = new StepGoal();
                                // Entries are separated by ',', and each entry is either step or
                                // step|flag. Each entry's step is appended to goal.steps in the
                                // order written.
                                ObjectList<Text> list = arg.split(',');
                                int size = list.size();

                                int i;
                                // completeOnEnd is a single field on the goal and is rewritten by
                                // every entry, so only the last entry decides its final value.
                                // 'dungeon:3|0,5' gives steps [3, 5] with completeOnEnd true,
                                // because the last entry has no flag. 'dungeon:3,5|0' gives steps
                                // [3, 5] with completeOnEnd false.
                                for (i = 0; i < size; i++) {
                                    Text item = list.get(i);
                                    ObjectList<Text> parts = item.split('|');
                                    int step = Integer.parseInt(parts.get(0).value);
                                    if (parts.size() >= 2) {
                                        int flag = Integer.parseInt(parts.get(1).value);

                                        // Any nonzero flag counts as true, so '|2' behaves like
                                        // '|1'.
                                        if (flag != 0) {
                                            goal.completeOnEnd = true;
                                        } else {
                                            goal.completeOnEnd = false;
                                        }
                                    } else {
                                        // 没有说明时默认为 true。
                                        goal.completeOnEnd = true;
                                    }
                                    // The step is added whether or not a flag was given, so every
                                    // entry contributes exactly one step.
                                    goal.steps.add(step);
                                }

                                model = goal;
                            } else {
                                probe.value = "fragment";
                                if (key.matches(probe)) {
                                    TotalGoal goal = new TotalGoal();
                                    ObjectList<Text> list = arg.split('|');
                                    // Unlike building, a single field here is the target amount,
                                    // and the type becomes -1, meaning any. 'fragment:20' gives
                                    // typeId -1 and target 20, while 'fragment:4|20' gives typeId
                                    // 4 and target 20.
                                    if (list.size() <= 1) {
                                        goal.typeId = -1;
                                        goal.target = Integer.parseInt(arg.value);
                                    } else {
                                        Text head = list.get(0);
                                        if (head.length() > 0) {
                                            goal.typeId = Integer.parseInt(head.value);
                                        } else {
                                            // 没有填写意味着任意。
                                            goal.typeId = -1;
                                        }
                                        // In the two-field form the second field is required, and
                                        // any fields after it are ignored.
                                        goal.target = Integer.parseInt(list.get(1).value);
                                    }
                                    model = goal;
                                } else {
                                    probe.value = "friend";
                                    if (key.matches(probe)) {
                                        LevelGoal2 goal = new LevelGoal2();
                                        // The argument becomes requiredLevel. For example,
                                        // 'friend:3' gives requiredLevel 3.
                                        goal.requiredLevel = Integer.parseInt(arg.value);
                                        model = goal;
                                    } else {
                                        probe.value = "gem";
                                        if (key.matches(probe)) {
                                            MatchCountGoal goal = new MatchCountGoal();
                                            ObjectList<Text> list = arg.split('|');
                                            int size = list.size();
                                            // The layout is type|required|minValue. A single field
                                            // is the required amount, with any type and minValue
                                            // 1. 'gem:6' gives typeId -1, required 6 and minValue
                                            // 1, while 'gem:|6|3' gives typeId -1, required 6 and
                                            // minValue 3.
                                            if (size <= 1) {
                                                goal.typeId = -1;
                                                goal.required = Integer.parseInt(arg.value);
                                                goal.minValue = 1;
                                            } else {
                                                Text head = list.get(0);
                                                if (head.length() > 0) {
                                                    goal.typeId = Integer.parseInt(head.value);
                                                } else {
                                                    // 没有填写意味着任意。
                                                    goal.typeId = -1;
                                                }
                                                goal.required = Integer.parseInt(list.get(1).value);
                                                goal.minValue = 1;
                                                // minValue stays at its default of 1 unless a third
                                                // field is present. 'gem:2|6' gives typeId 2,
                                                // required 6 and minValue 1.
                                                if (size > 2) {
                                                    goal.minValue =  Integer.parseInt(list.get(2).value);
                                                }
                                            }

                                            model = goal;
                                        } else {
                                            probe.value = "gemquality";
                                            if (key.matches(probe)) {
                                                NthMatchGoal goal = new NthMatchGoal();
                                                ObjectList<Text> list = arg.split('|');
                                                // A single field is the type id, with required set
                                                // to 1. 'gemquality:4' gives typeId 4 and required
                                                // 1. In the two-field form the first field goes
                                                // straight to parseInt, so unlike gem an empty first
                                                // field is not read as any type.
                                                if (list.size() <= 1) {
                                                    goal.typeId = Integer.parseInt(arg.value);
                                                    goal.required = 1;
                                                } else {
                                                    goal.typeId = Integer.parseInt(list.get(0).value);
                                                    goal.required = Integer.parseInt(list.get(1).value);
                                                }


                                                model = goal;
                                            } else {
                                                probe.value = "giftstuff";
                                                if (key.matches(probe)) {
                                                    SlotGoal goal = new SlotGoal();
                                                    // Both fields are read by position with no size
                                                    // check, so the argument must have the form
                                                    // slotId|maxSlots. For example, 'giftstuff:2|5'
                                                    // gives slotId 2 and maxSlots 5.
                                                    ObjectList<Text> list = arg.split('|');
                                                    goal.slotId = Integer.parseInt(list.get(0).value);
                                                    goal.maxSlots = Integer.parseInt(list.get(1).value);
                                                    model = goal;
                                                } else {
                                                    probe.value = "habitat";
                                                    if (key.matches(probe)) {
                                                        RangeCountGoal goal = new RangeCountGoal();
                                                        // Parsed exactly as for gem, but into a
                                                        // RangeCountGoal. 'habitat:8' gives typeId -1,
                                                        // required 8 and minValue 1. 'habitat:3|8|2' gives
                                                        // typeId 3, required 8 and minValue 2.
                                                        ObjectList<Text> list = arg.split('|');
                                                        int size = list.size();
                                                        if (size <= 1) {
                                                            goal.typeId = -1;
                                                            goal.required = Integer.parseInt(arg.value);
                                                            goal.minValue = 1;
                                                        } else {
                                                            Text head = list.get(0);
                                                            if (head.length() > 0) {
                                                                goal.typeId = Integer.parseInt(head.value);
                                                            } else {
                                                                // 没有填写意味着任意。
                                                                goal.typeId = -1;
                                                            }
                                                            goal.required = Integer.parseInt(list.get(1).value);
                                                            goal.minValue = 1;
                                                            if (size > 2) {
                                                                goal.minValue =  Integer.parseInt(list.get(2).value);
                                                            }
                                                        }


                                                        model = goal;
                                                    } else {
                                                        probe.value = "login";
                                                        if (key.matches(probe)) {
                                                            DateGoal goal = new DateGoal();

                                                            // The argument is stored as maxDays. For example,
                                                            // 'login:7' gives maxDays 7.
                                                            goal.maxDays =  Integer.parseInt(arg.value);

                                                            model = goal;
                                                        } else {
                                                            probe.value = "monster";
                                                            if (key.matches(probe)) {
                                                                PairTotalGoal goal = new PairTotalGoal();
                                                                // The layout is type|subType|required. Each field is
                                                                // optional and defaults to 0 when absent, so
                                                                // 'monster:5' gives typeId 5, subType 0 and required
                                                                // 0, and 'monster:5|2|10' gives 5, 2 and 10. A field
                                                                // that is present but empty still reaches parseInt
                                                                // and is not turned into 0.
                                                                ObjectList<Text> segs1 = arg.split('|');
                                                                int size = segs1.size();
                                                                goal.typeId = 0;

                                                                // The size guards are what keep short arguments from
                                                                // reading fields that are not there. Each default of
                                                                // 0 is written first and then replaced only when its
                                                                // field exists.
                                                                if (size > 0) {
                                                                    goal.typeId = Integer.parseInt(segs1.get(0).value);
                                                                }
                                                                goal.subType = 0;
                                                                if (size > 1) {
                                                                    goal.subType = Integer.parseInt(segs1.get(1).value);
                                                                }
                                                                goal.required = 0;
                                                                if (size > 2) {
                                                                    goal.required = Integer.parseInt(segs1.get(2).value);
                                                                }
                                                                model = goal;
                                                            } else {
                                                                probe.value = "pet";
                                                                if (key.matches(probe)) {
                                                                    ItemCountCondition goal = new ItemCountCondition();
                                                                    // Uses the same three-field layout as gem, stored as
                                                                    // requiredItemId, requiredCount and minValue.
                                                                    // 'pet:4' gives item -1 (any), count 4 and minValue
                                                                    // 1. 'pet:12|4|2' gives item 12, count 4 and
                                                                    // minValue 2.
                                                                    ObjectList<Text> list = arg.split('|');
                                                                    int size = list.size();
                                                                    if (size <= 1) {
                                                                        goal.requiredItemId = -1;
                                                                        goal.requiredCount =  Integer.parseInt(arg.value);
                                                                        goal.minValue = 1;
                                                                    } else {
                                                                        Text head = list.get(0);
                                                                        if (head.length() > 0) {
                                                                            goal.requiredItemId = Integer.parseInt(head.value);
                                                                        } else {
                                                                            // 没有填写意味着任意。
                                                                            goal.requiredItemId = -1;
                                                                        }
                                                                        goal.requiredCount = Integer.parseInt(list.get(1).value);
                                                                        goal.minValue = 1;
                                                                        if (size > 2) {
                                                                            goal.minValue =  Integer.parseInt(list.get(2).value);
                                                                        }
                                                                    }

                                                                    model = goal;
                                                                } else {
                                                                    probe.value = "petfamily";
                                                                    if (key.matches(probe)) {
                                                                        ProgressCountCondition goal = new ProgressCountCondition();
                                                                        // Both fields are required and are read by position.
                                                                        // For example, 'petfamily:3|2' gives requiredTargets
                                                                        // 3 and requiredHits 2.
                                                                        ObjectList<Text> list = arg.split('|');

                                                                        goal.requiredTargets = Integer.parseInt(list.get(0).value);
                                                                        goal.requiredHits = Integer.parseInt(list.get(1).value);

                                                                        model = goal;
                                                                    } else {
                                                                        probe.value = "petonce";
                                                                        if (key.matches(probe)) {
                                                                            ListSizeCondition goal = new ListSizeCondition();

                                                                            // The whole argument becomes requiredSize. For
                                                                            // example, 'petonce:5' gives requiredSize 5.
                                                                            goal.requiredSize = Integer.parseInt(arg.value);

                                                                            model = goal;

                                                                        } else {
                                                                            probe.value = "play";
                                                                            if (key.matches(probe)) {
                                                                                CountGoalAlt goal = new CountGoalAlt();
                                                                                // The single-number keys (play, radar, formation,
                                                                                // reputation, sms, sns, accepttask, trade,
                                                                                // tradebeacc, tradebonus, lv, crystal, vip and
                                                                                // mentormorality) each copy one parsed integer into
                                                                                // a single field of their goal. They differ only in
                                                                                // the goal class they create and the field name they
                                                                                // fill.
                                                                                goal.target = Integer.parseInt(arg.value);
                                                                                model = goal;
                                                                            } else {
                                                                                probe.value = "radar";
                                                                                if (key.matches(probe)) {
                                                                                    LevelGoal goal = new LevelGoal();
                                                                                    goal.target = Integer.parseInt(arg.value);
                                                                                    model = goal;
                                                                                } else {
                                                                                    probe.value = "formation";
                                                                                    if (key.matches(probe)) {
                                                                                        CountGoal2 goal = new CountGoal2();
                                                                                        goal.required = Integer.parseInt(arg.value);
                                                                                        model = goal;
                                                                                    } else {
                                                                                        probe.value = "clear";
                                                                                        if (key.matches(probe)) {
                                                                                            PositionSlotGoal goal = new PositionSlotGoal();
                                                                                            // A single field is the capacity, with slot -1,
                                                                                            // meaning any. With two fields the first is the
                                                                                            // slot, and it stays -1 when that field is empty.
                                                                                            // 'clear:10' gives slot -1 and capacity 10, while
                                                                                            // 'clear:2|10' gives slot 2 and capacity 10.
                                                                                            ObjectList<Text> list = arg.split('|');
                                                                                            int size = list.size();
                                                                                            if (size <= 1) {
                                                                                                goal.slot = -1;
                                                                                                goal.capacity = Integer.parseInt(arg.value);
                                                                                            } else {
                                                                                                Text head = list.get(0);
                                                                                                if (head.length() > 0) {
                                                                                                    goal.slot = Integer.parseInt(head.value);
                                                                                                } else {
                                                                                                    // 没有填写意味着任意。
                                                                                                    goal.slot = -1;
                                                                                                }

                                                                                                goal.capacity = Integer.parseInt(list.get(1).value);
                                                                                            }

                                                                                            model = goal;
                                                                                        } else {
                                                                                            probe.value = "reputation";
                                                                                            if (key.matches(probe)) {
                                                                                                ItemCountGoal goal = new ItemCountGoal();
                                                                                                goal.target = Integer.parseInt(arg.value);
                                                                                                model = goal;
                                                                                            } else {
                                                                                                probe.value = "sms";
                                                                                                if (key.matches(probe)) {
                                                                                                    AddableCountGoal goal = new AddableCountGoal();
                                                                                                    goal.target = Integer.parseInt(arg.value);
                                                                                                    model = goal;
                                                                                                } else {
                                                                                                    probe.value = "sns";
                                                                                                    if (key.matches(probe)) {
                                                                                                        ResourceCountGoal goal = new ResourceCountGoal();
                                                                                                        goal.target = Integer.parseInt(arg.value);
                                                                                                        model = goal;
                                                                                                    } else {
                                                                                                        probe.value = "accepttask";
                                                                                                        if (key.matches(probe)) {
                                                                                                            EventLocationGoal goal = new EventLocationGoal();
                                                                                                            // The argument is stored as classifyId, the same
                                                                                                            // field name that the bare-number fallback at the
                                                                                                            // bottom fills on a LocationGoal.
                                                                                                            goal.classifyId = Integer.parseInt(arg.value);
                                                                                                            model = goal;
                                                                                                        } else {
                                                                                                            probe.value = "trade";
                                                                                                            if (key.matches(probe)) {
                                                                                                                ScoreGoal goal = new ScoreGoal();
                                                                                                                goal.target = Integer.parseInt(arg.value);
                                                                                                                model = goal;
                                                                                                            } else {
                                                                                                                probe.value = "tradebeacc";
                                                                                                                if (key.matches(probe)) {
                                                                                                                    IncrementGoal goal = new IncrementGoal();
                                                                                                                    goal.target = Integer.parseInt(arg.value);
                                                                                                                    model = goal;
                                                                                                                } else {
                                                                                                                    probe.value = "tradebonus";
                                                                                                                    if (key.matches(probe)) {
                                                                                                                        ReachCountGoal goal = new ReachCountGoal();
                                                                                                                        goal.target = Integer.parseInt(arg.value);
                                                                                                                        model = goal;
                                                                                                                    } else {
                                                                                                                        probe.value = "train";
                                                                                                                        if (key.matches(probe)) {
                                                                                                                            SpecificCountGoal goal = new SpecificCountGoal();
                                                                                                                            ObjectList<Text> list = arg.split('|');
                                                                                                                            // A single field is the monster id, with a target of
                                                                                                                            // 1. 'train:9' gives monsterId 9 and target 1.
                                                                                                                            if (list.size() <= 1) {
                                                                                                                                goal.monsterId = Integer.parseInt(arg.value);
                                                                                                                                goal.target = 1;
                                                                                                                            } else {
                                                                                                                                Text head = list.get(0);
                                                                                                                                // An empty first field gives monsterId 0 here, not
                                                                                                                                // the -1 that building, fragment, gem, habitat, pet
                                                                                                                                // and clear use for an empty first field. 'train:|5'
                                                                                                                                // gives monsterId 0 and target 5.
                                                                                                                                if (head.length() <= 0) {
                                                                                                                                    goal.monsterId = 0;
                                                                                                                                } else {
                                                                                                                                    goal.monsterId = Integer.parseInt(head.value);
                                                                                                                                }
                                                                                                                                goal.target = Integer.parseInt(list.get(1).value);
                                                                                                                            }
                                                                                                                            model = goal;
                                                                                                                        } else {
                                                                                                                            probe.value = "lv";
                                                                                                                            if (key.matches(probe)) {
                                                                                                                                LevelReachGoal goal = new LevelReachGoal();
                                                                                                                                goal.target = Integer.parseInt(arg.value);
                                                                                                                                model = goal;
                                                                                                                            } else {
                                                                                                                                probe.value = "crystal";
                                                                                                                                if (key.matches(probe)) {
                                                                                                                                    RankGoal goal = new RankGoal();
                                                                                                                                    goal.minRank = Integer.parseInt(arg.value);
                                                                                                                                    model = goal;
                                                                                                                                } else {
                                                                                                                                    probe.value = "enable";
                                                                                                                                    if (key.matches(probe)) {
                                                                                                                                        FlagGoal2 goal = new FlagGoal2();
                                                                                                                                        // This argument is a name, not a number. It is
                                                                                                                                        // trimmed and then looked up through
                                                                                                                                        // ActivityConfig.findActivityIndex, and the returned
                                                                                                                                        // index is stored as flagIndex.
                                                                                                                                        Text name = arg.trim();

                                                                                                                                        goal.flagIndex = ActivityConfig.findActivityIndex(name);
                                                                                                                                        // An index of 0 or below is reported by logging
                                                                                                                                        // message 518114 together with the name. The goal is
                                                                                                                                        // still returned with that index; it is not replaced
                                                                                                                                        // by a NeverGoal.
                                                                                                                                        if (goal.flagIndex <= 0) {
                                                                                                                                            MessageLookup.getMessage(518114).log(name);
                                                                                                                                        }

                                                                                                                                        model = goal;
                                                                                                                                    } else {
                                                                                                                                        probe.value = "petgift";
                                                                                                                                        if (key.matches(probe)) {
                                                                                                                                            PetGiftCondition goal = new PetGiftCondition();
                                                                                                                                            // All three fields, in the order
                                                                                                                                            // item|count|minValue, are read by position. There
                                                                                                                                            // is no size check and no rule for empty fields,
                                                                                                                                            // unlike the pet key. For example, 'petgift:12|3|2'
                                                                                                                                            // gives requiredItemId 12, requiredCount 3 and
                                                                                                                                            // minValue 2.
                                                                                                                                            ObjectList<Text> list = arg.split('|');

                                                                                                                                            goal.requiredItemId = Integer.parseInt(list.get(0).value);
                                                                                                                                            goal.requiredCount = Integer.parseInt(list.get(1).value);
                                                                                                                                            goal.minValue = Integer.parseInt(list.get(2).value);

                                                                                                                                            model = goal;
                                                                                                                                        } else {
                                                                                                                                            probe.value = "petgiftcolor";
                                                                                                                                            if (key.matches(probe)) {
                                                                                                                                                NestedCountCondition goal = new NestedCountCondition();
                                                                                                                                                // Uses the same fixed three-field layout as petgift,
                                                                                                                                                // stored as requiredGroups, requiredHits and
                                                                                                                                                // minValue, and every field must be present. For
                                                                                                                                                // example, 'petgiftcolor:2|4|1' gives 2, 4 and 1.
                                                                                                                                                ObjectList<Text> list = arg.split('|');

                                                                                                                                                goal.requiredGroups = Integer.parseInt(list.get(0).value);
                                                                                                                                                goal.requiredHits = Integer.parseInt(list.get(1).value);
                                                                                                                                                goal.minValue = Integer.parseInt(list.get(2).value);

                                                                                                                                                model = goal;
                                                                                                                                            } else {
                                                                                                                                                probe.value = "vip";
                                                                                                                                                if (key.matches(probe)) {
                                                                                                                                                    SkillLevelGoal goal = new SkillLevelGoal();
                                                                                                                                                    goal.target = Integer.parseInt(arg.value);
                                                                                                                                                    model = goal;
                                                                                                                                                } else {
                                                                                                                                                    probe.value = "mentormorality";
                                                                                                                                                    if (key.matches(probe)) {
                                                                                                                                                        CoinGoal goal = new CoinGoal();
                                                                                                                                                        goal.required = Integer.parseInt(arg.value);
                                                                                                                                                        model = goal;
                                                                                                                                                    } else {
                                                                                                                                                        // No key matched. The result is a NeverGoal, and the
                                                                                                                                                        // full original condition text, not just the key, is
                                                                                                                                                        // logged after the message, so the call still
                                                                                                                                                        // returns a goal instead of throwing.
                                                                                                                                                        model = new NeverGoal();
                                                                                                                                                        new Text("未识别条件 ").log(condition);
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // 没有参数的条件
            Text key = condition.trim();
            // The argument-less branch trims the whole condition and compares it against seven
            // fixed names, reusing one probe in the same way as above. Each name maps to a goal
            // class that needs no fields set.
            Text probe = new Text("avatar");
            if (key.matches(probe)) {
                model = new OneShotGoal();
            } else {
                probe.value = "handfere";
                if (key.matches(probe)) {
                    model = new OnceGoal();
                } else {
                    probe.value = "rename";
                    if (key.matches(probe)) {
                        model = new FlagGoal();
                    } else {
                        probe.value = "resex";
                        if (key.matches(probe)) {
                            model = new ToggleGoal();
                        } else {
                            probe.value = "securitycode";
                            if (key.matches(probe)) {
                                model = new ConditionalFlagGoal();
                            } else {
                                probe.value = "graduate";
                                if (key.matches(probe)) {
                                    model = new BooleanGoal();
                                } else {
                                    probe.value = "gateclean";
                                    if (key.matches(probe)) {
                                        model = new UnlockGoal();
                                    } else {
                                        // Any other bare text is read as a number and stored as a
                                        // LocationGoal's classifyId, so '42' gives classifyId 42.
                                        // An unlisted bare word is not logged the way an unknown
                                        // keyed condition is; it reaches parseInt and throws
                                        // NumberFormatException.
                                        LocationGoal goal = new LocationGoal();
                                        model = goal;
                                        goal.classifyId = Integer.parseInt(key.value);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return model;
    }

    /**
     * The base version ignores the JSON object it is given and changes nothing. A goal class that
     * does not override it therefore stays unchanged when this is called.
     */
    public void apply(JsonObject tagged) {}

    /**
     * The base default reports the condition as already met. parse never returns a plain
     * ConditionParser, so the answer a caller gets depends on whether the returned goal class
     * overrides this.
     */
    public boolean isMet() {
        return true;
    }

    /**
     * The base default has no target object and returns null, so code that holds goals through
     * this type must allow for a null result.
     */
    public JsonObject getTarget() {
        return null;
    }

    /**
     * The base default returns null. parse does not store the input string on the model it builds,
     * so the raw condition text is not kept here.
     */
    public Text getRaw() {
        return null;
    }
}
