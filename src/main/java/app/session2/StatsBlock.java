/*
 * Holds named statistics: five Text fields, each created by the constructor so none starts null,
 * plus integer counters for hits, misses, total, errors, retries, level and tick.
 */
package app.session2;

import engine.Actor;
import app.mathutil.Text;

public final class StatsBlock extends Actor {
    public Text name;
    public Text label;
    public Text tag;
    public Text hint;
    public Text note;
    public int hits;
    public int misses;
    public int total;
    public int errors;
    public int retries;
    public int level;
    public int tick;

    public StatsBlock() {
        name = new Text();
        label = new Text();
        tag = new Text();
        hint = new Text();
        note = new Text();
    }
}
