/*
 * Keeps the current player's marriage state on the client: the proposal lists, the couple record,
 * the ring records, the ring and wedding option slots, and a seven-day wedding timetable.
 * loadSaveData fills this from a server JSON object. On the first call it also restores ring
 * records stored in the game settings, and it ends by passing any new server messages to
 * processMessages. processMessages records new weddings in ringRecords, queues result messages for
 * dialogs, and decides whether to persist the rings and refresh couple info. dispatchNextAction
 * then shows the queued results one dialog per call.
 */
package app.session2;

import app.config.GameState;
import app.dialog.GameDialog;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.DateTime;
import app.mathutil.Text;
import app.stack.ViewSorter;
import m.aw.proposal.ui.ProposeHistoryForm;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;

// Marriage data: proposals, couple, rings and wedding times
public final class WeddingManager extends Actor 
{
    // proposals made to this player
    public ObjectList beProposeList = null;
    // proposals made by this player
    public ObjectList myProposeList = null;
    // messages waiting to be shown, sorted
    public ObjectList pendingList = null;
    // result messages waiting for a dialog
    public ObjectList actionQueue = null;
    // ring records, keyed by chatId + userId
    public RenderContext ringRecords = null;
    /**
     * Filled from the "divorceFB" key by parseSaveData when that key is present; otherwise it
     * keeps its previous value, starting at 0.
     */
    public int divorceFb = 0;
    /**
     * Created at declaration so hasProposal can read coupleId before any load. loadSaveData then
     * updates this same object in place.
     */
    public CoupleInfo coupleInfo = new CoupleInfo();
    /**
     * Replaced by a fresh AvatarView whenever loadSaveData sees a "couple" key, so fields missing
     * from that JSON go back to their defaults.
     */
    public AvatarView couple;
    /**
     * After parseSaveData reads both "ringFBs" and "ringNames", this holds exactly three Pair
     * entries with first set to 0, 1 and 2.
     */
    public ObjectList ringSlots = null;
    /**
     * After parseSaveData reads both "weddingFBs" and "weddingNames", this holds exactly three
     * Slot entries with index set to 0, 1 and 2.
     */
    public ObjectList weddingSlots = null;
    /**
     * Updated in place from the "myCoupleTree" object. Its cId, lv, exp, expMax, waterTime1 and
     * waterTime2 go to x, y, w, h, padX and padY.
     */
    public Geometry coupleTree = null;
    /**
     * Sized to seven WeddingDay entries, one per day from weddingStartTime, when loadSaveData
     * reads "weddingTimes.times".
     */
    public ObjectList weddingTimeSlots = null;
    public Point2 weddingState;
    // Money a guest needs to join a wedding; 0 lets anyone join.
    public int joinCost;

    /**
     * Read by parseSaveData from the "reqLv" key and compared by isActive against the player's
     * level.
     */
    public int reqLv;
    public int weddingReqLv;
    public int divorceTime;
    /**
     * A time in seconds. It is added to whole days (86400) and hours (3600), and createRingList
     * turns it into milliseconds. It stays 0 until a "weddingTimes.sTime" value is loaded.
     */
    public int weddingStartTime;
    /**
     * startHour and endHour bound a half-open window of hours, 9 up to but not including 21. That
     * gives each day endHour - startHour = 12 bookable slots.
     */
    public int startHour = 9;
    public int endHour = 21;
    public int expCap = 10000;
    /**
     * Set on the first loadSaveData call with non-null data, so the ring records in the settings
     * are read into ringRecords just once per instance.
     */
    public boolean loaded = false;
    /**
     * Raised by processMessages when another player proposes to this one. dispatchNextAction
     * rebuilds the proposal history form while it is set and no result dialog is waiting.
     */
    public boolean hasProposeNotice;

    // begin server message types
    public Text proposeType = new Text("Propose");
    /**
     * These Texts are compared with a message's type through matches() in processMessages and
     * dispatchNextAction.
     */
    public Text refuseProposeType = new Text("RefusePropose");
    public Text agreeProposeType = new Text("AgreePropose");
    public Text removeEngagementType = new Text("RemoveEngagement");
    public Text weddingType = new Text("Wedding");
    public Text divorceType = new Text("Divorce");
    // end server message types

    public static int getRingLevel(int time) 
    {
        // the month of the day, from 1
        DateTime ringList = createRingList(time);
        // Adds one to the month that createRingList yields for the given second count, then
        // returns it.
        return ringList.month() + 1;
    }

    // create RingList
    public static DateTime createRingList(int time) 
    {
        // Turns seconds into milliseconds by appending three zeros to the decimal text instead of
        // multiplying, so no int arithmetic can overflow. For example, 86400 becomes "86400000".
        DateTime ringList = DateTime.fromMillisString(
            Text.valueOf(time).append("000")
        );
        return ringList;
    }

    public static void showWeddingPanel() {
        GameState game = GameState.getInstance();
        MessageHandler handler = new MessageHandler();
        // Asks the session's wedding request helper for couple info with a new MessageHandler and
        // true. processMessages makes the same request with null and false.
        game.session.weddingRequests.requestCoupleInfo(handler, true);
    }

