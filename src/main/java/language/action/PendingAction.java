package language.action;

import engine.Actor;

/**
 * One event queued on the startup state for processQueue: its type and, when hasData is set,
 * the payload that came with it.
 */
public final class PendingAction extends Actor {
	public boolean hasData;
	public int type;
	public Actor payload;
}
