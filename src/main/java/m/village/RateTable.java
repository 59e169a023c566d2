package m.village;

/**
 * Gold price of finishing a timer at once: one gold for every started period of seconds left.
 */
public final class RateTable {

    public int period = 60;

    public final int get(int seconds) {
        if (seconds <= 0) return 0;
        return (seconds + this.period - 1) / this.period;
    }
}