    public static boolean isWeddingTime() 
    {
        GameState game = GameState.getInstance();
        // Compares the game clock's current time with weddingStartTime through
        // MathUtil.greaterOrEqual. Until a start time is loaded, the comparison is made against 0.
        return MathUtil.greaterOrEqual(game.clock.now(), game.weddingManager.weddingStartTime);
    }

    /**
     * Creates every list, the tree, the avatar and the ring map at once, so the loaders and
     * processMessages can call clear, setSize and put without null checks.
     */
    public WeddingManager() 
    {
        // new ringSlots
        ringSlots = new ObjectList();
        // new beProposeList
        beProposeList = new ObjectList();
        // new myProposeList
        myProposeList = new ObjectList();
        // new pendingList
        pendingList = new ObjectList();
        // new actionQueue
        actionQueue = new ObjectList();
        // new weddingTimeSlots
        weddingTimeSlots = new ObjectList();
        // new weddingSlots
        weddingSlots = new ObjectList();
        // new coupleTree
        coupleTree = new Geometry();
        // new couple
        couple = new AvatarView();
        // new ringRecords
        ringRecords = new RenderContext();
    }

    // stores the ring records as JSON in the save data
    private void sendRingsToServer() 
    {
        // Prunes expired rings first, so a record whose waitEnterTime has passed is never written
        // back.
        GameState goblinInstance = GameState.getInstance();
        // remove expired rings
        this.removeExpiredRings();
        // JsonArray
        JsonArray jsonArr = new JsonArray();
        // Reads the values after pruning. Each RingMember left becomes one JSON object in the
        // array.
        ObjectList ringList = ringRecords.values();
        int ringListSize = ringList.size();
        int idx = 0;
        // loop
        while (idx < ringListSize) 
        {
            // ringList
            RingMember ringMember = (RingMember)ringList.get(idx);
            // json
            JsonObject json = new JsonObject();
            // One Text key is reused and its value is changed before each put. loadSaveData hands
            // every stored object to RingMember.load, so renaming any key here changes what that
            // call receives.
            Text keyText = new Text();
            keyText.value = "sId1";
            json.put(keyText, ringMember.sessionId);
            keyText.value = "uId1";
            json.put(keyText, ringMember.userId);
            keyText.value = "uName1";
            json.put(keyText, ringMember.userName);
            keyText.value = "sId2";
            json.put(keyText, ringMember.sessionId2);
            keyText.value = "uId2";
            json.put(keyText, ringMember.userId2);
            keyText.value = "uName2";
            json.put(keyText, ringMember.userName2);
            keyText.value = "ring";
            json.put(keyText, ringMember.ring);
            keyText.value = "cId";
            json.put(keyText, ringMember.chatId);
            keyText.value = "cTime";
            json.put(keyText, ringMember.chatTime);
            keyText.value = "weTime";
            json.put(keyText, ringMember.waitEnterTime);
            keyText.value = "wsTime";
            json.put(keyText, ringMember.waitSendTime);
            keyText.value = "wSize";
            json.put(keyText, ringMember.waitSize);
            keyText.value = "type";
            json.put(keyText, ringMember.type);
            keyText.value = "mark";
            json.put(keyText, ringMember.marked);
            keyText.value = "uId";
            json.put(keyText, ringMember.userIdMain);
            // Adds one object per ring record. With no records, the saved text is an empty JSON
            // array.
            jsonArr.add(json);
            // add it
            ++idx;
        }
        // tmp
        Text tmpText = jsonArr.toText();
        // Stores the array as text in the game settings, not in this object, and saves the
        // settings. loadSaveData reads this same weddingSaveValue back on its first call.
        goblinInstance.settings.weddingSaveValue = tmpText;
        goblinInstance.settings.save();
    }

    private boolean removeExpiredRings() 
    {
        // Walks the key list of ringRecords and removes each record whose waitEnterTime is
        // strictly before the clock. It returns whether any record was dropped, so callers can
        // skip a save when nothing changed.
        GameState goblinInstance = GameState.getInstance();
        // sign keys
        ObjectList signKeys = ringRecords.keys();
        int signKeysSize = signKeys.size();
        boolean hasExpiredSign = false;
        int index = 0;
        while (index < signKeysSize) 
        {
            // A record expires only when now is greater than its waitEnterTime. With waitEnterTime
            // 1000, a clock reading of 1000 keeps the record and 1001 removes it.
            Text signKey = (Text)signKeys.get(index);
            // get sign via key
            RingMember signData = (RingMember)ringRecords.get(signKey);
            // signData expired
            if(signData != null && goblinInstance.clock.now() > signData.waitEnterTime) 
            {
                // remove it
                ringRecords.removeKey(signKey);
                hasExpiredSign = true;
            }
            ++index;
        }
        // True when at least one record was removed in this pass. False for an empty map.
        return hasExpiredSign;
    }

