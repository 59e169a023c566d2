/*
 * Holds the radar rules in load order, plus star rates, times and four exp values, all written by
 * PlayerState.loadRadarRules.
 */
package m.av.pet.data;

import app.mathutil.IntList2;
import app.mathutil.ObjectList;

public final class RadarRuleList extends engine.Actor {
    public ObjectList rules;
    public IntList2 starRates;
    public int timeMax;
    public int time;
    public int expA;
    public int expB;
    public int expC;
    public int expD;

    public RadarRuleList() {
        rules = null;
        rules = new ObjectList();
        starRates = new IntList2();
    }

    /**
     * Takes a 1-based level, so level 1 returns index 0. Any level above the rule count returns
     * null. It expects a level of at least 1.
     */
    public final RadarLevel getRule(int level) {
        level = level - 1;
        if (level >= rules.size()) {
            return null;
        } else {
            return (RadarLevel) rules.get(level);
        }
    }
}
