/*
 * Handles finished tile events for a MapScene: setup stores the owning scene and a mode, and
 * onComplete acts on the TileAction that finished. Mode 1 opens an EventScreen for the tile, while
 * mode 2 queues the tile in the map's pending events, opens the HUD event panel and applies the
 * tile, doing nothing for a null tile.
 */
package app.battle;

import app.map.event.tile.TileAction;
import app.map.event.EventScreen;
import engine.Actor;
import app.config.GameState;
import app.ui.Listener;

public final class EventHandler extends Listener {

    public MapScene owner = (MapScene) NONE;
    public int mode;

    public final void setup(MapScene owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor actor) {
        GameState.getInstance();
        switch (this.mode) {
            case 1:
                new EventScreen().setup(null, (TileAction) actor);
                return;
            case 2:
                TileAction tile = (TileAction) actor;
                if (tile != null) {
                    this.owner.map.battleState.pendingEvents.add(tile);
                    this.owner.hud.openEventPanel();
                    tile.apply();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
