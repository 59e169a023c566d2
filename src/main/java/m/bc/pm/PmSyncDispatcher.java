/*
 * Routes server replies by request id into client state and builds two of the requests. dispatch
 * knows four ids and returns null for all of them. 3522 flags conversations that have new messages
 * and may start a message-list sync. 3523 appends received chat messages to conversations and
 * saves their histories. 3525 adds parsed PmItem entries to the message list. 3526 is a combined
 * poll reply that refreshes page entries, the new-chat counter, rewards, flower logs, support
 * messages, notice-board messages and pet data. requestUserNewPm sends the request tagged 3522 and
 * requestNewPm the one tagged 3526.
 */
package m.bc.pm;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.chat.ChatMessage;
import app.chat.Conversation;
import m.bc.a.pages.PageEntry;
import m.bc.a.pages.PageStore;
import m.bc.a.pm.PmItem;
import m.bc.a.pm.PmList;
import village.chat.service.ChatNetwork;
import m.bp.rewards.RewardList;
import m.bp.rewards.Reward;
import feature.support.model.CsMessage;
import app.session.Response;

public final class PmSyncDispatcher
{
    public static final Response dispatch(
        int serviceId,
        JsonObject contents )
    {
        // No case assigns this, so dispatch returns null for every id.
        Response echo = null;

        switch ( serviceId )
        {
        // [ 3522 ]
        case 3522:
        {
            GameState gameContext = GameState.getInstance();
            // JSONOBJECT {"usernewpm":[{"uId":0},{"uId":[uId]},...]}
            final Text KEY_USERNEWPM = new Text( "usernewpm" );
            final Text KEY_UID = new Text( "uId" );
            JsonArray usernewpm = null;
            {
                // Read without a presence check, so a 3522 reply must include usernewpm.
                usernewpm = contents.getArray( KEY_USERNEWPM );
            }
            int ringCount = usernewpm.items.size();
            if ( ringCount > 0 )
            {
                for ( int i = 0; i < ringCount; i ++ )
                {
                    JsonObject singlePmNfy = usernewpm.getObject( i );
                    int id = singlePmNfy.getInt( KEY_UID );
                    // A positive id marks that user's conversation as having news, creating the
                    // conversation if needed; id 0 starts a sync and negative ids are ignored.
                    if ( id > 0 )
                    {
                        gameContext.chat.conversations.getOrCreateConversation( id ).hasNew = true;
                    } else
                    {
                        if ( 0 == id )
                        {
                            // id = 0 makes a sync request
                            PmList pmList = gameContext.chat.pmList;
                            // requestSync is static and needs no list instance; its request is
                            // tagged 3525, so the items it brings arrive in that case.
                            PmList.requestSync();
                        }
                    }
                }
            }
            // newChat is cleared after every 3522 reply, even an empty one, and the conversation
            // list is then saved with the updated hasNew flags.
            gameContext.chat.newChat = 0;

            gameContext.chat.conversations.save();

        } break;

        // [ 3523 ]
        case 3523:
        {
            GameState gameContext = GameState.getInstance();
            // One key object is reused for every field by changing its value before each lookup.
            Text key = new Text( "newpm" );
            JsonArray newpm = contents.getArray( key );
            int count = newpm.items.size();
            ObjectList senderIds = new ObjectList();
            for ( int i = 0; i < count; i ++ )
            {
                JsonObject item = newpm.getObject( i );
                key.value = "fromuId";
                int fromUid = item.getInt( key );
                // Sender ids are kept as text in senderIds and parsed back to int in the second
                // loop.
                Text senderId = Text.valueOf( fromUid );
                key.value = "message";
                Text message = item.getText( key );
                key.value = "dateline";
                int dateline = item.getInt( key );
                Conversation conversation = gameContext.chat.conversations.getOrCreateConversation( fromUid );
                GameState currentContext = GameState.getInstance();
                ChatMessage chatMessage = new ChatMessage();
                // Built from the conversation's user id, the player's id, the text after
                // ChatMessage.decode and the server's dateline, then handed to the conversation.
                chatMessage.send( conversation.userId, currentContext.player.userId,
                                 ChatMessage.decode( message ), dateline, null );
                conversation.receiveMessage( chatMessage );
                // A sender is added only when indexOf does not find it, so each sender is listed
                // once however many messages it sent.
                if ( senderIds.indexOf( senderId ) < 0 )
                {
                    senderIds.add( senderId );
                }
            }
            // Second pass, once per listed sender: hasNew is cleared and the history saved, so a
            // sender with five messages is written once, not five times.
            int senderCount = senderIds.size();
            for ( int i = 0; i < senderCount; i ++ )
            {
                int uid = Integer.parseInt( ((Text)senderIds.get( i )).value );
                // The id parsed back here is the same fromUid that was passed to
                // getOrCreateConversation in the first loop.
                Conversation conversation = gameContext.chat.conversations.findConversation( uid );
                conversation.hasNew = false;
                conversation.saveHistory();
            }
            // The conversation list is saved once, after all histories.
            gameContext.chat.conversations.save();
        } break;

        // [ 3525 ]
        case 3525:
        {
            GameState gameContext = GameState.getInstance();
            // Read without a presence check, so a 3525 reply must include newpm.
            JsonArray newpm = contents.getArray( new Text( "newpm" ) );
            int count = newpm.items.size();
            if ( count > 0 )
            {
                for ( int i = 0; i < count; i ++ )
                {
                    JsonObject item = newpm.getObject( i );
                    PmList pmList = gameContext.chat.pmList;
                    PmItem pmItem = new PmItem();
                    pmItem.parse( item );
                    // parse resets unread, so the flag is set here to mark the item as new.
                    pmItem.unread = true;
                    // Each item goes to the front and the list is re-sorted after every insert, so
                    // the final order comes from the sort and not from the insert position.
                    pmList.items.insert( 0, pmItem );
                    pmList.sortByDateline();
                }
                // The unread count and the file are updated once after all items; an empty newpm
                // array skips both.
                gameContext.chat.pmList.countUnread();
                gameContext.chat.pmList.save();
            }
        } break;

        // [ 3526 ]
        case 3526:
        {
            GameState gameContext = GameState.getInstance();
            Text key = new Text( "newpm" );
            // Page entries and the newChat counter are handled only when newpm is present; the
            // later keys are checked on their own.
            if ( contents.has( key ) )
            {
                JsonArray newpm = contents.getArray( key );
                int count = newpm.items.size();
                if ( count > 0 )
                {
                    ObjectList received = new ObjectList();
                    // setSize makes count slots that set fills by index, keeping the server's
                    // order.
                    received.setSize( count );
                    for ( int i = 0; i < count; i ++ )
                    {
                        received.set( i, PageEntry.parse( newpm.getObject( i ) ) );
                    }
                    PageStore pageStore = gameContext.chat.pageStore;
                    boolean changed = false;
                    // drop stored pages the server no longer sends
                    for ( int i = pageStore.entries.size() - 1; i >= 0; i -- )
                    {
                        if ( !PageStore.containsEntry( received, (PageEntry)pageStore.entries.get( i ) ) )
                        {
                            // Walking backwards means removeAt never shifts an entry that is still
                            // to be visited.
                            pageStore.entries.removeAt( i );
                            changed = true;
                        }
                    }
                    // Matching is by content, so a page that is already stored keeps its local
                    // showCount instead of the server's value.
                    int epochSeconds = pageStore.gameContext.clock.now();
                    int receivedCount = received.size();
                    for ( int i = 0; i < receivedCount; i ++ )
                    {
                        PageEntry entry = (PageEntry)received.get( i );
                        // A page is added only when it is not stored yet and is inside its window
                        // at this second; a duplicate or expired one is skipped.
                        if ( !PageStore.containsEntry( pageStore.entries, entry )
                             && PageEntry.isVisibleAt( entry, epochSeconds ) )
                        {
                            pageStore.entries.add( entry );
                            // Among additions, only a one-shot page marks the store changed;
                            // counted pages are added without a save, and saveEntries would not
                            // write them anyway.
                            if ( entry.isOnce() )
                            {
                                changed = true;
                            }
                        }
                    }
                    if ( changed )
                    {
                        // Saved once, after both removals and additions, and only when one of them
                        // changed something.
                        pageStore.saveEntries();
                    }
                }
                // The server's newChat is taken only while the local counter is zero or less; a
                // positive counter is kept until a 3522 reply clears it.
                if ( gameContext.chat.newChat <= 0 )
                {
                    key.value = "newChat";
                    gameContext.chat.newChat = contents.getInt( key );
                    if ( gameContext.chat.newChat > 0 )
                    {
                        // The alert fires only when the new counter is positive.
                        gameContext.alert.trigger( 100 );
                    }
                }
            }
            // reward only ever turns the active flag on; zero or an absent key leaves the flag as
            // it was.
            key.value = "reward";
            if ( contents.has( key ) && contents.getInt( key ) > 0 )
            {
                gameContext.rewardState.active = true;
            }
            key.value = "reward_entire";
            if ( contents.has( key ) )
            {
                JsonArray rewardList = contents.getArray( key );
                RewardList rewards = gameContext.rewardState;
                // Existing rewards for which isValid returns true are dropped before the server's
                // list is added; walking backwards keeps removeAt from skipping items.
                for ( int i = rewards.items.size() - 1; i >= 0; i -- )
                {
                    if ( ((Reward)rewards.items.get( i )).isValid() )
                    {
                        rewards.items.removeAt( i );
                    }
                }
                if ( rewardList != null )
                {
                    int count = rewardList.items.size();
                    if ( count > 0 )
                    {
                        for ( int i = 0; i < count; i ++ )
                        {
                            JsonObject rewardData = rewardList.getObject( i );
                            Reward reward = new Reward();
                            Text rewardKey = new Text( "rId" );
                            int rewardId = rewardData.getInt( rewardKey );
                            // The id is the letter e followed by rId, so rId 42 gives e42.
                            reward.id = new Text( "e" );
                            reward.id = reward.id.append( rewardId );
                            rewardKey.value = "reward";
                            // The reward text holds parts separated by |, each part being
                            // type:amount, so 1:250000|8:1234 yields two parts.
                            reward.rewardList = rewardData.getText( rewardKey ).split( '|' );
                            rewardKey.value = "rewardDesc";
                            reward.description = rewardData.getText( rewardKey );
                            // readable summary of all reward parts ( "type:amount" )
                            Text summary = new Text();
                            int partCount = reward.rewardList.size();
                            for ( int j = 0; j < partCount; j ++ )
                            {
                                ObjectList fields = ((Text)reward.rewardList.get( j )).split( ':' );
                                // Field 0 is the numeric type that picks a case below; field 1 is
                                // the amount text, which is shown as is or parsed depending on the
                                // type.
                                int rewardType = Integer.parseInt( ((Text)fields.get( 0 )).value );
                                Text amount = (Text)fields.get( 1 );
                                // A separator goes before every part except the first, so three
                                // parts get two separators.
                                if ( summary.length() > 0 )
                                {
                                    summary = summary.append( "\uff0c " );
                                }
                                switch ( rewardType )
                                {
                                // Most types append the amount text followed by a name looked up
                                // in the name table by a fixed id.
                                case 0:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22063 ) );
                                    break;
                                case 1:
                                    // Integer division by 10000, so 250000 shows as 25 and 9999 as
                                    // 0, followed by two looked-up names.
                                    summary = summary.append( Integer.parseInt( amount.value ) / 10000 )
                                                     .append( GameState.getInstance().nameTable.nameOf( 22092 ) )
                                                     .append( GameState.getInstance().nameTable.nameOf( 22044 ) );
                                    break;
                                case 2:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22058 ) );
                                    break;
                                case 3:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22110 ) );
                                    break;
                                case 4:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22100 ) );
                                    break;
                                case 5:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22046 ) );
                                    break;
                                case 6:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22009 ) );
                                    break;
                                case 7:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22018 ) );
                                    break;
                                case 8:
                                {
                                    // Type 8 uses the amount itself as a name-table id and shows
                                    // only that name.
                                    int itemId = Integer.parseInt( amount.value );
                                    summary = summary.append( GameState.getInstance().nameTable.nameOf( itemId ) );
                                    break;
                                }
                                case 9:
                                {
                                    GameState state = GameState.getInstance();
                                    Text template = GameState.getInstance().nameTable.nameOf( 22139 );
                                    // The type 9 amount is id,count: the first placeholder in the
                                    // template gets the item name and the second gets the count.
                                    ObjectList values = amount.split( ',' );
                                    int itemId = Integer.parseInt( ((Text)values.get( 0 )).value );
                                    Text itemName = state.nameTable.nameOf( itemId );
                                    Text withName = template.replace( state.placeholder0, itemName );
                                    // The count is parsed and turned back into text, so 005 shows
                                    // as 5.
                                    Text itemCount = Text.valueOf( Integer.parseInt( ((Text)values.get( 1 )).value ) );
                                    summary = summary.append( withName.replace( state.placeholder1, itemCount ) );
                                    break;
                                }
                                case 10:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22138 ) );
                                    break;
                                case 11:
                                {
                                    GameState state = GameState.getInstance();
                                    // Types 11 and 12 extend the summary so far with a looked-up
                                    // label, a space and then the item name.
                                    Text prefix = summary.append( GameState.getInstance().nameTable.nameOf( 69225 ) ).append( " " );
                                    int itemId = Integer.parseInt( amount.value );
                                    summary = prefix.append( state.nameTable.nameOf( itemId ) );
                                    break;
                                }
                                case 12:
                                {
                                    GameState state = GameState.getInstance();
                                    Text prefix = summary.append( GameState.getInstance().nameTable.nameOf( 22146 ) ).append( " " );
                                    ObjectList values = amount.split( ',' );
                                    int itemId = Integer.parseInt( ((Text)values.get( 0 )).value );
                                    // For type 12 the output ends with a plus sign and the second
                                    // comma value exactly as sent, so 1234,3 ends in +3.
                                    summary = prefix.append( state.nameTable.nameOf( itemId ) )
                                                    .append( "+" )
                                                    .append( (Text)values.get( 1 ) );
                                    break;
                                }
                                case 13:
                                {
                                    GameState state = GameState.getInstance();
                                    // Type 13 builds the label and the name apart and appends them
                                    // together; only the first comma value of the amount is used.
                                    Text prefix = GameState.getInstance().nameTable.nameOf( 22049 ).append( " " );
                                    int itemId = Integer.parseInt( ((Text)amount.split( ',' ).get( 0 )).value );
                                    summary = summary.append( prefix.append( state.nameTable.nameOf( itemId ) ) );
                                    break;
                                }
                                case 14:
                                    summary = summary.append( amount ).append( GameState.getInstance().nameTable.nameOf( 22147 ) );
                                    break;
                                // An unknown type adds nothing, but any separator before it has
                                // already been appended.
                                default:
                                    break;
                                }
                            }
                            // The stored description is the server text, a |, then the built
                            // summary.
                            reward.description = reward.description.append( "|" );
                            reward.description = reward.description.append( summary );
                            rewardKey.value = "endDateline";
                            // The reward's dateline comes from the endDateline key.
                            reward.dateline = rewardData.getInt( rewardKey );
                            rewards.items.add( reward );
                        }
                    }
                }
            }
            key.value = "newFlowerLogs";
            // Like reward, this only sets the flag; nothing here clears it.
            if ( contents.has( key ) && contents.getInt( key ) > 0 )
            {
                gameContext.flowers.hasNewLogs = true;
            }
            key.value = "newCsMsgs";
            if ( contents.has( key ) )
            {
                // Every support message in the reply is collected first and passed to receive in a
                // single call, each one tagged with the player's user id.
                ObjectList messages = new ObjectList();
                JsonArray csList = contents.getArray( key );
                int count = csList.items.size();
                for ( int i = 0; i < count; i ++ )
                {
                    JsonObject csData = csList.getObject( i );
                    key.value = "type";
                    Text type = csData.getText( key );
                    key.value = "cTime";
                    int createTime = csData.getInt( key );
                    key.value = "eTime";
                    int endTime = csData.getInt( key );
                    key.value = "args";
                    JsonObject args = csData.getObject( key );
                    CsMessage message = new CsMessage();
                    message.set( args, type, createTime, endTime, gameContext.player.userId );
                    messages.add( message );
                }
                gameContext.csMessages.receive( messages );
            }
            key.value = "newLsMsgs";
            if ( contents.has( key ) )
            {
                // Only whether newLsMsgs is present decides the request; its entries are not
                // stored anywhere.
                contents.getArray( key ).items.size();
                ChatNetwork noticeBoard = gameContext.session.chat;
                ChatNetwork.requestMessages();
            }
            key.value = "mypets";
            if ( contents.has( key ) )
            {
                JsonArray petList = contents.getArray( key );
                int count = petList.items.size();
                for ( int i = 0; i < count; i ++ )
                {
                    JsonObject petData = petList.getObject( i );
                    // Each entry is matched by mypId to a pet already held, and that pet reads its
                    // own fields from the same object.
                    int petId = petData.getInt( new Text( "mypId" ) );
                    gameContext.petData.pets.find( petId ).readFields( petData );
                }
            }
        } break;

        default:
            break;
        }
        return echo;
    }

    /**
     * Sends an empty query tagged 3522, the id whose case above flags conversations with new
     * messages.
     */
    public final static void requestUserNewPm()
    {
        GameState gameContext = GameState.getInstance();

        // preparing
        // basic
        Text servicePath = new Text( "villagecp" );
        Text servicePrefix = new Text( "pm" );
        Text serviceSuffix = new Text( "usernewpm" );

        // contents
        JsonObject query = new JsonObject();

        // send
        AppState vendorContext = AppState.getInstance();
        gameContext.session
            .send( vendorContext.baseUrl,
                   servicePath, servicePrefix, serviceSuffix,
                   3522/*usernewpm*/, query,
                   false, true,
                   false, null );
    }

    public final static void requestNewPm()
    {
        GameState gameContext = GameState.getInstance();

        // preparing
        // basic
        Text servicePath = new Text( "villagecp" );
        Text servicePrefix = new Text( "pm" );
        Text serviceSuffix = new Text( "newpm" );

        // contents
        JsonObject query = new JsonObject();
        {
            // JSONOBJECT { "fromuid" : -1 [, "autoFeed" : 1 ] }
            final Text KEY_FROMUID = new Text( "fromuid" );
            // fromuid -1, unlike the 0 sent by PmList.requestSync.
            int fromUid = -1;
            query.put( KEY_FROMUID, fromUid );

            // feed ( autofeed field )
            final Text KEY_FEED = new Text( "autoFeed" );
            int epochSeconds = gameContext.clock.now();
            // autoFeed is sent at most once per interval: once lastFeed is past, it moves to now
            // plus feedInterval, so with now 1000 and interval 300 it becomes 1300 and requests
            // before 1300 leave the key out.
            if ( gameContext.feed.lastFeed < epochSeconds )
            {
                int addSeconds = gameContext.feed.feedInterval;
                gameContext.feed.lastFeed = epochSeconds + addSeconds;
                final int AUTOFEED_ALWAYS = 1;
                query.put( KEY_FEED, AUTOFEED_ALWAYS );
            }
        }

        // send
        AppState vendorContext = AppState.getInstance();
        // Tagged 3526, the combined case above; the second boolean is false here where the other
        // two requests pass true.
        gameContext.session
            .send( vendorContext.baseUrl,
                   servicePath, servicePrefix, serviceSuffix,
                   3526/*newpm*/, query,
                   false, false,
                   false, null );
    }
}
