package app.friendscreen;

import engine.Actor;
import app.config.GameState;
import app.stack.ViewSorter;

// Orders FriendSlot items by their checkEnterState result, highest first.
public final class FriendRankComparator extends ViewSorter {
  @Override
  public final int compare(Actor a, Actor b) {
    // Both are FriendSlot items from the sort in FriendPanel.
    FriendSlot slotA = (FriendSlot) a;
    FriendSlot slotB = (FriendSlot) b;
    GameState game = GameState.getInstance();
    int rankA = game.friendData.checkEnterState(slotA.index);
    int rankB = game.friendData.checkEnterState(slotB.index);
    // With 0 as the top code, rankB - rankA puts friends who can be visited (0) before the
    // negative error codes.
    return rankB - rankA;
  }
}
