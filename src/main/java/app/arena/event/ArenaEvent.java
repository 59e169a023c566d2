/*
 * Holds the state of a staged arena event and fills it from two JSON sources. loadFromJson reads
 * the event configuration: the enrollment window and reward, the mass-round schedule, the finals
 * slots, the per-placing entries, the level groups and the description. loadRecord reads the
 * player's own schedule, the last period's summary, the mass-round results and the finals
 * brackets. Both parsers overwrite a field only when its key is present, but they always clear
 * some of the lists first. nextShowTime, isEliminated and isFinalsPending are queries over the
 * loaded fields, so they mean something only after loadRecord has run.
 */
package app.arena.event;

import app.config.GameState;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.stack.ViewSorter;
import app.stack.ViewStack;

public final class ArenaEvent extends Actor {

    /**
     * Set from the config key isOpen, and true only when that value equals 1.
     */
    public boolean open;
    //  报名开始时间
    public int enrollStart;
    //  报名结束时间
    public int enrollEnd;
    //  报名奖励钻石数
    public int diamondReward;
    /**
     * Read from Enroll.Reward.shopDesc without a has check.
     */
    public Text shopDesc;
    /**
     * Written by loadRecord from mfTime.group and again from Last.group; when both are present the
     * Last value is kept because it is parsed later.
     */
    public DayLevelInfo group;
    //  上期期号
    public int periodNo;
    //  上期报名时间
    public int enrollTime;
    //  上期报名结束时间
    public int enrollTimeEnd;
    public int heatsTimes;
    //  玩家是否报名
    public boolean enrolled;
    /**
     * Read from the record's top-level EligibilityTime key.
     */
    public int eligibilityTime;
    //  报名数量
    public int enrollNum;
    //  当前轮次
    public int roundNo;
    //  状态
    public int status;
    //  冠军用户ID
    public int firstUserId;
    //  冠军服务器ID
    public int firstSid;
    //  冠军用户ID
    public int firstUid;
    //  晋级赛各场配置
    public ObjectList finals;
    //  按名次存放的数据
    public ViewStack rounds;
    //  十六强赛时间
    public int top16Time;
    //  十六强赛结束时间
    public int top16End;
    //  八强赛时间
    public int top8Time;
    //  八强赛结束时间
    public int top8End;
    //  四强赛时间
    public int top4Time;
    //  四强赛结束时间
    public int top4End;
    //  决赛时间
    public int top1Time;
    //  决赛结束时间
    public int top1End;
    //  活动结束时间
    public int endTime;
    //  下次报名时间
    public int nextEnroll;
    //  群众赛开始时间
    public int massStart;
    //  群众赛结束时间
    public int massEnd;
    //  群众赛表演时间
    public int massShowTime;
    //  群众赛表演间隔（分钟）
    public int massStep;
    //  分组信息
    public ObjectList massGroups;
    //  活动描述
    public Text desc;

    //  群众赛
    //  报名开始
    public int mfEnrollStart;
    //  报名结束
    public int mfEnrollEnd;
    //  群众赛展示时间
    public int mfMassShow;
    //  群众赛开始
    public int mfMassStart;
    //  群众赛结束
    public int mfMassEnd;

    //  群众赛各轮结果
    public ObjectList roundResults;
    //  晋级赛各阶段结果
    public ViewStack finalBrackets;
    //  背景图名称
    public Text backgroundName;

    /**
     * Allocates every list up front, so the parsers and queries can clear, add to and size them
     * without null checks. backgroundName starts at a fixed default name.
     */
    public ArenaEvent() {
        finals = new ObjectList();
        rounds = new ViewStack();
        roundResults = new ObjectList();
        finalBrackets = new ViewStack();
        massGroups = new ObjectList();
        backgroundName = new Text("bg_wudaodahui");
    }

