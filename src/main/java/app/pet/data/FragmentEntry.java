/*
 * Holds one pet id with its fragment count as read from the server.
 */
package app.pet.data;

import engine.Actor;

public final class FragmentEntry extends Actor {
    public int petId;
    public int fragmentCount;
}
