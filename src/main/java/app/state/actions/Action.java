/*
 * Base for actions: execute() does nothing unless a subclass overrides it.
 */
package app.state.actions;

import engine.Actor;

public class Action extends Actor
{
    public void execute()
    {
    }
}
