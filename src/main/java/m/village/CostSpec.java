/*
 * One named cost rule: an amount charged for each started period of units.
 */
package m.village;

import app.mathutil.Text;
import engine.Actor;

public final class CostSpec extends Actor {
    public Text key;
    public int amount;
    public int period;
}
