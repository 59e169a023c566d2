/*
 * Confirmation listener: when action is 2, it sends the feed request for the scene's selected pet,
 * and a ResultHandler for that scene gets the reply.
 */
package game.chase;

import engine.Actor;
import app.pet.net.PetNetwork;
import app.ui.Listener;

public final class HouseCallback extends Listener {
	public int			action;
	public HouseScene	scene	= (HouseScene) placeholder;

	@Override
	public final void onComplete(final Actor result) {
		switch (action) {
			case 2: {
				ResultHandler h;
				h = new ResultHandler();
				h.scene = scene;

				PetNetwork.requestFeedPet(h, scene.selectedPet.kind.id);
				break;
			}
		}
	}
}
