/*
 * Listener for HomeScreen's one-time notice dialog; when its step is 0, completing it calls the
 * owner's openDialog to validate the code.
 */
package app.main;

import engine.Actor;
import app.ui.Listener;

public final class ScreenCallback
extends Listener
{
    public HomeScreen owner;
    public int step;

    public ScreenCallback()
    {
        owner = (HomeScreen)activeOwner;
    }

    @Override
    public void onComplete(Actor source)
    {
        switch (step)
        {
            case 0:
            {
                owner.openDialog();
                break;
            }
        }
    }
}