    /**
     * Handles one batch of server messages in list order. It records new weddings, collects
     * messages for display in pendingList, and queues results for this player in actionQueue. It
     * then sorts pendingList, saves the rings if they changed, and requests fresh couple info if
     * any message concerns this player.
     */
    public final void processMessages(ObjectList objList) 
    {
        GameState goblinInstance = GameState.getInstance();
        int objListSize = objList.size();
        // has new ring
        boolean hasNewRing = false;
        // has pending ring
        boolean hasPendingRing = false;
        // has Notice in panel
        boolean hasNotice = false;
        for (int i = 0; i < objListSize; i = i + 1) 
        {
            RingMember ringMember = (RingMember)objList.get(i);
            // Wedding messages are stored in ringRecords under the chat id followed by this
            // player's user id.
            if (weddingType.matches(ringMember.type)) 
            {
                // tmp key
                Text keyText = Text.valueOf(ringMember.chatId).append(goblinInstance.player.userId);
                // The key joins the two numbers as text. For example, chatId 12 and userId 345
                // give "12345", the same key markRingDone builds.
                boolean containRing = ringRecords.hasKey(keyText);
                // A wedding already recorded under this key is skipped entirely: it is neither
                // stored again nor added to pendingList, so repeated deliveries show once.
                if(!containRing)
                {
                    ringRecords.put(keyText, ringMember);
                    hasNewRing = true;
                    pendingList.add(ringMember);
                    hasPendingRing = true;
                }
            } 
            else 
            {
                // Every message that is not a wedding goes to pendingList unconditionally.
                pendingList.add(ringMember);
                hasPendingRing = true;
            }

            // A message sent by this player only raises the notice flag; none of the type branches
            // below run for it.
            if (ringMember.userId == goblinInstance.player.userId) {
                hasNotice = true;
            } else 
            {
                // this player is the second party
                if (ringMember.userId2 == goblinInstance.player.userId) 
                {
                    // When this player is the second party, agree, refuse and remove-engagement
                    // results are queued for a dialog from dispatchNextAction.
                    if (this.agreeProposeType.matches(ringMember.type)) 
                    {
                        actionQueue.add(ringMember);
                        hasNotice = true;
                    } 
                    else if (this.refuseProposeType.matches(ringMember.type)) 
                    {
                        actionQueue.add(ringMember);
                        hasNotice = true;
                    } 
                    else if (this.removeEngagementType.matches(ringMember.type)) 
                    {
                        actionQueue.add(ringMember);
                        hasNotice = true;
                    } 
                    else if (this.proposeType.matches(ringMember.type)) 
                    {
                        // A proposal to this player is not queued. It sets hasProposeNotice, so
                        // dispatchNextAction opens the proposal history once the queue is empty.
                        hasProposeNotice = true;
                        hasNotice = true;
                    } 
                    else if (this.divorceType.matches(ringMember.type)) 
                    {
                        // A divorce resets coupleId and empties ringRecords. Setting hasNewRing
                        // makes the emptied map get saved after the loop. Order matters: in a
                        // batch of [Wedding, Divorce], the wedding recorded first is wiped by the
                        // divorce.
                        this.clearProposeState();
                        hasNewRing = true;
                        actionQueue.add(ringMember);
                        hasNotice = true;
                    } 
                    else 
                    {
                        if (this.removeEngagementType.matches(ringMember.type)) 
                        {
                            this.clearProposeState();
                            actionQueue.add(ringMember);
                        }
                        // Any other message type addressed to this player still triggers the
                        // couple info refresh.
                        hasNotice = true;
                    }
                }
            }
        }
        // sort pendingList
        if (hasPendingRing) {
            // Sorted with RingOrderComparator only when this batch added something, so an empty or
            // wedding-duplicate batch leaves the list order alone.
            RingOrderComparator pendingSort = new RingOrderComparator();
            ViewSorter.sort(pendingList, pendingSort, true);
        }
        // Newly recorded wedding rings and divorces change ringRecords here, so only they need a save.
        if (hasNewRing) {
            this.sendRingsToServer();
        }
        if (hasNotice) {
            // Passes null and false, unlike showWeddingPanel, which passes a handler and true.
            goblinInstance.session.weddingRequests.requestCoupleInfo(null, false);
        }
    }

