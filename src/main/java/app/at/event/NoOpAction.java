/*
 * Fills the action slot with id 0. It saves an empty object, is never ready and never blocks, but
 * canRun still applies the shared condition check on arg.
 */
package app.at.event;

import app.json.JsonObject;

/**
 * No-op action; does nothing.
 */
public final class NoOpAction extends BaseAction {
    public NoOpAction() { this.actionId = 0; }

    @Override
    public JsonObject save() {
        return new JsonObject();
    }

    @Override
    public void load(JsonObject json) {
        // no-op
    }

    @Override
    public void setPending(boolean pending) {
        // no-op
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean canRun() {
        return BaseAction.checkCondition(this.arg);
    }

    @Override
    public void execute() {
        // Does nothing
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
