/*
 * Holds one int value that callers read and change directly.
 */
package m.village;

public final class Counter {

    public int value;
}
