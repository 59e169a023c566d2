/*
 * Sends the boss-fight enter request and applies the server's fight replies to the shared game
 * state. handleResponse switches on the service code, reloads the player from each reply's user
 * object, and copies the reply's fields into GameState's bossState. Unknown codes change nothing.
 * Most branches then call applyState, which resets the kill and ranking rewards to sentinels
 * before reading any that are present. They also call applyServerTime, which recomputes the clock
 * offset. The enter reply resolves the current boss through bossesData, so BossState.load must
 * already have run.
 */
package app.boss.net;

import app.boss.fight.TopDamageEntry;
import app.config.AppState;
import app.config.GameState;

import app.mathutil.Text;

import app.session.BaseHandler;
import app.session.Response;

import app.json.JsonArray;
import app.json.JsonObject;

/**
 * 挑战BOSS
 */
public final class BossPacketHandler
{
    // 进入BOSS战
    public static void sendEnter(BaseHandler h)
    {
        GameState g = GameState.getInstance();
        Text villagecp = new Text("villagecp");
        Text gboss = new Text("gboss");
        Text enter = new Text("enter");
        JsonObject body = new JsonObject();
        AppState app = AppState.getInstance();
        // 10200 is the same service code that handleResponse uses for the enter reply; the request
        // body is empty.
        g.session.send(app.baseUrl, villagecp, gboss, enter, 10200, body, true, true, true,
                h);
    }

