/*
 * Listener tying a trade request to its MarketBehavior; onComplete reads value and changes no
 * state.
 */
package app.scene8;

import engine.Actor;
import app.ui.Listener;

public final class TradeCallback extends Listener
{
	public int value;

	public MarketBehavior owner;

	public TradeCallback()
	{
		this.owner = null;
	}

	@Override
	public final void onComplete(Actor source)
	{
		int currentValue = this.value;
	}
}
