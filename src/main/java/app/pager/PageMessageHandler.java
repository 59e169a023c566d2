/*
 * Gets replies to the nearby-users request: code 560 rebuilds the screen's list and sets nextState
 * 1 so the list is shown; all other codes and errors are ignored.
 */
package app.pager;

import app.session.BaseHandler;
import app.session.Response;

public final class PageMessageHandler extends BaseHandler {

	public PageScreen screen = (PageScreen) PageMessageHandler.EMPTY;

	@Override
	public final void onError(int blockId) {
	}

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
			case 560 :
				screen.rebuildPageList();
				screen.nextState = 1;
				break;
		}
	}
}
