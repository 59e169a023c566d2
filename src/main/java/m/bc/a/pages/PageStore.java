/*
 * Holds the page entries received from the server and writes the one-shot ones to a per-user save
 * file. containsEntry matches entries by showType, message and both datelines but ignores
 * showCount, so a stored entry and a freshly parsed copy count as the same page. saveEntries keeps
 * only entries that are one-shot and visible at the current clock time. It writes them as a JSON
 * array with the keys that PageEntry.parse reads, through a ResourceBuffer, under a name built
 * from the player's user id.
 */
package m.bc.a.pages;

import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.reader.TextPager;
import app.resource.loader.ResourceBuffer;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class PageStore
extends Actor
{
    // GENERATED FIELDS

    public static final boolean containsEntry(
        ObjectList/*<PageEntry>*/ entries,
        PageEntry entry)
    {
        // Linear scan that returns on the first match; an empty list gives false.
        int count = entries.size();
        for ( int i = 0; i < count; i ++ )
        {
            PageEntry e = (PageEntry)entries.get( i );
            boolean isSame = ( ( ( entry.showType == e.showType )        &&
                                 ( entry.message.equals( e.message )   ) &&
                                 ( entry.dateline == e.dateline        ) &&
                                 ( entry.endDateline == e.endDateline  ) ) );
            if ( isSame ) return true;
        }
        return false;
    }

    public int tier = 0;
    public int seenCount = 0;
    public int limit = 0;

    /**
     * Created empty by the constructor; the 3526 reply handling in PmSyncDispatcher prunes it and
     * adds to it.
     */
    public ObjectList/*<PageEntry>*/ entries = null;

    public PageEntry current = null;
    public TextPager view = null;

    /**
     * Starts from the runtime field and is then replaced in the constructor by
     * GameState.getInstance().
     */
    public GameState gameContext = (GameState)PageStore.runtime;


    // GENERATED CONSTRUCTOR

    public PageStore()
    {
        this.gameContext = GameState.getInstance();
        this.entries = new ObjectList();
    }


    // GENERATED METHODS

    public final Text saveFileName()
    {
        // scrmsg_<user id>.sav
        return new Text( "scrmsg_" ).append( this.gameContext.player.userId )
                                    .append( ".sav" );
    }

    public final void saveEntries()
    {
        // One clock reading serves every entry, so all of them are judged against the same second.
        int epochSeconds = this.gameContext.clock.now();

        // JSONARRAY [ JSONOBJECT [ int (showType), text (message),
        //                          int (dateline), int (endDateline),
        //                          int (showCount) ] ]
        JsonArray sa = new JsonArray();
        int count = this.entries.size();
        for ( int i = 0; i < count; i ++ )
        {
            PageEntry entry = (PageEntry)this.entries.get( i );
            // Counted entries and entries outside their window are skipped, so only visible
            // one-shot entries reach the file.
            if ( entry.isOnce() )
            if ( PageEntry.isVisibleAt( entry, epochSeconds ) )
            {
                final Text MESSAGE = new Text( "message" );
                final Text DATELINE = new Text( "dateline" );
                final Text ENDDATELINE = new Text( "endDateline" );
                final Text SHOWCOUNT = new Text( "showCount" );

                JsonObject obj = new JsonObject();
                {
                    obj.put( new Text( "showType" ), entry.showType );
                    obj.put( MESSAGE, entry.message );
                    obj.put( DATELINE, entry.dateline );
                    obj.put( ENDDATELINE, entry.endDateline );

                    obj.put( SHOWCOUNT, entry.showCount );
                }
                sa.add( (Object)obj );
            }
        }

        Text contents = sa.toText();
        Text filename = this.saveFileName();

        // write
        ResourceBuffer buffer = new ResourceBuffer();
        buffer.loadMode = 2;
        buffer.writeAd( contents );
        buffer.saveResource( filename );
    }
}
