/*
 * Battle result that GameRecord.read fills in; bonuses maps gift id texts to count texts and
 * starts out empty.
 */
package app.battle3;

import engine.Actor;
import app.mathutil.RenderContext;

// 战斗结算数据
public final class ResultData extends Actor {
    public RenderContext bonuses;
    public int exp; // 获得经验
    public int extraPercent;
    public int money;
    public int reputation;
    public int extraBonus;
    public int bonusPercent;
    public int yueLi;

    public ResultData() {
        this.bonuses = null;
        this.bonuses = new RenderContext();
    }
}
