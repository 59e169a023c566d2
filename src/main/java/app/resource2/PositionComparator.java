/*
 * Sorts Range actors in ascending order of the gift counter's count for their from key minus their
 * to value. For example, count 5 with to 2 ties with count 3 with to 0.
 */
package app.resource2;

import app.config.GameState;
import app.stack.ViewSorter;
import engine.Actor;

public final class PositionComparator extends ViewSorter {
   @Override
    public final int compare(final Actor first, final Actor second) {
      GameState gameState = GameState.getInstance();
      final Range rangeA = (Range)first;
      final Range rangeB = (Range)second;
      final int aIndex = gameState.giftCounter.getCount(rangeA.from);
      final int bIndex = gameState.giftCounter.getCount(rangeB.from);
      return aIndex - rangeA.to - (bIndex - rangeB.to);
   }
}
