/*
 * Per-pet breeding slot holding the pet, its lazily loaded sprite, a readiness flag and its
 * current walk target.
 */
package app.breeding.screen;

import app.model2.Pet;
import app.sprite.Sprite;
import engine.Actor;

public final class BreedSlot
extends Actor {
    public Pet breed;
    public boolean ready;
    public int targetX;
    public int targetY;
    public Sprite path = null;
}
