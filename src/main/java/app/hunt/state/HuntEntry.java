package app.hunt.state;

import engine.Actor;

/**
 * A pet out hunting: which pet, whether the hunt runs and when it ends (server seconds).
 */
public final class HuntEntry extends Actor {
    public int petId;
    public boolean active;
    public int endTime;

    public final boolean isActive() {
        return this.active;
    }

    public final int finishTime() {
        return this.endTime;
    }

    public final int petId() {
        return this.petId;
    }
}
