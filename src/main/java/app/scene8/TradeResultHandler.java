package app.scene8;

import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

// Handles the online amount response: on success spawns the reward and credits the coins,
// then lets the actor leave.
public final class TradeResultHandler extends BaseHandler
{
	public VillageBehavior owner = null;

	@Override
	public final void onResponse(Response response)
	{
		int code = response.code;
		switch(code)
		{
		// Only the reply to request 1095 is handled; other codes are ignored.
		case 1095:
		{
			OwnerHolder holder = (OwnerHolder)response;
			// A negative status skips the reward, but the actor still goes to step 4 and fades
			// out.
			if(holder.status >= 0)
			{
				Text amountKey = new Text("Amt");
				int amount = holder.owner.getInt(amountKey);
				this.owner.scene.spawnBirds(0, amount, this.owner.actor.screenX, this.owner.actor.screenY, this.owner.actor.screenZ, this.owner.scene, 6);
				this.owner.scene.game.addCoins(amount);
			}

			this.owner.actor.stepB = 4;
		}
		default:
		}
	}

	@Override
	public final void onError(int code)
	{
		this.owner.actor.stepB = 4;
	}
}
