/*
 * Sorts wandering pets by sprite screen Y in ascending order, so lower pets come later; a pet
 * whose sprite is not yet loaded compares as equal.
 */
package app.view.scene;

import engine.Actor;
import app.stack.ViewSorter;

public final class YOrderComparator extends ViewSorter {
   @Override
   public final int compare(Actor a, Actor b) {
      EntityState o1 = (EntityState)a;
      EntityState o2 = (EntityState)b;
      return o1.sprite == null || o2.sprite == null?0:o1.sprite.screenY - o2.sprite.screenY;
   }
}
