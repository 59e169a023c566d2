/*
 * Defines a non-blocking event action that persists nothing. When executed, it looks up a
 * PlayerStats reward by the owner's layout styleId and this action's id, starts a BoxEffect with
 * it on a BattleState at step 31 and passes the effect to BaseAction.showOnScreen. Readiness uses
 * the inherited counter: pending sets 0, which isReady accepts, and otherwise 1.
 */
package app.at.event;

import app.battle.BattleState;
import app.config.GameState;
import app.core.SessionState;
import app.effect2.BoxEffect;
import app.grid.PlayerStats;
import app.json.JsonObject;

public final class ShowAreaItemAction extends BaseAction {
    public ShowAreaItemAction() { this.actionId = 26; }

    @Override
    public JsonObject save() {
        return new JsonObject();
    }

    @Override
    public void load(JsonObject json) {
    }

    @Override
    public void setPending(boolean pending) {
        this.counter = pending ? 0 : 1;
    }

    @Override
    public boolean isReady() {
        return this.counter <= 0;
    }

    @Override
    public boolean canRun() {
        return BaseAction.checkCondition(this.arg);
    }

    @Override
    public void execute() {
        GameState gs = GameState.getInstance();
        // actionId here is the 26 set by the constructor, so the lookup pair is styleId and 26.
        PlayerStats stats = gs.mapManager.findReward(this.owner.layout.styleId, this.actionId);
        BattleState bs = new BattleState();
        bs.step = 31;
        BoxEffect effect = new BoxEffect();
        effect.start(bs, stats);
        BaseAction.showOnScreen(effect);
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
