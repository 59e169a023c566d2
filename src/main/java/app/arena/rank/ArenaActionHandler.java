/*
 * Routes a finished dialog or list callback to an ArenaScreen according to the action code given
 * by init. Action 0 starts a challenge. Actions 1 and 3 clear the fight cooldown, with 3 used when
 * the clear was requested on the way to a challenge. Action 2 buys one extra fight: it charges
 * gold locally and sends an arena "buy" request whose reply carries id 2012.
 */
package app.arena.rank;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.manor.net.ManorRequests;
import app.mathutil.Text;
import app.ui.Listener;

public final class ArenaActionHandler extends Listener {

    public int           action;
    /**
     * Holds a placeholder until init runs; init must be called before onComplete, which
     * dereferences target for each known action.
     */
    public ArenaScreen   target = (ArenaScreen) ArenaActionHandler.NONE;

    public final void init(ArenaScreen screen, int actionCode) {
        target = screen;
        action = actionCode;
    }

    @Override
    public final void onComplete(Actor result) {
        switch (action) {
            case 0:
                // challenge opponent
                if (target.game.isManorStale()) {
                    // When the manor is stale, a refresh is requested in place of the challenge,
                    // and result goes unused.
                    ManorRequests.refreshManor();
                    return;
                }
                ServerReply opponent = (ServerReply) result;
                target.challenge(opponent);
                return;

            case 1:
                // clear cooldown
                target.clearCooldown(false);
                return;

            case 2: {
                // buy extra fight
                ArenaScreen s = target;
                VillageHandler h = new VillageHandler();
                h.view = s;
                int limit = s.arenaData.addedFightTimes;
                // The price grows with each bought fight: a base price of 50 with addedFightTimes
                // 2 gives 50 × 3 = 150.
                s.cost = s.game.buildingLimits.extraFight.price * (limit + 1);
                // Gold is taken before the request is sent, so the local total already reflects
                // the purchase while the reply is pending.
                s.game.addGold(-s.cost);
                int price = s.cost;
                GameState gs = GameState.getInstance();
                JsonObject params = new JsonObject();
                params.put(new Text("opdate"), gs.clock.now());
                params.put(new Text("FBAmt"),  price);
                params.put(new Text("times"),  1);
                gs.session.send(
                    AppState.getInstance().baseUrl,
                    new Text("villagecp"),
                    new Text("arena"),
                    new Text("buy"),
                    2012,
                    params,
                    false, true, true, h);
                return;
            }

            case 3:
                // clear cooldown before a challenge
                target.clearCooldown(true);
                return;
        }
    }
}
