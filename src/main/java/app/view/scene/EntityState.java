/*
 * Holds one pet and its wandering state; MoveController loads the sprite on first use and moves it
 * toward lastX/lastY, and YOrderComparator sorts by its Y.
 */
package app.view.scene;

import engine.Actor;
import app.model2.Pet;
import app.sprite.Sprite;

public final class EntityState extends Actor {
   public Pet entity;
   public boolean moving;
   // current wander target
   public int lastX;
   public int lastY;
   public Sprite sprite = null;
}
