package m.bd.mine;

import engine.Actor;
import app.mathutil.Text;
import app.config.GameState;

/**
 * Static shortcut to the item catalog's config text for an item id.
 */
public final class MineItemLookup
extends Actor {
    public static Text getItemConfig(final int id) {
        return GameState.getInstance().itemHolder.catalog.getItemConfig(id);
    }
}
