package app.battle3;

import engine.Actor;
import app.mathutil.RenderContext;

// 战斗结算数据
public final class ResultData extends Actor {
    public RenderContext bonuses;
    public int score; // 获得经验
    public int stars;
    public int baseReward;
    public int bonusReward;
    public int combo;
    public int maxCombo;
    public int timeLeft;

    public ResultData() {
        this.bonuses = null;
        this.bonuses = new RenderContext();
    }
}
