/*
 * Receives the item picked in a list and writes it back into MainPage's pending PageInfo. Mode 1
 * treats the item as a MapArea, rebuilds the stage list and stores the area id as the title. Mode
 * 2 treats it as a DungeonStage and stores its id as the detail. init must run before onComplete.
 */
package app.ui.page;

import engine.Actor;
import app.ui.Listener;
import app.config.GameState;
import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;

public final class ActionHandler extends Listener {

    public MainPage owner = (MainPage) ListenerPlaceholder;
    public int mode;

    public void init(MainPage owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onComplete(Actor item) {
        GameState scene = GameState.getInstance();

        switch (mode) {
            case 1:
                MapArea pg = (MapArea) item;
                // applyLevel runs first and resets pending.detail to the new area's last stage.
                // Only then is the title overwritten.
                owner.applyLevel(pg.areaId);
                owner.pending.title = pg.areaId;
                break;
            case 2:
                DungeonStage act = (DungeonStage) item;
                owner.pending.detail = act.dungeonId;
                break;
        }
    }

}
