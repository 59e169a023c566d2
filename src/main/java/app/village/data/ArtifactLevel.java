package app.village.data;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * One row of the artifact config's "Level" array (ArtifactManager.levelTable, keyed by aLevel).
 */
public final class ArtifactLevel extends Actor {
    public int aLevel;
    // success rate in percent of an upgrade to the next level
    public int chances;
    // money and YueLi an upgrade costs
    public int gold;
    public int yueLi;
    // level an artifact falls back to on a failed upgrade (negative: none)
    public int punish;
    // count of item 0x384 a resolve gives
    public int resolve;
    // colour code 1..6 of the level's name
    public int color;
    // item costs (AttributeEntry: attrId = item id, attrValue = count)
    public ObjectList stuff = new ObjectList();
    // stat values at this level, by property id 50051..50064
    public int pg;
    public int pf;
    public int fg;
    public int ff;
    public int jg;
    public int jf;
    public int hp;
    public int bj;
    public int mz;
    public int pj;
    public int bs;
    public int rx;
    public int sb;
    public int gd;
}
