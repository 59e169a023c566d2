/*
 * Holds the client's copy of guild state and fills it from server JSON. applyConfig reads fixed
 * limits and per-feature requirements from a config object. applyGuildData reads whichever
 * optional keys a reply carries; each key rewrites its own part (own guild, join applications,
 * members, guild lists, the seven-slot task, dinner, shop, pets, the guild fight and reports), and
 * two follow-up steps at the end re-sort applications and pad pet slots. getSelfMember,
 * getNoticeText, getRemainTimeText and getSchedule read this state or GameState to build what the
 * screens show. A reply only touches the parts it names; everything else keeps its earlier values.
 */
package app.guild;

import engine.Actor;
import app.arena.ranking.NameLookup;
import app.battle2.TimeSpan;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.pet.model.TextTable;
import app.stack.ViewSorter;
import app.stack.ViewStack;

public final class GuildData extends Actor
{
    /**
     * Guild search results from "guilds"; each GuildInfo's index equals its position in this list.
     */
    public ObjectList guildList = null;
    /**
     * Pending join applications: rebuilt from "myGuildJoinApplys", trimmed by "delJoinApply", then
     * re-sorted and re-indexed at the end of applyGuildData.
     */
    public ObjectList joinApplys = null;
    /**
     * Guild-fight guild list from "gfGuilds", each entry added under its guild id as text.
     */
    public ViewStack gfGuilds = null;
    /**
     * Current page and page count of the guild list, each copied only when its own key is present.
     */
    public int guildPage;
    public int guildPageCount;
    public RenderContext pendingA = null;
    public RenderContext pendingB = null;
    /**
     * Feature keys in the order main, mem, dinner, seven, pet; shopKey is created but not added
     * here.
     */
    public ObjectList roleKeys = null;
    /**
     * The player's own guild, filled by "myGuild"; member entries are also patched one by one by
     * the member keys in applyGuildData.
     */
    public GuildInfo2 guildInfo;
    /**
     * A guild the player looked at, filled by "otherGuild" and kept apart from guildInfo.
     */
    public GuildInfo2 otherGuild;
    public GuildDinnerState guildDinner;
    public GuildShopState myGuildShop;
    public Act7State myGuildAct7;
    public GuildPetState myGuildPet;
    public VelraTorState velraTor;
    public JsonObject report;
    public int guildSlot;
    /**
     * Config values copied from "CDRExpireTime", "usurpFB", "createMoney" and "reqLv" by
     * applyConfig; each one keeps its old value if its key is missing.
     */
    public int cdrExpireTime;
    /**
     * Starts at 600 in the constructor; nothing in this class changes it.
     */
    public int timeoutMs;
    public int usurpFb;
    public int createMoney;
    /**
     * Per-feature requirements from the config's "dinner", "pet", "seven", "mem" and "shop"
     * objects; applyConfig writes into these existing objects and does not replace them.
     */
    public DinnerState dinnerState;
    public PetState petState;
    public SevenState sevenState;
    public MemState memState;
    public GuildReportState gReport;
    public ShopState shopState;
    public int reqLv;
    /**
     * Replaced by a new object each time a reply carries "guildDinnerReward" or
     * "guildDinnerRewardEx".
     */
    public DinnerReward dinnerReward;
    public DinnerRewardEx dinnerRewardEx;
    public GuildMemberTag myMemberTag = new GuildMemberTag();
    // Report ids whose fight was already seen in the guild-fight lists (key and value the id text).
    public RenderContext reportCache = new RenderContext();
    
    /**
     * Feature keys; petKey also looks up the pet building in guildInfo.builds when applyGuildData
     * pads the pet slots.
     */
    public Text mainKey, dinnerKey, petKey, sevenKey, memKey, shopKey;
    /**
     * Guild-fight state keys; their order in getSchedule gives the phase numbers 0 to 5.
     */
    public Text newKey, enrollKey, endEnrollKey, heatsKey, finalsKey, endKey;
    public Text dismissGuildKey, agreeJoinGuildKey, refuseJoinGuildKey;
    public Text removeFromGuildKey, transGuildCdrKey;
    
    /**
     * Creates every list, map and state object up front, so the parsers can write into them
     * without null checks.
     */
    public GuildData()
    {
        joinApplys = new ObjectList();
        guildList = new ObjectList();
        guildDinner = new GuildDinnerState();
        myGuildShop = new GuildShopState();
        guildInfo = new GuildInfo2();
        otherGuild = new GuildInfo2();
        myGuildAct7 = new Act7State();
        myGuildPet = new GuildPetState();
        velraTor = new VelraTorState();
        gfGuilds = new ViewStack();
        timeoutMs = 600;
        pendingA = new RenderContext();
        pendingB = new RenderContext();
        dinnerState = new DinnerState();
        petState = new PetState();
        sevenState = new SevenState();
        memState = new MemState();
        gReport = new GuildReportState();
        shopState = new ShopState();
        mainKey = new Text("main");
        dinnerKey = new Text("dinner");
        petKey = new Text("pet");
        sevenKey = new Text("7");
        memKey = new Text("mem");
        shopKey = new Text("shop");
        // This order is the order in which consumers of roleKeys see the features.
        this.roleKeys = new ObjectList();
        this.roleKeys.add(mainKey);
        this.roleKeys.add(memKey);
        this.roleKeys.add(dinnerKey);
        this.roleKeys.add(sevenKey);
        this.roleKeys.add(petKey);
        
        newKey = new Text("new");
        enrollKey = new Text("enroll");
        endEnrollKey = new Text("endEnroll");
        heatsKey = new Text("heats");
        finalsKey = new Text("finals");
        endKey = new Text("end");
        dismissGuildKey = new Text("dismissGuild");
        agreeJoinGuildKey = new Text("agreeJoinGuild");
        refuseJoinGuildKey = new Text("refuseJoinGuild");
        removeFromGuildKey = new Text("removeFromGuild");
        transGuildCdrKey = new Text("transGuildCDR");
    }
    
