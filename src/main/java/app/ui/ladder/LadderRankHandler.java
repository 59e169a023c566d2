/*
 * Handles the ladder top-list response, code 11107, for a LadderScreen. A nonzero status shows the
 * message in a MatchScreen. Otherwise the Top array is parsed into LadderOpponent entries that
 * replace the screen's items; these are sorted with RankOrderComparator and stamped with their
 * sorted position in extra. Setting pendingAction to 2 then lets the screen build its list on its
 * next frame.
 */
package app.ui.ladder;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.ladder.data.LadderOpponent;
import app.ladder.data.RankOrderComparator;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.stack.ViewSorter;

public final class LadderRankHandler extends BaseHandler {

    public LadderScreen screen;

    public LadderRankHandler() {
        // The screen comes from activeOwner; LadderScreen also assigns itself right after
        // construction.
        this.screen = (LadderScreen) activeOwner;
    }

    @Override
    public final void onResponse(Response msg) {
        GameState.getInstance();
        switch (msg.code) {
            case 11107:
                if (msg.status != 0) {
                    MatchScreen errorScreen = new MatchScreen();
                    errorScreen.castSpell(msg.message, 6, 1, null);
                    // On an error status pendingAction is left unchanged, so this response does
                    // not move the screen to its list-building step.
                    break;
                }

                OwnerHolder holder = (OwnerHolder) msg;
                Text key = new Text();
                key.value = "Top";
                if (holder.owner.has(key)) {
                    JsonArray rawItems = holder.owner.getArray(key);
                    // items is cleared only when the array is present; a missing Top key leaves
                    // the earlier items in place.
                    if (rawItems != null) {
                        LadderScreen ladderScreen = this.screen;
                        ladderScreen.items.clear();
                        int total = rawItems.items.size();
                        for (int i = 0; i < total; ++i) {
                            JsonObject row = rawItems.getObject(i);
                            LadderOpponent opponent = new LadderOpponent();
                            opponent.parse(row);
                            ladderScreen.items.add(opponent);
                        }

                        RankOrderComparator comparator = new RankOrderComparator();
                        ViewSorter.sort(ladderScreen.items, comparator, true);
                        // extra is the zero-based position after sorting, so the first entry gets
                        // 0, which the entry panels show as rank 1.
                        for (int i = 0; i < total; ++i) {
                            ((LadderOpponent)ladderScreen.items.get(i)).extra = i;
                        }
                    }
                }

                this.screen.pendingAction = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onError(int deltaMs) {
    }
}
