/*
 * Base record for a timed page message. parse picks a subclass from showType and copies the JSON
 * fields into it. isVisibleAt tests the time window, and subclasses override isOnce and consume to
 * decide how showCount advances and whether the entry is saved.
 */
package m.bc.a.pages;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public class PageEntry
extends Actor
{
    // GENERATED FIELDS

    public Text message = new Text();
    /**
     * Start of the visible window in epoch seconds, inclusive.
     */
    public int dateline = 0;
    // due time
    public int endDateline = 0;

    public int showType = 0;

    public int showCount = 0;   // saved visible times

    public int reserved = 0;


    // GENERATED CONSTRUCTOR

    public PageEntry()
    {
        super();

        this.message = new Text();
        this.dateline = 0;
        this.endDateline = 0;

        this.showCount = 0;
    }


    // CUSTOMIZED METHODS

    public static final boolean isVisibleAt(
        PageEntry entry,
        int epochSeconds)
    {
        // Half-open window: with dateline 100 and endDateline 200, second 100 is visible and
        // second 200 is not.
        return ( entry.endDateline > epochSeconds &&
                 entry.dateline    <= epochSeconds );
    }

    public boolean isOnce()
    {
        // child may overrides
        return false;
    }

    public boolean consume()
    {
        // child may overrides
        return false;
    }

    public static final PageEntry parse(
        JsonObject jo)
    {
        int showType = jo.getInt( new Text( "showType" ) );
        PageEntry result = null;
        // showType 0 yields a CountedEntry and 1 a OnceEntry.
        switch ( showType )
        {
        case 0:
            result = new CountedEntry();
            break;

        case 1:
            result = new OnceEntry();
            break;

        default:
            break;
        }

        // initialize
        result.showType = showType;
        final Text MESSAGE = new Text( "message" );
        final Text DATELINE = new Text( "dateline" );
        final Text ENDDATELINE = new Text( "endDateline" );
        final Text SHOWCOUNT = new Text( "showCount" );
        result.message = jo.getText( MESSAGE );
        result.dateline = jo.getInt( DATELINE );
        result.endDateline = jo.getInt( ENDDATELINE );
        // showCount is read from JSON, so an entry restored from a save keeps how often it was
        // shown.
        result.showCount = jo.getInt( SHOWCOUNT );

        return result;
    }
}
