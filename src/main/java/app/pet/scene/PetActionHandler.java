/*
 * Listener that VillagePetScene attaches to its grid, dialogs and capacity purchase; setTarget
 * stores the scene and an action type, and onComplete dispatches on that type. Type 1 records the
 * tapped slot and, for a festive slot, opens a confirmation wired to a type-4 handler. Type 2
 * clears the cooldown when the player's gold covers its price. Type 3 retries the purchase that
 * matches the selected slot, and type 4 buys the festive pet.
 */
package app.pet.scene;

import app.manor.net.ManorRequests;
import app.pet.data3.PetText;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import engine.Actor;
import app.mathutil.Text;
import app.json.JsonObject;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.ui.Listener;

public final class PetActionHandler extends Listener {
    public int actionType;
    /**
     * Starts as the inherited placeholder, so setTarget must run before onComplete dereferences
     * it.
     */
    public VillagePetScene scene = (VillagePetScene) PetActionHandler.placeholder;

    public final void setTarget(VillagePetScene scene, int actionType) {
        this.scene = scene;
        this.actionType = actionType;
    }

    @Override
    public final void onComplete(Actor action) {
        switch (this.actionType) {
            case 1: {
                this.scene.selected = (PetSlot)action;
                this.scene.refreshPetImage();
                if (this.scene.selected.kind == 4) {
                    PetActionHandler confirmHandler = new PetActionHandler();
                    confirmHandler.setTarget(this.scene, 4);
                    Text title = PetText.getText(448953);
                    Text description = PetText.getText(448954);
                    GameDialog gd = new GameDialog();
                    gd.showSimpleListeners(title, description, confirmHandler, null);
                }
                return;
            }
            case 2: {
                int remainingTime = this.scene.game.pendingPet.getPendingId();
                if(remainingTime > 0) {
                    // The price is derived from the remaining cooldown through the price table and
                    // compared with player attribute 0; an exactly equal amount is enough to
                    // proceed.
                    int gold = this.scene.game.buildingLimits.priceTable.priceFor(remainingTime);
                    int haveGold = this.scene.game.player.attributes.get(0);
                    if (haveGold >= gold) {
                        ManorRequests requests = this.scene.game.session.buildingModule;
                        GameState gs = GameState.getInstance();
                        Text moduleName = new Text("villagecp");
                        Text controllerName = new Text("tradepet2");
                        Text actionName = new Text("clearcd");
                        JsonObject params = new JsonObject();
                        AppState as = AppState.getInstance();
                        // Sent under code 1109 without a callback, so the scene only sees the
                        // cleared cooldown when its next runTasks rereads pendingPet.
                        gs.session.send(as.baseUrl, moduleName, controllerName, actionName, 1109, params, true, true, true, null);
                        return;
                    }
                    // Too little gold: logs event 13 and shows resolved text 22050.
                    Text costText = NameResolver.nameOf(22050);
                    this.scene.game.reportUser.logEvent(13);
                    MatchScreen sd = new MatchScreen();
                    sd.castSpell(costText, 6, 1, null);
                }
                return;
            }
            case 3: {
                // A selected festive slot falls through to case 4.
                if (this.scene.selected.kind != 4) {
                    this.scene.buyPet();
                    return;
                }
                // a festive slot continues with the festive purchase
            }
            case 4: {
                this.scene.buyFestivePet();
                return;
            }
            default: {
                return;
            }
        }
    }
}
