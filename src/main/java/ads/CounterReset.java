/*
 * Creates a HeatList and sets its value field to 1.
 */
package ads;

import app.mathutil.HeatList;

import engine.BaseRenderer;

public final class CounterReset extends BaseRenderer
{

	public static void resetCounter() {
		HeatList analytics = new HeatList();
		analytics.value = 1;
	}
}
