/*
 * Holds the activity IntList2, created empty at construction and kept by ActivityConfig.
 */
package app.village.data2;

import engine.Actor;
import app.mathutil.IntList2;

public final class ActivityState extends Actor
{
    public IntList2 data;

    public ActivityState()
    {
        // Created at construction, so data is never null on a new state.
        data = new IntList2();
    }
}
