/*
 * Plays out a complete turn-based fight between two pet teams in one static call and returns a
 * JSON report with a win flag. simulateBattle keeps all shared state in one BattleState: the
 * random source, the skill config, both Squads with their cursors, and the usePrimaryGroup turn
 * flag. Each loop iteration is one unit's action: choose the side and its next living unit, count
 * down its effect groups, check for a skipped turn, apply skill buffs, pick targets, then resolve
 * dodge, block, crit, damage or healing per target into round entries. The loop stops once either
 * squad reports isEmpty; dispatchEvent separately passes a screen and a listener to a scene.
 */
package app.game.battle;

import app.match.screen.BattleScreenBase;
import app.battle2.BattleScene;
import app.battle2.Skill;
import app.game.battle.state.BattleState;
import app.pet.team.DataUtil;
import app.pet.team.Effect;
import app.pet.team.EffectGroup;
import app.pet.team.PetTeam;
import app.pet.team.PropKeys;
import app.pet.team.Squad;
import app.pet.team.Unit;
import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.Listener;

/**
 * The class declares only static methods and no fields of its own, so each simulateBattle call
 * works on the BattleState it creates plus whatever GameState supplies.
 */
public final class BattleSimulator extends Actor {

    /** 根据双方队伍模拟整场战斗，返回战报和胜负结果 */
    public static BattleResult simulateBattle(PetTeam team1, PetTeam team2) {
        // A fresh BattleState is created per call and carries every piece of mutable fight state
        // used below: power totals, squads, cursors, turn flag, random source and skill config.
        BattleState battleData2 = new BattleState();

        // Both teams' total power is stored first because it decides who opens each round. For
        // example, 1200 against 900 sets isActive to true and the player side starts; a tie such
        // as 1000 against 1000 falls to the else branch and the enemy side starts.
        battleData2.roundCount = team1.getTotalPower();
        battleData2.tickCount = team2.getTotalPower();
        if (battleData2.roundCount > battleData2.tickCount) {
            battleData2.isActive = true;
        } else
            battleData2.isActive = false;
        // Each team's units come from combining getSlots() with its slotList field. The resulting
        // lists may hold null entries, which is why every loop over members below checks for null
        // before touching a unit.
        ObjectList slots1 = team1.getSlots();
        ObjectList slots2 = team2.getSlots();
        ObjectList slotList1 = team1.slotList;
        ObjectList slotList2 = team2.slotList;
        ObjectList units1 = BattleState.buildBattleUnits(slots1, slotList1);
        ObjectList units2 = BattleState.buildBattleUnits(slots2, slotList2);

        // stats is the skill config table. Every skill lookup below reads the entry for the acting
        // unit's school number turned into Text, so a missing school entry affects the self-buff,
        // target-buff, targeting, heal and life-steal steps alike.
        battleData2.stats = GameState.getInstance().seeds.getObject(new app.config.PakNames().skill);
        battleData2.playerGroup = new Squad();
        battleData2.playerGroup.title = PropKeys.keyA();
        // Each non-null player unit gets a back-reference to its squad. Later code relies on it
        // when comparing active.squad with target.squad to decide whether dodge and block rolls
        // happen, and when writing the target's side title into the report. Only this side's hp is
        // summed into totalHp.
        for (int i = 0; i < units1.size(); i++) {
            Unit m = (Unit) units1.get(i);
            if (m == null)
                continue;

            m.squad = battleData2.playerGroup;
            battleData2.totalHp = m.hp + battleData2.totalHp;
        }
        battleData2.playerGroup.members = units1;
        battleData2.enemyGroup = new Squad();
        battleData2.enemyGroup.title = PropKeys.keyB();
        // The enemy loop sets the same squad back-reference but adds nothing to totalHp, so
        // totalHp covers the player side only.
        for (int i = 0; i < units2.size(); i++) {
            Unit m = (Unit) units2.get(i);
            if (m == null)
                continue;

            m.squad = battleData2.enemyGroup;
        }
        battleData2.enemyGroup.members = units2;
        // Each squad's power mirrors the total power read at the top; these are the same numbers
        // used to pick the opening side.
        battleData2.playerGroup.power = battleData2.roundCount;
        battleData2.enemyGroup.power = battleData2.tickCount;
        // The turn-switching block below treats usePrimaryGroup as true when it is the player
        // side's turn, so copying isActive makes the stronger team act first.
        battleData2.usePrimaryGroup = battleData2.isActive;

        // 编码日志
        JsonObject report = new JsonObject();
        JsonObject teams = new JsonObject();
        JsonArray rounds = new JsonArray();
        JsonObject outcome = new JsonObject();

        Text teamsKey = PropKeys.init();
        Text roundsKey = PropKeys.process();
        Text outcomeKey = PropKeys.result();
        Text participantA = PropKeys.keyA();
        Text participantB = PropKeys.keyB();

        // Both squads are encoded before any action runs, so the teams section records the
        // starting line-up and not the final state.
        JsonObject teamA = BattleState.encodeGroup(battleData2.playerGroup);
        JsonObject teamB = BattleState.encodeGroup(battleData2.enemyGroup);

        report.put(teamsKey, teams);
        report.put(roundsKey, rounds);
        report.put(outcomeKey, outcome);
        teams.put(participantA, teamA);
        teams.put(participantB, teamB);

        // If either squad is already empty at the start, the loop body never runs: the rounds
        // array stays empty and the outcome is decided from the empty check alone.
        boolean playerDone = battleData2.playerGroup.isEmpty();
        boolean enemyDone = battleData2.enemyGroup.isEmpty();

        // One iteration is one action by one unit. Both the isEmpty checks that end the fight and
        // the hasAlive checks that pass a turn are separate calls: a side can still be in the
        // fight yet give up its turn when hasAlive is false.
        while (!playerDone && !enemyDone) {
            boolean playerCanAct = battleData2.playerGroup.hasAlive();
            boolean enemyCanAct = battleData2.enemyGroup.hasAlive();

            // 当前一方无人可行动时换边，双方都无人可行动则重新开始一轮
            if (battleData2.usePrimaryGroup) {
                // Example: it is the player's turn, the player side has no one able to act, and
                // the enemy side does, so the enemy acts instead. When neither side can act, both
                // cursors go back to slot 0 and the turn returns to the starting side.
                if (!playerCanAct) {
                    if (enemyCanAct) {
                        battleData2.usePrimaryGroup = false;
                    } else {
                        // Restoring isActive here means every new round opens with the same side
                        // that opened the first round.
                        battleData2.usePrimaryGroup = battleData2.isActive;
                        // 重置索引
                        battleData2.playerGroup.cursor = 0;
                        battleData2.enemyGroup.cursor = 0;
                    }
                }
            } else if (!enemyCanAct) {
                // This mirrors the player-side case above with the two sides swapped.
                if (playerCanAct) {
                    battleData2.usePrimaryGroup = true;
                } else {
                    battleData2.usePrimaryGroup = battleData2.isActive;
                    // 重置索引
                    battleData2.playerGroup.cursor = 0;
                    battleData2.enemyGroup.cursor = 0;
                }
            }

            // roundEntry collects this action's target results and actor section. buffChanges maps
            // buff names on the acting unit to 1 when a group is added and 0 when one is dropped.
            JsonObject roundEntry = new JsonObject();
            JsonObject buffChanges = new JsonObject();
            Squad activeGroup = battleData2.getActiveGroup();
            // The opposing group is fetched again later as otherSide, once the active unit is
            // known to be acting.
            battleData2.getOpposingGroup();

            // 找出下一个存活的行动单位
            int memberCount = activeGroup.members.size();
            int index = activeGroup.cursor;
            Unit active;
            while (true) {
                if (index >= memberCount) {
                    active = null;
                    break;
                }
                active = (Unit) activeGroup.members.get(index);
                if (active != null && active.hp > 0) {
                    activeGroup.cursor++;
                    break;
                }
                activeGroup.cursor++;
                index++;
            }

            JsonObject actorChanges = new JsonObject();

            // 持续回合递减，到期清除；灼烧扣血
            for (int i = active.skills.size() - 1; i >= 0; i--) {
                EffectGroup group = (EffectGroup) active.skills.get(i);
                group.count--;
                if (group.count < 0) {
                    if (!DataUtil.isEmptyText(group.name)) {
                        buffChanges.put(group.name, 0);
                    }
                    active.setRow(i);
                } else {
                    int effectCount = group.effects.size();
                    for (int j = 0; j < effectCount; j++) {
                        Effect effect = (Effect) group.effects.get(j);
                        if (effect.type == 4) {
                            Text burnHpKey = PropKeys.dotZhongDu();
                            // Burn removes a percentage of hpMax, multiplied before dividing. For
                            // example, value 10 with hpMax 800 removes 80. Several type-4 effects
                            // each subtract in turn, and the same report key is overwritten with
                            // the latest hp.
                            active.hp = active.hp - effect.value * active.hpMax / 100;
                            actorChanges.put(burnHpKey, active.hp);
                        }
                    }
                }
            }

            // 死亡判定
            if (active.hp > 0) {
                // 略过判定
                boolean skipTurn = false;
                // Any effect of type 1 or type 2 in any group cancels the whole action. The break
                // only leaves the inner loop, but once the flag is true nothing resets it.
                int groupCount = active.skills.size();
                for (int i = 0; i < groupCount; i++) {
                    EffectGroup group = (EffectGroup) active.skills.get(i);
                    int effectCount = group.effects.size();
                    for (int j = 0; j < effectCount; j++) {
                        Effect effect = (Effect) group.effects.get(j);
                        if (effect.type == 1) {
                            skipTurn = true;
                            break;
                        }
                        if (effect.type == 2) {
                            skipTurn = true;
                            break;
                        }
                    }
                }

                // A skipped unit builds no targets and never reaches writeUnitState. Its expired
                // buffs and burn hp still reach the report through actorChanges further down.
                if (!skipTurn) {
                    // The result of active.isDead() selects the skill path in several places: here
                    // for the caster's own buff, and later for the target buff, the extra target
                    // gauge, healing, life steal and the value passed to writeUnitState. All of
                    // them read the same school config.
                    if (active.isDead()) {
                        // 施放者自身的增益
                        Text school = Text.valueOf(active.school);
                        // The A-suffixed keys in this config describe what the skill does to the
                        // caster itself.
                        JsonObject config = battleData2.stats.getObject(school);
                        Text buffKey = new Text("BuffA");

                        for (int i = active.skills.size() - 1; i >= 0; i--) {
                            EffectGroup group = (EffectGroup) active.skills.get(i);
                            // 清除同系的旧效果
                            if (group.type == active.school && config.has(buffKey)) {
                                if (!DataUtil.isEmptyText(group.name) && group.name.matches(config.getText(buffKey))) {
                                    buffChanges.put(group.name, 0);
                                }
                                active.setRow(i);
                            }
                        }

                        Text effectKey = new Text("EffectA");
                        // A new self group is built only when EffectA exists. DurationA, when
                        // present, sets the count the top-of-turn countdown will use.
                        if (config.has(effectKey)) {
                            EffectGroup newGroup = new EffectGroup();
                            newGroup.type = active.school;
                            Text durationKey = new Text("DurationA");

                            if (config.has(durationKey))
                                newGroup.count = config.getInt(durationKey);
                            if (config.has(buffKey)) {
                                newGroup.name = config.getText(buffKey);
                                // The new buff name is reported as 1. In the same buffChanges, a 0
                                // for an old same-name group written just above is overwritten by
                                // this 1.
                                buffChanges.put(newGroup.name, 1);
                            }

                            JsonObject effectData = config.getObject(effectKey);
                            ObjectList effects = new ObjectList();
                            ObjectList effectKeys = effectData.keys();
                            int keyCount = effectKeys.size();

                            // Each recognised key becomes one effect with a fixed type number.
                            // Keys for types 5, 6, 7 and 8 get a fixed value of 100. Type 13
                            // stores the config integer in extra. The crit, 21, hit, block and
                            // dodge keys store it in value, and type 24 carries no number. Any
                            // other key is ignored.
                            Text effect5Key = PropKeys.keyEffect5();
                            Text effect7Key = PropKeys.keyEffect7();
                            Text effect6Key = PropKeys.keyEffect6();
                            Text effect8Key = PropKeys.keyEffect8();
                            Text effect13Key = PropKeys.keyEffect13();
                            Text critKey = PropKeys.baoJi();
                            Text effect21Key = PropKeys.keyEffect21();
                            Text hitKey = new Text("MingZhong");
                            Text blockKey = PropKeys.gedang();
                            Text effect24Key = PropKeys.keyEffect24();
                            Text dodgeKey = PropKeys.shanBi();

                            for (int i = 0; i < keyCount; i++) {
                                Text key = (Text) effectKeys.get(i);
                                Effect effect;

                                // The chain stops at the first key that matches, so a key yields
                                // at most one effect. Several of these types are read again later:
                                // 7 and 22 in the dodge roll, 18 in accuracy, and 5, 8 and 23 in
                                // the block roll.
                                if (key.matches(effect5Key)) {
                                    effect = new Effect();
                                    effect.type = 5;
                                    effect.value = 100;
                                    effects.add(effect);
                                } else if (key.matches(effect7Key)) {
                                    effect = new Effect();
                                    effect.type = 7;
                                    effect.value = 100;
                                    effects.add(effect);
                                } else if (key.matches(effect6Key)) {
                                    effect = new Effect();
                                    effect.type = 6;
                                    effect.value = 100;
                                    effects.add(effect);
                                } else if (key.matches(effect8Key)) {
                                    effect = new Effect();
                                    effect.type = 8;
                                    effect.value = 100;
                                    effects.add(effect);
                                } else if (key.matches(effect13Key)) {
                                    effect = new Effect();
                                    effect.type = 13;
                                    effect.extra = effectData.getInt(key);
                                    effects.add(effect);
                                } else if (key.matches(critKey)) {
                                    effect = new Effect();
                                    effect.type = 17;
                                    effect.value = effectData.getInt(key);
                                    effects.add(effect);
                                } else if (key.matches(effect21Key)) {
                                    effect = new Effect();
                                    effect.type = 21;
                                    effect.value = effectData.getInt(key);
                                    effects.add(effect);
                                } else if (key.matches(hitKey)) {
                                    effect = new Effect();
                                    effect.type = 18;
                                    effect.value = effectData.getInt(key);
                                    effects.add(effect);
                                } else if (key.matches(blockKey)) {
                                    effect = new Effect();
                                    effect.type = 23;
                                    effect.value = effectData.getInt(key);
                                    effects.add(effect);
                                } else if (key.matches(effect24Key)) {
                                    effect = new Effect();
                                    effect.type = 24;
                                    effects.add(effect);
                                } else if (key.matches(dodgeKey)) {
                                    effect = new Effect();
                                    effect.type = 22;
                                    effect.value = effectData.getInt(key);
                                    effects.add(effect);
                                }
                            }

                            newGroup.effects = effects;
                            // The group is added after this turn's countdown has already run, so
                            // its first decrement comes on this unit's next turn.
                            active.addSkill(newGroup);
                        }
                    }

                    // 本次行动中获得的最大怒气
                    int maxGain = 0;
                    JsonArray targetResults = new JsonArray();
                    Text targetsKey = PropKeys.target();
                    ObjectList targets = new ObjectList();

                    // 带有类型 3 效果时攻击己方随机单位
                    boolean confused = false;
                    // Any type-3 effect in any group makes the unit attack its own side. The break
                    // only leaves the inner loop.
                    int groupCount2 = active.skills.size();
                    for (int i = 0; i < groupCount2; i++) {
                        EffectGroup group = (EffectGroup) active.skills.get(i);
                        int effectCount = group.effects.size();
                        for (int j = 0; j < effectCount; j++) {
                            if (((Effect) group.effects.get(j)).type == 3) {
                                confused = true;
                                break;
                            }
                        }
                    }

                    // The sides are fetched again here because the branches below need both the
                    // acting squad and its opponent.
                    Squad ownSide = battleData2.getActiveGroup();
                    Squad otherSide = battleData2.getOpposingGroup();

                    // A confused unit picks one random living ally, excluding itself. If it is the
                    // only one alive, targets stays empty, no hit entries are written and maxGain
                    // stays 0.
                    if (confused) {
                        ObjectList allies = ownSide.aliveMembers();
                        int allyCount = allies.size();
                        for (int i = 0; i < allyCount; i++) {
                            // Matching is done by reference, so only the active unit itself is
                            // removed from the candidate list.
                            if ((Unit) allies.get(i) == active) {
                                allies.removeAt(i);
                                break;
                            }
                        }
                        int remaining = allies.size();
                        if (remaining > 0) {
                            // nextInt(remaining) gives an index from 0 to remaining-1, so every
                            // other living ally has an equal chance.
                            targets.add((Unit) allies.get(battleData2.random.nextInt(remaining)));
                        }
                    } else if (active.gauge < 100) {
                        // 普通攻击
                        targets.add(otherSide.pickFront(ownSide.rowOf(active)));
                    } else {
                        // 按配置选择技能目标
                        Text school = Text.valueOf(active.school);
                        // This skill targeting path runs only when the unit is not confused and
                        // its gauge is 100 or more. For example, a gauge of exactly 100 takes this
                        // path while 99 takes the normal front attack.
                        Text targetTypeKey = PropKeys.keyTargetType();
                        Text targetType = battleData2.stats.getObject(school).getText(targetTypeKey);
                        Text selfType = PropKeys.keyA();
                        Text allEnemiesType = PropKeys.bAll();
                        Text allAlliesType = PropKeys.aAll();
                        Text rowType = PropKeys.bx();
                        Text columnType = PropKeys.by();
                        Text backType = new Text("BBack");
                        // The checks are tried in a fixed order: self, all enemies, all allies,
                        // row, column, back. Anything else falls through to the same front pick as
                        // a normal attack.
                        boolean isSelf = targetType.matches(selfType);
                        boolean isAllEnemies = targetType.matches(allEnemiesType);
                        boolean isAllAllies = targetType.matches(allAlliesType);
                        boolean isRow = targetType.matches(rowType);
                        boolean isColumn = targetType.matches(columnType);

                        if (isSelf) {
                            // 仅自身
                            targets.add(active);
                        } else if (isAllEnemies) {
                            // 敌方全体活单位
                            targets.add(otherSide.aliveMembers());
                        } else if (isAllAllies) {
                            // 我方全体活单位
                            targets.add(ownSide.aliveMembers());
                        } else if (isRow) {
                            // The grid is read as slot = column*3 + row, so row is i%3 and column
                            // is i/3. The row of the front target picks the whole row. For
                            // example, row 1 collects the living enemies in slots 1, 4 and 7.
                            int row = otherSide.rowOf(otherSide.pickFront(ownSide.rowOf(active)));
                            ObjectList rowUnits = new ObjectList();
                            // This loop and the column and back loops read exactly nine slots by
                            // index, so the squad's members list is expected to have at least nine
                            // entries, with nulls for empty slots.
                            for (int i = 0; i < 9; i++) {
                                Unit unit = (Unit) otherSide.members.get(i);
                                if (i % 3 == row && unit != null && unit.hp > 0) {
                                    rowUnits.add(unit);
                                }
                            }
                            targets.add(rowUnits);
                        } else if (isColumn) {
                            // The front target's slot is found by reference. If it is not in the
                            // list, slot 0 and therefore column 0 are used. For example, a front
                            // target in slot 5 gives column 1, which hits the living units in
                            // slots 3, 4 and 5.
                            Unit front = otherSide.pickFront(ownSide.rowOf(active));
                            int otherCount = otherSide.members.size();
                            int frontIndex = 0;
                            while (true) {
                                if (frontIndex >= otherCount) {
                                    frontIndex = 0;
                                    break;
                                }
                                if ((Unit) otherSide.members.get(frontIndex) == front) {
                                    break;
                                }
                                frontIndex++;
                            }
                            int column = frontIndex / 3;
                            ObjectList columnUnits = new ObjectList();
                            for (int i = 0; i < 9; i++) {
                                Unit unit = (Unit) otherSide.members.get(i);
                                if (i / 3 == column && unit != null && unit.hp > 0) {
                                    columnUnits.add(unit);
                                }
                            }
                            targets.add(columnUnits);
                        } else if (targetType.matches(backType)) {
                            // 按行优先从后排开始找第一个存活单位
                            int row = ownSide.rowOf(active);
                            // Each order tries the actor's own row first, starting from slot 6, 7
                            // or 8 and moving down the column numbers before trying the other
                            // rows. Example: an actor in row 1 whose enemies in slots 7 and 4 are
                            // gone hits slot 1 next. If no slot holds a living unit, a null target
                            // is added.
                            IntList order = new IntList();
                            if (row == 0) {
                                order.add(6);
                                order.add(3);
                                order.add(0);
                                order.add(7);
                                order.add(4);
                                order.add(1);
                                order.add(8);
                                order.add(5);
                                order.add(2);
                            } else if (row == 1) {
                                order.add(7);
                                order.add(4);
                                order.add(1);
                                order.add(6);
                                order.add(3);
                                order.add(0);
                                order.add(8);
                                order.add(5);
                                order.add(2);
                            } else {
                                order.add(8);
                                order.add(5);
                                order.add(2);
                                order.add(7);
                                order.add(4);
                                order.add(1);
                                order.add(6);
                                order.add(3);
                                order.add(0);
                            }
                            int i = 0;
                            Unit unit;
                            while (true) {
                                if (i >= 9) {
                                    unit = null;
                                    break;
                                }
                                int slot = order.values[i];
                                unit = (Unit) otherSide.members.get(slot);
                                if (unit != null && unit.hp > 0) {
                                    break;
                                }
                                i++;
                            }
                            targets.add(unit);
                        } else {
                            targets.add(otherSide.pickFront(ownSide.rowOf(active)));
                        }
                    }

                    // Each target is resolved on its own: its dodge roll, buff application, block
                    // roll, crit, damage or heal, and counterattack are all computed per target.
                    int targetCount = targets.size();
                    for (int i = 0; i < targetCount; i++) {
                        Unit target = (Unit) targets.get(i);
                        JsonObject hitResult = new JsonObject();
                        Text school = Text.valueOf(active.school);
                        Text targetTypeKey = PropKeys.keyTargetType();
                        Text targetType = battleData2.stats.getObject(school).getText(targetTypeKey);
                        PropKeys.keyB().matches(targetType);
                        int activeRole = active.role;
                        Text sideKey = PropKeys.side();
                        Text positionKey = PropKeys.index();
                        // A target is identified in the report by its own squad's title plus its
                        // index in that squad, so hits on allies are labelled with the actor's
                        // side.
                        int position = target.squad.indexOf(target);
                        hitResult.put(sideKey, target.squad.title);
                        hitResult.put(positionKey, position);
                        Text dodgeKey = PropKeys.shanBi();
                        Text rageKey = PropKeys.qiShi();
                        PropKeys.state();
                        Text healKey = PropKeys.recovery();
                        Text hpKey = PropKeys.hp();
                        Text critKey = PropKeys.baoJi();
                        Text blockKey = PropKeys.gedang();
                        Text counterKey = PropKeys.fanJi();

                        // 闪避判定：防守方闪避对攻击方命中
                        boolean dodged;
                        // The dodge roll only happens against the other squad. Dodge is dodgeBase
                        // plus gear dodge, plus 10 per point of any type-22 effect and 200 for
                        // each type-7 effect. Accuracy is hitBase plus gear accuracy plus 10 per
                        // point of type 18.
                        if (active.squad != target.squad) {
                            int dodge = target.dodgeBase;
                            int gearCount = target.gear.size();
                            for (int j = 0; j < gearCount; j++) {
                                dodge += ((Skill) target.gear.get(j)).getDodge();
                            }
                            int targetGroupCount = target.skills.size();
                            for (int j = 0; j < targetGroupCount; j++) {
                                EffectGroup group = (EffectGroup) target.skills.get(j);
                                int effectCount = group.effects.size();
                                for (int k = 0; k < effectCount; k++) {
                                    Effect effect = (Effect) group.effects.get(k);
                                    if (effect.type == 22) {
                                        dodge += effect.value * 10;
                                    }
                                    if (effect.type == 7) {
                                        dodge += 200;
                                    }
                                }
                            }
                            int dodgeValue = MathUtil.max(0, dodge);
                            int accuracy = active.hitBase;
                            int activeGearCount = active.gear.size();
                            for (int j = 0; j < activeGearCount; j++) {
                                accuracy += ((Skill) active.gear.get(j)).getAccuracy();
                            }
                            int activeGroupCount = active.skills.size();
                            for (int j = 0; j < activeGroupCount; j++) {
                                EffectGroup group = (EffectGroup) active.skills.get(j);
                                int effectCount = group.effects.size();
                                for (int k = 0; k < effectCount; k++) {
                                    Effect effect = (Effect) group.effects.get(k);
                                    accuracy = effect.type == 18 ? effect.value * 10 + accuracy : accuracy;
                                }
                            }
                            // The chance is in thousandths and capped at 850. Example: dodge 350
                            // against accuracy 120 gives 230, a 23% dodge. A zero or negative
                            // result never dodges, because nextInt(1000) is never below it.
                            int dodgeChance = MathUtil.min(dodgeValue - MathUtil.max(0, accuracy), 850);
                            if (battleData2.random.nextInt(1000) < dodgeChance) {
                                dodged = true;
                            } else {
                                dodged = false;
                            }
                        } else {
                            dodged = false;
                        }

                        int rageGain;
                        // A dodged hit applies no buffs, no damage and no counter. Only a role-1
                        // target gains 15 gauge, though the target's gauge is written to the
                        // report either way, and this target adds 0 to the attacker's gain.
                        if (dodged) {
                            hitResult.put(dodgeKey, 1);
                            if (target.role == 1) {
                                target.gauge += 15;
                            }
                            hitResult.put(rageKey, target.gauge);
                            rageGain = 0;
                        } else {
                            // Target effects are applied before the block and damage steps, so
                            // they land even when the hit is later blocked. They also land on
                            // allies hit while confused.
                            if (active.isDead()) {
                                // 技能对目标附加的效果
                                JsonObject targetBuffs = new JsonObject();
                                Text buffSchool = Text.valueOf(active.school);
                                JsonObject buffConfig = battleData2.stats.getObject(buffSchool);
                                Text overlayKey = new Text("OverlayB");
                                Text buffKey = new Text("BuffB");

                                // Without OverlayB, every target group of the caster's school is
                                // handed to setRow before the new one is added, as long as the
                                // config has a BuffB name. With OverlayB, old groups stay and the
                                // new one stacks on top.
                                if (!buffConfig.has(overlayKey)) {
                                    for (int j = target.skills.size() - 1; j >= 0; j--) {
                                        EffectGroup group = (EffectGroup) target.skills.get(j);
                                        if (group.type == active.school && buffConfig.has(buffKey)) {
                                            if (!DataUtil.isEmptyText(group.name) && group.name.matches(buffConfig.getText(buffKey))) {
                                                targetBuffs.put(group.name, 0);
                                            }
                                            target.setRow(j);
                                        }
                                    }
                                }

                                Text rateKey = new Text("RateB");
                                // When RateB is missing or equals 100, the effect always applies.
                                // Otherwise the chance grows with how far the caster's getSpeed
                                // exceeds the target's getCrit.
                                boolean hasRate = buffConfig.has(rateKey);
                                int rate = 100;
                                if (hasRate) {
                                    rate = buffConfig.getInt(rateKey);
                                }
                                boolean applies;
                                if (rate == 100) {
                                    applies = true;
                                } else {
                                    int speed = active.getSpeed();
                                    // Example: rate 40, speed 200, target crit 150 gives 40 +
                                    // 50*100/200 = 65. Because the comparison is <=, rolls 0 to 65
                                    // succeed, a 66% chance.
                                    int chance = rate + MathUtil.max(0, speed - target.getCrit()) * 100 / speed;
                                    applies = battleData2.random.nextInt(100) <= chance;
                                }

                                if (applies) {
                                    Text effectKey = new Text("EffectB");
                                    // The new target group follows the same pattern as the self
                                    // buff: type from school, count from DurationB, and a name
                                    // reported as 1.
                                    if (buffConfig.has(effectKey)) {
                                        EffectGroup newGroup = new EffectGroup();
                                        newGroup.type = active.school;
                                        Text durationKey = new Text("DurationB");
                                        if (buffConfig.has(durationKey)) {
                                            newGroup.count = buffConfig.getInt(durationKey);
                                        }
                                        if (buffConfig.has(buffKey)) {
                                            newGroup.name = buffConfig.getText(buffKey);
                                            targetBuffs.put(newGroup.name, 1);
                                        }

                                        JsonObject effectData = buffConfig.getObject(effectKey);
                                        ObjectList effects = new ObjectList();
                                        ObjectList effectKeys = effectData.keys();
                                        int keyCount = effectKeys.size();

                                        Text clearKey = new Text("Clear");
                                        Text rageEffectKey = PropKeys.qiShi();
                                        Text effect3Key = PropKeys.keyEffect3();
                                        Text effect1Key = PropKeys.keyEffect1();
                                        Text effect2Key = PropKeys.keyEffect2();
                                        Text effect4Key = PropKeys.keyEffect4();
                                        Text normalAttackKey = new Text("PuTongGongJi");
                                        Text magicAttackKey = new Text("FaShuGongJi");
                                        Text effect13Key = PropKeys.keyEffect13();
                                        Text normalAttackRateKey = new Text("PuTongGongJiR");
                                        Text magicAttackRateKey = new Text("FaShuGongJiR");
                                        Text ultimateAttackRateKey = new Text("JueJiGongJiR");
                                        Text normalDefenseKey = new Text("PuTongFangYu");
                                        Text magicDefenseKey = new Text("FaShuFangYu");
                                        Text ultimateDefenseKey = new Text("JueJiFangYu");
                                        Text normalDefenseRateKey = new Text("PuTongFangYuR");
                                        Text magicDefenseRateKey = new Text("FaShuFangYuR");
                                        Text ultimateDefenseRateKey = new Text("JueJiFangYuR");

                                        // Each key either clears groups, changes gauge directly,
                                        // or becomes one effect. The flags are computed up front
                                        // and the if-chain below takes the first one that is true.
                                        for (int k = 0; k < keyCount; k++) {
                                            Text key = (Text) effectKeys.get(k);
                                            boolean isClear = key.matches(clearKey);
                                            boolean isRage = key.matches(rageEffectKey);
                                            boolean isEffect3 = key.matches(effect3Key);
                                            boolean isEffect1 = key.matches(effect1Key);
                                            boolean isEffect2 = key.matches(effect2Key);
                                            boolean isNormalAttack = key.matches(normalAttackKey);
                                            boolean isMagicAttack = key.matches(magicAttackKey);
                                            boolean isEffect13 = key.matches(effect13Key);
                                            boolean isNormalAttackRate = key.matches(normalAttackRateKey);
                                            boolean isMagicAttackRate = key.matches(magicAttackRateKey);
                                            boolean isUltimateAttackRate = key.matches(ultimateAttackRateKey);
                                            boolean isNormalDefense = key.matches(normalDefenseKey);
                                            boolean isMagicDefense = key.matches(magicDefenseKey);
                                            boolean isUltimateDefense = key.matches(ultimateDefenseKey);
                                            boolean isNormalDefenseRate = key.matches(normalDefenseRateKey);
                                            boolean isMagicDefenseRate = key.matches(magicDefenseRateKey);
                                            boolean isUltimateDefenseRate = key.matches(ultimateDefenseRateKey);
                                            boolean isEffect4 = key.matches(effect4Key);

                                            // Clear compares each listed name against every target
                                            // group's name and hands matching groups to setRow,
                                            // reporting them as 0. The group being built here has
                                            // not been added yet, so Clear never removes it.
                                            if (isClear) {
                                                // 清除列出的效果
                                                JsonArray names = effectData.getArray(key);
                                                int size = names.items.size();
                                                if (size > 0) {
                                                    ObjectList clearNames = new ObjectList();
                                                    for (int n = 0; n < size; n++) {
                                                        clearNames.add(names.getObject(n));
                                                    }
                                                    for (int n = target.skills.size() - 1; n >= 0; n--) {
                                                        EffectGroup group = (EffectGroup) target.skills.get(n);
                                                        int nameCount = clearNames.size();
                                                        boolean found = false;
                                                        for (int q = 0; q < nameCount; q++) {
                                                            Text name = (Text) clearNames.get(q);
                                                            if (group.name != null && name.matches(group.name)) {
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                        if (found) {
                                                            targetBuffs.put(group.name, 0);
                                                            target.setRow(n);
                                                        }
                                                    }
                                                }
                                            } else {
                                                Effect effect;
                                                if (isEffect3) {
                                                    effect = new Effect();
                                                    effect.type = 3;
                                                } else if (isRage) {
                                                    // 不超过 100 时按点数增减，否则按千分比
                                                    int amount = effectData.getInt(key);
                                                    // Worked numbers: amount 30 on gauge 80 gives 110;
                                                    // amount -50 on gauge 30 gives 0. Amount 500 on
                                                    // gauge 80 gives 1500*80/1000 = 120, and amount -300
                                                    // gives 700*80/1000 = 56. The report is only written
                                                    // when the gauge actually changes, and no effect is
                                                    // created.
                                                    if (MathUtil.abs(amount) <= 100) {
                                                        int newRage = MathUtil.max(0, amount + target.gauge);
                                                        if (newRage != target.gauge) {
                                                            target.gauge = newRage;
                                                            hitResult.put(rageEffectKey, target.gauge);
                                                        }
                                                        continue;
                                                    }
                                                    int rage = target.gauge;
                                                    amount += 1000;
                                                    int newRage = MathUtil.max(0, amount * rage / 1000);
                                                    if (newRage != target.gauge) {
                                                        target.gauge = newRage;
                                                        hitResult.put(rageEffectKey, target.gauge);
                                                    }
                                                    continue;
                                                } else if (isEffect1) {
                                                    effect = new Effect();
                                                    effect.type = 1;
                                                } else if (isEffect2) {
                                                    effect = new Effect();
                                                    effect.type = 2;
                                                } else if (isEffect4) {
                                                    // 灼烧
                                                    effect = new Effect();
                                                    effect.type = 4;
                                                    effect.value = effectData.getInt(key);
                                                } else if (isNormalAttack) {
                                                    effect = new Effect();
                                                    effect.type = 11;
                                                    effect.extra = effectData.getInt(key);
                                                } else if (isMagicAttack) {
                                                    effect = new Effect();
                                                    effect.type = 15;
                                                    effect.extra = effectData.getInt(key);
                                                } else if (isEffect13) {
                                                    effect = new Effect();
                                                    effect.type = 13;
                                                    effect.extra = effectData.getInt(key);
                                                } else if (isNormalAttackRate) {
                                                    // 按施放者属性的百分比计算
                                                    Effect scaled = new Effect();
                                                    scaled.type = 11;
                                                    int speed = active.getSpeed();
                                                    int atk = active.getAtk();
                                                    int hit = active.getHit();
                                                    int percent = effectData.getInt(key);
                                                    if (active.formation == 1) {
                                                        scaled.extra = percent * (speed + atk) / 100;
                                                    } else {
                                                        scaled.extra = percent * (speed + hit) / 100;
                                                    }
                                                    effects.add(scaled);
                                                    continue;
                                                } else if (isMagicAttackRate) {
                                                    Effect scaled = new Effect();
                                                    scaled.type = 15;
                                                    int speed = active.getSpeed();
                                                    int atk = active.getAtk();
                                                    int hit = active.getHit();
                                                    int percent = effectData.getInt(key);
                                                    if (active.formation == 1) {
                                                        scaled.extra = percent * (speed + atk) / 100;
                                                    } else {
                                                        scaled.extra = percent * (speed + hit) / 100;
                                                    }
                                                    effects.add(scaled);
                                                    continue;
                                                } else if (isUltimateAttackRate) {
                                                    Effect scaled = new Effect();
                                                    scaled.type = 13;
                                                    int speed = active.getSpeed();
                                                    int atk = active.getAtk();
                                                    int hit = active.getHit();
                                                    int percent = effectData.getInt(key);
                                                    if (active.formation == 1) {
                                                        scaled.extra = percent * (speed + atk) / 100;
                                                    } else {
                                                        scaled.extra = percent * (speed + hit) / 100;
                                                    }
                                                    effects.add(scaled);
                                                    continue;
                                                } else if (isNormalDefense) {
                                                    effect = new Effect();
                                                    effect.type = 12;
                                                    effect.extra = effectData.getInt(key);
                                                } else if (isMagicDefense) {
                                                    effect = new Effect();
                                                    effect.type = 16;
                                                    effect.extra = effectData.getInt(key);
                                                } else if (isUltimateDefense) {
                                                    effect = new Effect();
                                                    effect.type = 14;
                                                    effect.extra = effectData.getInt(key);
                                                } else if (isNormalDefenseRate) {
                                                    Effect scaled = new Effect();
                                                    scaled.type = 12;
                                                    int speed = active.getSpeed();
                                                    int atk = active.getAtk();
                                                    int hit = active.getHit();
                                                    int percent = effectData.getInt(key);
                                                    if (active.formation == 1) {
                                                        scaled.extra = percent * (speed + atk) / 100;
                                                    } else {
                                                        scaled.extra = percent * (speed + hit) / 100;
                                                    }
                                                    effects.add(scaled);
                                                    continue;
                                                } else if (isMagicDefenseRate) {
                                                    Effect scaled = new Effect();
                                                    scaled.type = 16;
                                                    int speed = active.getSpeed();
                                                    int atk = active.getAtk();
                                                    int hit = active.getHit();
                                                    int percent = effectData.getInt(key);
                                                    if (active.formation == 1) {
                                                        scaled.extra = percent * (speed + atk) / 100;
                                                    } else {
                                                        scaled.extra = percent * (speed + hit) / 100;
                                                    }
                                                    effects.add(scaled);
                                                    continue;
                                                } else if (isUltimateDefenseRate) {
                                                    // This variant reaches the shared add at the end of
                                                    // the chain instead of using continue; the effect is
                                                    // added either way.
                                                    effect = new Effect();
                                                    effect.type = 14;
                                                    int speed = active.getSpeed();
                                                    int atk = active.getAtk();
                                                    int hit = active.getHit();
                                                    int percent = effectData.getInt(key);
                                                    if (active.formation == 1) {
                                                        effect.extra = percent * (speed + atk) / 100;
                                                    } else {
                                                        effect.extra = percent * (speed + hit) / 100;
                                                    }
                                                } else {
                                                    // Unrecognised keys create nothing, so config keys
                                                    // outside this list are ignored.
                                                    continue;
                                                }
                                                effects.add(effect);
                                            }
                                        }

                                        newGroup.effects = effects;
                                        // The group is added even when every key was Clear or a
                                        // gauge change, in which case it holds no effects but
                                        // still carries its name and count.
                                        target.addSkill(newGroup);
                                    }
                                }

                                // The buffs section is attached only when at least one add or drop
                                // happened on this target.
                                if (targetBuffs.size() > 0) {
                                    hitResult.put(PropKeys.keyBuffs(), targetBuffs);
                                }
                            }

                            Text skillSchool = Text.valueOf(active.school);
                            JsonObject skillConfig = battleData2.stats.getObject(skillSchool);

                            // 格挡判定
                            boolean blocked;
                            // The block roll needs all three: the actor's formation is not 2, the
                            // target is on the other side, and isStunned(active) is false. Block
                            // is evasion plus gear evasion, plus 10 per point of type 23, plus 500
                            // per type-5 effect and 300 per type-8 effect.
                            if (active.formation != 2 && active.squad != target.squad && !battleData2.isStunned(active)) {
                                int block = target.evasion;
                                int gearCount = target.gear.size();
                                for (int j = 0; j < gearCount; j++) {
                                    block += ((Skill) target.gear.get(j)).getEvasion();
                                }
                                int targetGroupCount = target.skills.size();
                                for (int j = 0; j < targetGroupCount; j++) {
                                    EffectGroup group = (EffectGroup) target.skills.get(j);
                                    int effectCount = group.effects.size();
                                    for (int k = 0; k < effectCount; k++) {
                                        Effect effect = (Effect) group.effects.get(k);
                                        if (effect.type == 23) {
                                            block += effect.value * 10;
                                        }
                                        if (effect.type == 5) {
                                            block += 500;
                                        }
                                        if (effect.type == 8) {
                                            block += 300;
                                        }
                                    }
                                }
                                // The actor's getRage is taken off the block total before the 850
                                // cap. Example: evasion 100 with one type-5 effect gives 600;
                                // against getRage 200 that is 400, a 40% block.
                                int blockChance = MathUtil.min(MathUtil.max(0, block) - active.getRage(), 850);
                                if (battleData2.random.nextInt(1000) < blockChance) {
                                    blocked = true;
                                } else {
                                    blocked = false;
                                }
                            } else {
                                blocked = false;
                            }

                            // 普攻时受击方 +25 怒气
                            if (!active.isDead()) {
                                target.gauge += 25;
                                hitResult.put(rageKey, target.gauge);
                            }
                            rageGain = 25;
                            boolean crit = false;
                            boolean heals = false;
                            // Crit is only rolled through rollInterception when the hit was not
                            // blocked, so a blocked hit never reports a crit.
                            if (!blocked) {
                                crit = battleData2.rollInterception(active, target);
                            }
                            // The heal branch needs the skill path plus a recovery key in the
                            // school config. It then replaces damage entirely, even on enemies.
                            if (active.isDead() && skillConfig.has(healKey)) {
                                heals = true;
                            }
                            boolean stunned = battleData2.isStunned(active);
                            // Healing adds calculateSoloDamage(active, crit) and caps the result
                            // at the target's getHp(). Example: hp 700, heal 200, cap 800 gives
                            // 800.
                            if (heals) {
                                // 回血
                                target.hp = battleData2.calculateSoloDamage(active, crit) + target.hp;
                                int maxHp = target.getHp();
                                if (target.hp > maxHp) {
                                    target.hp = maxHp;
                                }
                                hitResult.put(hpKey, target.hp);
                            } else if (!stunned) {
                                // 扣血
                                boolean skillAttack = active.isDead();
                                // Damage is not clamped, so target hp can go negative. Later
                                // living checks use hp > 0, so such a unit counts as dead either
                                // way.
                                int damage = battleData2.calculateDamage(active, target, blocked, skillAttack, crit);
                                target.hp -= damage;
                                Text lifeStealKey = new Text("XiXue");
                                if (skillAttack && skillConfig.has(lifeStealKey)) {
                                    // XiXue is a percentage of the damage dealt. For example, 150
                                    // with 200 damage restores 300.
                                    active.hp = skillConfig.getInt(lifeStealKey) * damage / 100 + active.hp;
                                    // Life steal is capped at the actor's getHp(). With several
                                    // targets each hit adds more, and the actor's reported hp is
                                    // the value after the last one.
                                    int maxHp = active.getHp();
                                    active.hp = MathUtil.min(active.hp, maxHp);
                                    actorChanges.put(hpKey, active.hp);
                                }
                                hitResult.put(hpKey, target.hp);
                            }

                            if (crit) {
                                hitResult.put(critKey, 1);
                                // A crit by a role-2 actor raises this target's contribution to
                                // 50. Other roles keep 25.
                                if (active.role == 2) {
                                    rageGain = 50;
                                }
                            }
                            if (blocked) {
                                hitResult.put(blockKey, 1);
                                // A block gives a role-3 target 10 extra gauge on top of the 25 it
                                // may already have gained above.
                                if (target.role == 3) {
                                    target.gauge += 10;
                                    hitResult.put(rageKey, target.gauge);
                                }
                                // 反击
                                if (battleData2.canSwapPosition(active, target)) {
                                    // The counter deals half of the target's normal damage back to
                                    // the actor, with a minimum of 1. Example: 75 becomes 37, and
                                    // 1 becomes 0 and is raised to 1. It is only rolled when
                                    // canSwapPosition allows it, and it is not clamped either.
                                    int counterDamage = MathUtil.max(1, battleData2.calculateDamage(target, active, false, false, false) / 2);
                                    active.hp -= counterDamage;
                                    JsonObject counterResult = new JsonObject();
                                    counterResult.put(PropKeys.hp(), active.hp);
                                    hitResult.put(counterKey, counterResult);
                                }
                            }
                        }
                        // Every target gets an entry, including dodged ones, so the report keeps
                        // one result per chosen target.
                        targetResults.add((Object) hitResult);
                        if (rageGain <= maxGain) {
                            rageGain = maxGain;
                        }
                        maxGain = rageGain;
                    }

                    // Confused units with no ally to hit leave targetResults empty, and then the
                    // round has no targets section.
                    if (targetResults.items.size() > 0) {
                        roundEntry.put(targetsKey, targetResults);
                    }
                    // The unit's final gauge value comes from getCombatValue on the skill path.
                    // Otherwise it is the current gauge plus the largest gain. Example: gauge 40
                    // with a best gain of 50 passes 90.
                    battleData2.writeUnitState(actorChanges, active,
                            active.isDead() ? battleData2.getCombatValue(active) : active.gauge + maxGain);
                }
            }

            // Buff changes on the actor, from expiry and from the self buff, are nested inside the
            // actor section and not kept as a separate round entry.
            if (buffChanges.size() > 0) {
                actorChanges.put(PropKeys.keyBuffs(), buffChanges);
            }
            if (actorChanges.size() > 0) {
                Text sideKey = PropKeys.side();
                // 战报
                if (!actorChanges.has(sideKey)) {
                    Text positionKey = PropKeys.index();
                    Text attackKey = battleData2.getAttackKey();
                    Squad group = battleData2.getActiveGroup();
                    actorChanges.put(sideKey, attackKey);
                    actorChanges.put(positionKey, group.indexOf(active));
                }
                roundEntry.put(PropKeys.keyActor(), actorChanges);
            }
            // The side flips after every action, so the two sides alternate. The block at the top
            // of the loop overrides this when the chosen side has no one able to act.
            if (battleData2.usePrimaryGroup == true)
                battleData2.usePrimaryGroup = false;
            else
                battleData2.usePrimaryGroup = true;

            // Rounds with nothing to report, such as a skipped unit with no expiring buffs, are
            // left out of the array.
            if (roundEntry.size() > 0) {
                rounds.add((Object) roundEntry);
            }
            // Both checks are redone after every action, so the fight ends on the first action
            // that empties either squad.
            playerDone = battleData2.playerGroup.isEmpty();
            enemyDone = battleData2.enemyGroup.isEmpty();
        }

        // Win is true whenever the enemy squad is empty, so if both squads end empty together the
        // result counts as a player win.
        outcome.put(PropKeys.win(), battleData2.enemyGroup.isEmpty());
        // exportState is taken after the loop, so hpRemain describes the units as the fight ended.
        report.put(PropKeys.hpRemain(), battleData2.exportState());
        new Text();
        // won is read back from the report's result object, so it must hold the same win value
        // written into outcome above.
        JsonObject finalOutcome = report.getObject(PropKeys.result());
        Text winnerKey = PropKeys.win();
        BattleResult result = new BattleResult();
        result.report = report;
        result.won = finalOutcome.getBoolean(winnerKey);
        return result;
    }

    /**
     * Sets the screen's visibility from flag, then switches scenes and hands the screen and
     * listener to the new scene. The setScene arguments are passed as they stand, and the result
     * is cast to BattleScene, so the call must return that type.
     */
    public static void dispatchEvent(BattleScreenBase battle, Listener listener, boolean flag) {
        battle.visible = flag;
        BattleScene scene = (BattleScene) GameState.getInstance().screens.setScene(9, 1, false);
        scene.data = battle;
        scene.listener = listener;
    }
}
