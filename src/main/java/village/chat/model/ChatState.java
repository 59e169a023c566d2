/*
 * Holds the chat model shared through GameState. It keeps the received messages with guild and
 * own-message sublists, the horn prices and count, the read cursors lastId and lastCsId, and a
 * compact log of the last two messages. ChatNetwork fills it from server responses and reads the
 * cursors back for its requests. channelName maps channel numbers to the display labels that
 * ChatMessage uses.
 */
package village.chat.model;

import engine.Actor;
import app.config.GameState;
import m.bt.invite.RewardText;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class ChatState extends Actor
{
    public ObjectList messages = null;
    public ObjectList hornMessages = null;
    public ObjectList selfMessages = null;
    public ObjectList hornPrices = null;
    public int unreadCount = 0;
    public boolean hornReady;
    public int hornCount;
    public int page = 1;
    public Text chatLog;
    /**
     * Both cursors start at -1 until a response supplies them, and they are echoed in every chat
     * request.
     */
    public int lastId = -1;
    public int lastCsId = -1;
    // The channel the chat overlay sends on (0 cross-server, 1 world, 2 guild), the tab it showed
    // last, and whether the chat bar is hidden.
    public int channel;
    public int selectedMode;
    public boolean chatHidden;

    public ChatState()
    {
        this.messages = new ObjectList();
        this.hornPrices = new ObjectList();
        this.hornMessages = new ObjectList();
        this.selfMessages = new ObjectList();
        this.chatLog = new Text();
    }

    // keeps only the newest 30 messages
    public final void trimMessages()
    {

        if (this.messages != null)
        {
            int cnt = this.messages.size();

            if (cnt > 30)
            {
                // Only the excess over 30 is passed to truncate; for example, 45 messages give 15.
                cnt -= 30;

                this.messages.truncate(cnt);
            }
        }
    }

    public final void readHornCount(JsonObject obj)
    {
        Text key = new Text("hornCount");

        // When the key is absent, the previous hornCount stays.
        if (obj.has(key))
            this.hornCount = obj.getInt(key);
    }

    public static Text channelName(int channel)
    {
        GameState game = GameState.getInstance();
        Text selCh = new Text();

        switch (channel)
        {
            case 0:
                return game.texts.labels.crossLabel;
            case 1:
                return game.texts.labels.worldLabel;
            case 2:
                return game.texts.labels.guildLabel;
            case 3:
                return RewardText.lookupText(485017);
            case 4:
               return ChannelText.lookupText(94275);
        }

        // Unknown channels, such as -1, get a new empty Text.
        return selCh;
    }

    public final void readHornPrices(JsonObject obj)
    {
        if (obj != null)
        {
            Text key = new Text("hornPrices");

            if (obj.has(key))
            {
                // The list is cleared only when the key is present, so a response without it keeps
                // the old prices.
                this.hornPrices.clear();

                JsonArray prices = obj.getArray(key);

                int cnt = prices.items.size();

                for (int i = 0; i < cnt; i++)
                {
                    JsonObject packObj = prices.getObject(i);

                    HornPrice hornPrice = new HornPrice();

                    Text k = new Text("num");
                    // Each array element must carry the integers num and FBmoney, and one
                    // HornPrice is appended per element, in array order.
                    hornPrice.amount = packObj.getInt(k);

                    k.value = "FBmoney";
                    hornPrice.fbMoney = packObj.getInt(k);

                    this.hornPrices.add(hornPrice);
                }
            }
        }
    }

    /** The chat overlay was closed: its messages count as read. */
    public final void reset()
    {
        this.unreadCount = 0;
    }
}
