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
    // set to 1 once the left (player) or right (enemy) side has played its part of the entry
    public int leftDone;
    public int rightDone;

    // a skill cast's targets play their hit (stage 11), others their plain reaction
    public boolean isSuccess() {
        return this.kind == 1;
    }

    // the entry is over once both sides have played their part
    public boolean hasEnded() {
        return this.leftDone == 1 && this.rightDone == 1;
    }
}
