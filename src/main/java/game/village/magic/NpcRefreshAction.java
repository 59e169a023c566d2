/*
 * Confirmation listener for the option refresh opened by MagicPanel. Only stage 3 does anything:
 * it refreshes a stale manor instead of proceeding, recomputes the capped refresh price, refuses
 * with the message named 22050 when the player's gold is below it, and otherwise sends request
 * 7101 (villagecp / magicspace2 / refreshNPC) with an empty query and a VillageDialogListener
 * bound to the owning panel for the reply.
 */
package game.village.magic;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.manor.net.ManorRequests;
import app.mathutil.Text;
import app.ui.Listener;
import m.au.netsync.ServerMessageHandler;

public final class NpcRefreshAction extends Listener {
    public int stage;
    public MagicPanel owner;

    public NpcRefreshAction() {
        // Takes the owner from currentOwner; MagicPanel overwrites it with itself right after
        // construction.
        this.owner = (MagicPanel)NpcRefreshAction.currentOwner;
    }

    @Override
    public final void onComplete(final Actor select) {
        final GameState game_state = GameState.getInstance();
        switch (this.stage) {
            default: {
                break;
            }

            case 3: {
                if (game_state.isManorStale()) {
                    final ManorRequests nwk_provider = game_state.session.buildingModule;
                    ManorRequests.refreshManor();
                    break;
                }
                // Recomputed at confirmation time with the same formula as the dialog, so a change
                // to refNpcTimes in between changes the price that is checked.
                int cash_refresh = game_state.magicSpace.fbPrice + game_state.magicSpace.fbPriceSpan * game_state.magicSpace.refNpcTimes;
                final int refresh_max_cash = game_state.magicSpace.fbPriceMax;
                if (cash_refresh > refresh_max_cash) {
                    cash_refresh = refresh_max_cash;
                }
                final int user_cash_level = game_state.getGold();
                if (user_cash_level < cash_refresh) {
                    final Text fullkey = NameResolver.nameOf(22050);
                    final MatchScreen dialog = new MatchScreen();
                    dialog.castSpell(fullkey, 6, 1, null);
                    break;
                }
                final VillageDialogListener record = new VillageDialogListener();
                record.panel = this.owner;
                final ServerMessageHandler msg_handler = game_state.session.achievementModule;
                final GameState game_2 = GameState.getInstance();
                final Text villageCp = new Text("villagecp");
                final Text magicSpace = new Text("magicspace2");
                final Text refreshNpc = new Text("refreshNPC");
                final JsonObject query_data = new JsonObject();
                final AppState game_state_instance = AppState.getInstance();
                final Text site_url = game_state_instance.baseUrl;
                game_2.session.send(site_url, villageCp, magicSpace, refreshNpc, 7101, query_data, true, true, true, record);
                break;
            }
        }
    }
}
