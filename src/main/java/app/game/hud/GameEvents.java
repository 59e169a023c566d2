package app.game.hud;

import app.mathutil.ObjectList;
import engine.Actor;

/**
 * The timed events the HUD opens: the item exchange (the exchange catalog of StageStats); their
 * periods are in GameState.rewardConfig.
 */
public final class GameEvents {

    public Exchange exchange = new Exchange();

    public static final class Exchange {
        public Catalog catalog = new Catalog();
        // The server time at which the item-exchange event ends (its screen counts down to it).
        public int endTime;
    }

    public static final class Catalog {
        public ObjectList items = new ObjectList();

        public final Actor get(int index) {
            return this.items.get(index);
        }
    }
}
