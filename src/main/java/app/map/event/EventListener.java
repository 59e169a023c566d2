/*
 * Menu callback for EventScreen: when the event-kind list completes, it builds the tile action and
 * the matching event page from the chosen row and binds both to the screen.
 */
package app.map.event;

import app.map.event.tile.TileAction;
import app.ui.Listener;
import engine.Actor;

public final class EventListener extends Listener {
    public EventScreen owner = (EventScreen) activeScreen;
    // kind 为 1 时表示事件类型选择列表。
    public int kind;

    @Override
    public final void onComplete(Actor item) {
        switch (kind) {
            case 1:
                // The row index serves as the event kind for both TileAction.create and
                // EventFrame.createFrame, so menu row 0 gives a GridPanel page and row 1 a
                // ShowerFrame.
                int index = this.owner.menu.selectedIndex;
                this.owner.data = TileAction.create(index);
                this.owner.data.map = this.owner.game.mapManager.grid;
                this.owner.frame2 = EventFrame.createFrame(index);
                this.owner.frame2.setOwner(this.owner);
                this.owner.frame2.update();
                return;
            default:
                return;
        }
    }
}
