/*
 * A blocking action whose execute only fetches the GameState instance and queues nothing; it saves
 * an empty object and may run when checkCondition accepts arg or when setPending(true) has zeroed
 * the counter.
 */
package app.at.event;

import app.config.GameState;
import app.json.JsonObject;

public final class SyncAction extends BaseAction {


	public SyncAction() {
		actionId = 3;
	}

	@Override
	public final JsonObject save() {

		JsonObject jsonObject = new JsonObject();

		return jsonObject;
	}

	@Override
	public final void load(JsonObject data) {

	}

	@Override
	public final void setPending(boolean pending) {
		if (pending) {
			counter = 0;
		} else {
			counter = 1;
		}
	}

	@Override
	public final boolean isReady() {
		return counter <= 0;
	}

	@Override
	public final boolean canRun() {
		return checkCondition(arg) || isReady();
	}

	@Override
	public final void execute() {
		GameState.getInstance();
	}

	@Override
	public final boolean isBlocking() {
		return true;
	}
}
