/*
 * Defines an event action that persists nothing and always blocks. When executed, it adds 1 to
 * counter 606 of the map manager's event sink and shows a fixed message through
 * MatchScreen.castSpell with arguments 6, 1 and null.
 */
package app.at.event;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;

public final class RedKeyRewardAction extends BaseAction {
    public RedKeyRewardAction() { this.actionId = 8; }

    @Override
    public JsonObject save() {
        return new JsonObject();
    }

    @Override
    public void load(JsonObject json) {
    }

    @Override
    public void setPending(boolean pending) {
        // Pending sets the inherited counter to 0, which isReady accepts; otherwise it sets 1,
        // which isReady rejects.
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
        gs.mapManager.eventSink.addCount(606, 1);
        Text msg = new Text("\u83b7\u5f97\u4e00\u628a\u7ea2\u8272\u7684\u94a5\u5319\u3002");
        new MatchScreen().castSpell(msg, 6, 1, null);
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
