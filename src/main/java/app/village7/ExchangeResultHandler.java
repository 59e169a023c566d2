/*
 * Handles the reply to the exchange request that ExchangeScene sends. On code 0x2008 it shows a
 * result message and narrows the scene's slider to what the remaining points still afford. Errors
 * are ignored.
 */
package app.village7;

import app.dialog.MatchScreen;
import app.exchange.ExchangeText;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

/**
 * Handles the response to the exchange request (request id 0x2008).
 */
public final class ExchangeResultHandler extends BaseHandler {
    public ExchangeScene scene = (ExchangeScene) unset;

    @Override
    public final void onError(int i) {
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 0x2008: {
                // Show the result message
                Text msg = ExchangeText.getText(591300);
                MatchScreen spell = new MatchScreen();
                spell.castSpell(msg, 6, 1, null);

                // Recompute the slider range from the remaining points
                ExchangeScene as = this.scene;
                int yellowPoints = as.game.getYellowPoints();
                int unitPrice = as.game.exchangeRate.minAmt;
                if (yellowPoints >= as.game.exchangeRate.minAmt) {
                    // For example, 95 points with minAmt 10 give a max of 9, and an amount of 12
                    // is pulled down to 9.
                    int max = yellowPoints / unitPrice;
                    as.scrollBase.minValue = 1;
                    as.scrollBase.maxValue = max;
                    if (as.amount > max)
                        as.amount = max;
                } else {
                    // When the balance is below one unit's cost, the range collapses to 1 to 1.
                    as.amount = 1;
                    as.scrollBase.minValue = as.amount;
                    as.scrollBase.maxValue = as.amount;
                }
                break;
            }
        }
    }
}
