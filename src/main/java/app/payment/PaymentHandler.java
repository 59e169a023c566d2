package app.payment;

import app.dialog.MatchScreen;

import app.config.AppState;
import app.config.GameState;

import app.session.BaseHandler;
import app.session.Response;

import app.mathutil.OrderIdGenerator;
import app.mathutil.Text;

import billing.BillingBridge;
import billing.PurchaseEvent;

import app.json.JsonObject;

// Holds the purchase in flight until the server answers the buyMonth request
public final class PaymentHandler
{
	/**
	 * Non-null from pay until a successful 9101 reply clears it.
	 */
	public PurchaseEvent pending;

	// Reply dispatcher for the month card requests
	public final Response onResponse(int i, JsonObject c_)
	{
		GameState l_ = GameState.getInstance();
		// Every reply updates the card state first, whatever its request id.
		l_.monthCard.loadState(c_);
		switch (i)
		{
			case 9101:
				switch (l_.zoneId)
				{
					case 0:
					case 9:
					case 29:
						// Only zones 0, 9 and 29 settle a pending purchase here; a 9101 reply for
						// other zones changes nothing.
						if (pending != null)
						{
							if (c_.getInt(new Text("code")) == 0)
							{
								// success: unpin the purchase and finish it
								AppState.getInstance().listCache.remove(pending);
								BillingBridge.consumePurchase(pending);
								pending = null;
							}
							else
							{
								// On failure the purchase is consumed but stays in pending and in
								// listCache.
								Text msg = c_.getText(new Text("message"));
								MatchScreen spell = new MatchScreen();
								spell.castSpell(msg, 6, 1, null);
								BillingBridge.consumePurchase(pending);
							}
						}
					
					// The cases fall through to return null, so this method returns null every
					// time.
					default:
						break;
				}
			
			default:
				return null;
		}
	}

	// Sends the store receipt to the server, keeping the purchase pinned meanwhile
	public final void pay(BaseHandler cb, PurchaseEvent id, Text payAmt, Text currency)
	{
		// The purchase is recorded before the request, so a reply that comes back at once still
		// finds it.
		pending = id;
		AppState l_ = AppState.getInstance();
		// The index check stops the same purchase being listed twice when pay is retried.
		if (l_.listCache.indexOf(id) < 0)
		{
			l_.listCache.add(id);
		}
		GameState g = GameState.getInstance();
		// buyMonth request with the store receipt
		Text m = new Text("villagecp");
		Text c = new Text("mcard");
		Text a = new Text("buyMonth");
		JsonObject p = new JsonObject();
		p.put(new Text("platform"), new Text("ios"));
		p.put(new Text("bid"), OrderIdGenerator.newId());
		p.put(new Text("receipt"), id.payload);
		p.put(new Text("payAmt"), payAmt);
		p.put(new Text("currency"), currency);
		// Sent with request id 9101, which onResponse uses to settle the purchase.
		g.session.send(l_.baseUrl, m, c, a, 9101, p, true, true, true, cb);
	}

}
