/*
 * Data holder on Actor with an entries list created in the constructor, an int cache, and total,
 * column and row counters.
 */
package app.model4;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.ObjectList;

public final class ScriptState extends Actor {
	public ObjectList entries = null;
	public IntList cache = new IntList();
	public int total;
	public int colIndex;
	public int rowIndex;

	public ScriptState() {
		entries = new ObjectList();
	}
}