    /**
     * Reads the level settings and the ring and wedding option slots. A null object is ignored.
     * Optional keys that are absent leave the current values untouched, including the previously
     * built slot lists.
     */
    public final void parseSaveData(JsonObject saveData) 
    {
        if(saveData == null)
        {
            return;
        }
        // begin JsonObject
        Text keyText = new Text("reqLv");
        reqLv = saveData.getInt(keyText);
        keyText.value = "divorceFB";
        if(saveData.has(keyText)) 
        {
            // Read only when present, so a save without "divorceFB" keeps the earlier value.
            divorceFb = saveData.getInt(keyText);
        }
        keyText.value = "reqLv";
        if(saveData.has(keyText)) 
        {
            weddingReqLv = saveData.getInt(keyText); 
        }
        keyText.value = "divorceTime";
        if(saveData.has(keyText)) 
        {
            divorceTime = saveData.getInt(keyText); 
        }
        // ring
        keyText.value = "ringFBs";
        if(saveData.has(keyText)) 
        {
            // Collects the ring values first. The slots are rebuilt only when "ringNames" is also
            // present, and only then is ringSlots cleared.
            IntList ringFb = new IntList();
            JsonArray ringFbs = saveData.getArray(keyText);
            int ringFbsLength = ringFbs.items.size();
            for (int i = 0; i < ringFbsLength; i = i + 1) 
            {
                ringFb.add(ringFbs.getInt(i));
            }
            // ring slot
            keyText.value = "ringNames";
            if(saveData.has(keyText)) 
            {
                // Gathers the ring names in order. The three slots below take indices 0 to 2 of
                // both arrays, so each array needs at least three entries, and entries past the
                // third are read but not used.
                ObjectList ringSlotsTemp = new ObjectList();
                JsonArray ringNames = saveData.getArray(keyText);
                ringFbsLength = ringNames.items.size();
                for (int i = 0; i < ringFbsLength; i = i + 1) 
                {
                    ringSlotsTemp.add(ringNames.getText(i));    
                }
                // clear ringSlots
                ringSlots.clear();
                // new Ring Slot
                Pair rng1 = new Pair();
                // Slot 0 pairs the first ring value with the first name. Slots 1 and 2 repeat this
                // with the next entries and their own looked-up hint texts.
                rng1.first = 0;
                rng1.second = ringFb.values[0];
                rng1.firstText = (Text)ringSlotsTemp.get(0);
                rng1.secondText = TextLookup.lookup(340658);
                ringSlots.add(rng1);
                // new Ring Slot
                Pair rng2 = new Pair();
                rng2.first = 1;
                rng2.second = ringFb.values[1];
                rng2.firstText = (Text)ringSlotsTemp.get(1);
                rng2.secondText = TextLookup.lookup(340650);
                ringSlots.add(rng2);
                // new Ring Slot
                Pair rng3 = new Pair();
                rng3.first = 2;
                rng3.second = ringFb.values[2];
                rng3.firstText = (Text)ringSlotsTemp.get(2);
                rng3.secondText = TextLookup.lookup(340682);
                ringSlots.add(rng3);
            } 
        }
        // wedding
        keyText.value = "weddingFBs";
        if(saveData.has(keyText)) 
        {
            // Same pattern as the rings: the values are gathered first, and weddingSlots is
            // rebuilt only when "weddingNames" exists as well.
            IntList weddingFb = new IntList();
            JsonArray weddingFbs = saveData.getArray(keyText);
            int weddingFbsLength = weddingFbs.items.size();
            for (int i = 0; i < weddingFbsLength; i = i + 1) 
            {
                weddingFb.add(weddingFbs.getInt(i));
            }
            // wedding slot
            keyText.value = "weddingNames";
            if(saveData.has(keyText)) 
            {
                ObjectList weddingSlotsTemp = new ObjectList();
                JsonArray weddingNames = saveData.getArray(keyText);
                weddingFbsLength = weddingNames.items.size();
                for (int i = 0; i < weddingFbsLength; i = i + 1) 
                {
                    weddingSlotsTemp.add(weddingNames.getText(i));    
                }
                // clear weddingSlots
                weddingSlots.clear();
                // new wedding Slot
                Slot tmpSlot = new Slot();
                // Each Slot takes its index, the value and name at that index, and a looked-up
                // hint. Again only the first three entries of each array are used.
                tmpSlot.index = 0;
                tmpSlot.value = weddingFb.values[0];
                tmpSlot.text = (Text)weddingSlotsTemp.get(0);
                tmpSlot.hint = TextLookup.lookup(340671);
                weddingSlots.add(tmpSlot);
                // new wedding Slot
                Slot tmpSlot1 = new Slot();
                tmpSlot1.index = 1;
                tmpSlot1.value = weddingFb.values[1];
                tmpSlot1.text = (Text)weddingSlotsTemp.get(1);
                tmpSlot1.hint = TextLookup.lookup(340646);
                weddingSlots.add(tmpSlot1);
                // new wedding Slot
                Slot tmpSlot2 = new Slot();
                tmpSlot2.index = 2;
                tmpSlot2.value = weddingFb.values[2];
                tmpSlot2.text = (Text)weddingSlotsTemp.get(2);
                tmpSlot2.hint = TextLookup.lookup(340670);
                weddingSlots.add(tmpSlot2);
            } 
        }
    }

    // whether the player's level reaches the level marriage asks for (reqLv)
    public final boolean isActive() 
    {
        // For example, with reqLv 30, a level 30 player passes and a level 29 player does not.
        return GameState.getInstance().player.getLevel() >= reqLv;
    }

    public final boolean hasProposal() 
    {
        // True once a loaded couple record carries a positive cId. clearProposeState sets it back
        // to 0, which makes this false again.
        return coupleInfo.coupleId > 0;
    }

