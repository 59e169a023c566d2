/*
 * Holds a rotation and an enabled flag, with no behaviour.
 */
package app.treasure;

import engine.Actor;

public final class ViewState extends Actor
{
    public int rotation;
    public boolean enabled;
}
