package app.arena.rank;

import app.dialog.ScrollList;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

/**
 * Server-response handler for the arena top-rank leaderboard request.
 *
 * <p>Parses the JSON response into a sorted {@link ObjectList} of {@link RankEntry} objects,
 * creates the {@link ScrollList} view if needed, and moves the screen to step 1
 * in {@link #onResponse(Response)}.
 */
public final class TopRankingHandler extends BaseHandler {

    public ArenaTopRankScreen scene = (ArenaTopRankScreen) currentScreen;

    @Override
    public final void onError(int status) { }

    @Override
    public final void onResponse(Response response) {
        OwnerHolder data = (OwnerHolder) response;

        ArenaTopRankScreen scene = this.scene;
        if (data.status >= 0) {
            scene.rankingList = new ObjectList();

            // --- Parse the server-provided ranking array ---
            Text key = new Text("topRanking");
            JsonArray topRanking = data.owner.getArray(key);
            int count = topRanking.items.size();
            for (int i = 0; i < count; ++i) {
                RankEntry rankGrid = new RankEntry();

                JsonObject entry = topRanking.getObject(i);

                // Parse individual arena ranking entry fields:
                // arenaRanking (number), uName (text), level (number),
                // fightForce (number), uAvatar (text).
                Text accessor = new Text();
                accessor.value = "arenaRanking";
                rankGrid.rank = entry.getInt(accessor);
                accessor.value = "uName";
                rankGrid.uName = entry.getText(accessor);
                accessor.value = "level";
                rankGrid.level = entry.getInt(accessor);
                accessor.value = "fightForce";
                rankGrid.fightForce = entry.getInt(accessor);
                accessor.value = "uAvatar";
                rankGrid.uAvatar = entry.getText(accessor);
                scene.rankingList.add(rankGrid);
            }

            // --- Sort by rank ascending ---
            int total = scene.rankingList.size();
            for (int i = 0; i < total; i++) {
                RankEntry grid1 = (RankEntry) scene.rankingList.get(i);
                int i1 = i + 1;
                for (; i1 < total; i1++) {
                    RankEntry grid2 = (RankEntry) scene.rankingList.get(i1);
                    if (grid1.rank > grid2.rank) {
                        scene.rankingList.set(i, grid2);
                        scene.rankingList.set(i1, grid1);
                        grid1 = grid2;
                    }
                }
            }

            // --- Build the scrollable list view ---
            ObjectList entries = scene.rankingList;
            if (scene.rankingView == null) {
                ArenaTeamScreen cell = new ArenaTeamScreen();
                cell.timer = cell.game.createUiCache();
                cell.timer.loadScreen((byte) 46, -1);
                cell.setLayout(cell.timer.createView((byte) 46));
                scene.rankingView = new ScrollList();
                ScrollList.init(scene.rankingView, false, entries, cell, null);
                scene.rankingView.scrollPos = 0;
            }
            Group.addChild(scene, scene.rankingView, null);

            // --- Move the screen to step 1 ---
            scene.nextStep = 1;
            return;
        }
    }
}
