package app.grid;

import app.Actor;

public final class ToggleState extends Actor {

    /**
     * Count with an on/off flag.
     */
    public int count;
    public boolean enabled;
}