    //  获取下一次表演时间
    public final int nextShowTime() {
        // Returns mfMassShow until now passes it. After that it rounds up to the next point on a
        // grid of massStep minutes (massStep*60 seconds) that starts at mfMassShow. Example:
        // mfMassShow 1000, massStep 5, now 1700 gives an interval of 300, (700/300)+1 = 3, and a
        // result of 1000+900 = 1900. A now of exactly 1900 gives the following slot, 2200.
        // massStep must be non-zero once now exceeds mfMassShow, or the integer division throws.
        int t = GameState.getInstance().clock.now();
        if (t > mfMassShow) {
            t = mfMassShow + ((t - mfMassShow) / (massStep * 60) + 1) * (massStep * 60);
        } else {
            t = mfMassShow;
        }
        return t;
    }

    //  加载配置活动信息
    public final void loadFromJson(JsonObject json) {
        // A null json does nothing. One Text key is reused for every lookup by rewriting its
        // value. Each field is written only when its key exists, so absent keys keep whatever an
        // earlier load set.
        if (json != null) {
            Text key = new Text();
            key.value = "isOpen";
            if (json.has(key)) {
                // Any value other than 1 sets open to false.
                open = MathUtil.equal(json.getInt(key), 1);
            }
            key.value = "Enroll";
            if (json.has(key)) {
                JsonObject sub = json.getObject(key);
                if (sub != null) {
                    key.value = "startTime";
                    if (sub.has(key)) {
                        enrollStart = sub.getInt(key);
                    }
                    key.value = "endTime";
                    if (sub.has(key)) {
                        enrollEnd = sub.getInt(key);
                    }
                    // Diamond and shopDesc inside Reward are read without has checks, unlike the
                    // keys around them.
                    key.value = "Reward";
                    if (sub.has(key)) {
                        sub = sub.getObject(key);
                        if (sub != null) {
                            key.value = "Diamond";
                            diamondReward = sub.getInt(key);
                            key.value = "shopDesc";
                            shopDesc = sub.getText(key);
                        }
                    }
                }
            }
            key.value = "Mass";
            if (json.has(key)) {
                JsonObject sub = json.getObject(key);
                if (sub != null) {
                    key.value = "startTime";
                    if (sub.has(key)) {
                        massStart = sub.getInt(key);
                    }
                    key.value = "endTime";
                    if (sub.has(key)) {
                        massEnd = sub.getInt(key);
                    }
                    key.value = "showTime";
                    if (sub.has(key)) {
                        massShowTime = sub.getInt(key);
                    }
                    key.value = "step";
                    if (sub.has(key)) {
                        massStep = sub.getInt(key);
                    }
                }
            }
            key.value = "Finals";
            if (json.has(key)) {
                // finals is cleared only when Finals is present; without that key, slots from an
                // earlier load stay.
                finals.clear();
                JsonObject sub = json.getObject(key);
                if (sub != null) {
                    ObjectList keys = sub.keys();
                    int count = keys.size();
                    for (int i = 0; i < count; i++) {
                        key = (Text)keys.get(i);
                        if (sub.has(key)) {
                            JsonObject data = sub.getObject(key);
                            FinalSlot item = new FinalSlot();
                            // Each child key of Finals is a slot number. Integer.parseInt turns it
                            // into index and throws NumberFormatException for a key that is not
                            // numeric.
                            int index = Integer.parseInt(key.value);
                            if (data != null) {
                                item.index = index;
                                Text k = new Text();
                                k.value = "step";
                                if (data.has(k)) {
                                    item.step = data.getInt(k);
                                }
                                k.value = "startTime";
                                if (data.has(k)) {
                                    item.startTime = data.getInt(k);
                                }
                            }
                            // A slot whose value is not an object is still added, with index, step
                            // and startTime left at 0.
                            finals.add(item);
                        }
                    }
                }
                // Sorted with FinalSlotComparator, which compares by index as b minus a.
                FinalSlotComparator comparator = new FinalSlotComparator();
                ViewSorter.sort(finals, comparator, false);
            }
            // rounds is always cleared, even when none of the placing keys follow. Entries are
            // stored under the placing texts 1, 2, 3, 8, 16 and NoN, and each is parsed by
            // ShopData with the second argument shown in its block: 1, 2, 3, then 3, 4, 4.
            rounds.clear();
            key.value = "No1";
            if (json.has(key)) {
                JsonObject data = json.getObject(key);
                ShopData item = new ShopData();
                item.parse(data, 1);
                key = Text.valueOf(1);
                rounds.add(item, key);
            }
            key.value = "No2";
            if (json.has(key)) {
                JsonObject data = json.getObject(key);
                ShopData item = new ShopData();
                item.parse(data, 2);
                key = Text.valueOf(2);
                rounds.add(item, key);
            }
            key.value = "No3";
            if (json.has(key)) {
                JsonObject data = json.getObject(key);
                ShopData item = new ShopData();
                item.parse(data, 3);
                key = Text.valueOf(3);
                rounds.add(item, key);
            }
            key.value = "No8";
            if (json.has(key)) {
                JsonObject data = json.getObject(key);
                ShopData item = new ShopData();
                item.parse(data, 3);
                key = Text.valueOf(8);
                rounds.add(item, key);
            }
            key.value = "No16";
            if (json.has(key)) {
                JsonObject data = json.getObject(key);
                ShopData item = new ShopData();
                item.parse(data, 4);
                key = Text.valueOf(16);
                rounds.add(item, key);
            }
            key.value = "NoN";
            if (json.has(key)) {
                JsonObject data = json.getObject(key);
                ShopData item = new ShopData();
                item.parse(data, 4);
                key.value = "NoN";
                rounds.add(item, key);
            }
            key.value = "Desc";
            if (json.has(key)) {
                desc = json.getText(key);
            }
            // massGroups is always cleared and rebuilt. Each element of the Group array goes
            // through DayLevelInfo.parse as getObject returns it, and the list is then sorted with
            // MinLvComparator.
            massGroups.clear();
            key.value = "Group";
            if (json.has(key)) {
                JsonArray arr = json.getArray(key);
                if (arr != null) {
                    int count = arr.items.size();
                    for (int i = 0; i < count; i++) {
                        JsonObject data = arr.getObject(i);
                        DayLevelInfo item = new DayLevelInfo();
                        item.parse(data);
                        massGroups.add(item);
                    }
                    MinLvComparator comparator = new MinLvComparator();
                    ViewSorter.sort(massGroups, comparator, true);
                }
            }
        }
    }

