/*
 * A non-final action whose hooks are all inert: it reports ready but never runnable and never
 * blocking, executes nothing, and returns null from save. getParams, like getTarget, returns null.
 */
package app.at.event;

import app.map.event.action.EventAction;
import app.json.JsonObject;
import app.mathutil.Text;

public class IdleAction extends BaseAction {
	@Override
	public void setPending(boolean pending) {

	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean canRun() {
		return false;
	}

	@Override
	public void execute() {

	}

	@Override
	public boolean isBlocking() {
		return false;
	}

	/**
	 * Returns null; callers must handle a missing target event and missing params.
	 */
	public EventAction getTarget() {
		return null;
	}

	public Text getParams() {
		return null;
	}

	@Override
	public JsonObject save() {
		return null;
	}

	@Override
	public void load(JsonObject data) {

	}
}
