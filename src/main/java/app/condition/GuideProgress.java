package app.condition;

import engine.Actor;

/**
 * Where the guide stands: its step and the sub-step within that step.
 */
public final class GuideProgress extends Actor {
	public int step;
	public int subStep;
}
