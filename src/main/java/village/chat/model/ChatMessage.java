/*
 * Holds one chat entry that ChatNetwork fills from a server response, and renders it as a single
 * colored line. formatLine builds a prefix from the channel, then appends the message body. It
 * wraps the result with a per-channel color code between the `c and `C markers. For cross-server
 * messages it looks up the sender's server name in AppState's data store, using the sender id as
 * the key.
 */
package village.chat.model;

import engine.Actor;
import app.config.AppState;
import app.game.session.ServerInfo;
import app.mathutil.Text;

public final class ChatMessage extends Actor
{
    public int messageId;
    public int time;

    public int senderId;
    public int userId;
    public int level;
    public Text senderName = new Text();

    public int receiverId;
    public Text receiverName;

    public int channel; // -1=none, 0=cross, 1=world, 2=guild, 3=system, 4=whisper
    public Text text = new Text();
    /**
     * Stays "noavatar" when the response has no usable avatar value.
     */
    public Text avatarUrl = new Text("noavatar");

    public final Text formatLine()
    {
        Text line = new Text();

        switch (this.channel)
        {
            case 0:
            {
                Text l = new Text();

                AppState as = AppState.getInstance();

                Text k = Text.valueOf(this.senderId);

                l = l.append("[");

                // The sender id is the lookup key here. When no ServerInfo is stored under it, the
                // text looked up by id 94279 takes the place of the server name.
                ServerInfo server = (ServerInfo) as.dataStore.itemsById.getViewByKey(k);
                if (server != null)
                {
                    l = l.append(server.name);
                }
                else
                {
                    l = l.append(ChannelText.lookupText(94279));
                }

                l = l.append("] ");
                l = l.append(this.senderName);
                l = l.append("：");

                line = l;

                break;
            }
            case 1:
            {
                Text l = new Text();

                l = l.append("[");

                l = l.append(ChatState.channelName(this.channel));

                l = l.append("] ");
                l = l.append(this.senderName);
                l = l.append("：");

                line = l;

                break;
            }
            case 2:
            {
                Text l = new Text();

                l = l.append("[");

                l = l.append(ChatState.channelName(this.channel));

                l = l.append("] ");
                l = l.append(this.senderName);
                l = l.append("：");

                line = l;

                break;
            }
            case 3:
            {
                // System messages get no prefix, only the colored body.
                break;
            }
            // Any other channel, including 4 and -1, returns an empty Text with no body and no
            // color.
            default:
                return line;
        }

        Text l = line.append(this.text);

        Text base = new Text();
        Text clr = new Text("ffffff");

        switch (this.channel)
        {
            case 0:
            {//跨服
                clr = new Text("ae0d86");
                break;
            }
            case 1:
            {//世界
                clr = new Text("383737");
                break;
            }
            case 2:
            {//公会
                clr = new Text("0b45ba");
                break;
            }
            case 3:
            {//系统
                clr = new Text("e76708");
                break;
            }
            case 4:
            {//私聊
                clr = new Text("ff66ff");
                break;
            }
        }

        // For example, a world message yields `c, the world color code, "[label] name：", the body,
        // and then `C.
        line = base.append("`c").append(clr).append(l).append("`C");

        return line;
    }
}
