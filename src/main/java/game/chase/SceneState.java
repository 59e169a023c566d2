/*
 * Carries the selected pet and its index from renderFrame to setContent.
 */
package game.chase;

import engine.Actor;
import app.pet.data2.PetInfo;

public final class SceneState extends Actor {
	public PetInfo		pet;
	public int			index;
}
