/*
 * Pairs one loaded result with its 1-based position in the list.
 */
package app.battle3;

import engine.Actor;

public final class PendingAction extends Actor {
    public ResultData action;
    public int count;
}
