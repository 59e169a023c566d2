/*
 * Gives ViewSorter the order for RankEntry reward lists, computed as the second uId minus the
 * first.
 */
package app.mentor;

import engine.Actor;
import app.stack.ViewSorter;

public final class RankComparator extends ViewSorter {
  // sorts descending by uId
  @Override
  public final int compare(Actor a, Actor b) {
    RankEntry ra = (RankEntry) a;
    return ((RankEntry) b).uId - ra.uId;
  }
}
