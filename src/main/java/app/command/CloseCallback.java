/*
 * Listener that, in mode 0, asks its CommandDispatcher to run the next queued command once a
 * message completes, then drops that reference.
 */
package app.command;

import engine.Actor;
import app.ui.Listener;

public final class CloseCallback
    extends Listener
{
    public CommandDispatcher owner;
    
    public int mode;
    
    @Override
    public final void onComplete(Actor paramActor)
    {
        switch (mode)
        {
        case 0: 
            owner.runCommand();
            owner = null;
            break;
        default: 
            break;
        }
    }
}
