/*
 * Holds the client-side state of the timed world-boss fight: schedule settings from load, boss and
 * player figures written by the packet handler's replies, and a state code worked out from the
 * clock. getState walks the configured time slots. For each one it turns the slot's minute offset
 * into an absolute start on today's zone-adjusted day and asks calcState where the current time
 * falls. The first slot with a non-zero result also sets bossId; if none matches, the beginTime
 * from the enter reply is used. load must run with data before getState or isOpen, since both read
 * timeSlots.
 */
package app.boss.fight;

import app.config.GameState;

import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;

/**
 * 挑战BOSS
 */
public final class BossState extends Actor
{
    /**
     * Set to false by getState whenever the computed state is 1 (waiting); nothing in this class
     * sets it back to true.
     */
    public boolean available;
    public int   fightTime; // 挑战BOSS时间(秒)
    public int   fightBuffer; // 挑战BOSS增幅
    /**
     * Taken from the buff reply's success field, or -1 when that reply omits it.
     */
    public int   success;

    public int   cooldownTime; // 挑战BOSS冷却剩余时间(秒)
    public int   clearCdCost; // 清除cd花费
    public int   bossId; // 当前BOSSID

    public int   challengerCount;	// 挑战人数
    public int   bossLevel; // BOSS等级
    public int   bossHp;	// 当前血量
    public int   hpMax; // 最大血量
    /**
     * Holds TopDamageEntry objects; the enter reply clears and refills it only when that reply
     * carries a gboss object.
     */
    public ObjectList topDamages = null; // 伤害排行

    public int   killerFlag = 0; // 击杀者标志
    public int   killerYueLi = -1; // 击杀者获得岳力
    public int   killerMoney = -1; // 击杀者获得金钱
    public int   gemId = -1; // 击杀者获得宝石ID

    public int   playerCount;	// 玩家数

    public int   userDamage;	// 当前用户伤害
    /**
     * Filled from the enter reply's challenge_count field.
     */
    public int   slotIndex = -1;	// 挑战次数
    public int   topNum;	// 当前伤害排名
    public int   topYueLi = -1;	// 排名奖励岳力
    public int   topMoney = -1;	// 排名奖励钱币

    public int   bossClosed;	// BOSS是否关闭
    public Text  killerName; // 击杀者名字
    public int   reputation;	// 获得声望
    public int   damage;	// 伤害

    public int   bossRandTime;
    public int   bossRandVipTime;

    public int   buffCoefficient;
    public int   bufferDmg; // 伤害增加百分比
    public int   nextBufferDmg; // 下次攻击伤害增加百分比
    public int   fightBufferCount; // 增幅次数

    public JsonArray fightLog = new JsonArray(); // 战报

    public JsonObject bossesData; // BOSS数据
    public JsonObject gbossData; // 当前boss数据

    public JsonObject report; // 报告

    public ObjectList timeSlots; // 时间段
    public int   beginTime; // BOSS开始时间
    public int   beginDelay; // BOSS开始延迟
    public int   endDelay; // BOSS延迟结束时间

    /**
     * Written by the packet handler as server time minus the local clock.
     */
    public int timeOffset; // 服务器时间差
    public int userLevel; // 玩家等级

    public boolean active = true;

    public boolean quickStart; // the panel's quick-start toggle: start sends quickstart, then enter
    public boolean recentlyLeft; // the player left the fight; no random wait before the next prepare view

    public BossState()
    {
        topDamages = new ObjectList();
    }

    /**
     * 计算给定开始时间的BOSS状态
     * 0=不在时间内, 1=等待开始, 2=挑战中, 3=BOSS已无血量, 4=挑战结束
     */
    private int calcState(int day)
    {
        int state = 0;
        int curTime = GameState.getInstance().clock.now();
        // day is a base time in seconds; e.g. day=1000, beginDelay=60, fightTime=600, endDelay=120
        // gives start 1060 and end 1780.
        int startTime = day + beginDelay;
        int endTime = startTime + fightTime + endDelay;

        // A time exactly at day, or after the end, counts as outside (0); with the example, time
        // 1800 returns 0.
        if (curTime <= day || curTime > endTime) return state;

        // Before start is waiting (1), e.g. 1030; past start plus fightTime but within endDelay is
        // ended (4), e.g. 1700.
        if (curTime < startTime)
            state = 1;
        else if (curTime > startTime + fightTime)
            state = 4;
        else
        {
            // Inside the fight window, e.g. 1500, the state is 2, or 3 once bossHp is exactly 0.
            state = 2;
            if (bossHp == 0) //boss已击败
                state = 3;
        }

        return state;
    }

