/*
 * Routes UI callbacks on the magic-space village screen, picking the branch by the action code set
 * in init. Code 1 is the grid's long-click handler: it hit-tests the click against the walker's
 * cells and either opens a dialog or places the pressed pet. Code 2 is the walker's own handler,
 * and it opens the same dialogs for the selected cell. Those dialogs create handlers with codes 5
 * (buy a cell) and 4 (clear a cooldown), so confirming them comes back here. Codes 4 and 5 refresh
 * the manor when it is stale. Otherwise they check gold against the price and either show a
 * shortage message or send a villagecp/magicspace2 request.
 */
package game.village.magic;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.ClickEvent;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import app.manor.net.ManorRequests;
import m.au.netsync.ServerMessageHandler;

public final class VillageActionHandler extends Listener {
    /**
     * Selects the branch in onComplete; any value other than 1, 2, 4 or 5 makes onComplete do
     * nothing.
     */
    public int actionCode;
    public VillageScreen screen = (VillageScreen) VillageActionHandler.EMPTY;

    /**
     * Call this before the handler is registered, since screen starts as the EMPTY placeholder.
     */
    public final void init(VillageScreen screen, int actionCode) {
        this.screen = screen;
        this.actionCode = actionCode;
    }

    @Override
    public final void onComplete(Actor dialog) {
        GameState game = GameState.getInstance();

        switch (this.actionCode) {
            case 1:
                // The event's x/y are looked up among the walker's cells, while its target is
                // taken as the pet view pressed in the grid.
                ClickEvent clickEvent = (ClickEvent) dialog;
                VillageScreen screen = this.screen;

                SpellAuraSprite clickedCell = (SpellAuraSprite) screen.walker.getCellAt(clickEvent.x, clickEvent.y);
                // A null cell means the point lies on no cell, and nothing happens.
                if (clickedCell != null) {
                    screen.walker.selectedIndex = clickedCell.index;

                    // A cellFlag of 0 leads to the buy dialog; otherwise state 1 leads to the
                    // cooldown dialog and any other state places the pet at once.
                    if (clickedCell.slot.cellFlag == 0) {
                        screen.requestCellPurchase();
                    } else {
                        VillageNpc npc = (VillageNpc) clickEvent.target;

                        if (clickedCell.state == 1) {
                            screen.requestCellAction();
                            // These must follow requestCellAction, which nulls both fields; they
                            // keep the pet and cell for VillageDialogListener to place once the
                            // 7103 response arrives.
                            screen.game.magicSpace.petData = clickedCell;
                            screen.game.magicSpace.spaceData = npc;
                        } else {
                            screen.placeCell(clickedCell, npc);
                        }
                    }
                }
                break;
            case 2:
                // -1 means no walker cell is selected.
                if (this.screen.walker.selectedIndex != -1) {
                    game.sound.play(0);

                    SpellAuraSprite selectedCell = (SpellAuraSprite) this.screen.walker.children.get(this.screen.walker.selectedIndex);
                    if (selectedCell.slot.cellFlag == 0) {
                        this.screen.requestCellPurchase();
                    } else if (selectedCell.state == 1) {
                        this.screen.requestCellAction();
                    }
                }
                break;
            case 4: {
                // When isManorStale is true the manor is refreshed instead of the request being
                // sent.
                if (game.isManorStale()) {
                    ManorRequests manor = game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    // Uses the index selected by case 1 or 2 before the dialog was shown.
                    SpellAuraSprite targetCell = (SpellAuraSprite) this.screen.walker.children.get(this.screen.walker.selectedIndex);
                    int timeNow = game.clock.now();
                    // The remaining time is priced again with the current clock, as
                    // requestCellAction did, so the gold check uses the fresh price.
                    int timeDiff = targetCell.slot.cdEndTime - timeNow;
                    int costValue = game.cooldownPrices.priceFor(timeDiff);

                    if (game.getGold() < costValue) {
                        new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
                    } else {
                        // The server gets a 1-based index, so slot 0 is sent as 1, the same
                        // numbering as MagicPanel.magicIndex.
                        int cellIndex = targetCell.slot.index + 1;
                        // This listener receives the 7103 response and places the remembered pet.
                        VillageDialogListener listener = new VillageDialogListener();
                        listener.screen = this.screen;
                        ServerMessageHandler messages = game.session.achievementModule;
                        GameState session = GameState.getInstance();
                        Text service = new Text("villagecp");
                        Text module = new Text("magicspace2");
                        Text command = new Text("clearcd");
                        JsonObject params = new JsonObject();
                        Text key = new Text();
                        key.value = "cellIndex";
                        params.put(key, cellIndex);
                        AppState appState = AppState.getInstance();
                        session.session.send(appState.baseUrl, service, module, command, 7103, params, true, true, true, listener);
                    }
                }
                break;
            }
            case 5: {
                if (game.isManorStale()) {
                    ManorRequests manor = game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    // Same price that requestCellPurchase showed, indexed by the current magic
                    // level.
                    int cellCost = game.magicSpace.cellFbMoney.values[game.magicSpace.magicLevel];

                    if (game.getGold() < cellCost) {
                        new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
                    } else {
                        ServerMessageHandler messages = game.session.achievementModule;
                        GameState session = GameState.getInstance();
                        Text service = new Text("villagecp");
                        Text module = new Text("magicspace2");
                        Text command = new Text("buycell");
                        JsonObject params = new JsonObject();
                        AppState appState = AppState.getInstance();
                        // Sent with code 7100 and no listener, so no response handling is
                        // attached.
                        session.session.send(appState.baseUrl, service, module, command, 7100, params, true, true, true, null);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
