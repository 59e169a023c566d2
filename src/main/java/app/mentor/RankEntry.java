/*
 * Pairs a diamond amount with the numeric uId key it was listed under.
 */
package app.mentor;

import engine.Actor;

public final class RankEntry extends Actor {
  public int diamond;
  public int uId;
}
