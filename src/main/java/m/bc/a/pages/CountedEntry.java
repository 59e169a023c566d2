/*
 * Page entry that is not one-shot: consume raises showCount only while it is below 2 and reports
 * whether it changed it.
 */
package m.bc.a.pages;

public final class CountedEntry
extends PageEntry
{
    // GENERATED CONSTRUCTOR

    public CountedEntry()
    {
        super();
    }


    // GENERATED METHODS

    @Override
    public final boolean isOnce()
    {
        return false;
    }

    @Override
    public final boolean consume()
    {
        boolean modified = false;
        // Starting from 0, three calls return true, true, then false, leaving showCount at 2.
        if ( this.showCount < 2 )
        {
            this.showCount ++;
            modified = true;
        }
        return modified;
    }
}
