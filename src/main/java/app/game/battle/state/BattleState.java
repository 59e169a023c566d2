package app.game.battle.state;

import app.battle.hero.HeroStatsBase;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.LcgRandom;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.pet.team.Effect;
import app.pet.team.EffectGroup;
import app.pet.team.PropKeys;
import app.pet.team.Squad;
import app.pet.team.Unit;
import engine.Actor;

/**
 * The state of one offline battle that BattleSimulator runs: both squads, whose turn it is, the
 * skill table by school, and the rules for hits, crits, heals and counters. Rates are per mille.
 */
public final class BattleState extends Actor {
    // The two teams' total power (BattleSimulator keeps them under these names).
    public int roundCount;
    public int tickCount;
    // True when the player's side is the stronger one and so opens the battle.
    public boolean isActive;
    // Whose turn: true means playerGroup acts.
    public boolean usePrimaryGroup;
    public int totalHp;
    public JsonObject stats;
    public Squad playerGroup;
    public Squad enemyGroup;
    public LcgRandom random = GameState.getInstance().random;

    public Squad getActiveGroup() {
        return this.usePrimaryGroup ? this.playerGroup : this.enemyGroup;
    }

    public Squad getOpposingGroup() {
        return this.usePrimaryGroup ? this.enemyGroup : this.playerGroup;
    }

    // The side key the report uses for the acting side.
    public Text getAttackKey() {
        return this.usePrimaryGroup ? PropKeys.keyA() : PropKeys.keyB();
    }

    // A unit holding an effect of type 6 (a flag effect) deals no damage.
    public boolean isStunned(Unit unit) {
        return hasEffect(unit, 6);
    }

    // Crit roll: attacker's crit against the target's hit rating, capped at 80%.
    public boolean rollInterception(Unit attacker, Unit target) {
        int chance = MathUtil.min(MathUtil.max(0, attacker.getCrit() - target.getHit() / 2), 800);
        return this.random.nextInt(1000) < chance;
    }

    // Heal amount: the healer's attack, half again on a crit.
    public int calculateSoloDamage(Unit healer, boolean crit) {
        int amount = healer.getAtk();
        return crit ? amount * 3 / 2 : amount;
    }

    /**
     * Attack less defence (at least a tenth of the attack, at least 1); a skill attack doubles it,
     * a crit adds half, a block halves it.
     */
    public int calculateDamage(Unit attacker, Unit target, boolean blocked, boolean skill, boolean crit) {
        int atk = attacker.getAtk();
        int damage = MathUtil.max(atk / 10, atk - target.getDef());
        if (skill) {
            damage = damage * 2;
        }
        if (crit) {
            damage = damage * 3 / 2;
        }
        if (blocked) {
            damage = damage / 2;
        }
        return MathUtil.max(1, damage);
    }

    // After a block the target strikes back when it is alive, not stunned and wins a speed roll.
    public boolean canSwapPosition(Unit attacker, Unit target) {
        if (target.hp <= 0 || isStunned(target)) {
            return false;
        }
        int chance = MathUtil.min(MathUtil.max(100, 500 + target.getSpeed() - attacker.getSpeed()), 900);
        return this.random.nextInt(1000) < chance;
    }

    // After a skill the caster's gauge empties.
    public int getCombatValue(Unit unit) {
        return 0;
    }

    // Sets the unit's gauge (0..100) and logs it under the rage key.
    public void writeUnitState(JsonObject changes, Unit unit, int value) {
        unit.gauge = MathUtil.min(100, MathUtil.max(0, value));
        changes.put(PropKeys.qiShi(), unit.gauge);
    }

    // Each side's remaining hp by position, for the report's end.
    public JsonObject exportState() {
        JsonObject result = new JsonObject();
        result.put(PropKeys.keyA(), exportGroup(this.playerGroup));
        result.put(PropKeys.keyB(), exportGroup(this.enemyGroup));
        return result;
    }

    private static JsonArray exportGroup(Squad squad) {
        JsonArray list = new JsonArray();
        int count = squad.members.size();
        for (int i = 0; i < count; i++) {
            Unit unit = (Unit) squad.members.get(i);
            list.add(unit == null ? 0 : MathUtil.max(0, unit.hp));
        }
        return list;
    }

    private static boolean hasEffect(Unit unit, int type) {
        int groupCount = unit.skills.size();
        for (int i = 0; i < groupCount; i++) {
            EffectGroup group = (EffectGroup) unit.skills.get(i);
            int effectCount = group.effects.size();
            for (int j = 0; j < effectCount; j++) {
                if (((Effect) group.effects.get(j)).type == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One unit per slot (nine, null where the slot is empty) from the heroes' totals; slotList
     * holds each slot's gear list (Skill entries), when given.
     */
    public static ObjectList buildBattleUnits(ObjectList slots, ObjectList slotList) {
        ObjectList units = new ObjectList();
        int count = slots.size();
        for (int i = 0; i < count; i++) {
            HeroStatsBase hero = (HeroStatsBase) slots.get(i);
            if (hero == null) {
                units.add(null);
                continue;
            }
            Unit unit = new Unit();
            unit.resId = hero.getConfigKey();
            unit.position = i;
            unit.hpBase = hero.getHp();
            unit.hp = unit.hpBase;
            unit.atkBase = hero.getAttackValue();
            unit.defBase = hero.getPhysicalDefense();
            unit.critBase = hero.getCritRate();
            unit.hitBase = hero.getAccuracy();
            unit.dodgeBase = hero.getDodge();
            unit.rageBase = hero.getToughness();
            unit.speedBase = hero.getLevel();
            unit.gauge = MathUtil.min(100, hero.getMorale());
            unit.hpMax = unit.hpBase;
            unit.evasion = hero.getBlock();
            unit.school = hero.profession;
            unit.role = hero.category;
            if (slotList != null && i < slotList.size() && slotList.get(i) != null) {
                unit.gear = (ObjectList) slotList.get(i);
            }
            units.add(unit);
        }
        return units;
    }

    // A squad's header and members as the replay reads them.
    public static JsonObject encodeGroup(Squad squad) {
        JsonObject group = new JsonObject();
        group.put(PropKeys.name(), squad.title);
        group.put(PropKeys.powerKey(), squad.power);
        JsonArray members = new JsonArray();
        int count = squad.members.size();
        for (int i = 0; i < count; i++) {
            Unit unit = (Unit) squad.members.get(i);
            if (unit == null) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.put(PropKeys.index(), i);
            entry.put(PropKeys.resId(), unit.resId);
            entry.put(PropKeys.hp(), unit.hp);
            entry.put(PropKeys.hpMax(), unit.getHp());
            entry.put(PropKeys.qiShi(), unit.gauge);
            members.add(entry);
        }
        group.put(PropKeys.monsters(), members);
        return group;
    }
}
