/*
 * Handles the ranking reply for an ArenaPage. On a non-negative status it reads the topRanking
 * array into RankingEntry objects, sorts them by arena rank and wraps them in a ScrollList on the
 * page. The row prototype is a RankingPage bound to layout screen 46, and it is built only when
 * the page has no list yet. Setting pendingState to RESPONSE_RANKING hands control back to the
 * page's runTasks. onError does nothing, and a negative status leaves the page unchanged.
 */
package app.arena.page;

import app.dialog.ScrollList;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class RankingLoader extends BaseHandler {

    public ArenaPage page;

    public RankingLoader() {
        // The handler starts with EMPTY_PAGE cast to ArenaPage; the real page is assigned
        // afterwards, as ArenaPage.runTasks does.
        page = (ArenaPage) EMPTY_PAGE;
    }

    @Override
    public void onError(int e) {

    }

    @Override
    public void onResponse(Response resp) {
        OwnerHolder data = (OwnerHolder) resp;
        ArenaPage arena = page;

        if (data.status >= 0) {
            // A fresh list replaces any earlier one, so repeated responses do not add entries to
            // old ones.
            arena.rankList = new ObjectList();

            JsonArray array = data.owner.getArray(new Text("topRanking"));

            for (int i = 0, j = array.items.size(); i < j; ++i) {
                RankingEntry entry = new RankingEntry();
                JsonObject player = array.getObject(i);
                entry.arenaRank = player.getInt(new Text("arenaRanking"));
                entry.userName = player.getText(new Text("uName"));
                entry.level = player.getInt(new Text("level"));
                entry.honor = player.getInt(new Text("shide"));
                entry.avatar = player.getText(new Text("uAvatar"));
                arena.rankList.add(entry);
            }

            // sort the entries by arena rank, ascending
            for (int i = 0, count = arena.rankList.size(); i < count; ++i) {
                RankingEntry e = (RankingEntry) arena.rankList.get(i);

                // Each later entry with a smaller rank is swapped into slot i and becomes the new
                // comparison value. For ranks 3, 1, 2 the first pass gives 1, 3, 2 and the second
                // gives 1, 2, 3.
                for (int k = i + 1; k < count; k++) {
                    RankingEntry e2 = (RankingEntry) arena.rankList.get(k);

                    if (e.arenaRank > e2.arenaRank) {
                        arena.rankList.set(i, e2);
                        arena.rankList.set(k, e);
                        e = e2;
                    }
                }
            }

            ObjectList rankList = arena.rankList;

            // The prototype and the ScrollList are built only once; later responses keep the
            // existing packet.
            if (arena.packet == null) {
                RankingPage proto = new RankingPage();
                proto.scene = proto.game.createUiCache();
                proto.scene.loadScreen(46, -1);
                LayoutNode item = proto.scene.createView(46);
                proto.bindFrame(item);
                arena.packet = new ScrollList();
                ScrollList.init(arena.packet, false, rankList, proto, null);
                arena.packet.scrollPos = 0;
            }

            Group.addChild(arena, arena.packet, null);

            // The page's next runTasks enters RESPONSE_RANKING from this value.
            arena.pendingState = ArenaPage.RESPONSE_RANKING;
        }
    }
}
