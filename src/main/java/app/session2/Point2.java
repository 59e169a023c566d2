/*
 * Plain data holder for an integer point's px and py coordinates.
 */
package app.session2;

import engine.Actor;

public final class Point2 extends Actor {
    public int px;
    public int py;
}
