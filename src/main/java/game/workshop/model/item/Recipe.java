package game.workshop.model.item;

import engine.Actor;

/**
 * What a production task uses (the ids of its inputs) and makes in an hour.
 */
public final class Recipe extends Actor {
   public int[] inputs = new int[0];
   public int ratePerHour;
}
