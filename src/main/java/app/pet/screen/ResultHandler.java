/*
 * Handles the reply to a succession request. Only response code 6900 acts, clearing both pet slots
 * and refreshing the target screen. Errors and other codes change nothing.
 */
package app.pet.screen;

import app.session.BaseHandler;
import app.session.Response;

public final class ResultHandler extends BaseHandler{
	public PetSuccessionScreen target;

	public ResultHandler(){
		this.target = (PetSuccessionScreen) ResultHandler.placeholder;
	}

	@Override
	public final void onError(final int errorCode) {
	}

	@Override
	public final void onResponse(final Response response) {
		switch (response.code){
			case 6900: {
				this.target.leftPet = null;
				this.target.rightPet = null;
				this.target.refreshSelection();
				break;
			}
		}
		return;
	}
}
