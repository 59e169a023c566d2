/*
 * A blocking action that does nothing when executed and saves an empty object; it qualifies to run
 * when checkCondition accepts arg or when setPending(true) has zeroed the counter.
 */
package app.at.event;

import app.json.JsonObject;

public final class BlankAction extends BaseAction {


	public BlankAction() {
		actionId = 13;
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

	}

	@Override
	public final boolean isBlocking() {
		return true;
	}
}
