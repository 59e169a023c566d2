/*
 * Grid entry: a pet (null for the festive kind 4), availability and kind.
 */
package app.pet.scene;

import app.model2.Pet;
import engine.Actor;

public final class PetSlot extends Actor {
	public Pet pet;
	public boolean available;
	public int kind;
}
