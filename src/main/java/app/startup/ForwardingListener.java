/*
 * Passes each request it receives, unchanged, to the shared renderer's single-argument
 * addListener.
 */
package app.startup;

import engine.BaseRenderer;
import app.net.ApiRequest;
import app.net.RequestListener;

final class ForwardingListener implements RequestListener {
	@Override
	public final void onRequest(ApiRequest message) {
		BaseRenderer.renderer.addListener(message);
	}
}
