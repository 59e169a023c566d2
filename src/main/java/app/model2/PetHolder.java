/*
 * Mutable holder for a single Pet reference.
 */
package app.model2;

import engine.Actor;

public class PetHolder extends Actor {
    public Pet pet;
}
