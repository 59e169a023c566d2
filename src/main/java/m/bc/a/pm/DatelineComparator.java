/*
 * Orders PmItem actors by dateline for ViewSorter; both arguments must be PmItem instances or the
 * casts throw.
 */
package m.bc.a.pm;

import engine.Actor;
import app.stack.ViewSorter;

public final class DatelineComparator
    extends ViewSorter
{
    // GENERATED CONSTRUCTOR

    public DatelineComparator()
    {
        super();
    }


    // GENERATED METHODS

    @Override
    public final int compare(
        Actor lhs,
        Actor rhs)
    {
        PmItem itemL = (PmItem)lhs;
        PmItem itemR = (PmItem)rhs;
        // Plain subtraction: dateline 100 against 250 gives -150, so the first item compares as
        // smaller.
        int diff = itemL.dateline - itemR.dateline;
        return diff;
    }
}
