/*
 * Plain holder for three integer level values; it has no behaviour.
 */
package app.battle.stage;

import engine.Actor;

public final class StageStats extends Actor {

    public int levelA;
    public int levelB;
    public int levelC;

    public StageStats() {
    }

}
