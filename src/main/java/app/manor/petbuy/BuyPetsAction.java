/*
 * Opens the confirmation dialog for buying count extra pet slots. It stores the count and both
 * listeners for BuyPetsCallback to read, and prices the count through the building cost table. It
 * then fills the cost and count into the body text and shows the dialog, passing the callback and
 * onFailure as its listeners.
 */
package app.manor.petbuy;

import app.model2.MessageLookup;
import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.ui.Listener;

public final class BuyPetsAction extends Actor {
    public int count;
    public Listener onSuccess;
    public Listener onFailure;

    public final void startBuy(int count, Text prefix, Listener onSuccess, Listener onFailure) {
        this.count = count;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        GameState gs = GameState.getInstance();
        int cost = gs.buildingLimits.costTable.getCost(count);
        Text title = MessageLookup.getMessage(438929);
        Text base = MessageLookup.getMessage(438916);
        // A caller's prefix goes before the body text, joined with "|".
        if (prefix != null) base = prefix.append("|").append(base);
        Text body = base.replace(gs.placeholder0, Text.valueOf(cost));
        body = body.replace(gs.placeholder1, Text.valueOf(count));
        BuyPetsCallback cb = new BuyPetsCallback();
        cb.owner = this;
        cb.step = 0;
        new GameDialog().showWithListeners(title, body, 0, cb, onFailure);
    }
}
