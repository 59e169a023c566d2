/*
 * Holds arena state read from JSON and updates it in place. parsePrice rebuilds the price from two
 * keys, and handleResult copies each section it finds in a response into info, the two teams,
 * fightUser, reports and the raw report. Every top-level section is optional, so a missing key
 * keeps the earlier value and a partial response merges into the previous state. info and reports
 * are created once and only refilled, while the teams, fightUser and fbPrice are replaced by new
 * objects each time their data arrives.
 */
package app.arena.model;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.pet.team.PetTeam;
import m.village.CostSpec;

public final class ArenaData extends Actor
{
    /**
     * Team read from the UserFight key; each time that key is present a new PetTeam replaces this
     * one, otherwise the old team stays.
     */
    public PetTeam userFight;
    /**
     * Team read from the myFight key, replaced the same way as userFight.
     */
    public PetTeam myFight;
    /**
     * Created once here and only filled in place by handleResult, never reassigned, so a reference
     * taken earlier keeps seeing new values.
     */
    public CsFightInfo info = new CsFightInfo();
    /**
     * Starts null and is set by the constructor; handleResult clears and refills it with one
     * FightReport per array element.
     */
    public ObjectList reports = null;
    /**
     * Replaced by a new FightUser whenever the fightUser key is present; level and avatar missing
     * from that object stay at 0 and null.
     */
    public FightUser fightUser;
    public Enemy enemy;
    /**
     * Rebuilt on every parsePrice call that gets a non-null root.
     */
    public CostSpec fbPrice;
    /**
     * The report object as read, stored without parsing; fightReport is not set from it here.
     */
    public JsonObject report;
    public FightReport fightReport;
    // The enemy picked for the next challenge.
    public Enemy target;

    public ArenaData()
    {
        // Made here so handleResult can call clear on it the first time it reads reports.
        reports = new ObjectList();
    }

    /**
     * Any non-null root gets a new CostSpec, so an earlier price is dropped even when neither key
     * is present: cdFBPrice goes to amount and cdTimeUnit to period, each left as a fresh CostSpec
     * has it if absent. A null root leaves fbPrice unchanged.
     */
    public final void parsePrice(JsonObject root)
    {
        if (root != null) {
            fbPrice = new CostSpec();
            // A single Text key is reused by changing its value before each lookup.
            Text key = new Text();
            key.value = "cdFBPrice";
            if (root.has(key)) {
                fbPrice.amount = root.getInt(key);
            }
            key.value = "cdTimeUnit";
            if (root.has(key)) {
                fbPrice.period = root.getInt(key);
            }
        }
    }