    // dispatchNextAction
    public final void dispatchNextAction() 
    {
        // Shows at most one queued result per call, oldest first. Callers repeat the call to work
        // through the queue. The proposal history is considered only when the queue is empty.
        if (actionQueue.size() > 0) 
        {
            RingMember tmpRing = (RingMember)actionQueue.get(0);
            // The entry is removed before its dialog is built, so the same result cannot be shown
            // twice.
            actionQueue.removeAt(0);
            Text descText = tmpRing.buildLabel();
            GameDialog dialog = new GameDialog();
            Text tmpText = new Text();
            // agree
            if (agreeProposeType.matches(tmpRing.type))
            {
                // The dialog title follows the message type. processMessages queues only agree,
                // refuse, remove-engagement and divorce messages, so each queued entry matches one
                // of these four branches.
                tmpText = TextLookup.lookup(340676);
            }
            // refuse
            else if (this.refuseProposeType.matches(tmpRing.type)) 
            {
                tmpText = TextLookup.lookup(340673);
            } 
            // removeEngagement
            else if (this.removeEngagementType.matches(tmpRing.type)) 
            {
                tmpText = TextLookup.lookup(340653);
            } 
            // divorceType
            else if (this.divorceType.matches(tmpRing.type)) 
            {
                tmpText = TextLookup.lookup(340674);
            }
            // show result
            dialog.showWithListener(tmpText, descText, 6, null);
            // Returns after one dialog, so a waiting proposal notice is handled on a later call.
            return;
        }
        if (this.hasProposeNotice) 
        {
            // Rebuilds the proposal history form on every call made while the flag is set and the
            // queue is empty.
            new ProposeHistoryForm().rebuildView();
        }
    }

