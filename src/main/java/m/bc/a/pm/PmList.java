/*
 * Keeps the player's list of message items along with a count of unread ones. save writes the
 * items no older than a week to a per-user file as a JSON array, using the key names that
 * PmItem.parse reads. countUnread recounts the flag across the list, and sortByDateline orders the
 * items with DatelineComparator. requestSync asks the server for new items under request id 3525.
 * PmSyncDispatcher's case 3525 then parses the reply, inserts the items here, re-sorts and saves.
 */
package m.bc.a.pm;

import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.resource.loader.ResourceBuffer;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import m.bc.pm.PmSyncDispatcher;
import app.stack.ViewSorter;

public final class PmList
    extends Actor
{
    // GENERATED FIELDS

    public static final Text saveFileName()
    {
        GameState gameContext = GameState.getInstance();
        // The name includes the player's user id, so each user reads and writes a separate file.
        return new Text( "sysmsg_" ).append( gameContext.player.userId ).append( ".sav" );
    }

    public int unreadCount = 0;
    public ObjectList items = null;


    // GENERATED CONSTRUCTOR

    public PmList()
    {
        super();

        this.unreadCount = 0;
        this.items = new ObjectList();
    }


    // GENERATED METHODS

    public final void save()
    {
        // array [ item ( dateline, showType, message [, param] ) ]
        JsonArray sa = new JsonArray();
        int count = this.items.size();
        for ( int i = 0; i < count; i ++ )
        {
            PmItem item = (PmItem)this.items.get( i );

            // only items of the last week ( 604800 seconds ) are kept
            boolean cached = ( ( GameState.getInstance().clock.now() - item.dateline )
                               <= 604800 );
            if ( cached )
            {
                JsonObject obj = new JsonObject();
                obj.put( new Text( "dateline" ), Text.valueOf( item.dateline ) );
                obj.put( new Text( "showType" ), Text.valueOf( item.showType ) );
                Text key = new Text( "message" );
                obj.put( key, item.message );
                // Type 2 writes uIdA and sIdA and type 3 writes uIdM and sIdM, the same names
                // PmItem.parse looks for; other types get no param object.
                switch ( item.showType )
                {
                case 2:
                {
                    JsonObject param = new JsonObject();
                    key.value = "param";
                    obj.put( key, param );
                    param.put( new Text( "uIdA" ), item.uId );
                    param.put( new Text( "sIdA" ), item.sId );
                } break;
                case 3:
                {
                    JsonObject param = new JsonObject();
                    key.value = "param";
                    obj.put( key, param );
                    param.put( new Text( "uIdM" ), item.uId );
                    param.put( new Text( "sIdM" ), item.sId );
                } break;
                default:
                    break;
                }

                sa.add( (Object)obj );
            }
        }

        Text contents = sa.toText();
        Text filename = PmList.saveFileName();

        // write
        ResourceBuffer buffer = new ResourceBuffer();
        buffer.loadMode = 2;
        buffer.writeAd( contents );
        buffer.saveResource( filename );
    }

    public final void remove(
        PmItem item)
    {
        // Removes by object only; unreadCount is not recomputed here, so call countUnread
        // afterwards if the tally is shown.
        this.items.remove( item );
    }

    public final void countUnread()
    {
        // Recounted from zero on each call, so the tally reflects the list as it is now, including
        // removals.
        this.unreadCount = 0;
        int count = this.items.size();
        for ( int i = count - 1; i >= 0; i -- )
        {
            PmItem item = (PmItem)this.items.get( i );
            if ( item.unread ) this.unreadCount ++;
        }
    }

    public final void sortByDateline()
    {
        DatelineComparator c = new DatelineComparator();
        // Sorts the list in place; the 3525 reply handling calls this after every single insert.
        ViewSorter.sort( this.items, c, true );
    }

    public static final void requestSync()
    {
        // preparing
        GameState gameContext = GameState.getInstance();
        PmSyncDispatcher dispatcher = gameContext.session.pmSync;

        // JSONOBJECT {"fromuid":0}
        Text servicePath = new Text( "villagecp" );
        Text servicePrefix = new Text( "pm" );
        Text serviceSuffix = new Text( "newpm" );
        final Text KEY_FROMUID = new Text( "fromuid" );

        // The query sends fromuid 0 and tags the request with 3525, the id whose case in
        // PmSyncDispatcher adds the returned items to this list.
        int fromRingId = 0;
        JsonObject query = new JsonObject();
        {
            query.put( KEY_FROMUID, fromRingId );
        }

        AppState vendorContext = AppState.getInstance();
        gameContext.session
            .send( vendorContext.baseUrl,
                   servicePath, servicePrefix, serviceSuffix,
                   3525, query,
                   false, true,
                   false, null );
    }
}
