/*
 * Orders quest nodes by ascending mission id for the view sorter.
 */
package app.condition;

import engine.Actor;
import app.stack.ViewSorter;

public final class NodeOrderComparator extends ViewSorter {
  public NodeOrderComparator() {
    super();
  }

  @Override
  public final int compare(Actor a, Actor b) {
    QuestNode left = (QuestNode)a;
    QuestNode right = (QuestNode)b;
    // Negative when the left id is smaller: ids 3 and 7 give -4.
    return left.missionId - right.missionId;
  }
}
