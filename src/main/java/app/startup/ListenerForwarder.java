/*
 * Hands each response to the shared renderer, casting message to ApiRequest and callback to
 * JsonObject; any other non-null type throws ClassCastException.
 */
package app.startup;

import engine.BaseRenderer;
import app.json.JsonObject;
import app.net.ApiRequest;
import app.net.ResponseListener;

final class ListenerForwarder implements ResponseListener {
	@Override
	public final void onResponse(Object message, Object callback) {
		BaseRenderer.renderer.addListener((ApiRequest) message, (JsonObject) callback);
	}
}