    // 处理BOSS相关的服务器回复
    public static Response handleResponse(int serviceCode, JsonObject rsp)
    {
        JsonObject user;
        GameState g = GameState.getInstance();
        switch (serviceCode)
        {
            case 10200:
            {
                user = rsp.getObject(new Text("user"));
                g.player.loadFrom(user, true);

                // This branch reads cooldown_time, user_damage, top_num and the buff fields
                // without has checks, unlike the later branches.
                Text cooldownTime = new Text("cooldown_time");
                g.bossState.cooldownTime = rsp.getInt(cooldownTime);

                // 玩家伤害
                Text userDamage = new Text("user_damage");
                g.bossState.userDamage = rsp.getInt(userDamage);

                // 挑战次数
                Text challengeCount = new Text("challenge_count");
                g.bossState.slotIndex = rsp.getInt(challengeCount);

                // 当前用户伤害排名
                Text topNum = new Text("top_num");
                g.bossState.topNum = rsp.getInt(topNum);

                // BOSS伤害增幅
                Text bufferDmg = new Text("buffer_dmg");
                g.bossState.bufferDmg = rsp.getInt(bufferDmg);
                Text nextBufferDmg = new Text("next_buffer_dmg");
                g.bossState.nextBufferDmg = rsp.getInt(nextBufferDmg);
                Text fightBufferCount = new Text("fight_buffer_count");
                g.bossState.fightBufferCount = rsp.getInt(fightBufferCount);

                Text gboss = new Text("gboss");
                if (rsp.has(gboss))
                {
                    JsonObject gbossObj = rsp.getObject(gboss);
                    Text bossId = new Text("boss_id");
                    g.bossState.bossId = gbossObj.getInt(bossId);
                    // The boss id is turned into text to key bossesData, so this needs load to
                    // have stored gboss_bosses first.
                    g.bossState.gbossData = g.bossState.bossesData.getObject(Text.valueOf(g.bossState.bossId));
                    Text beginTime = new Text("begin_time");
                    // This beginTime is what BossState.getState falls back to when no configured
                    // slot matches.
                    g.bossState.beginTime = gbossObj.getInt(beginTime);

                    Text challengerCount = new Text("challenger_count");
                    g.bossState.challengerCount = gbossObj.getInt(challengerCount);

                    Text bossLevel = new Text("boss_level");
                    g.bossState.bossLevel = gbossObj.getInt(bossLevel);

                    Text bossHp = new Text("boss_hp");
                    g.bossState.bossHp = gbossObj.getInt(bossHp);

                    Text hpMax = new Text("hp_max");
                    g.bossState.hpMax = gbossObj.getInt(hpMax);

                    Text fightLog = new Text("fightlog");
                    if (gbossObj.has(fightLog))
                    {
                        // The fight log is replaced only when present; otherwise the previous
                        // array stays.
                        g.bossState.fightLog = gbossObj.getArray(fightLog);
                    }

                    // Top伤害
                    g.bossState.topDamages.clear();
                    Text data = new Text("data");
                    if (gbossObj.has(data))
                    {
                        JsonObject dataObj = gbossObj.getObject(data);
                        Text playerCount = new Text("player_count");
                        g.bossState.playerCount = dataObj.getInt(playerCount);

                        JsonArray topDamages = dataObj.getArray(new Text("top_damages"));
                        int length = topDamages.items.size();
                        for (int i = 0; i < length; i++)
                        {
                            // Each item is a positional array of name, id, damage, hit count and
                            // rank.
                            JsonArray aTD = topDamages.getArray(i);
                            TopDamageEntry info = new TopDamageEntry();
                            info.playerName = aTD.getText(0);
                            info.playerId = aTD.getText(1);
                            info.damage = aTD.getInt(2);
                            info.hitCount = aTD.getInt(3);
                            info.rank = aTD.getInt(4);

                            g.bossState.topDamages.add(info);
                        }
                    }
                } // gboss
                // Rewards and the closed flag are applied after the boss fields, then the clock
                // offset is refreshed.
                applyState(rsp);
                applyServerTime(rsp);
                break;
            }
            case 10201:
            { // 挑战BOSS
                user = rsp.getObject(new Text("user"));
                g.player.loadFrom(user, true);

                Text cooldownTime = new Text("cooldown_time");
                if (rsp.has(cooldownTime)) g.bossState.cooldownTime = rsp.getInt(cooldownTime);

                Text bossHp = new Text("boss_hp");
                // Both keys write bossHp and gboss is read second, so when a reply has both, gboss
                // wins.
                if (rsp.has(bossHp)) g.bossState.bossHp = rsp.getInt(bossHp);
                Text gbossHp = new Text("gboss");
                if (rsp.has(gbossHp)) g.bossState.bossHp = rsp.getInt(gbossHp);

                // Reset to 0 before reading, so a reply without dreputation does not show the
                // previous gain; the 10206 branch uses -1 instead.
                g.bossState.reputation = 0;
                Text dreputation = new Text("dreputation");
                if (rsp.has(dreputation)) g.bossState.reputation = rsp.getInt(dreputation);

                // Cleared first so that a reply lacking a report never leaves the previous one in
                // place.
                g.bossState.report = null;
                Text report = new Text("report");
                if (rsp.has(report))
                {
                    g.bossState.report = rsp.getObject(report);
                }
                applyState(rsp);
                applyServerTime(rsp);
                break;
            }
            case 10202:
            { // 增幅
                user = rsp.getObject(new Text("user"));
                g.player.loadFrom(user, true);
                Text fightBuffer = new Text("fight_buffer");
                if (rsp.has(fightBuffer))
                    g.bossState.fightBuffer = rsp.getInt(fightBuffer);

                Text gbossHp = new Text("gboss_hp");
                if (rsp.has(gbossHp))
                    g.bossState.bossHp = rsp.getInt(gbossHp);

                Text bufferDmg = new Text("buffer_dmg");
                if (rsp.has(bufferDmg))
                    g.bossState.bufferDmg = rsp.getInt(bufferDmg);

                Text nextBufferDmg = new Text("next_buffer_dmg");
                if (rsp.has(nextBufferDmg))
                    g.bossState.nextBufferDmg = rsp.getInt(nextBufferDmg);

                Text fightBufferCount = new Text("fight_buffer_count");
                if (rsp.has(fightBufferCount))
                    g.bossState.fightBufferCount = rsp.getInt(fightBufferCount);

                // -1 marks a buff reply without success; any other value is the server's own.
                g.bossState.success = -1;
                Text success = new Text("success");
                if (rsp.has(success))
                    g.bossState.success = rsp.getInt(success);

                // applyServerTime is not called here, so timeOffset keeps the value from the last
                // reply that set it.
                applyState(rsp);
                break;
            }
            case 10203:
            { // 冷却时间清零
                user = rsp.getObject(new Text("user"));
                g.player.loadFrom(user, true);
                Text gboss_hp = new Text("gboss_hp");
                if (rsp.has(gboss_hp))
                    g.bossState.bossHp = rsp.getInt(gboss_hp);
                // Cooldown is set to 0 locally rather than read from the reply.
                g.bossState.cooldownTime = 0;
                applyState(rsp);
                applyServerTime(rsp);
                break;
            }
            case 10206:
            {
                user = rsp.getObject(new Text("user"));
                g.player.loadFrom(user, true);

                Text cooldownTime = new Text("cooldown_time");
                if (rsp.has(cooldownTime)) g.bossState.cooldownTime = rsp.getInt(cooldownTime);

                Text bossHp = new Text("boss_hp");
                if (rsp.has(bossHp)) g.bossState.bossHp = rsp.getInt(bossHp);
                Text gbossHp = new Text("gboss");
                if (rsp.has(gbossHp)) g.bossState.bossHp = rsp.getInt(gbossHp);

                // Missing reputation and damage both become -1 here, unlike the 0 default for
                // reputation in the challenge branch.
                g.bossState.reputation = -1;
                Text dreputation = new Text("dreputation");
                if (rsp.has(dreputation)) g.bossState.reputation = rsp.getInt(dreputation);

                g.bossState.damage = -1;
                Text damage = new Text("damage");
                if (rsp.has(damage)) g.bossState.damage = rsp.getInt(damage);
                applyState(rsp);
                applyServerTime(rsp);
                break;
            }
        } // switch (serviceCode)
        // Every service code, matched or not, returns null.
        return null;
    }

