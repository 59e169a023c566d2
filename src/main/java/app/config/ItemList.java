/*
 * Keeps a list of PlayerInfo entries and answers lookups by user id and requests for ranked,
 * optionally truncated copies.
 */
package app.config;

import engine.Actor;
import app.mathutil.ObjectList;
import app.model3.PlayerInfo;
import app.model3.RankComparator;
import app.stack.ViewSorter;

public final class ItemList extends Actor {
   public ObjectList entries = null;

   /**
    * Scans linearly and returns the first entry whose userId matches, or null when none does or
    * the list is empty.
    */
   public final PlayerInfo findById(int userId) {
      int count = this.entries.size();

      for(int index = 0; index < count; index++) {
         PlayerInfo entry = (PlayerInfo)this.entries.get(index);
         if(entry.userId == userId) {
            return entry;
         }
      }

      return null;
   }

   /**
    * Sorts a copy, so entries keeps its order. A negative limit keeps everything; for example, 8
    * entries with limit 3 yield the first 3 after sorting.
    */
   public final ObjectList sortedCopy(int limit) {
      ObjectList sorted = new ObjectList();
      sorted.addAll(this.entries);
      GameState game = GameState.getInstance();
      RankComparator comparator = new RankComparator();
      comparator.player = game;
      ViewSorter.sort(sorted, comparator, false);
      if(limit >= 0 && sorted.size() > limit) {
         sorted.setSize(limit);
      }

      return sorted;
   }

   public ItemList() {
      this.entries = new ObjectList();
   }
}
