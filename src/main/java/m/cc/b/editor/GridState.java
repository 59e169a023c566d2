/*
 * Holds a grid cell's x, y and level.
 */
package m.cc.b.editor;

import engine.Actor;

public final class GridState extends Actor {
  public int x;
  public int y;
  public int level;
}
