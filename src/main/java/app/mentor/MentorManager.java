/*
 * Holds the player's mentorship state that the server sends as JSON. It keeps a keyed stack of
 * user profiles, a keyed stack of mentorship records and a reward list ordered by uId.
 * loadMentorData fills level limits, durations and rewards from a config object. applyMentorData
 * merges the user profiles before the records, so that MentorShipRecord.load can link each record
 * to profiles already in the stack. getMentorList, getMentorCount and findMentor then filter the
 * records by the current player's userId and a status value.
 */
package app.mentor;

import engine.Actor;
import app.condition.ConditionParser;
import app.condition.GuideController;
import m.bx.quest.Quest;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.mentor.actions.MentorActions;
import app.mentor.ui.MentorEventHandler;
import app.stack.ViewSorter;
import app.stack.ViewStack;

public final class MentorManager extends Actor {
  /**
   * MentorShipRecord views keyed by the record's "id" text.
   */
  public ViewStack mentorRecords;
  /**
   * MentorUserInfo profiles keyed by uId text. MentorShipRecord.load looks up both its mentor and
   * its apprentice here.
   */
  public ViewStack apprenticeRecords;
  /**
   * RankEntry items built from "rewardM", re-sorted by uId at the end of every loadMentorData call
   * that gets non-null data.
   */
  public ObjectList chushiReward;

  public int mentorLevel;
  public int apprenticeLevel;
  /**
   * Upper bound on the level range that MentorShipRecord.getBonusSum adds up.
   */
  public int apprenticeLevelMax;
  public int lessonLevel;

  public int diamondReward;

  public int minDays;

  public int maxMentors;

  public int levelRequired;
  // the running search for apprentices: it ends at endTime and lasts duration seconds
  public int endTime;
  public int duration;

  public MentorManager() {
    mentorRecords = null;
    apprenticeRecords = null;
    chushiReward = null;

    mentorRecords = new ViewStack();
    apprenticeRecords = new ViewStack();
    chushiReward = new ObjectList();

    maxMentors = 10;
  }

  /**
   * True only at player level 60 or above, so level 59 gives false and level 60 gives true.
   */
  public static boolean isLevelUnlocked() {
    GameState gameState = GameState.getInstance();
    return gameState.player.getLevel() >= 60;
  }

  /**
   * Sends the search request through the static sendSearchMaster, with a new MentorEventHandler to
   * receive the reply.
   */
  public static void openMentorPanel() {
    GameState gameState = GameState.getInstance();
    MentorEventHandler handler = new MentorEventHandler();
    MentorActions actions = gameState.session.mentorActions;
    MentorActions.sendSearchMaster(handler);
  }

  /**
   * Keeps stack order and returns only records where the player is the mentor. Filter 0 takes all
   * of them, 1 takes status 1, 2 takes status 2, and any other filter returns an empty list.
   */
  public final ObjectList getMentorList(int filter) {
    GameState gameState = GameState.getInstance();
    ObjectList result = new ObjectList();
    int count = mentorRecords.views.size();
    for (int i = 0; i < count; i++) {
      MentorShipRecord record = (MentorShipRecord) mentorRecords.getView(i);
      if (record.mentorUid == gameState.player.userId) {
        boolean include = false;
        switch (filter) {
          case 0: include = true;
            break;
          case 1: include = (record.status == 1);
            break;
          case 2: include = (record.status == 2);
            break;
        }
        if (include) result.add(record);
      }
    }
    return result;
  }

  /**
   * Every key is optional and an absent key keeps the field's previous value. The method returns
   * true even for null data.
   */
  public final boolean loadMentorData(JsonObject data) {
    if (data != null) {
      Text prop = new Text();
      prop.value = "MLv";
      if (data.has(prop)) {
        mentorLevel = data.getInt(prop);
      }
      prop.value = "ALv";
      if (data.has(prop)) {
        JsonArray lvArr = data.getArray(prop);
        if (lvArr != null) {
          // Index 0 of the "ALv" array is the apprentice level and index 1 is its maximum.
          apprenticeLevel = lvArr.getInt(0);
          apprenticeLevelMax = lvArr.getInt(1);
        }
      }
      prop.value = "MinDays";
      if (data.has(prop)) {
        minDays = data.getInt(prop);
      }
      // the quick search's length in seconds (guess: no source names its key)
      prop.value = "ZhaotuTime";
      if (data.has(prop)) {
        duration = data.getInt(prop);
      }
      prop.value = "Chushi";
      if (data.has(prop)) {
        // The list is cleared only when "Chushi" is present. Without it, the old entries stay and
        // are sorted again at the end.
        chushiReward.clear();
        JsonObject chushiObj = data.getObject(prop);
        // A single mutable Text serves every lookup, so its value has to be set just before each
        // has/get pair.
        prop.value = "Lv";
        if (chushiObj.has(prop)) {
          lessonLevel = chushiObj.getInt(prop);
        }
        prop.value = "rewardA";
        if (chushiObj.has(prop)) {
          JsonObject rewardA = chushiObj.getObject(prop);
          prop.value = "Diamond";
          if (rewardA.has(prop)) {
            diamondReward = rewardA.getInt(prop);
          }
        }
        prop.value = "rewardM";
        if (chushiObj.has(prop)) {
          JsonObject rewardM = chushiObj.getObject(prop);
          // Each key of "rewardM" is a numeric string that becomes the entry's uId. If the inner
          // object is missing, or has no "Diamond", the entry keeps diamond 0.
          ObjectList keys = rewardM.keys();
          int count = keys.size();
          for (int i = 0; i < count; i++) {
            Text key = (Text) keys.get(i);
            if (rewardM.has(key)) {
              JsonObject entryObj = rewardM.getObject(key);
              RankEntry entry = new RankEntry();
              if (entryObj != null) {
                Text diamondKey = new Text();
                diamondKey.value = "Diamond";
                if (entryObj.has(diamondKey)) {
                  entry.diamond = entryObj.getInt(diamondKey);
                }
              }
              entry.uId = Integer.parseInt(key.value);
              chushiReward.add(entry);
            }
          }
        }
      }
      // With RankComparator, uIds 3, 10, 7 come out in the order 10, 7, 3.
      RankComparator comparator = new RankComparator();
      ViewSorter.sort(chushiReward, comparator, true);
    }
    return true;
  }

