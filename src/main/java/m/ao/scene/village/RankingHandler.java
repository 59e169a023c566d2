/*
 * Handles the 11108 ranking reply. On success it rebuilds the owning VillageScene's pending list
 * from the "Top" array, sorts it with RankOrderComparator, and writes each entry's index into
 * extra. It then sets the scene's height to 2, which VillageScene's runTasks reads as the request
 * to show the list. On failure the reply's message is shown.
 */
package m.ao.scene.village;

import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.ladder.data.LadderOpponent;
import app.ladder.data.RankOrderComparator;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.stack.ViewSorter;

public final class RankingHandler
  extends BaseHandler
{
  public VillageScene owner;
  
  public RankingHandler()
  {
    // VillageScene sets owner right after construction, before sending the request.
    this.owner = ((VillageScene)placeholder);
  }
  
  @Override
  public final void onError(int value) {}
  
  @Override
  public final void onResponse(Response response)
  {
    GameState.getInstance();
    switch (response.code)
    {
    case 11108: 
      if (response.status == 0)
      {
        OwnerHolder holder = (OwnerHolder)response;
        Text key = new Text();
        key.value = "Top";
        if (holder.owner.has(key))
        {
          JsonArray entries = holder.owner.getArray(key);
          if (entries != null)
          {
            VillageScene scene = this.owner;
            // The list is cleared first, so a repeated reply replaces the entries instead of
            // adding to them.
            scene.pending.clear();
            int count = entries.items.size();
            int index = 0;
            while (index < count)
            {
              JsonObject entry = entries.getObject(index);
              LadderOpponent opponent = new LadderOpponent();
              opponent.parse(entry);
              scene.pending.add(opponent);
              index++;
            }
            RankOrderComparator comparator = new RankOrderComparator();
            ViewSorter.sort(scene.pending, comparator, true);
            // Store each opponent's position after sorting.
            index = 0;
            // Example: the first entry after sorting gets extra 0, which CardScene shows as rank
            // 1.
            while (index < count)
            {
              ((LadderOpponent)scene.pending.get(index)).extra = index;
              index++;
            }
          }
        }
        // This is set on any success, even without a "Top" array, so the list state can open with
        // no entries.
        this.owner.height = 2;
      }
      else
      {
        new MatchScreen().castSpell(response.message, 6, 1, null);
      }
      break;
    }
  }
}
