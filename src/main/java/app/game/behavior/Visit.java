package app.game.behavior;

import app.model3.PlayerInfo;
import engine.Actor;

/**
 * Whose island the home scene shows: null player for the own island, else the visited player.
 */
public final class Visit extends Actor {
    public PlayerInfo player;

    public final boolean isOwnVillage() {
        return this.player == null;
    }
}
