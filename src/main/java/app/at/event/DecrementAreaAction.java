/*
 * Requests a warp to the previous level by setting the map manager's targetLevel, forward and
 * warpPending fields and then switching to scene 20. The action persists nothing, is always ready
 * and never blocks.
 */
package app.at.event;

import app.config.GameState;
import app.core.SessionState;
import app.json.JsonObject;

/**
 * Moves back to the area before currentArea, unless already at the first one.
 */
public final class DecrementAreaAction extends BaseAction {
    public DecrementAreaAction() { this.actionId = 1; }

    @Override
    public JsonObject save() {
        return new JsonObject();
    }

    @Override
    public void load(JsonObject json) {
        // No state to restore
    }

    @Override
    public void setPending(boolean pending) {
        // No pending state
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean canRun() {
        return BaseAction.checkCondition(this.arg);
    }

    @Override
    public void execute() {
        // The guard keeps targetLevel non-negative: styleId 3 gives target 2, while styleId 0
        // changes nothing and skips the scene switch.
        if (this.owner.layout.styleId > 0) {
            GameState state = GameState.getInstance();
            state.mapManager.targetLevel = this.owner.layout.styleId - 1;
            state.mapManager.forward = false;
            state.mapManager.warpPending = true;
            state.screens.setScene(20, 1, false);
        }
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
