/*
 * Handles the reply to trade request 5502. It reads the integer "changeAmt" from the reply's JSON,
 * wraps it in a HeatList and passes it to amountListener.onComplete. A 5502 reply arriving with no
 * listener set does nothing, as do other codes and onError.
 */
package app.trade;

import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Listener;

public final class TradeAmountHandler extends BaseHandler {
   public Listener amountListener;

   public TradeAmountHandler() {
   }

   public final void onError(int code) {
   }

   public final void onResponse(Response response) {
      switch(response.code) {
      case 5502:
         if (this.amountListener != null) {
            JsonObject data = ((OwnerHolder)response).owner;
            Text key = new Text("changeAmt");
            int amount = data.getInt(key);
            HeatList value = new HeatList();
            value.value = amount;
            this.amountListener.onComplete(value);
            break;
         }
      default:
      }

   }
}
