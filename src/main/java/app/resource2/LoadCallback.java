/*
 * Reacts to two kinds of completion for a PageLoader dialog, chosen by the step given to setup
 * before use. Step 1 handles a tap on a requirement entry in the dialog's scroll list, whose actor
 * is a Range. Step 2 handles the pay-for-requirements confirmation and charges the cost that the
 * dialog computed. Other steps do nothing.
 */
package app.resource2;

import engine.Actor;
import app.battle.hero.EquipItem;
import app.battle3.GameRecord;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import m.aj.village.VillageGiftHelper;
import app.gift.GiftCounter;
import app.mathutil.RenderContext;
import app.ui.Listener;
import app.village.image.ImageLookup;

public final class LoadCallback extends Listener {

    public PageLoader owner = (PageLoader) LoadCallback.nullRef;
    public int step;

    public final void setup(PageLoader owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (step) {
            case 1: {
                GameState machine = GameState.getInstance();
                Range info = (Range) actor;
                GiftCounter counter = machine.giftCounter;

                int giftLevel = GiftCounter
                        .findTileForItem(info.from);
                if (giftLevel != -1) {
                    // The listener is cleared before closing, so the dialog's update, which
                    // notifies a non-null listener, reports nothing on this path.
                    owner.listener = null;
                    owner.display();

                    GameRecord rec = machine.gameRecord;
                    if (giftLevel > 0) {
                        // Example: a value of 1203 gives level 12 and target stage 1203. A value
                        // of 0 closes the dialog without changing the scene.
                        rec.level = giftLevel / 100;
                        rec.targetStage = giftLevel;
                        rec.status = 2;
                        rec.game.screens.setScene(7, 1, false);
                    }
                    return;
                } else {
                    // A value of -1 means no match. The message appears only for entries not
                    // flagged visible.
                    if (!info.visible) {
                        new MatchScreen().castSpell(
                                ImageLookup.lookupImage(524132),
                                6, 1, null);
                    }
                    break;
                }
            }

            case 2: {
                PageLoader gh = owner;

                // check if player has enough coins
                int playerGold = gh.game.player.getMoney();
                // Equal cost and gold passes, for example a cost of 130 with 130 gold.
                boolean paymentOk = gh.cost <= playerGold
                        ? true : false;

                if (paymentOk) {
                    ResultHandler g = new ResultHandler();
                    g.owner = gh;
                    // The slot level is raised before the request goes out, as in
                    // PageLoader.startLoad. Here the request flag is 1 rather than 0.
                    gh.pageTable.color++;
                    VillageGiftHelper helper = gh.game.session.villageGifts;
                    int petId = gh.config.petId;
                    EquipItem item = gh.pageTable;
                    RenderContext pending = gh.pending;
                    VillageGiftHelper
                            .sendGiftRequest(g, petId, item,
                                    1);
                } else {
                    PageLoader.showMessage(
                            NameResolver.nameOf(
                                    22050));
                }
                break;
            }

            default:
                break;
        }
    }
}
