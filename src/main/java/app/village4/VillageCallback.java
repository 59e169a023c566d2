/*
 * Listener that, in state 0, asks its owning VillageScene to rebuild its day grid, texts and exp
 * bar.
 */
package app.village4;

import app.ui.Listener;

import engine.Actor;

public final class VillageCallback extends Listener
{
	public VillageScene owner;
	public int state;

	public VillageCallback()
	{
		this.owner = (VillageScene)pn;
	}

	@Override
	public final void onComplete(Actor ex)
	{
		switch(this.state)
		{
		case 0:
			this.owner.refreshHud();
			break;
		}
	}

}
