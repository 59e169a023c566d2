/*
 * Gives SortedDrawBehavior a position and sprite for each actor it draws; update does nothing here
 * and is meant to be overridden.
 */
package app.game.behavior;

import engine.Actor;
import app.sprite.Sprite;

public class BaseActor extends Actor {

   public int posX, posY;
   public Sprite sprite = null;

   public void update() {
   }
}
