/*
 * Defines a blocking event action that persists nothing. When executed, it fetches the PlayerStats
 * reward keyed by the owner's layout styleId and actionId, starts a BoxEffect with it on a new
 * BattleState at step 24 and shows the effect through BaseAction.showOnScreen. Pending sets the
 * inherited counter to 0, which makes isReady true; otherwise it is 1.
 */
package app.at.event;

import app.battle.BattleState;
import app.config.GameState;
import app.core.SessionState;
import app.effect2.BoxEffect;
import app.grid.PlayerStats;
import app.json.JsonObject;

public final class ShowItemAction24 extends BaseAction {
    public ShowItemAction24() { this.actionId = 22; }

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
        // The lookup uses actionId 22 from the constructor, while the step is set separately to
        // 24.
        PlayerStats stats = gs.mapManager.findReward(this.owner.layout.styleId, this.actionId);
        BattleState bs = new BattleState();
        bs.step = 24;
        BoxEffect effect = new BoxEffect();
        effect.start(bs, stats);
        BaseAction.showOnScreen(effect);
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
