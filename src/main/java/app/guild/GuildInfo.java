/*
 * Holds one guild record, or one building of a guild, and fills it from a JSON object through
 * parse. parse checks eleven keys in turn and assigns only those present, so a partial reply
 * updates the record in place and leaves every other field as it was.
 */
package app.guild;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * One guild as the guild list and the guild screens show it, or one building of a guild
 * (GuildInfo2.builds). parse only overwrites the fields whose keys are present.
 */
public final class GuildInfo extends Actor
{
    public int guildId;
    public Text guildName = new Text();
    public int ownerId;
    public Text ownerName = new Text();
    public Text notice = new Text();
    public int level;
    /**
     * parse sets guildLevel from the "gLv" key and never sets level; level, index, type,
     * buildName, petMax and cost are left to other code.
     */
    public int guildLevel;
    /**
     * parse puts the "exp" value in count and the "expMax" value in capacity; TownPanel draws its
     * bar as count over capacity.
     */
    public int count;
    public int capacity;
    public int memMax;
    public int memCount;
    public int rank;
    public int index;
    public Text type = new Text();
    public Text buildName = new Text();
    public int petMax;
    public int cost;

    public final void parse(JsonObject jo)
    {
        // One Text key is reused for every lookup, with its value swapped before each has and get.
        Text key = new Text("gId");
        if (jo.has(key)) {
            guildId = jo.getInt(key);
        }
        key.value = "gName";
        if (jo.has(key)) {
            // The field takes the Text that getText returns, replacing the empty Text it started
            // with.
            guildName = jo.getText(key);
        }
        key.value = "uId";
        if (jo.has(key)) {
            ownerId = jo.getInt(key);
        }
        key.value = "uName";
        if (jo.has(key)) {
            ownerName = jo.getText(key);
        }
        key.value = "notice";
        if (jo.has(key)) {
            notice = jo.getText(key);
        }
        key.value = "gLv";
        if (jo.has(key)) {
            guildLevel = jo.getInt(key);
        }
        key.value = "exp";
        if (jo.has(key)) {
            count = jo.getInt(key);
        }
        key.value = "expMax";
        if (jo.has(key)) {
            capacity = jo.getInt(key);
        }
        key.value = "memMax";
        if (jo.has(key)) {
            memMax = jo.getInt(key);
        }
        key.value = "memCount";
        if (jo.has(key)) {
            memCount = jo.getInt(key);
        }
        key.value = "rank";
        if (jo.has(key)) {
            rank = jo.getInt(key);
        }
    }
}
