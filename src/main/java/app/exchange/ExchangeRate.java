/*
 * Holds the exchange's minimum unit (minAmt) and its rate, both read from the ExchangeFB object;
 * ExchangeScene multiplies units by minAmt and divides by 100 after applying rate.
 */
package app.exchange;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ExchangeRate extends Actor {
    public int minAmt;
    public int rate;

    public final boolean load(JsonObject root) {
        boolean ok = false;
        if (root != null) {
            ok = true;
            JsonObject fb = root.getObject(new Text("ExchangeFB"));
            minAmt = fb.getInt(new Text("MinAmt"));
            rate = fb.getInt(new Text("Rate"));
        }
        return ok;
    }
}