    /**
     * Style 0 and 1 read fixed entries from TextTable, and style 2 reads the guild text held in
     * GameState. Any other style returns the freshly made empty Text.
     */
    public static Text getNoticeText(int style)
    {
        Text noticeText = new Text();
        switch (style) {
            case 0: {
                noticeText = TextTable.getText(212458);
                break;
            }
            case 1: {
                noticeText = TextTable.getText(212476);
                break;
            }
            case 2: {
                noticeText = GameState.getInstance().texts.strings.guildText;
                break;
            }
            default: {
                break;
            }
        }
        return noticeText;
    }
    
    /**
     * Picks the largest unit that is at least 1 and shows one number with that unit's name from
     * NameLookup. For example, 45 days gives 45 / 30 = 1 with name 43169, and exactly 30 days
     * gives 30 with name 43160 because the month branch needs more than 30. Zero days and 3 hours
     * gives 3 with name 43161. Under a minute, or a span that is zero or negative in every unit,
     * gives only name 43164 and no number.
     */
    public static Text getRemainTimeText(int timeTo)
    {
        Text text = new Text();
        final GameState gs = GameState.getInstance();
        // The span runs from the server clock to timeTo, so the result depends on gs.serverTime
        // being current.
        final TimeSpan span = TimeSpan.between(gs.serverTime, timeTo);
        int d = span.getDays();
        if (d > 30) {
            // Integer division turns days into whole 30-day blocks, so 59 days still shows 1.
            d /= 30;
            text = text.append(d).append(NameLookup.getName(43169));
        }
        else if (d > 0) {
            text = text.append(d).append(NameLookup.getName(43160));
        }
        else {
            d = span.getHours();
            if (d > 0) {
                text = text.append(d).append(NameLookup.getName(43161));
            }
            else {
                d = span.getMinutes();
                if (d > 0) {
                    text = text.append(d).append(NameLookup.getName(43162));
                }
                else {
                    text = text.append(NameLookup.getName(43164));
                }
            }
        }
        return text;
    }
    
    /**
     * Called by the shop every frame before it shows the points. The shop replies already keep
     * myGuildShop.points up to date, so there is nothing to recompute here.
     */
    public final void refresh() {
    }

    // The pet house's growth per guild level (amount = level * step + offset); no reply fills it
    // yet, so both stay 0.
    public GuildRank rank = new GuildRank();

    /**
     * Never returns null. If there is no guild or the player is not in the member map, it returns
     * a new GuildMember that is not stored, so changes to it are lost.
     */
    public final GuildMember getSelfMember() {
        // Members are keyed by the user id as text, the same form applyGuildData uses when it
        // inserts members.
        final Text userId = Text.valueOf(GameState.getInstance().player.userId);
        GuildMember member = null;
        if (this.guildInfo != null) {
            member = (GuildMember)this.guildInfo.members.get(userId);
        }
        if (member == null) {
            member = new GuildMember();
        }
        return member;
    }
    
