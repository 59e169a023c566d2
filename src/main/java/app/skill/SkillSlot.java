/*
 * One skill variant in a slot list together with its tier; tiers 2 and 3 count as high.
 */
package app.skill;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class SkillSlot extends Actor {
    public int tier;
    public SkillInfo info;
    public int variant;

    // flat index: three variants per skill id, ids starting at 9501
    public int getIndex() {
        return (info.skillId - 9501) * 3 + variant;
    }

    /**
     * Inverse of getIndex: flat index 7 gives skill 9503, variant 1, with info fetched from the
     * singleton's skillData, so loadRoleSkills must have run.
     */
    public void setIndex(int flatIdx) {
        GameState gs = GameState.getInstance();
        int skillId = flatIdx / 3 + 9501;
        info = gs.skillData.getSkillInfo(skillId);
        variant = flatIdx % 3;
    }

    public void copyFrom(SkillSlot other) {
        info = other.info;
        variant = other.variant;
        tier = other.tier;
    }

    public Text getKey() {
        // The variant is turned back into a 1-based level, so skill 9503 with variant 1 gives the
        // key "9503_2".
        return Text.valueOf(info.skillId).append("_").append(variant + 1);
    }

    public boolean isHighTier() {
        boolean high;
        switch (tier) {
            case 2:
            case 3:
                high = true;
                break;
            default:
                high = false;
        }
        return high;
    }
}
