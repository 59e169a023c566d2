/*
 * Receives the server's reply to a gift request. Code 6300 marks the owning PageLoader as loaded
 * and closes it; other codes and errors change nothing.
 */
package app.resource2;

import app.session.BaseHandler;
import app.session.Response;

public final class ResultHandler extends BaseHandler {

	public PageLoader owner = (PageLoader) ResultHandler.nullRef;

	@Override
	public final void onError(int code) {
	}

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {

			case 6300:
				owner.loaded = true;
				owner.display();
				break;

			default:
				break;
		}
	}
}
