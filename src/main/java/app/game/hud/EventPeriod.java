package app.game.hud;

/**
 * When an event runs, from start to end (server seconds, end excluded).
 */
public final class EventPeriod {

    public int startTime;
    public int endTime;

    public final int start() {
        return this.startTime;
    }

    public final int end() {
        return this.endTime;
    }
}
