/*
 * Persists nothing and keeps readiness in the disabled flag, which setPending sets from
 * MathUtil.invert of its argument; isReady returns the negation of that flag. Execution starts the
 * BossEffect with argument 0 on a fresh BattleState and hands it to BaseAction.showOnScreen. The
 * action always blocks.
 */
package app.at.event;

import app.battle.BattleState;
import app.effect2.BossEffect;
import app.json.JsonObject;
import app.mathutil.MathUtil;

/**
 * Starts a BossEffect with step 6 once the action's condition holds.
 */
public final class GiveItemAction extends BaseAction {
    public boolean disabled;

    public GiveItemAction() { this.actionId = 9; }

    @Override
    public JsonObject save() {
        return new JsonObject();
    }

    @Override
    public void load(JsonObject json) {
    }

    @Override
    public void setPending(boolean pending) {
        // load leaves disabled untouched, so only this method changes it.
        this.disabled = MathUtil.invert(pending);
    }

    @Override
    public boolean isReady() {
        return !this.disabled;
    }

    @Override
    public boolean canRun() {
        return BaseAction.checkCondition(this.arg);
    }

    @Override
    public void execute() {
        BattleState bs = new BattleState();
        bs.step = 6;
        BossEffect effect = new BossEffect();
        effect.start(bs, 0);
        BaseAction.showOnScreen(effect);
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
