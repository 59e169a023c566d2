package app.pet.model;

import app.model2.Pet;

import engine.Actor;

/**
 * Selection shown by a pet view: the payment mode and up to two pets.
 */
public final class SelectionState extends Actor {
    /**
     * Payment mode copied from the screen's choiceMode: 0 or 1.
     */
    public int mode;
    public Pet first;
    public Pet second;
}