    /**
     * Reads one optional key at a time by reusing a single Text and changing its value. A missing
     * key leaves the field as it was. Once a nested object's key exists, the object is used
     * without a null check. Both return paths give false, so callers cannot use the result to tell
     * whether anything changed.
     */
    public final boolean applyConfig(final JsonObject config) {
        if (config != null) {
            final Text textKey = new Text();
            textKey.value = "CDRExpireTime";
            if (config.has(textKey)) {
                this.cdrExpireTime = config.getInt(textKey);
            }
            textKey.value = "usurpFB";
            if (config.has(textKey)) {
                this.usurpFb = config.getInt(textKey);
            }
            textKey.value = "createMoney";
            if (config.has(textKey)) {
                this.createMoney = config.getInt(textKey);
            }
            textKey.value = "reqLv";
            if (config.has(textKey)) {
                this.reqLv = config.getInt(textKey);
            }
            // The dinner block needs the most fields: guild level and VIP requirements, cost, last
            // time, and paired mana and reputation amounts.
            textKey.value = "dinner";
            if (config.has(textKey)) {
                final JsonObject stateObj = config.getObject(textKey);
                final DinnerState state = this.dinnerState;
                final Text textKey2 = new Text();
                textKey2.value = "reqGLv";
                if (stateObj.has(textKey2)) {
                    state.reqGuildLevel = stateObj.getInt(textKey2);
                }
                textKey2.value = "reqVip";
                if (stateObj.has(textKey2)) {
                    state.reqVip = stateObj.getInt(textKey2);
                }
                textKey2.value = "FB";
                if (stateObj.has(textKey2)) {
                    state.fb = stateObj.getInt(textKey2);
                }
                textKey2.value = "lastTime";
                if (stateObj.has(textKey2)) {
                    state.lastTime = stateObj.getInt(textKey2);
                }
                textKey2.value = "manaA";
                if (stateObj.has(textKey2)) {
                    state.manaA = stateObj.getInt(textKey2);
                }
                textKey2.value = "manaB";
                if (stateObj.has(textKey2)) {
                    state.manaB = stateObj.getInt(textKey2);
                }
                textKey2.value = "repA";
                if (stateObj.has(textKey2)) {
                    state.repA = stateObj.getInt(textKey2);
                }
                textKey2.value = "repB";
                if (stateObj.has(textKey2)) {
                    state.repB = stateObj.getInt(textKey2);
                }
                textKey2.value = "repExA";
                if (stateObj.has(textKey2)) {
                    state.repExA = stateObj.getInt(textKey2);
                }
                textKey2.value = "repExB";
                if (stateObj.has(textKey2)) {
                    state.repExB = stateObj.getInt(textKey2);
                }
                textKey2.value = "repExC";
                if (stateObj.has(textKey2)) {
                    state.repExC = stateObj.getInt(textKey2);
                }
            }
            textKey.value = "pet";
            if (config.has(textKey)) {
                final JsonObject stateObj = config.getObject(textKey);
                final PetState state2 = this.petState;
                final Text textKey3 = new Text();
                textKey3.value = "reqGLv";
                if (stateObj.has(textKey3)) {
                    state2.reqGuildLevel = stateObj.getInt(textKey3);
                }
            }
            // The seven block carries its own purchase cost and two reputation amounts next to its
            // guild-level requirement.
            textKey.value = "seven";
            if (config.has(textKey)) {
                final JsonObject stateObj = config.getObject(textKey);
                final SevenState state3 = this.sevenState;
                final Text textKey4 = new Text();
                textKey4.value = "buyFB";
                if (stateObj.has(textKey4)) {
                    state3.buyFb = stateObj.getInt(textKey4);
                }
                textKey4.value = "reqGLv";
                if (stateObj.has(textKey4)) {
                    state3.reqGuildLevel = stateObj.getInt(textKey4);
                }
                textKey4.value = "repA";
                if (stateObj.has(textKey4)) {
                    state3.repA = stateObj.getInt(textKey4);
                }
                textKey4.value = "repB";
                if (stateObj.has(textKey4)) {
                    state3.repB = stateObj.getInt(textKey4);
                }
            }
            textKey.value = "mem";
            if (config.has(textKey)) {
                final JsonObject stateObj = config.getObject(textKey);
                final MemState state4 = this.memState;
                final Text textKey5 = new Text();
                textKey5.value = "reqGLv";
                if (stateObj.has(textKey5)) {
                    state4.reqGuildLevel = stateObj.getInt(textKey5);
                }
            }
            textKey.value = "shop";
            if (config.has(textKey)) {
                final JsonObject stateObj = config.getObject(textKey);
                final ShopState state5 = this.shopState;
                final Text textKey6 = new Text();
                textKey6.value = "reqGLv";
                if (stateObj.has(textKey6)) {
                    state5.reqGuildLevel = stateObj.getInt(textKey6);
                }
                textKey6.value = "FB";
                if (stateObj.has(textKey6)) {
                    state5.fb = stateObj.getInt(textKey6);
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Each top-level key is optional and is handled in a fixed order, so a later key sees the
     * results of earlier ones in the same reply. For example, "delJoinApply" runs after
     * "myGuildJoinApplys" has rebuilt the list, and the final sort and pet padding see every
     * change. A null root changes nothing.
     */
    public final void applyGuildData(final JsonObject root) {
        if (root == null) {
            return;
        }
        // Used for the player's id in the seven-slot task, the account flags, and the player's pet
        // data.
        final GameState gs = GameState.getInstance();
        Text text = new Text();
        // These flags start the follow-up steps at the end. getMyGuid is set by "myGuild" or
        // "myGuildPet", and getJoinApplys by a new application list or a removal.
        boolean getMyGuid = false;
        boolean getJoinApplys = false;
        text.value = "myGuild";
        if (root.has(text)) {
            getMyGuid = true;
            final JsonObject guildObj = root.getObject(text);
            this.guildInfo.parseGuildInfo(guildObj);
        }
        text.value = "myGuildJoinApplys";
        if (root.has(text)) {
            getJoinApplys = true;
            // The reply's array replaces the whole list, so applications left out of it are
            // dropped.
            this.joinApplys.clear();
            final JsonArray arrayApplys = root.getArray(text);
            for (int i = 0, n = arrayApplys.items.size(); i < n; ++i) {
                final JsonObject applyObj = arrayApplys.getObject(i);
                final JoinApply apply = new JoinApply();
                // Each application gets its own key Text, and a missing field keeps JoinApply's
                // default.
                final Text cacheText = new Text();
                cacheText.value = "gId";
                if (applyObj.has(cacheText)) {
                    apply.guildId = applyObj.getInt(cacheText);
                }
                cacheText.value = "uId";
                if (applyObj.has(cacheText)) {
                    apply.userId = applyObj.getInt(cacheText);
                }
                cacheText.value = "uLv";
                if (applyObj.has(cacheText)) {
                    apply.level = applyObj.getInt(cacheText);
                }
                cacheText.value = "lastActivity";
                if (applyObj.has(cacheText)) {
                    apply.lastActivity = applyObj.getInt(cacheText);
                }
                cacheText.value = "uName";
                if (applyObj.has(cacheText)) {
                    apply.userName = applyObj.getText(cacheText);
                }
                cacheText.value = "cTime";
                if (applyObj.has(cacheText)) {
                    apply.createTime = applyObj.getInt(cacheText);
                }
                cacheText.value = "uAvatar";
                if (applyObj.has(cacheText)) {
                    apply.avatar = applyObj.getText(cacheText);
                    // An empty avatar is replaced with "noavatar"; a missing "uAvatar" key leaves
                    // the avatar untouched.
                    if (GameState.isNullOrEmpty(apply.avatar)) {
                        apply.avatar = new Text("noavatar");
                    }
                }
                this.joinApplys.add(apply);
            }
        }
        text.value = "delJoinApply";
        if (root.has(text)) {
            // Removes only the first application from that user. The break is needed because
            // removeAt shifts later entries while n stays at the old size.
            final int uId = root.getInt(text);
            for (int n = this.joinApplys.size(), j = 0; j < n; ++j) {
                final JoinApply apply = (JoinApply)this.joinApplys.get(j);
                if (apply.userId == uId) {
                    this.joinApplys.removeAt(j);
                    break;
                }
            }
            // Set even when nothing matched, so the list is still re-sorted and re-indexed.
            getJoinApplys = true;
        }
        text.value = "newGuildMem";
        if (root.has(text)) {
            final JsonObject memObj = root.getObject(text);
            // The new member is stored under its user id as text and replaces any entry with that
            // id; memCount is then recounted from the map size.
            final GuildMember newMember = new GuildMember();
            newMember.parseMember(memObj);
            text = Text.valueOf(newMember.userId);
            this.guildInfo.members.put(text, newMember);
            this.guildInfo.memCount = this.guildInfo.members.map.size();
        }
        text.value = "delGuildMem";
        if (root.has(text)) {
            // The user id arrives as an int and becomes a text key to match how members are
            // stored.
            final Text ownerKey = Text.valueOf(root.getInt(text));
            this.guildInfo.members.removeKey(ownerKey);
            this.guildInfo.memCount = this.guildInfo.members.map.size();
        }
        text.value = "myGuildMem";
        if (root.has(text)) {
            // Updates the matching member in place, or inserts a new one first, so other code
            // holding that GuildMember sees the new fields.
            final JsonObject memObj = root.getObject(text);
            text.value = "uId";
            final Text ownerKey = Text.valueOf(memObj.getInt(text));
            GuildMember member = (GuildMember)this.guildInfo.members.get(ownerKey);
            if (member == null) {
                member = new GuildMember();
                this.guildInfo.members.put(ownerKey, member);
            }
            member.parseMember(memObj);
            this.guildInfo.memCount = this.guildInfo.members.map.size();
        }
        text.value = "myGuildMemes";
        if (root.has(text)) {
            final JsonArray arrayMemes = root.getArray(text);
            // Merges members into the map; members not in this array are kept, and memCount is
            // recounted once after the loop.
            for (int i = 0, m = arrayMemes.items.size(); i < m; ++i) {
                final JsonObject memObj = arrayMemes.getObject(i);
                text.value = "uId";
                final Text ownerKey = Text.valueOf(memObj.getInt(text));
                GuildMember member = (GuildMember)this.guildInfo.members.get(ownerKey);
                if (member == null) {
                    member = new GuildMember();
                    this.guildInfo.members.put(ownerKey, member);
                }
                member.parseMember(memObj);
            }
            this.guildInfo.memCount = this.guildInfo.members.map.size();
        }
        text.value = "guilds";
        if (root.has(text)) {
            this.guildList.clear();
            final JsonArray arrayGuilds = root.getArray(text);
            final int guildCount = arrayGuilds.items.size();
            // The list is sized first so each guild can be placed by index; with an empty array
            // the list ends up empty.
            this.guildList.setSize(guildCount);
            for (int j = 0; j < guildCount; ++j) {
                final JsonObject guildObj = arrayGuilds.getObject(j);
                final GuildInfo guild = new GuildInfo();
                guild.parse(guildObj);
                guild.index = j;
                this.guildList.set(j, guild);
            }
        }
        text.value = "gfGuilds";
        if (root.has(text)) {
            // The whole keyed stack is rebuilt, and an entry without "gId" is keyed by its default
            // guild id.
            this.gfGuilds.clear();
            final JsonArray arrayTopGuilds = root.getArray(text);
            for (int i = 0, n = arrayTopGuilds.items.size(); i < n; ++i) {
                final GfGuild gfGuild = new GfGuild();
                final JsonObject guildObj = arrayTopGuilds.getObject(i);
                final Text cacheText = new Text();
                cacheText.value = "gId";
                if (guildObj.has(cacheText)) {
                    gfGuild.guildId = guildObj.getInt(cacheText);
                }
                cacheText.value = "jTime";
                if (guildObj.has(cacheText)) {
                    gfGuild.joinTime = guildObj.getInt(cacheText);
                }
                cacheText.value = "gName";
                if (guildObj.has(cacheText)) {
                    gfGuild.name = guildObj.getText(cacheText);
                }
                cacheText.value = "uCount";
                if (guildObj.has(cacheText)) {
                    gfGuild.userCount = guildObj.getInt(cacheText);
                }
                cacheText.value = "gLv";
                if (guildObj.has(cacheText)) {
                    gfGuild.level = guildObj.getInt(cacheText);
                }
                gfGuild.index = i;
                text = Text.valueOf(gfGuild.guildId);
                this.gfGuilds.add(gfGuild, text);
            }
        }
        text.value = "guildPage";
        if (root.has(text)) {
            this.guildPage = root.getInt(text);
        }
        text.value = "guildPageCount";
        if (root.has(text)) {
            this.guildPageCount = root.getInt(text);
        }
        text.value = "otherGuild";
        if (root.has(text)) {
            final JsonObject guildObj = root.getObject(text);
            this.otherGuild.parseGuildInfo(guildObj);
        }
        // The seven-slot task: the parsed fields plus two remembered values (wasSelfListed,
        // wasActive) that let later replies detect changes between replies.
        text.value = "myGuildAct7";
        if (root.has(text)) {
            final JsonObject stateObj = root.getObject(text);
            final Act7State state = this.myGuildAct7;
            final Text textKey = new Text();
            textKey.value = "gId";
            if (stateObj.has(textKey)) {
                state.guildId = stateObj.getInt(textKey);
            }
            textKey.value = "done";
            if (stateObj.has(textKey)) {
                state.done = stateObj.getBoolean(textKey);
            }
            textKey.value = "hasReward";
            if (stateObj.has(textKey)) {
                state.hasReward = stateObj.getBoolean(textKey);
            }
            textKey.value = "repRward";
            if (stateObj.has(textKey)) {
                state.repReward = stateObj.getInt(textKey);
            }
            textKey.value = "uIds";
            if (stateObj.has(textKey)) {
                // userIds is reset to exactly seven slots holding 0, and selfListed is cleared
                // before the scan, so ids from an earlier reply cannot linger.
                state.selfListed = false;
                state.userIds.clear();
                state.userIds.setSize(7);
                for (int j = 0; j < 7; ++j) {
                    final HeatList member2 = new HeatList();
                    member2.value = 0;
                    state.userIds.set(j, member2);
                }
                final Text uIdsText = stateObj.getText(textKey);
                // Ids fill slots from 0 in list order; with an empty string all seven stay 0. A
                // non-numeric entry makes Integer.parseInt throw NumberFormatException, which ends
                // the rest of this method.
                if (uIdsText.length() > 0) {
                    final ObjectList uIds = uIdsText.split(',');
                    for (int m = uIds.size(), k = 0; k < m; ++k) {
                        final Text item = (Text)uIds.get(k);
                        final HeatList member3 = new HeatList();
                        member3.value = Integer.parseInt(item.value);
                        state.userIds.set(k, member3);
                    }
                }
                // All seven slots are scanned for the player's id, including slots still holding
                // 0.
                for (int j = 0; j < 7; ++j) {
                    final HeatList member2 = (HeatList)state.userIds.get(j);
                    if (member2.value == gs.player.userId) {
                        state.selfListed = true;
                        break;
                    }
                }
            }
            // leaving the list marks the task done; a reward is flagged when done and the account state turns on
            if (state.wasSelfListed && !state.selfListed) {
                // Example: the previous reply listed the player and this one does not, so done
                // becomes true even if "done" above said false. This and the checks below run
                // whenever "myGuildAct7" is present; without "uIds", selfListed keeps its previous
                // value.
                state.done = true;
            }
            state.active = gs.accountFlags.active;
            // The reward flag only turns on when accountFlags.active goes from false in the last
            // reply to true now while the task is done.
            if (state.done && !state.wasActive && state.active) {
                state.hasReward = true;
            }
            // The remembered values are saved only after both comparisons, so the next reply
            // compares against this reply's values.
            state.wasSelfListed = state.selfListed;
            state.wasActive = state.active;
        }
        text.value = "guildDinner";
        if (root.has(text)) {
            final JsonObject gdObj = root.getObject(text);
            final GuildDinnerState state6 = this.guildDinner;
            final Text textKey7 = new Text();
            textKey7.value = "uId";
            if (gdObj.has(textKey7)) {
                state6.userId = gdObj.getInt(textKey7);
            }
            textKey7.value = "gId";
            if (gdObj.has(textKey7)) {
                state6.guildId = gdObj.getInt(textKey7);
            }
            textKey7.value = "uIds";
            if (gdObj.has(textKey7)) {
                state6.userIds.clear();
                // The dinner's id list is cleared and refilled with the comma-separated pieces as
                // Text, without parsing them to numbers.
                final ObjectList uIdsText2 = gdObj.getText(textKey7).split(',');
                state6.userIds.addAll(uIdsText2);
            }
            textKey7.value = "eTime";
            if (gdObj.has(textKey7)) {
                state6.endTime = gdObj.getInt(textKey7);
            }
        }
        text.value = "myGuildShop";
        if (root.has(text)) {
            final JsonObject gsObj = root.getObject(text);
            final GuildShopState state7 = this.myGuildShop;
            final Text textKey8 = new Text();
            textKey8.value = "exp1";
            if (gsObj.has(textKey8)) {
                // The shop's points come from "exp1".
                state7.points = gsObj.getInt(textKey8);
            }
            textKey8.value = "items";
            if (gsObj.has(textKey8)) {
                state7.regularItems.clear();
                // Lists are separated by '|' and empty pieces are skipped, so "a||b" or a trailing
                // '|' adds no blank Reward. Each list is cleared only when its own key is present.
                final ObjectList items = gsObj.getText(textKey8).split('|');
                for (int m = items.size(), k = 0; k < m; ++k) {
                    final Text item = (Text)items.get(k);
                    if (!GameState.isNullOrEmpty(item)) {
                        final Reward shopItem = new Reward();
                        shopItem.parse(item);
                        state7.regularItems.add(shopItem);
                        shopItem.extraFlag = false;
                    }
                }
            }
            textKey8.value = "espItems";
            if (gsObj.has(textKey8)) {
                state7.specialItems.clear();
                final ObjectList items = gsObj.getText(textKey8).split('|');
                for (int m = items.size(), k = 0; k < m; ++k) {
                    final Text item = (Text)items.get(k);
                    if (!GameState.isNullOrEmpty(item)) {
                        final Reward shopItem = new Reward();
                        shopItem.parse(item);
                        state7.specialItems.add(shopItem);
                        // extraFlag is true for the two special lists and false for the regular
                        // ones; it is set on the same Reward object already added.
                        shopItem.extraFlag = true;
                    }
                }
            }
            textKey8.value = "itemsHad";
            if (gsObj.has(textKey8)) {
                state7.itemsHad.clear();
                final ObjectList items = gsObj.getText(textKey8).split('|');
                for (int m = items.size(), k = 0; k < m; ++k) {
                    final Text item = (Text)items.get(k);
                    if (!GameState.isNullOrEmpty(item)) {
                        final Reward shopItem = new Reward();
                        shopItem.parse(item);
                        state7.itemsHad.add(shopItem);
                        shopItem.extraFlag = false;
                    }
                }
            }
            textKey8.value = "espItemsHad";
            if (gsObj.has(textKey8)) {
                state7.specialItemsHad.clear();
                final ObjectList items = gsObj.getText(textKey8).split('|');
                for (int m = items.size(), k = 0; k < m; ++k) {
                    final Text item = (Text)items.get(k);
                    if (!GameState.isNullOrEmpty(item)) {
                        final Reward shopItem = new Reward();
                        shopItem.parse(item);
                        state7.specialItemsHad.add(shopItem);
                        shopItem.extraFlag = true;
                    }
                }
            }
        }
        text.value = "guildDinnerReward";
        if (root.has(text)) {
            final JsonObject itemSoundPath = root.getObject(text);
            // A new object for each reply means a missing delta key keeps the fresh object's
            // default and not the last reply's value.
            this.dinnerReward = new DinnerReward();
            final DinnerReward reward = this.dinnerReward;
            final Text textKey9 = new Text();
            textKey9.value = "manaDelta";
            if (itemSoundPath.has(textKey9)) {
                reward.primaryAmount = itemSoundPath.getInt(textKey9);
            }
            textKey9.value = "repDelta";
            if (itemSoundPath.has(textKey9)) {
                reward.secondaryAmount = itemSoundPath.getInt(textKey9);
            }
        }
        text.value = "guildDinnerRewardEx";
        if (root.has(text)) {
            final JsonObject itemSoundPath = root.getObject(text);
            this.dinnerRewardEx = new DinnerRewardEx();
            final DinnerRewardEx rewardEx = this.dinnerRewardEx;
            final Text textKey10 = new Text();
            textKey10.value = "manaDelta";
            if (itemSoundPath.has(textKey10)) {
                rewardEx.primaryAmount = itemSoundPath.getInt(textKey10);
            }
            textKey10.value = "repDelta";
            if (itemSoundPath.has(textKey10)) {
                rewardEx.secondaryAmount = itemSoundPath.getInt(textKey10);
            }
        }
        text.value = "myGuildPet";
        if (root.has(text)) {
            final JsonObject gpObj = root.getObject(text);
            final GuildPetState state8 = this.myGuildPet;
            final Text textKey11 = new Text();
            textKey11.value = "gId";
            if (gpObj.has(textKey11)) {
                // Both "gId" and "uId" write ownerId; when both are present, "uId" wins because it
                // is read second.
                state8.ownerId = gpObj.getInt(textKey11);
            }
            textKey11.value = "uId";
            if (gpObj.has(textKey11)) {
                state8.ownerId = gpObj.getInt(textKey11);
            }
            textKey11.value = "pets";
            if (gpObj.has(textKey11)) {
                // Pet ids are stored as text; this list is padded later in this method because
                // getMyGuid is set here.
                state8.pets.clear();
                final JsonArray arrayPets = gpObj.getArray(textKey11);
                for (int i = 0, n = arrayPets.items.size(); i < n; ++i) {
                    final Text petIdText = Text.valueOf(arrayPets.getInt(i));
                    state8.pets.add(petIdText);
                }
            }
            getMyGuid = true;
        }
        text.value = "mypets";
        if (root.has(text)) {
            final JsonArray arrayPets2 = root.getArray(text);
            for (int i = 0, n = arrayPets2.items.size(); i < n; ++i) {
                // Each entry finds one of the player's active pets by "mypId" and updates it in
                // place; the lookup result is used without a null check.
                final JsonObject petObj = arrayPets2.getObject(i);
                // The key object is rebound here, so the "velraTor" check below mutates this new
                // Text and not the one used before the loop.
                text = new Text("mypId");
                final int id = petObj.getInt(text);
                gs.petData.pets.findActivePet(id).readFields(petObj);
            }
        }
        text.value = "velraTor";
        if (root.has(text)) {
            final JsonObject gfObj = root.getObject(text);
            final VelraTorState state9 = this.velraTor;
            final Text textKey13 = new Text();
            textKey13.value = "Id";
            // Guild-fight schedule fields. state stays raw text here and is turned into a phase
            // number only by getSchedule.
            if (gfObj.has(textKey13)) {
                state9.id = gfObj.getInt(textKey13);
            }
            textKey13.value = "state";
            if (gfObj.has(textKey13)) {
                state9.state = gfObj.getText(textKey13);
            }
            textKey13.value = "enrollTime";
            if (gfObj.has(textKey13)) {
                state9.enrollTime = gfObj.getInt(textKey13);
            }
            textKey13.value = "endEnrollTime";
            if (gfObj.has(textKey13)) {
                state9.endEnrollTime = gfObj.getInt(textKey13);
            }
            textKey13.value = "heatsTime";
            if (gfObj.has(textKey13)) {
                state9.heatsTime = gfObj.getInt(textKey13);
            }
            textKey13.value = "gEnrolled";
            if (gfObj.has(textKey13)) {
                state9.guildEnrolled = gfObj.getBoolean(textKey13);
            }
            textKey13.value = "uEnrolled";
            if (gfObj.has(textKey13)) {
                state9.userEnrolled = gfObj.getBoolean(textKey13);
            }
            textKey13.value = "alive";
            if (gfObj.has(textKey13)) {
                state9.alive = gfObj.getInt(textKey13);
            }
            textKey13.value = "heats";
            if (gfObj.has(textKey13)) {
                final JsonObject heatsObj = gfObj.getObject(textKey13);
                final ObjectList heats = state9.heats;
                final Text textKey14 = new Text();
                textKey14.value = "steps";
                if (heatsObj.has(textKey14)) {
                    final JsonArray arraySteps = heatsObj.getArray(textKey14);
                    final int stepCount = arraySteps.items.size();
                    // heats is cleared and resized only when "steps" exists, so a "heats" object
                    // without steps keeps the old list.
                    heats.clear();
                    heats.setSize(stepCount);
                    // steps are stored in reverse order of the array
                    for (int idx = stepCount - 1, i = idx; i >= 0; --i) {
                        final JsonObject stepObj = arraySteps.getObject(i);
                        final FightStep step = new FightStep();
                        final Text cacheText2 = new Text();
                        cacheText2.value = "gId2";
                        if (stepObj.has(cacheText2)) {
                            step.guildId2 = stepObj.getInt(cacheText2);
                        }
                        cacheText2.value = "gName2";
                        if (stepObj.has(cacheText2)) {
                            step.guildName2 = stepObj.getText(cacheText2);
                        }
                        cacheText2.value = "gId1";
                        if (stepObj.has(cacheText2)) {
                            step.guildId1 = stepObj.getInt(cacheText2);
                        }
                        cacheText2.value = "gName1";
                        if (stepObj.has(cacheText2)) {
                            step.guildName1 = stepObj.getText(cacheText2);
                        }
                        cacheText2.value = "rId";
                        if (stepObj.has(cacheText2)) {
                            step.reportId = stepObj.getInt(cacheText2);
                        }
                        cacheText2.value = "win";
                        if (stepObj.has(cacheText2)) {
                            step.win = stepObj.getInt(cacheText2);
                        }
                        heats.set(idx - i, step);
                    }
                }
            }
            textKey13.value = "users";
            if (gfObj.has(textKey13)) {
                final Text usersText = gfObj.getText(textKey13);
                // A missing or empty "users" string leaves the previous users list untouched,
                // because the clear happens only inside this branch.
                if (!GameState.isNullOrEmpty(usersText)) {
                    final ObjectList users = usersText.split(',');
                    final int m = users.size();
                    state9.users.clear();
                    state9.users.setSize(m);
                    for (int i = 0; i < m; ++i) {
                        final Text item2 = (Text)users.get(i);
                        // Each user id is parsed with Integer.parseInt, so a non-numeric entry
                        // throws NumberFormatException and stops the parse.
                        final HeatList member4 = new HeatList();
                        member4.value = Integer.parseInt(item2.value);
                        state9.users.set(i, member4);
                    }
                }
            }
            textKey13.value = "finals";
            if (gfObj.has(textKey13)) {
                final JsonArray arrayFinals = gfObj.getArray(textKey13);
                final int finalCount = arrayFinals.items.size();
                // Finals are rebuilt one record per round in array order; a record's report list
                // is filled only when its "reports" array exists and is not null.
                state9.finals.clear();
                state9.finals.setSize(finalCount);
                for (int k = 0; k < finalCount; ++k) {
                    final JsonObject finalObj = arrayFinals.getObject(k);
                    final FinalRecord record = new FinalRecord();
                    final Text cacheText3 = new Text();
                    cacheText3.value = "rd";
                    if (finalObj.has(cacheText3)) {
                        record.round = finalObj.getInt(cacheText3);
                    }
                    cacheText3.value = "done";
                    if (finalObj.has(cacheText3)) {
                        record.done = finalObj.getBoolean(cacheText3);
                    }
                    cacheText3.value = "reports";
                    if (finalObj.has(cacheText3)) {
                        final JsonArray arrayReports = finalObj.getArray(cacheText3);
                        if (arrayReports != null) {
                            final int reportCount = arrayReports.items.size();
                            record.reports.clear();
                            record.reports.setSize(reportCount);
                            for (int j = 0; j < reportCount; ++j) {
                                final JsonObject reportObj = arrayReports.getObject(j);
                                final FinalReportStep report = new FinalReportStep();
                                final Text cacheText4 = new Text();
                                cacheText4.value = "gId1";
                                if (reportObj.has(cacheText4)) {
                                    report.guildId1 = reportObj.getInt(cacheText4);
                                }
                                cacheText4.value = "gId2";
                                if (reportObj.has(cacheText4)) {
                                    report.guildId2 = reportObj.getInt(cacheText4);
                                }
                                cacheText4.value = "rId";
                                if (reportObj.has(cacheText4)) {
                                    report.reportId = reportObj.getInt(cacheText4);
                                }
                                cacheText4.value = "win";
                                if (reportObj.has(cacheText4)) {
                                    report.win = reportObj.getInt(cacheText4);
                                }
                                record.reports.set(j, report);
                            }
                        }
                    }
                    state9.finals.set(k, record);
                }
            }
        }
        text.value = "gReport";
        if (root.has(text)) {
            final JsonObject grObj = root.getObject(text);
            final GuildReportState gr = this.gReport;
            final Text tKey = new Text();
            tKey.value = "Id";
            if (grObj.has(tKey)) {
                gr.id = grObj.getInt(tKey);
            }
            tKey.value = "gId1";
            if (grObj.has(tKey)) {
                gr.guildId1 = grObj.getInt(tKey);
            }
            tKey.value = "gName1";
            if (grObj.has(tKey)) {
                gr.guildName1 = grObj.getText(tKey);
            }
            tKey.value = "gId2";
            if (grObj.has(tKey)) {
                gr.guildId2 = grObj.getInt(tKey);
            }
            tKey.value = "gName2";
            if (grObj.has(tKey)) {
                gr.guildName2 = grObj.getText(tKey);
            }
            tKey.value = "win";
            if (grObj.has(tKey)) {
                gr.win = grObj.getInt(tKey);
            }
            tKey.value = "steps";
            if (grObj.has(tKey)) {
                final JsonArray arraySteps2 = grObj.getArray(tKey);
                final int n = arraySteps2.items.size();
                gr.steps.clear();
                gr.steps.setSize(n);
                // steps are stored in reverse order of the array
                for (int idx2 = n - 1, i2 = idx2; i2 >= 0; --i2) {
                    final JsonObject stepObj2 = arraySteps2.getObject(i2);
                    final ReportUser user = new ReportUser();
                    final Text tCache = new Text();
                    tCache.value = "uId1";
                    if (stepObj2.has(tCache)) {
                        user.userId1 = stepObj2.getInt(tCache);
                    }
                    tCache.value = "uName1";
                    if (stepObj2.has(tCache)) {
                        user.userName1 = stepObj2.getText(tCache);
                    }
                    tCache.value = "uId2";
                    if (stepObj2.has(tCache)) {
                        user.userId2 = stepObj2.getInt(tCache);
                    }
                    tCache.value = "uName2";
                    if (stepObj2.has(tCache)) {
                        user.userName2 = stepObj2.getText(tCache);
                    }
                    tCache.value = "rId";
                    if (stepObj2.has(tCache)) {
                        user.reportId = stepObj2.getInt(tCache);
                    }
                    tCache.value = "win";
                    if (stepObj2.has(tCache)) {
                        user.win = stepObj2.getInt(tCache);
                    }
                    gr.steps.set(idx2 - i2, user);
                }
            }
        }
        text.value = "report";
        if (root.has(text)) {
            // Keeps the raw report object as given, with no parsing.
            this.report = root.getObject(text);
        }
        if (getJoinApplys) {
            // Runs once after all application changes, so a reply that both replaces and removes
            // applications is sorted only once. After sorting, index matches the new position.
            final MemberRankComparator comparer = new MemberRankComparator();
            ViewSorter.sort(this.joinApplys, comparer, true);
            for (int i = 0, k = this.joinApplys.size(); i < k; ++i) {
                ((JoinApply)this.joinApplys.get(i)).index = i;
            }
        }
        if (getMyGuid) {
            // Only runs when the own guild or guild pet data arrived and the guild has a building
            // under the "pet" key; petMax from that entry sets the slot count.
            final GuildInfo el = (GuildInfo)this.guildInfo.builds.get(this.petKey);
            if (el != null) {
                final int k = this.myGuildPet.pets.size();
                // Example: with 2 pet ids and petMax 5, slots 4, 3 and 2 are filled with "0" while
                // slots 0 and 1 stay as they are. When petMax is no larger than the old count, the
                // loop does not run.
                this.myGuildPet.pets.setSize(el.petMax);
                // fill the new slots with empty pet ids
                for (int i = el.petMax - 1; i >= k; --i) {
                    final Text petIdText2 = new Text("0");
                    this.myGuildPet.pets.set(i, petIdText2);
                }
            }
        }
    }
    // Guild notices already animated in the notice list (key and value the notice id as text).
    public RenderContext seenNotices = new RenderContext();
    // Raw fight data of the last guild-fight report, replayed by the fight screen.
    public JsonObject fightData;
    // Seconds without activity after which a village member counts as inactive.
    public int inactiveSeconds;
    // Clock time of the last guild pet sync; set one unit back to force the next sync.
    public int lastSyncTime;
    // Guild ids whose village menu opens the town, home, hall, pet, castle or guild panel.
    public java.util.Vector townIds = new java.util.Vector();
    public java.util.Vector homeIds = new java.util.Vector();
    public java.util.Vector hallIds = new java.util.Vector();
    public java.util.Vector petIds = new java.util.Vector();
    public java.util.Vector guild3Ids = new java.util.Vector();
    public java.util.Vector guildUiIds = new java.util.Vector();
    // The guild fight shown by the fight screens; its title is matched against the two sides.
    public GuildDetail detail = new GuildDetail();
    public Text attackSide = new Text();
    public Text defenseSide = new Text();

    /**
     * The guild-fight schedule with its phase worked out from the state key: 0 new, 1 enrolling,
     * 2 enrolling ended, 3 heats, 4 finals, 5 ended, -1 unknown.
     */
    public VelraTorState getSchedule()
    {
        // A null key is skipped, and the first key that matches the state wins, which fixes the
        // phase number.
        final Text[] keys = { newKey, enrollKey, endEnrollKey, heatsKey, finalsKey, endKey };
        // The phase is reset first, so a state that matches no key gives -1 instead of the
        // previous phase.
        velraTor.phase = -1;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null && keys[i].matches(velraTor.state)) {
                velraTor.phase = i;
                break;
            }
        }
        return velraTor;
    }
}