    /**
     * Sections write separate fields, so their order here does not matter; a null root changes
     * nothing.
     */
    public final void handleResult(JsonObject root)
    {
        if (root != null) {
            Text key = new Text();
            key.value = "mycsfight";
            if (root.has(key)) {
                JsonObject csObj = root.getObject(key);
                // Works on the existing info object; a scalar whose key is missing keeps its
                // previous value.
                CsFightInfo info = this.info;
                if (csObj != null) {
                    Text k = new Text();
                    k.value = "cdEndTime";
                    if (csObj.has(k)) {
                        info.endTime = csObj.getInt(k);
                    }
                    k.value = "money";
                    if (csObj.has(k)) {
                        info.money = csObj.getInt(k);
                    }
                    k.value = "reputation";
                    if (csObj.has(k)) {
                        info.reputation = csObj.getInt(k);
                    }
                    k.value = "exStone";
                    if (csObj.has(k)) {
                        info.exStone = csObj.getInt(k);
                    }
                    k.value = "leftTimes";
                    if (csObj.has(k)) {
                        info.leftTimes = csObj.getInt(k);
                    }
                    k.value = "rewardTime";
                    if (csObj.has(k)) {
                        info.rewardTime = csObj.getInt(k);
                    }
                    k.value = "freeRevTimes";
                    if (csObj.has(k)) {
                        info.freeRevTimes = csObj.getInt(k);
                    }
                    k.value = "revFBMoney";
                    if (csObj.has(k)) {
                        info.revFBMoney = csObj.getInt(k);
                    }
                    k.value = "enemys";
                    if (csObj.has(k)) {
                        JsonArray arr = csObj.getArray(k);
                        if (arr != null) {
                            // Old enemies are dropped only when a non-null array arrived; a
                            // present key with a null array leaves the list as it was.
                            info.enemies.clear();
                            int count = arr.items.size();
                            for (int i = 0; i < count; i++) {
                                JsonObject item = arr.getObject(i);
                                Enemy enemy = new Enemy();
                                Text enemyKey = new Text();
                                enemyKey.value = "money";
                                // money, uId, uName, level, uAvatar and serverId are read without
                                // a has check; only reputation and exStone are treated as
                                // optional.
                                enemy.money = item.getInt(enemyKey);
                                enemyKey.value = "reputation";
                                if (item.has(enemyKey)) {
                                    enemy.reputation = item.getInt(enemyKey);
                                }
                                enemyKey.value = "exStone";
                                if (item.has(enemyKey)) {
                                    enemy.exStone = item.getInt(enemyKey);
                                }
                                enemyKey.value = "uId";
                                enemy.uId = item.getInt(enemyKey);
                                enemyKey.value = "uName";
                                enemy.uName = item.getText(enemyKey);
                                enemyKey.value = "level";
                                enemy.level = item.getInt(enemyKey);
                                enemyKey.value = "uAvatar";
                                enemy.uAvatar = item.getText(enemyKey);
                                enemyKey.value = "serverId";
                                enemy.serverId = item.getInt(enemyKey);
                                // index is the element's position in the array, e.g. the third
                                // element gets 2, which matches its place in info.enemies because
                                // the list was cleared first.
                                enemy.index = i;
                                info.enemies.add(enemy);
                            }
                        }
                    }
                }
            }
            key.value = "UserFight";
            if (root.has(key)) {
                JsonObject fightObj = root.getObject(key);
                userFight = new PetTeam();
                userFight.readFrom(fightObj);
            }
            key.value = "fightUser";
            if (root.has(key)) {
                JsonObject userObj = root.getObject(key);
                this.fightUser = new FightUser();
                FightUser user = this.fightUser;
                Text k = new Text();
                k.value = "level";
                if (userObj.has(k)) {
                    user.level = userObj.getInt(k);
                }
                k.value = "uAvatar";
                if (userObj.has(k)) {
                    user.avatar = userObj.getText(k);
                }
            }
            key.value = "myFight";
            if (root.has(key)) {
                JsonObject myObj = root.getObject(key);
                myFight = new PetTeam();
                myFight.readFrom(myObj);
            }
            key.value = "mycsfightReports";
            if (root.has(key)) {
                JsonArray reportsArr = root.getArray(key);
                if (reportsArr != null) {
                    // Cleared only for a non-null array, so a null array keeps the previous
                    // reports.
                    reports.clear();
                    int count = reportsArr.items.size();
                    for (int i = 0; i < count; i++) {
                        JsonObject item = reportsArr.getObject(i);
                        FightReport report = new FightReport();
                        // A null element still yields a report with default fields, so reports
                        // keeps one entry per array element and positions line up.
                        if (item != null) {
                            Text k = new Text();
                            // Each key is optional, and several land in fields of another name:
                            // fuLv fills fuLevel, fuName fills opponentName, revenged fills
                            // status, money fills power, reputation fills rating and uLv fills
                            // level.
                            k.value = "Id";
                            if (item.has(k)) {
                                report.id = item.getInt(k);
                            }
                            k.value = "time";
                            if (item.has(k)) {
                                report.time = item.getInt(k);
                            }
                            k.value = "fsId";
                            if (item.has(k)) {
                                report.fsId = item.getInt(k);
                            }
                            k.value = "fuId";
                            if (item.has(k)) {
                                report.fuId = item.getInt(k);
                            }
                            k.value = "fuLv";
                            if (item.has(k)) {
                                report.fuLevel = item.getInt(k);
                            }
                            k.value = "fuName";
                            if (item.has(k)) {
                                report.opponentName = item.getText(k);
                            }
                            k.value = "revenged";
                            if (item.has(k)) {
                                report.status = item.getInt(k);
                            }
                            k.value = "money";
                            if (item.has(k)) {
                                report.power = item.getInt(k);
                            }
                            k.value = "reputation";
                            if (item.has(k)) {
                                report.rating = item.getInt(k);
                            }
                            k.value = "exStone";
                            if (item.has(k)) {
                                report.exStone = item.getInt(k);
                            }
                            k.value = "lostMoney";
                            if (item.has(k)) {
                                report.lostMoney = item.getInt(k);
                            }
                            k.value = "lostRep";
                            if (item.has(k)) {
                                report.lostRep = item.getInt(k);
                            }
                            k.value = "lostStone";
                            if (item.has(k)) {
                                report.lostStone = item.getInt(k);
                            }
                            k.value = "uLv";
                            if (item.has(k)) {
                                report.level = item.getInt(k);
                            }
                            k.value = "fuAvatar";
                            if (item.has(k)) {
                                report.fuAvatar = item.getText(k);
                            }
                        }
                        reports.add(report);
                    }
                }
            }
            key.value = "report";
            if (root.has(key)) {
                report = root.getObject(key);
            }
        }
    }
}
