package app.battle.hero;

import engine.Actor;

/**
 * Stats of one equipment colour: a base value per stat and its gain per level (the "Add" fields),
 * read by ColorStatsConfig.
 */
public final class UnitRecord extends Actor {
    public int level;
    public int hp, pg, jg, fg, pf, jf, ff;
    public int hpAdd, pgAdd, jgAdd, fgAdd, pfAdd, jfAdd, ffAdd;
    public int baoJi, renXing, mingZhong, shanBi, poJi, geDang, biSha, qiShi;
    public int baoJiAdd, renXingAdd, mingZhongAdd, shanBiAdd, poJiAdd, geDangAdd, biShaAdd, qiShiAdd;
}
