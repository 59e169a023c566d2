/*
 * Holds one stage record loaded by StageList: its unlock level, its build time and its GridPoint
 * spawns, with config bound to the GameState singleton.
 */
package app.stage;

import app.config.GameState;
import app.mathutil.ObjectList;
import engine.Actor;

public final class StageEntry extends Actor {
    public GameState config = (GameState) Actor.placeholder;
    public int unlockLevel;
    public int buildTime;
    public ObjectList spawns = null;


    public StageEntry() {
        this.config = GameState.getInstance();
        this.spawns = new ObjectList();
    }
}
