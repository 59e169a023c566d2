/*
 * Plain data holder: a count and an enabled flag.
 */
package app.grid;

import engine.Actor;

public final class ToggleState extends Actor {

    public int count;
    public boolean enabled;
}
