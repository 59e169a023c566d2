/*
 * Declares a screen holder: reading and setting its current state actor, accepting requests with
 * or without JSON context, and setting an index.
 */
package app.startup;

import engine.Actor;
import app.json.JsonObject;
import app.net.ApiRequest;

public interface ScreenHolder {
	public Actor getState();

	public void setState(int state, Actor holder);

	public void addListener(ApiRequest request);

	public void addListener(ApiRequest request, JsonObject context);

	public void setIndex(int index);
}
