/*
 * Listener that, when completed in state 0, closes its owning MonthCardScene through openPopup;
 * setOwner sets the owner and resets the state to 0.
 */
package app.village4;

import app.ui.Listener;

import engine.Actor;

public final class MonthCardCallback extends Listener
{
	public MonthCardScene owner;

	public int state;

	public MonthCardCallback()
	{
		this.owner = (MonthCardScene)pn;
	}

	public final void setOwner(MonthCardScene o)
	{
		this.owner = o;
		state = 0;
	}

	@Override
	public final void onComplete(Actor arg)
	{
		switch(this.state)
		{
		case 0:
			this.owner.openPopup();
			break;
		}
	}

}
