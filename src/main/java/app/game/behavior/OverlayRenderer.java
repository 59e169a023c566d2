/*
 * Keeps this actor's sprite aligned to a building's sprite on each update. The x coordinate is
 * offset by the viewport's top value and the y coordinate by its right value. building and
 * viewport must be set before update runs.
 */
package app.game.behavior;

import app.config.GameState;
import app.game.task.UnitAction;
import app.sprite.Margin;

public final class OverlayRenderer extends BaseActor {

    public Margin viewport;
    public UnitAction building = (UnitAction) NONE;
    public GameState game = (GameState) NONE;
    public int offsetX;

    @Override
    public final void update() {
        int x = this.building.sprite.screenX + this.viewport.top;
        int y = this.building.sprite.screenY + this.viewport.right;
        int w = this.building.sprite.screenZ;
        this.sprite.setScreenPosition(x, y, w);
    }
}