  /**
   * Passing clearFirst empties both stacks for a full refresh. Otherwise the data is merged into
   * what is already held. Profiles load first because records look them up.
   */
  public final boolean applyMentorData(JsonObject data, boolean clearFirst) {
    if (clearFirst) {
      apprenticeRecords.clear();
      mentorRecords.clear();
    }
    if (data != null) {
      GameState gameState = GameState.getInstance();
      Text prop = new Text();
      prop.value = "mentorUsers";
      if (data.has(prop)) {
        JsonArray mentorsArray = data.getArray(prop);
        if (mentorsArray != null) {
          int size = mentorsArray.items.size();
          for (int i = 0; i < size; i++) {
            JsonObject userObj = mentorsArray.getObject(i);
            prop.value = "uId";
            if (userObj.has(prop)) {
              Text uidKey = userObj.getText(prop);
              // When the profile belongs to the player, the player's own mentorMorality is copied
              // from it.
              boolean isCurrentUser = MathUtil.equal(Integer.parseInt(uidKey.value), gameState.player.userId);
              // A known profile is reloaded in place, so records that already reference it see the
              // new values.
              if (apprenticeRecords.contains(uidKey)) {
                MentorUserInfo existing = (MentorUserInfo) apprenticeRecords.getViewByKey(uidKey);
                existing.load(userObj);
                if (isCurrentUser) {
                  gameState.player.mentorMorality = existing.mentorMorality;
                }
              } else {
                MentorUserInfo newInfo = new MentorUserInfo();
                newInfo.load(userObj);
                apprenticeRecords.add(newInfo, uidKey);
                if (isCurrentUser) {
                  gameState.player.mentorMorality = newInfo.mentorMorality;
                }
              }
            }
          }
        }
      }
      prop.value = "myMentorShip";
      if (data.has(prop)) {
        JsonArray shipArray = data.getArray(prop);
        if (shipArray != null) {
          int size = shipArray.items.size();
          for (int i = 0; i < size; i++) {
            JsonObject shipObj = shipArray.getObject(i);
            prop.value = "id";
            if (shipObj.has(prop)) {
              Text idKey = shipObj.getText(prop);
              // A new record id replaces any older record for the same mentor and apprentice pair
              // before it is added.
              if (!mentorRecords.contains(idKey)) {
                MentorShipRecord newRecord = new MentorShipRecord();
                newRecord.load(shipObj, this);
                int mUid = newRecord.mentorUid;
                int aUid = newRecord.apprenticeUid;
                // drop older records of the same mentor/apprentice pair
                for (int j = mentorRecords.views.size() - 1; j >= 0; j--) {
                  MentorShipRecord existing = (MentorShipRecord) mentorRecords.getView(j);
                  if (existing.mentorUid == mUid) {
                    if (existing.apprenticeUid == aUid) {
                      mentorRecords.removeAt(j);
                    }
                  }
                }
                mentorRecords.add(newRecord, idKey);
              } else {
                // A known id is reloaded in place, with no pair de-duplication.
                MentorShipRecord existing = (MentorShipRecord) mentorRecords.getViewByKey(idKey);
                existing.load(shipObj, this);
              }
            }
          }
        }
      }
      // Guide type 120 is activated if the player has a status-2 record as mentor, or failing that
      // as apprentice, because findMentor(false) matches status 2.
      if (getMentorList(2).size() > 0) {
        gameState.guide.activateType120();
      } else if (findMentor(false) != null) {
        gameState.guide.activateType120();
      }
      GuideController ch = gameState.guide;
      for (int i = ch.entries.size() - 1; i >= 0; i--) {
        ch.entries.get(i);
      }
      for (int i = ch.groups.size() - 1; i >= 0; i--) {
        ch.groups.get(i);
      }
      // A quest whose conditions include any of type 165 is saved once; the break stops the check
      // at the first match.
      for (int i = ch.layers.size() - 1; i >= 0; i--) {
        Quest layer = (Quest) ch.layers.get(i);
        boolean found = false;
        int count = layer.conditions.size();
        for (int j = 0; j < count; j++) {
          ConditionParser cond = (ConditionParser) layer.conditions.get(j);
          if (cond.type == 165) {
            found = true;
            break;
          }
        }
        if (found) {
          layer.save(true);
        }
      }
      return true;
    }
    return true;
  }

  /**
   * Counts records where the player is the mentor and status is 1.
   */
  public final int getMentorCount() {
    ObjectList ready = getMentorList(1);
    return ready.size();
  }

  /**
   * Returns the first record where the player is the apprentice. requireReady matches status 1;
   * otherwise status 2 is matched. Returns null when no record matches.
   */
  public final MentorShipRecord findMentor(boolean requireReady) {
    GameState gameState = GameState.getInstance();
    int count = mentorRecords.views.size();
    for (int i = 0; i < count; i++) {
      MentorShipRecord record = (MentorShipRecord) mentorRecords.getView(i);
      if (record.apprenticeUid == gameState.player.userId) {
        boolean matches = requireReady ? record.status == 1 : record.status == 2;
        if (matches) return record;
      }
    }
    return null;
  }
}
