/*
 * Bundles a PlayerState and a TravelConfig, both created fresh when the holder is constructed.
 */
package m.av.pet;

import m.av.pet.data.PlayerState;

public final class GameData extends engine.Actor {
    public PlayerState state;
    public TravelConfig catchCount;

    public GameData() {
        state = new PlayerState();
        catchCount = new TravelConfig();
    }
}
