package game.battle3;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * One entry of a fight report's rounds, as BattleScene reads it: a round marker (combo, the round
 * number), or an action with its effect (action) and the SkillData of every unit it touches.
 */
public final class RoundInfo extends Actor {
    // "Round": the round number this entry starts, 0 for an action entry
    public int combo;
    // "RSkill": 1 when the entry is a skill cast
    public int kind;
    public int buff;
    public int rSkillBuff;
    public EffectParams action;
    public ObjectList targets;
}