    //  加载玩家活动信息
    public final void loadRecord(JsonObject json) {
        // Same pattern as loadFromJson: a null json does nothing, one Text key is reused, and a
        // field changes only when its key is present.
        if (json != null) {
            Text key = new Text();
            // mfTime holds this player's own schedule. It gives the enrollment and mass
            // show/start/end times, the start and end of each finals stage under the keys 16, 8, 4
            // and 1, the event end and the next enrollment.
            key.value = "mfTime";
            if (json.has(key)) {
                JsonObject sub = json.getObject(key);
                if (sub != null) {
                    key.value = "Enroll";
                    if (sub.has(key)) {
                        mfEnrollStart = sub.getInt(key);
                    }
                    key.value = "EnrollEnd";
                    if (sub.has(key)) {
                        mfEnrollEnd = sub.getInt(key);
                    }
                    key.value = "MassStart";
                    if (sub.has(key)) {
                        mfMassStart = sub.getInt(key);
                    }
                    key.value = "MassShow";
                    if (sub.has(key)) {
                        mfMassShow = sub.getInt(key);
                    }
                    key.value = "MassEnd";
                    if (sub.has(key)) {
                        mfMassEnd = sub.getInt(key);
                    }
                    key.value = "16";
                    if (sub.has(key)) {
                        top16Time = sub.getInt(key);
                    }
                    key.value = "16End";
                    if (sub.has(key)) {
                        top16End = sub.getInt(key);
                    }
                    key.value = "8";
                    if (sub.has(key)) {
                        top8Time = sub.getInt(key);
                    }
                    key.value = "8End";
                    if (sub.has(key)) {
                        top8End = sub.getInt(key);
                    }
                    key.value = "4";
                    if (sub.has(key)) {
                        top4Time = sub.getInt(key);
                    }
                    key.value = "4End";
                    if (sub.has(key)) {
                        top4End = sub.getInt(key);
                    }
                    key.value = "1";
                    if (sub.has(key)) {
                        top1Time = sub.getInt(key);
                    }
                    key.value = "1End";
                    if (sub.has(key)) {
                        top1End = sub.getInt(key);
                    }
                    key.value = "end";
                    if (sub.has(key)) {
                        endTime = sub.getInt(key);
                    }
                    key.value = "nextEnroll";
                    if (sub.has(key)) {
                        nextEnroll = sub.getInt(key);
                    }
                    key.value = "group";
                    if (sub.has(key)) {
                        sub = sub.getObject(key);
                        if (sub != null) {
                            group = new DayLevelInfo();
                            group.parse(sub);
                        }
                    }
                }
            }
            // Last holds the previous period's summary: period number, enrollment window, status,
            // winner ids, counts and round number.
            key.value = "Last";
            if (json.has(key)) {
                JsonObject sub = json.getObject(key);
                if (sub != null) {
                    key.value = "periodNo";
                    if (sub.has(key)) {
                        periodNo = sub.getInt(key);
                    }
                    key.value = "enrollTime";
                    if (sub.has(key)) {
                        enrollTime = sub.getInt(key);
                    }
                    key.value = "enrollTimeEnd";
                    if (sub.has(key)) {
                        enrollTimeEnd = sub.getInt(key);
                    }
                    key.value = "status";
                    if (sub.has(key)) {
                        status = sub.getInt(key);
                    }
                    key.value = "uIdNo1";
                    if (sub.has(key)) {
                        firstUserId = sub.getInt(key);
                    }
                    key.value = "heatsTimes";
                    if (sub.has(key)) {
                        heatsTimes = sub.getInt(key);
                    }
                    key.value = "enrollNum";
                    if (sub.has(key)) {
                        enrollNum = sub.getInt(key);
                    }
                    key.value = "roundNo";
                    if (sub.has(key)) {
                        roundNo = sub.getInt(key);
                    }
                    key.value = "sId1";
                    if (sub.has(key)) {
                        firstSid = sub.getInt(key);
                    }
                    key.value = "uId1";
                    if (sub.has(key)) {
                        firstUid = sub.getInt(key);
                    }
                    key.value = "group";
                    if (sub.has(key)) {
                        sub = sub.getObject(key);
                        if (sub != null) {
                            group = new DayLevelInfo();
                            group.parse(sub);
                        }
                    }
                }
            }
            // roundResults is always cleared and rebuilt with one ItemInfo per Mass array element.
            // An element that is not an object is still added, so the list length matches the
            // array, and isFinalsPending compares against that length.
            roundResults.clear();
            key.value = "Mass";
            if (json.has(key)) {
                JsonArray arr = json.getArray(key);
                if (arr != null) {
                    int count = arr.items.size();
                    for (int i = 0; i < count; i++) {
                        JsonObject data = arr.getObject(i);
                        ItemInfo item = new ItemInfo();
                        if (data != null) {
                            Text k = new Text();
                            k.value = "roundNo";
                            if (data.has(k)) {
                                item.roundNo = data.getInt(k);
                            }
                            k.value = "rId";
                            if (data.has(k)) {
                                item.reportId = data.getInt(k);
                            }
                            k.value = "report";
                            if (data.has(k)) {
                                JsonObject sub = data.getObject(k);
                                if (sub != null) {
                                    k.value = "Init";
                                    if (sub.has(k)) {
                                        JsonObject report = sub.getObject(k);
                                        if (report != null) {
                                            // Opponent details come from report.Init.B. When B
                                            // exists but is not an object the entry is marked as a
                                            // bye; when B is absent, bye stays false.
                                            k.value = "B";
                                            if (report.has(k)) {
                                                JsonObject side = report.getObject(k);
                                                if (side != null) {
                                                    k.value = "sId";
                                                    if (side.has(k)) {
                                                        item.serverId = side.getInt(k);
                                                    }
                                                    k.value = "uId";
                                                    if (side.has(k)) {
                                                        item.userId = side.getInt(k);
                                                    }
                                                    k.value = "uName";
                                                    if (side.has(k)) {
                                                        item.userName = side.getText(k);
                                                    }
                                                    k.value = "uAvatar";
                                                    if (side.has(k)) {
                                                        item.avatar = side.getText(k);
                                                    }
                                                    k.value = "uLv";
                                                    if (side.has(k)) {
                                                        item.level = side.getInt(k);
                                                    }
                                                } else {
                                                    item.bye = true;
                                                }
                                            }
                                        }
                                    }
                                    // won is true only when Result.Win equals 1. Entries without a
                                    // Result keep false and so count as losses in isEliminated.
                                    k.value = "Result";
                                    if (sub.has(k)) {
                                        sub = sub.getObject(k);
                                        if (sub != null) {
                                            k.value = "Win";
                                            if (sub.has(k)) {
                                                item.won = MathUtil.equal(1, sub.getInt(k));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        roundResults.add(item);
                    }
                }
            }
            // Sorted with LevelComparator on every load, even when no Mass key was present.
            LevelComparator comparator = new LevelComparator();
            ViewSorter.sort(roundResults, comparator, true);
            // finalBrackets is always cleared. Each stage among 16, 8, 4 and 1 that is present
            // under Finals is parsed into a ReportListResult and stored under that stage key.
            finalBrackets.clear();
            key.value = "Finals";
            if (json.has(key)) {
                JsonObject sub = json.getObject(key);
                if (sub != null) {
                    key.value = "16";
                    if (sub.has(key)) {
                        JsonObject sub2 = sub.getObject(key);
                        ReportListResult item = new ReportListResult();
                        item.parse(sub2);
                        finalBrackets.add(item, key);
                    }
                    key.value = "8";
                    if (sub.has(key)) {
                        JsonObject sub2 = sub.getObject(key);
                        ReportListResult item = new ReportListResult();
                        item.parse(sub2);
                        finalBrackets.add(item, key);
                    }
                    key.value = "4";
                    if (sub.has(key)) {
                        JsonObject sub2 = sub.getObject(key);
                        ReportListResult item = new ReportListResult();
                        item.parse(sub2);
                        finalBrackets.add(item, key);
                    }
                    key.value = "1";
                    if (sub.has(key)) {
                        JsonObject sub2 = sub.getObject(key);
                        ReportListResult item = new ReportListResult();
                        item.parse(sub2);
                        finalBrackets.add(item, key);
                    }
                }
            }
            key.value = "Enrolled";
            if (json.has(key)) {
                // enrolled becomes true only for the value 1.
                enrolled = MathUtil.equal(json.getInt(key), 1);
            }
            key.value = "EligibilityTime";
            if (json.has(key)) {
                eligibilityTime = json.getInt(key);
            }
        }
    }

    /**
     * Walks roundResults in order and returns true at the third entry whose won flag is false.
     * Fewer such entries, including an empty list, give false. Byes and entries without a Result
     * count too, because won defaults to false.
     */
    public final boolean isEliminated() {
        int eliminations = 0;
        //  群众赛中输满三场即返回 true
        int len = roundResults.size();
        for (int i = 0; i < len; i++) {
            ItemInfo item = (ItemInfo)roundResults.get(i);
            if (!item.won) {
                eliminations++;
                if (eliminations >= 3) return true;
            }
        }
        return false;
    }

    //  状态为 2、已打完当前轮之前的各场且未被淘汰
    public final boolean isFinalsPending() {
        // Example: roundNo 4 with exactly 3 results, status 2 and fewer than three losses gives
        // true. roundNo 0 never matches, because size cannot be -1.
        return status == 2 && roundResults.size() == roundNo - 1 && !isEliminated();
    }
}
