/*
 * Message item filled from a JSON object. parse reads dateline, showType and message. For showType
 * 2 or 3 it also reads a pair of ids from a nested param object, with key names that differ by
 * type. parse clears unread, and the caller sets it afterwards.
 */
package m.bc.a.pm;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class PmItem
    extends Actor
{
    // GENERATED FIELDS

    public int dateline = 0;
    public int showType = 0;
    public Text message = null;
    public boolean unread = false;

    public int uId = 0;
    public int sId = 0;


    // GENERATED CONSTRUCTOR

    public PmItem()
    {
        super();

        this.dateline = 0;
        this.showType = 0;
        this.message = null;
        this.unread = false;

        this.uId = 0;
        this.sId = 0;
    }


    // GENERATED METHODS

    public final boolean parse(
        JsonObject jo)
    {
        // one key instance, reused for every lookup
        Text key = new Text( "dateline" );
        this.dateline = jo.getInt( key );
        key.value = "showType";
        this.showType = jo.getInt( key );

        // Only types 2 and 3 carry a param object; for any other type uId and sId keep the values
        // they had.
        switch ( this.showType )
        {
        case 2:
        {
            key.value = "param";
            JsonObject param = jo.getObject( key );
            key.value = "uIdA";
            this.uId = param.getInt( key );
            key.value = "sIdA";
            this.sId = param.getInt( key );
        } break;
        case 3:
        {
            key.value = "param";
            JsonObject param = jo.getObject( key );
            key.value = "uIdM";
            this.uId = param.getInt( key );
            key.value = "sIdM";
            this.sId = param.getInt( key );
        } break;
        default:
            break;
        }

        this.message = jo.getText( new Text( "message" ) );
        // parse always returns true and resets unread, so a caller that wants an unread item must
        // set the flag after parsing.
        this.unread = false;

        return true;
    }
}
