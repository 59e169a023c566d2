/*
 * Holds one couple pet's state as parsed from server JSON. loadFrom copies only the keys present,
 * so a partial update keeps earlier values. The feed counts are split between the player and the
 * partner, matched by gs.player.userId and weddingManager.coupleInfo.userId. stateCode, stateParam
 * and actionType are not read from JSON; PetManager.updateState derives them.
 */
package app.pet.data2;

import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class PetInfo extends Actor {
    /**
     * Set together with stateCode by PetManager.updateState; its meaning depends on stateCode.
     */
    public int stateParam;
    public int feedEndTime;
    public int myFeedTimes;
    public int myFailedFeeds;
    public int otherFailedFeeds;
    public int reward;
    public int extraValue;
    public int startTime;
    public int returnTime;
    public boolean rewardedByMe;
    public boolean rewardedByPartner;
    public int level;
    public int exp;
    public int expMax;
    public int intimacy;
    public int status;
    public int hatchTime;
    public int feedStartTime;
    public int otherFeedTimes;
    /**
     * Template resolved from the "pId" value through petManager.templates.
     */
    public PetTemplate kind;
    public int id;
    /**
     * Stays -1 until updateState copies status into it.
     */
    public int actionType;
    /**
     * Defaults to 1; updateState sets 0, 1 or 2.
     */
    public int stateCode;
    // Reward count saved before the getReward request, shown by its reply.
    public int pendingReward;

    public PetInfo() {
        this.actionType = -1;
        this.stateCode = 1;
        this.stateParam = 0;
    }

    /**
     * A null object changes nothing; otherwise each field changes only if its key is present.
     */
    public final void loadFrom(JsonObject js) {
        if (js != null) {
            // One Text object is reused for every lookup by changing its value.
            Text key = new Text();
            key.value = "cId";
            if (js.has(key)) {
                this.id = js.getInt(key);
            }

            key.value = "pId";
            if (js.has(key)) {
                GameState gs = GameState.getInstance();
                // key now refers to a new Text holding the pet type id; the following lookups
                // reuse that new object, which works because each one sets value first.
                key = Text.valueOf(js.getInt(key));
                this.kind = (PetTemplate)gs.petManager.templates.getViewByKey(key);
            }

            key.value = "lv";
            if (js.has(key)) {
                this.level = js.getInt(key);
            }

            key.value = "exp";
            if (js.has(key)) {
                this.exp = js.getInt(key);
            }

            key.value = "expMax";
            if (js.has(key)) {
                this.expMax = js.getInt(key);
            }

            key.value = "full";
            if (js.has(key)) {
                this.intimacy = js.getInt(key);
            }

            key.value = "status";
            if (js.has(key)) {
                this.status = js.getInt(key);
            }

            key.value = "hTime";
            if (js.has(key)) {
                this.hatchTime = js.getInt(key);
            }

            key.value = "fsTime";
            if (js.has(key)) {
                this.feedStartTime = js.getInt(key);
            }

            key.value = "feTime";
            if (js.has(key)) {
                this.feedEndTime = js.getInt(key);
            }

            // When "feeded" is present, all four counters drop to 0 first, so a user missing from
            // the array counts as zero feeds.
            key.value = "feeded";
            if (js.has(key)) {
                this.myFeedTimes = 0;
                this.otherFeedTimes = 0;
                this.myFailedFeeds = 0;
                this.otherFailedFeeds = 0;
                GameState gs = GameState.getInstance();
                JsonArray array = js.getArray(key);
                if (array != null) {
                    int size = array.items.size();

                    for(int i = 0; i < size; ++i) {
                        JsonObject jmd = array.getObject(i);
                        // The shared key is overwritten inside the loop, and each entry sets it
                        // again before use.
                        key.value = "uId";
                        if (jmd.has(key)) {
                            int id = jmd.getInt(key);
                            if (id == gs.player.userId) {
                                key.value = "fTimes";
                                if (jmd.has(key)) {
                                    this.myFeedTimes = jmd.getInt(key);
                                }

                                key.value = "fFB";
                                if (jmd.has(key)) {
                                    this.myFailedFeeds = jmd.getInt(key);
                                }
                            }

                            // Checked separately from the player match, so one entry can fill both
                            // sets of counters if the ids are equal.
                            if (id == gs.weddingManager.coupleInfo.userId) {
                                key.value = "fTimes";
                                if (jmd.has(key)) {
                                    this.otherFeedTimes = jmd.getInt(key);
                                }

                                key.value = "fFB";
                                if (jmd.has(key)) {
                                    this.otherFailedFeeds = jmd.getInt(key);
                                }
                            }
                        }
                    }
                }
            }

            key.value = "sTime";
            if (js.has(key)) {
                this.startTime = js.getInt(key);
            }

            key.value = "rTime";
            if (js.has(key)) {
                this.returnTime = js.getInt(key);
            }

            // "rewarded" is a comma-separated list of user ids. Both flags are reset first; for
            // example, "1001,1002" with player 1001 sets only rewardedByMe unless the partner is
            // 1002.
            key.value = "rewarded";
            if (js.has(key)) {
                this.rewardedByMe = false;
                this.rewardedByPartner = false;
                Text ids = js.getText(key);
                // A null or empty list leaves both flags false.
                if (!GameState.isNullOrEmpty(ids)) {
                    GameState gs = GameState.getInstance();
                    ObjectList list = ids.split(',');
                    int i = 0;

                    for(int for_end = list.size(); i < for_end; ++i) {
                        int id = Integer.parseInt(((Text)list.get(i)).value);
                        if (id == gs.player.userId) {
                            this.rewardedByMe = true;
                        }

                        if (id == gs.weddingManager.coupleInfo.userId) {
                            this.rewardedByPartner = true;
                        }
                    }
                }
            }

            key.value = "reward";
            if (js.has(key)) {
                this.reward = js.getInt(key);
            }

        }
    }
}
