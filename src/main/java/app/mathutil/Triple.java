package app.mathutil;

import engine.Actor;

/**
 * One touch pointer: its id (value) and its position in game units (first, second).
 */
public final class Triple extends Actor {
	public Object value;
	public int first;
	public int second;

	public Triple(Object value, int first, int second) {
		this.value = value;
		this.first = first;
		this.second = second;
	}
}
