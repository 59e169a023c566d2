/*
 * Plain data holder for a rectangle's position, size and horizontal and vertical padding.
 */
package app.session2;

import engine.Actor;

public final class Geometry extends Actor {
    public int x;
    public int y;
    public int w;
    public int h;
    public int padX;
    public int padY;
}
