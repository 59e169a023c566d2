/*
 * Response handler for pet purchases: codes 1096 and 1121, used by the buyPet and buyFestivePet
 * requests, both refresh the scene's level label; errors and other codes are ignored.
 */
package app.pet.scene;

import app.session.BaseHandler;
import app.session.Response;

public final class PetRefreshListener extends BaseHandler {
	public VillagePetScene scene = (VillagePetScene) PetRefreshListener.placeholder;

	@Override
	public final void onError(int value) {
		
	}

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
		case 1096: {
			this.scene.refreshPetImage();
			break;
		}
		case 1121: {
			this.scene.refreshPetImage();
			break;
		}
		default: {
			break;
		}
		}
	}
}