    /**
     * Resets every reward field first so each reply shows only its own rewards: -1 for money,
     * YueLi and gem, a null name and a 0 flag. bossClosed is not reset and keeps its last value
     * when gboss_close is absent.
     */
    private static void applyState(JsonObject jo)
    {
        GameState g = GameState.getInstance();
        g.bossState.topMoney = -1;
        g.bossState.topYueLi = -1;
        g.bossState.killerMoney = -1;
        g.bossState.killerYueLi = -1;
        g.bossState.gemId = -1;
        g.bossState.killerName = null;
        g.bossState.killerFlag = 0;
        Text killerFlag = new Text("killer_flag");
        if (jo.has(killerFlag)) g.bossState.killerFlag = jo.getInt(killerFlag);

        Text bossClosed = new Text("gboss_close");
        if (jo.has(bossClosed)) g.bossState.bossClosed = jo.getInt(bossClosed);

        Text killerName = new Text("killer_name");
        if (jo.has(killerName))
        {
            g.bossState.killerName = jo.getText(killerName);
        }

        Text user_rewards = new Text("user_rewards");
        if (jo.has(user_rewards))
        {
            JsonObject aUR = jo.getObject(user_rewards);
            if (aUR != null)
            {
                Text top_reward = new Text("top_reward");
                if (aUR.has(top_reward))
                {
                    JsonObject aTR = aUR.getObject(top_reward);
                    Text top_num = new Text("top_num");
                    // topNum is overwritten only when top_reward is present; otherwise the rank
                    // from the enter reply remains.
                    g.bossState.topNum = aTR.getInt(top_num);
                    Text money = new Text("money");
                    g.bossState.topMoney = aTR.getInt(money);
                    Text YueLi = new Text("YueLi");
                    g.bossState.topYueLi = aTR.getInt(YueLi);
                }

                Text killer_reward = new Text("killer_reward");
                if (aUR.has(killer_reward))
                {
                    // Within killer_reward, money, YueLi and gemid are all read without has
                    // checks.
                    JsonObject aKR = aUR.getObject(killer_reward);
                    Text kill_money = new Text("money");
                    g.bossState.killerMoney = aKR.getInt(kill_money);
                    Text kill_YueLi = new Text("YueLi");
                    g.bossState.killerYueLi = aKR.getInt(kill_YueLi);
                    Text gemid = new Text("gemid");
                    g.bossState.gemId = aKR.getInt(gemid);
                }
            }
        }

    }

    private static void applyServerTime(JsonObject jo)
    {
        GameState g = GameState.getInstance();
        // Offset is server time minus the local clock, e.g. serverTime 5000 against a local 4990
        // gives 10; without serverTime it goes back to 0.
        g.bossState.timeOffset = 0;
        Text serverTime = new Text("serverTime");
        if (jo.has(serverTime))
        {
            int sc = jo.getInt(serverTime);
            g.bossState.timeOffset = sc - g.clock.now();
        }
    }
}
