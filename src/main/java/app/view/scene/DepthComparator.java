/*
 * Orders pets by descending star level, then by descending level; both arguments must be Pet
 * instances.
 */
package app.view.scene;

import engine.Actor;
import app.model2.Pet;
import app.stack.ViewSorter;

public final class DepthComparator extends ViewSorter {
   // higher star level first, then higher level
   @Override
   public final int compare(Actor a, Actor b) {
      Pet o1 = (Pet) a;
      Pet o2 = (Pet) b;
      int compare = o1.getStarLevel() - o2.getStarLevel();
      // Negation turns the ascending difference into descending: stars 5 vs 3 give 2, then -2, so
      // the 5-star pet sorts first.
      compare = -compare;
      if (compare == 0) {
         compare = o2.getLevel() - o1.getLevel();
      }
      return compare;
   }
}
