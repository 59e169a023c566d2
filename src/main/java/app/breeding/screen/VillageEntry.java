/*
 * Pairs a parent template id with one child id for BreedScreen.
 */
package app.breeding.screen;

import engine.Actor;

public final class VillageEntry extends Actor {
   public int pId;
   public int cellIndex;
}