    // loadSaveData
    public final void loadSaveData(JsonObject saveData) 
    {
        // Applies a server payload in a fixed order: stored rings once, then proposal lists,
        // couple, wedding times, couple tree, and new messages last. A null payload changes
        // nothing. Sections whose key is missing keep their current data.
        if(saveData == null)
        {
            return;
        }
        GameState goblinInstance = GameState.getInstance();
        // not load
        if(!this.loaded) 
        {
            // The flag is set before the stored text is parsed, so a later call skips this step
            // even when the text was empty.
            this.loaded = true;
            // saveData
            Text ringTxt = goblinInstance.settings.weddingSaveValue;
            if(!GameState.isNullOrEmpty(ringTxt)) 
            {
                // JsonArray
                JsonArray ringArr = new JsonArray();
                // Each stored object becomes a RingMember keyed by chat id plus userIdMain. That
                // key matches what processMessages builds for this player's own rings.
                ringArr.parse(ringTxt);
                int ringArrSize = ringArr.items.size();
                for(int i = 0; i < ringArrSize; i = i + 1) 
                {
                    // get ring
                    JsonObject ringObj = ringArr.getObject(i);
                    // new RingMember
                    RingMember ringMember = new RingMember();
                    // load
                    ringMember.load(ringObj, null, 0, 0, 0);
                    // tmp key
                    Text keyText = Text.valueOf(ringMember.chatId).append(ringMember.userIdMain);
                    // add to ringRecords
                    ringRecords.put(keyText, ringMember);
                }
            }
        }
        // begin JsonObject
        Text keyText = new Text();
        // myProposes
        keyText.value = "myProposes";
        if(saveData.has(keyText)) 
        {
            // The list is cleared and sized to the array length, then each index is set. An empty
            // array leaves an empty list.
            myProposeList.clear();
            JsonArray myProposelistArr = saveData.getArray(keyText);
            int myProposelistSize = myProposelistArr.items.size();
            myProposeList.setSize(myProposelistSize);
            for(int i = 0; i < myProposelistSize; i = i + 1)
            {
                // Prop
                JsonObject propObj = myProposelistArr.getObject(i);
                // Summary
                Summary tmpSummary = new Summary();
                // key
                Text subKey = new Text();
                // Id
                subKey.value = "Id";
                // Entries become Summary objects. Id goes to count, time to rank, uId1/uId2 to
                // score/depth, sId1/sId2 to width/height, state to startX, ring to startY, and the
                // text keys to badge through footer. A missing key leaves that field at its
                // default.
                if(propObj.has(subKey)) 
                {
                    tmpSummary.count = propObj.getInt(subKey);
                }
                // time
                subKey.value = "time";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.rank = propObj.getInt(subKey);
                }
                // uId1
                subKey.value = "uId1";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.score = propObj.getInt(subKey);
                }
                // uId2
                subKey.value = "uId2";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.depth = propObj.getInt(subKey);
                }
                // sId1
                subKey.value = "sId1";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.width = propObj.getInt(subKey);
                }
                // sId2
                subKey.value = "sId2"; 
                if(propObj.has(subKey)) 
                {
                    tmpSummary.height = propObj.getInt(subKey);
                }
                // state
                subKey.value = "state"; 
                if(propObj.has(subKey)) 
                {
                    tmpSummary.startX = propObj.getInt(subKey);
                }
                // ring
                subKey.value = "ring"; 
                if(propObj.has(subKey)) 
                {
                    tmpSummary.startY = propObj.getInt(subKey);
                }
                // msg
                subKey.value = "msg"; 
                if(propObj.has(subKey)) 
                {
                    tmpSummary.badge = propObj.getText(subKey);
                }
                // uName1
                subKey.value = "uName1"; 
                if(propObj.has(subKey)) 
                {
                    tmpSummary.title = propObj.getText(subKey);
                }
                // uName2
                subKey.value = "uName2"; 
                if(propObj.has(subKey)) 
                {
                    tmpSummary.subtitle = propObj.getText(subKey);
                }
                // uAvatar1
                subKey.value = "uAvatar1"; 
                if(propObj.has(subKey)) 
                {
                    tmpSummary.caption = propObj.getText(subKey);
                }
                // uAvatar2
                subKey.value = "uAvatar2"; 
                if(propObj.has(subKey)) 
                {
                    tmpSummary.footer = propObj.getText(subKey);
                }
                myProposeList.set(i, tmpSummary);
            }
        }
        // myBeProposes
        keyText.value = "myBeProposes";
        if(saveData.has(keyText)) 
        {
            // Proposals received use StatsBlock instead. This mapping reads sId1 but not sId2 or
            // uName2, and puts state in level and ring in tick.
            beProposeList.clear();
            JsonArray beProposelistArr = saveData.getArray(keyText);
            int beProposelistSize = beProposelistArr.items.size();
            beProposeList.setSize(beProposelistSize);
            for(int i = 0; i < beProposelistSize; i = i + 1)
            {
                // Prop
                JsonObject propObj = beProposelistArr.getObject(i);
                // StatsBlock
                StatsBlock tmpSummary = new StatsBlock();
                // key
                Text subKey = new Text();
                // Id
                subKey.value = "Id";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.hits = propObj.getInt(subKey);
                }
                // time
                subKey.value = "time";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.misses = propObj.getInt(subKey);
                }
                // uId1
                subKey.value = "uId1";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.total = propObj.getInt(subKey);
                }
                // uId2
                subKey.value = "uId2";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.errors = propObj.getInt(subKey);
                }
                // state
                subKey.value = "state";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.level = propObj.getInt(subKey);
                }
                // ring
                subKey.value = "ring";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.tick = propObj.getInt(subKey);
                }
                // sId1
                subKey.value = "sId1";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.retries = propObj.getInt(subKey);
                }
                // msg
                subKey.value = "msg";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.note = propObj.getText(subKey);
                }
                // uName1
                subKey.value = "uName1";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.name = propObj.getText(subKey);
                }
                // uAvatar1
                subKey.value = "uAvatar1";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.tag = propObj.getText(subKey);
                }
                // uAvatar2
                subKey.value = "uAvatar2";
                if(propObj.has(subKey)) 
                {
                    tmpSummary.hint = propObj.getText(subKey);
                }
                this.beProposeList.set(i, tmpSummary);
            }
        }
        // myCouple
        keyText.value = "myCouple";
        if(saveData.has(keyText)) 
        {
            // Recreates the record if it was set to null, so the in-place updates below have a
            // target.
            if(this.coupleInfo == null) 
            {
                this.coupleInfo = new CoupleInfo();
            }
            // Updates the existing CoupleInfo in place, unlike "couple" below. A key missing from
            // this payload keeps the value from an earlier load.
            JsonObject coupleObj = saveData.getObject(keyText);
            // myCouple
            CoupleInfo coupleInfo = this.coupleInfo;
            // Text
            Text subKey = new Text();
            // sId
            subKey.value = "sId";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.sessionId = coupleObj.getInt(subKey);
            }
            // uId
            subKey.value = "uId";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.userId = coupleObj.getInt(subKey);
            }
            // uName
            subKey.value = "uName";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.userName = coupleObj.getText(subKey);
            }
            // uAvatar
            subKey.value = "uAvatar";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.avatar = coupleObj.getText(subKey);
            }
            // cId
            subKey.value = "cId";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.coupleId = coupleObj.getInt(subKey);
            }
            // state
            subKey.value = "state";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.state = coupleObj.getInt(subKey);
            }
            // exp
            subKey.value = "exp";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.giftId = coupleObj.getInt(subKey);
            }
            // lv
            subKey.value = "lv";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.levelCap = coupleObj.getInt(subKey);
            }
            // expMax
            subKey.value = "expMax";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.countValue = coupleObj.getInt(subKey);
            }
            // ring
            subKey.value = "ring";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.ring = coupleObj.getInt(subKey);
            }
            // lastLogin
            subKey.value = "lastLogin";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.costId = coupleObj.getInt(subKey);
            }
            // wsTime
            subKey.value = "wsTime";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.coupleLevel = coupleObj.getInt(subKey);
            }
            // wSize
            subKey.value = "wSize";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.modeIndex = coupleObj.getInt(subKey);
            }
            // wState
            subKey.value = "wState";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.weddingState = coupleObj.getInt(subKey);
            }
            // wDesc1
            subKey.value = "wDesc1";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.desc1 = coupleObj.getText(subKey);
            }
            // wDesc2
            subKey.value = "wDesc2";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.desc2 = coupleObj.getText(subKey);
            }
            // wMoney
            subKey.value = "wMoney";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.money = coupleObj.getInt(subKey);
            }
        }
        // couple
        keyText.value = "couple";
        if(saveData.has(keyText)) 
        {
            // A fresh AvatarView each time, so fields absent from this payload fall back to
            // defaults.
            this.couple = new AvatarView();
            JsonObject coupleObj = saveData.getObject(keyText);
            // couple
            AvatarView coupleInfo = this.couple;
            // Text
            Text subKey = new Text();
            // cId
            subKey.value = "cId";
            if(coupleObj.has(subKey)) 
            {
                // cId, wsTime, weTime and wSize go into x, y, width and height. wState, wMoney and
                // wpCount go into frame, status and state, and the four text keys fill the image
                // and name fields.
                coupleInfo.x = coupleObj.getInt(subKey);
            }
            // wsTime
            subKey.value = "wsTime";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.y = coupleObj.getInt(subKey);
            }
            // weTime
            subKey.value = "weTime";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.width = coupleObj.getInt(subKey);
            }
            // wSize
            subKey.value = "wSize";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.height = coupleObj.getInt(subKey);
            }
            // wState
            subKey.value = "wState";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.frame = coupleObj.getInt(subKey);
            }
            // wDesc1
            subKey.value = "wDesc1";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.title = coupleObj.getText(subKey);
            }
            // wDesc2
            subKey.value = "wDesc2";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.subtitle = coupleObj.getText(subKey);
            }
            // wMoney
            subKey.value = "wMoney";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.status = coupleObj.getInt(subKey);
            }
            // wpCount
            subKey.value = "wpCount";
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.state = coupleObj.getInt(subKey);
            }
            // uAvatar1
            subKey.value = "uAvatar1"; 
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.avatarImage = coupleObj.getText(subKey);
            }
            // uAvatar2
            subKey.value = "uAvatar2"; 
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.defaultImage = coupleObj.getText(subKey);
            }
            // uName1
            subKey.value = "uName1"; 
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.nameText = coupleObj.getText(subKey);
            }
            // uName2
            subKey.value = "uName2"; 
            if(coupleObj.has(subKey)) 
            {
                coupleInfo.infoText = coupleObj.getText(subKey);
            }
        }
        // weddingTimes
        keyText.value = "weddingTimes";
        if (saveData.has(keyText)) 
        {
            // weddingTimes
            JsonObject weddingTimesObj = saveData.getObject(keyText);
            // sTime
            keyText.value = "sTime";
            // Read before "times" so the day and hour start values computed below use the start
            // time from this same payload.
            if(weddingTimesObj.has(keyText)) 
            {
                weddingStartTime = weddingTimesObj.getInt(keyText);
            }
            // times: 7 days of 24 comma-separated hourly values
            keyText.value = "times";
            // "times" is a comma-separated list read as 7 days of 24 hourly values, 168 in all, in
            // day-major order.
            if(weddingTimesObj.has(keyText)) 
            {
                // resize
                weddingTimeSlots.setSize(7);
                // string arr
                ObjectList strArr = weddingTimesObj.getText(keyText).split(',');
                // string pos
                int strPos = 0;
                // Builds one WeddingDay per day. Its selected value is weddingStartTime plus 86400
                // seconds per day, so day 2 starts at weddingStartTime + 172800.
                for (int i = 0; i < 7; ++i) 
                {
                    // Existing day and slot objects are reused and overwritten, so a reload
                    // refreshes them in place.
                    WeddingDay weddingState = (WeddingDay)weddingTimeSlots.get(i);
                    if(weddingState == null) 
                    {
                        weddingState = new WeddingDay();
                    }
                    // day start
                    weddingState.selected = weddingStartTime + (86400 * i);
                    // mode
                    weddingState.mode = getRingLevel(weddingState.selected);
                    // mode comes from getRingLevel (month plus one) and page from the day of the
                    // month, both computed from that day's start second.
                    DateTime ringList = WeddingManager.createRingList(weddingState.selected);
                    // page
                    weddingState.page = ringList.dayOfMonth();
                    // resize items
                    int itemSize = endHour - startHour;
                    // Each day keeps only the hours inside the window, 12 with the defaults of 9
                    // and 21.
                    weddingState.items.setSize(itemSize);
                    int itemPos = 0;
                    // strPos moves forward for every one of the 24 hours, including those outside
                    // the window, so day i reads entries 24*i through 24*i+23 of the list.
                    for (int j = 0; j < 24; ++j) 
                    {
                        // The hour's value is fetched even for hours that are skipped, so the
                        // position stays aligned with the 24-per-day layout.
                        Text hourStr = (Text)strArr.get(strPos);
                        // time between start and end
                        if(j >= startHour && j < endHour) 
                        {
                            // flags state
                            Flags flagsState = (Flags)weddingState.items.get(itemPos);
                            if(flagsState == null) 
                            {
                                flagsState = new Flags();
                            }
                            // Values above 200 close the slot, and 200 or less keep it open. For
                            // example, "200" is enabled and "201" is disabled.
                            if (Integer.parseInt(hourStr.value) > 200) 
                            {
                                flagsState.enabled = false;
                            } 
                            else 
                            {
                                flagsState.enabled = true;
                            }
                            // hour start
                            flagsState.code = weddingState.selected + (j * 3600);
                            // version
                            flagsState.version = itemPos;
                            // code is the slot's start second: for hour 9 of day 0 that is
                            // weddingStartTime + 32400. version is the slot's position in the
                            // window, 0 for hour 9 and 11 for hour 20.
                            weddingState.items.set(itemPos, flagsState);
                            ++itemPos;
                        }
                        ++strPos;
                    }
                    // pending records the day's position, 0 to 6.
                    weddingState.pending = i;
                    weddingTimeSlots.set(i, weddingState);
                }
            }
        }
        // myCoupleTree
        keyText.value = "myCoupleTree";
        // Writes into the existing coupleTree. Absent keys keep earlier values.
        if (saveData.has(keyText)) 
        {
            // myCoupleTree
            JsonObject tree = saveData.getObject(keyText);
            // Geometry
            Geometry treeInfo = this.coupleTree;
            // cId
            keyText.value = "cId";
            if(tree.has(keyText)) 
            {
                treeInfo.x = tree.getInt(keyText);
            }
            // lv
            keyText.value = "lv";
            if(tree.has(keyText)) 
            {
                treeInfo.y = tree.getInt(keyText);
            }
            // exp
            keyText.value = "exp";
            if(tree.has(keyText)) 
            {
                treeInfo.w = tree.getInt(keyText);
            }
            // expMax
            keyText.value = "expMax";
            if(tree.has(keyText)) 
            {
                treeInfo.h = tree.getInt(keyText);
            }
            // waterTime1
            keyText.value = "waterTime1";
            if(tree.has(keyText)) 
            {
                treeInfo.padX = tree.getInt(keyText);
            }
            // waterTime2
            keyText.value = "waterTime2";
            if(tree.has(keyText)) 
            {
                treeInfo.padY = tree.getInt(keyText);
            }
        }
        // newCsMsgs
        keyText.value = "newCsMsgs";
        // New server messages, each carrying type, cTime, eTime and an args object. They are
        // turned into RingMember objects with this player's user id.
        if(saveData.has(keyText)) 
        {
            // ObjectList
            ObjectList rings = new ObjectList();
            // JsonArray
            JsonArray ringArr = saveData.getArray(keyText);
            // ringArrSize
            int ringArrSize = ringArr.items.size();
            // loop
            for(int i = 0; i < ringArrSize; i = i + 1) 
            {
                // ring json msg
                JsonObject ringObj = ringArr.getObject(i);
                // keyText
                keyText.value = "type";
                Text ringType = ringObj.getText(keyText);
                keyText.value = "cTime";
                // cTime and eTime are read without presence checks, unlike the optional keys
                // above.
                int cTime = ringObj.getInt(keyText);
                keyText.value = "eTime";
                int eTime = ringObj.getInt(keyText);
                keyText.value = "args";
                JsonObject ringMsg = ringObj.getObject(keyText);
                // new RingMember
                RingMember ringMember = new RingMember();
                // load
                ringMember.load(ringMsg, ringType, cTime, eTime, goblinInstance.player.userId);
                // add to rings
                rings.add(ringMember);
            }
            // Runs after the couple record and the stored rings are loaded, so known weddings are
            // skipped as duplicates and a divorce message resets the coupleId this same call just
            // read.
            processMessages(rings);
        }
    }

    /**
     * Looks up the ring under the id plus this player's user id, the same key processMessages
     * uses. It marks the ring and saves all records; an unknown id does nothing.
     */
    public final void markRingDone(int ringId) 
    {
        GameState goblinInstance = GameState.getInstance();
        // key
        Text keyText = Text.valueOf(ringId).append(goblinInstance.player.userId);
        // ringRecords
        RingMember ringMember = (RingMember)ringRecords.get(keyText);
        // contained
        if(ringMember != null)
        { 
            ringMember.marked = true;
            this.sendRingsToServer();
        }
    }

    // clearProposeState
    public final void clearProposeState() 
    {
        // Resets coupleId so hasProposal turns false. The ring map is emptied without a save;
        // processMessages saves afterwards through its hasNewRing flag.
        GameState goblinInstance = GameState.getInstance();
        // reset coupleId
        coupleInfo.coupleId = 0;
        // Drops every ring record, this player's and any restored for other user ids alike.
        this.ringRecords.clear();
    }

    public final ObjectList collectMyRings()
    {
        GameState goblinInstance = GameState.getInstance();
        // Prunes expired records and writes the settings only when something was removed, so an
        // unchanged map causes no save.
        boolean hasExpiredRing = this.removeExpiredRings();
        if (hasExpiredRing) 
        {
            this.sendRingsToServer();
        }
        // ObjectList
        ObjectList myRings = new ObjectList();
        // ringRecords
        ObjectList ringRecordsValue = ringRecords.values();
        // ringRecordsSize
        int ringRecordsSize = ringRecordsValue.size();
        for(int i = 0; i < ringRecordsSize; ++i) 
        {
            // ringRecord
            RingMember ringRecord = (RingMember)ringRecordsValue.get(i);
            // Keeps the records whose userIdMain is this player. The records stay in ringRecords;
            // only this new list holds the selection.
            if(ringRecord.userIdMain == goblinInstance.player.userId) 
            {
                myRings.add(ringRecord);
            }
        }
        // sort via size
        ViewSorter.sort(myRings, new SizeComparator(), true);
        // Returns the selection sorted with SizeComparator. With no matching rings, the list is
        // empty.
        return myRings;
    }
}