    /**
     * BOSS是否开放
     */
    public final boolean isOpen()
    {
        // getState is called here for its result but also updates bossId and available as side
        // effects; a closed flag of 1 overrides any schedule.
        if (bossClosed == 1 || getState() == 0) return false;
        return true;
    }

    /**
     * 加载BOSS战开始信息
     */
    public final boolean load(JsonObject data)
    {
        // With null data nothing is changed, yet true is still returned; the result is true in
        // every case.
        if (data != null)
        {
            this.bossesData = data.getObject(new Text("gboss_bosses"));
            this.userLevel = data.getInt(new Text("userlevel"));
            this.buffCoefficient = data.getInt(new Text("buff_coefficient"));
            this.clearCdCost = data.getInt(new Text("clearcd_cost"));
            // 时间段
            this.timeSlots = new ObjectList();
            // timeSlots is replaced before reading, so a payload without begintimesex leaves an
            // empty list and getState falls back to beginTime.
            Text beginTimeExKey = new Text("begintimesex");
            if (data.has(beginTimeExKey))
            {
                JsonObject beginTimes = data.getObject(beginTimeExKey);
                ObjectList keys = beginTimes.keys();
                int count = keys.size();
                for (int i = 0; i < count; i++)
                {
                    JsonObject beginTime = beginTimes.getObject((Text) keys.get(i));
                    // Each slot is a four-int list in fixed order (begintime in minutes, boss_id,
                    // date_begin, date_end), and getState reads it by these indices.
                    IntList slot = new IntList();
                    slot.add(beginTime.getInt(new Text("begintime")));
                    slot.add(beginTime.getInt(new Text("boss_id")));

                    Text startTimeKey = new Text("date_begin");
                    // A missing date becomes 0; because getState needs date_begin < now <
                    // date_end, a slot lacking date_end is never matched.
                    slot.add(beginTime.has(startTimeKey) ? beginTime.getInt(startTimeKey) : 0);
                    Text endTimeKey = new Text("date_end");
                    slot.add(beginTime.has(endTimeKey) ? beginTime.getInt(endTimeKey) : 0);

                    this.timeSlots.add(slot);
                }
            }
            this.fightTime = data.getInt(new Text("fighttime"));
            this.beginDelay = data.getInt(new Text("begin_delay"));
            this.endDelay = data.getInt(new Text("end_delay"));

            this.bossRandTime = data.getInt(new Text("boss_rand_time"));
            this.bossRandVipTime = data.getInt(new Text("boss_rand_viptime"));
        }
        return true;
    }

    /**
     * 获取BOSS状态
     */
    public final int getState()
    {
        GameState g = GameState.getInstance();
        int serverTime = g.clock.now();
        // Start of the current day in server seconds, shifted back by timeZoneOffset hours; e.g.
        // day index 2 and offset 8 gives 172800 - 28800 = 144000.
        int todayZoneTime = app.membercard.MonthCard.toDayIndex(serverTime) * 86400 - g.timeZoneOffset * 3600;
        int length = this.timeSlots.size();

        int bossState = 0;
        for (int i = 0; i < length; i++)
        {
            IntList slot = (IntList) this.timeSlots.get(i);

            if (slot.values.length <= 0) continue;

            int sDateBegin = slot.values[2]; // 开始时间
            int sDateEnd = slot.values[3]; // 结束时间

            if (serverTime > sDateBegin && serverTime < sDateEnd)
            {
                // begintime is in minutes past that day start, so 1200 becomes 72000 seconds
                // later; the first slot with a non-zero state wins and decides bossId.
                bossState = calcState(todayZoneTime + slot.values[0] * 60);
                if (bossState != 0)
                {
                    this.bossId = slot.values[1];
                    if (bossState == 1) this.available = false;
                    return bossState;
                }
            }
        }
        // Reached only when no slot gave a non-zero state; beginTime is set by the enter reply,
        // and 0 means none is known.
        if (bossState == 0 && this.beginTime != 0)
        { // 如果BOSS开始时间存在
            bossState = calcState(this.beginTime);
        }
        if (bossState == 1) this.available = false;
        return bossState;
    }
}
