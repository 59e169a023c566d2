/*
 * One-shot page entry: consume raises showCount only when it is zero or less, so from 0 only the
 * first call returns true.
 */
package m.bc.a.pages;

public final class OnceEntry
extends PageEntry
{
    // GENERATED CONSTRUCTOR

    public OnceEntry()
    {
        super();
    }


    // GENERATED METHODS

    @Override
    public final boolean isOnce()
    {
        return true;
    }

    @Override
    public final boolean consume()
    {
        boolean modified = false;
        // A negative count read from JSON also counts as unseen and is raised by one.
        if ( this.showCount <= 0 )
        {
            this.showCount ++;
            modified = true;
        }
        return modified;
    }
}
