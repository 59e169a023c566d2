/*
 * One clock sample: a local clock reading paired with a server time value.
 */
package app.scene3;

import engine.Actor;

public final class SamplePoint extends Actor {
    public int timestamp;
    public int value;
}
