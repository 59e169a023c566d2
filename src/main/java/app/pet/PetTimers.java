package app.pet;

import engine.Actor;
import app.model2.Pet;

/**
 * How long a stored pet has left: the server sends its end time (dateline, in server seconds);
 * the storage lists drop a pet whose time has run out.
 */
public final class PetTimers extends Actor {

    /** Seconds left until the pet's dateline by the game's clock; 0 or less when run out. */
    public int remaining(Pet pet) {
        return pet.dateline - game.clock.now();
    }
}
