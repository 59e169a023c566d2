/*
 * Evaluates slope times x plus offset; for example, slope 3 and offset 2 at x 4 give 14.
 */
package m.village;

import engine.Actor;

public final class LinearFormula extends Actor {

    public int slope;
    public int offset;

    public final int apply(int x) {
        return this.slope * x + this.offset;
    }
}
