package app.friend2;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.friendscreen.FriendEntry;
import app.friendscreen.WorshipInfo;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.sprite.Sprite;

// Runtime state for the worship system. Holds the per-level entries,
// the currently selected entry, the worship level/experience counters
// and the lists of visitor IDs that limit the daily visits.
public final class FriendData extends Actor {
  public ObjectList friendList;
  public int wTimes;
  public int dunExpTimes;
  public FriendEntry current;
  public FriendData parentState;
  public int worshipTimes;
  // Friend requests the player may still send today.
  public int addFriendCount;
  public RenderContext vuIds;
  public RenderContext vuIdsFrom;
  public IntList2 counters;
  public int lastDateline;

  public FriendData() {
    friendList = null;
    vuIds = null;
    vuIdsFrom = null;
    // Slot 0 holds the worship experience, slot 1 the worship level and slot 2 the visit limit.
    counters = new IntList2();
    counters.setSize(3);
    friendList = new ObjectList();
    vuIds = new RenderContext();
    vuIdsFrom = new RenderContext();
  }

  // Sets the sprite's frame from the ratio of current worship experience
  // to the level-up threshold.
  public static void syncPosition(FriendData data, Sprite sprite) {
    // The frame only updates while the stage is empty.
    if (sprite.stage.isLoaded()) {
      int lastFrame = sprite.stage.frames.size() - 1;
      int targetFrame;
      // A zero threshold would divide by zero, so the frame falls back to 0.
      if (data.current.upLevelExp != 0) {
        int exp = data.getWLevelExp();
        targetFrame = MathUtil.scaleBetween(exp, 0, 0, data.current.upLevelExp, lastFrame);
      } else {
        targetFrame = 0;
      }
      if (sprite.animIndex != targetFrame) {
        sprite.setFrame(targetFrame, 0);
      }
    }
  }

  // Returns the worship level stored in the counter array.
  public final int getWLevel() {
    return counters.get(1);
  }

  // Sets the worship level counter.
  public final void setWLevel(int level) {
    counters.set(1, level);
  }

  // Returns the accumulated worship experience toward the next level.
  public final int getWLevelExp() {
    return counters.get(0);
  }

  // Sets the accumulated worship experience counter.
  public final void setWLevelExp(int exp) {
    counters.set(0, exp);
  }

  // Returns the maximum number of friend worship visits.
  public final int getFriendWorshipNum() {
    return counters.get(2);
  }

  // Checks whether the given user ID is in the visitor list.
  public final boolean containsVuId(int userId) {
    Text key = Text.valueOf(userId);
    return vuIds.hasKey(key);
  }

  // Returns the dungeon experience ratio of the selected entry.
  public final int getDungeonExpRatio() {
    int ratio = 0;
    if (current != null) {
      ratio = current.dungeonExpRatio;
    }
    return ratio;
  }

  // Returns 0 when the user can be visited, -3 when the user is not in the
  // item store, -5 when the visit limit is reached and -4 when the user is
  // already in the visitor list.
  public final int checkEnterState(int friendUserId) {
    AppState app = AppState.getInstance();
    // Checks run in order, so an unknown user gives -3 even when the limit is also reached.
    if (!app.itemStore.contains(friendUserId)) {
      return -3;
    }
    int visitorCount = getVuIdCount();
    int maxVisits = getFriendWorshipNum();
    // Uses >= so that reaching the limit already blocks further visits.
    if (visitorCount >= maxVisits) {
      return -5;
    }
    boolean alreadyVisited = containsVuId(friendUserId);
    if (alreadyVisited) {
      return -4;
    }
    return 0;
  }

  // Returns -1 without a selected entry, -2 without a parent state, -3 when
  // the current user is missing from the item store, else checkEnterState.
  public final int getSendCode(int friendUserId) {
    boolean hasFriend = current != null;
    if (hasFriend != false) {
      // An entry is selected; continue validation.
    } else {
      return -1;
    }

    boolean hasParent = parentState != null;
    if (hasParent != false) {
      // Parent state is present; continue validation.
    } else {
      return -2;
    }

    GameState game = GameState.getInstance();
    // An empty user cache counts as unknown and gives -3.
    boolean known = !game.visit.isOwnVillage()
        ? AppState.getInstance().itemStore.contains(game.visit.player.userId)
        : false;
    if (known == false) {
      return -3;
    }

    return checkEnterState(friendUserId);
  }

  // Selects the entry at the current worship level index and stores it
  // as the active entry. Always returns true.
  public final boolean selectCurrent() {
    int level = getWLevel();
    // Levels start at 1 while the list is 0-based, so level 1 selects index 0; level 0 or a level
    // past the list size is out of range.
    int index = level - 1;
    current = (FriendEntry) friendList.get(index);
    return true;
  }

  // Returns the number of IDs in the visitor list.
  public final int getVuIdCount() {
    return vuIds.map.size();
  }

  // Computes how many visits remain, clamped to a minimum of 0.
  public final int getRemainingTimes() {
    int visitors = getVuIdCount();
    int maxVisits = getFriendWorshipNum();
    int remaining = maxVisits - visitors;
    // The visitor list may be longer than a lowered limit, so the result never goes below 0.
    if (remaining < 0) {
      remaining = 0;
    }
    return remaining;
  }

  // Parses the worship data: worship times, the visit limit and the
  // per-level entries with their rewards and costs.
  public final boolean loadFromJson(JsonObject data) {
    Text worshipTimesKey = new Text("worshipTimes");
    if (data.has(worshipTimesKey)) {
      worshipTimes = data.getInt(worshipTimesKey);
    }

    // Friend worship count.
    Text friendNumKey = new Text("friendWorshipNum");
    if (data.has(friendNumKey)) {
      int num = data.getInt(friendNumKey);
      counters.set(2, num);
    }

    // Clear the list before repopulating.
    friendList.clear();
    Text itemsKey = new Text("Items");
    if (data.has(itemsKey)) {
      // Iterate over each item in the array.
      JsonArray items = data.getArray(itemsKey);
      int count = items.items.size();
      for (int idx = 0; idx < count; idx++) {
        JsonObject itemData = items.getObject(idx);
        FriendEntry entry = new FriendEntry();

        Text key = new Text("name");
        entry.name = itemData.getText(key);
        key.value = "wLevel";
        entry.wLevel = itemData.getInt(key);
        key.value = "upLevelExp";
        entry.upLevelExp = itemData.getInt(key);
        key.value = "dungeonExpRatio";
        entry.dungeonExpRatio = itemData.getInt(key);
        key.value = "reputationFriend";
        entry.reputationFriend = itemData.getInt(key);
        key.value = "moneyFriend";
        entry.moneyFriend = itemData.getInt(key);
        key.value = "worshipExpFriend";
        entry.worshipExpFriend = itemData.getInt(key);

        entry.rewards = new ObjectList();
        for (int tier = 1; tier <= 3; tier++) {
          WorshipInfo info = new WorshipInfo();
          info.level = tier - 1;
          key.value = "reward";
          // Builds "reward1" to "reward3"; each value is expected as two ';'-separated
          // "type:amount" parts.
          Text rewardKey = key.append(tier);
          Text rewardStr = itemData.getText(rewardKey);
          ObjectList rewardParts = rewardStr.split(';');
          // Only the amount after ':' is read, so the order of the parts decides which value
          // becomes food and which becomes coin.
          Text woodPart = (Text) rewardParts.get(0);
          Text stonePart = (Text) rewardParts.get(1);
          ObjectList woodSplit = woodPart.split(':');
          Text foodSplit = (Text) woodSplit.get(1);
          info.reputation = Integer.parseInt(foodSplit.value);
          ObjectList stoneSplit = stonePart.split(':');
          Text coinSplit = (Text) stoneSplit.get(1);
          info.luck = Integer.parseInt(coinSplit.value);
          rewardKey.value = "expense";
          Text expenseKey = rewardKey.append(tier);
          Text expenseStr = itemData.getText(expenseKey);
          Text woodType = new Text("YueLi");
          Text diamondType = new Text("Diamond");
          ObjectList expenseParts = expenseStr.split(':');
          Text costType = (Text) expenseParts.get(0);
          Text costVal = (Text) expenseParts.get(1);
          // An expense type other than these two leaves both costs at their defaults.
          if (costType.matches(woodType)) {
            info.staminaCost = Integer.parseInt(costVal.value);
            info.goldCost = 0;
          } else if (costType.matches(diamondType)) {
            info.staminaCost = 0;
            info.goldCost = Integer.parseInt(costVal.value);
          }
          expenseKey.value = "worshipExp";
          // key now names "worshipExpN" and is reused on the next tier, where its value is reset
          // to "reward".
          key = expenseKey.append(tier);
          info.count = itemData.getInt(key);
          switch (tier) {
          case 1:
            info.label = WorshipStrings.getWorshipText(587285);
            break;
          case 2:
            info.label = WorshipStrings.getWorshipText(587291);
            break;
          default:
            info.label = WorshipStrings.getWorshipText(587288);
            break;
          }
          entry.rewards.add(info);
        }
        friendList.add(entry);
      }
    }
    return true;
  }

  // Reads the player's worship state: level, experience, daily counts,
  // the last date and two comma-separated visitor ID lists. Calls
  // selectCurrent() at the end.
  public final boolean loadFromSave(JsonObject save) {
    boolean loaded = save != null;
    if (loaded != false) {
      Text key = new Text("wLevel");
      if (save.has(key)) {
        int level = save.getInt(key);
        setWLevel(level);
      }
      key.value = "wLevelExp";
      if (save.has(key)) {
        int exp = save.getInt(key);
        setWLevelExp(exp);
      }
      key.value = "lastDateline";
      if (save.has(key)) {
        lastDateline = save.getInt(key);
      }
      key.value = "wTimes";
      if (save.has(key)) {
        wTimes = save.getInt(key);
      }
      key.value = "dunExpTimes";
      if (save.has(key)) {
        dunExpTimes = save.getInt(key);
      }
      key.value = "vuId";
      int idx;
      Text val;
      Text elem;
      ObjectList parts;

      // Cleared even when the key is missing, so a save without "vuId" clears the visitors.
      vuIds.map.clear();
      if (save.has(key)) {
        val = save.getText(key);
        int len = val.length();
        // Skips splitting an empty string; duplicate IDs collapse because each ID is its own key.
        if (len > 0) {
          parts = val.split(',');
          len = parts.size();
          for (idx = 0; idx < len; idx++) {
            elem = (Text) parts.get(idx);
            vuIds.put(elem, elem);
          }
        }
      }

      key.value = "vuIdFrom";
      vuIdsFrom.map.clear();
      if (save.has(key)) {
        val = save.getText(key);
        int len = val.length();
        if (len > 0) {
          parts = val.split(',');
          len = parts.size();
          for (idx = 0; idx < len; idx++) {
            elem = (Text) parts.get(idx);
            vuIdsFrom.put(elem, elem);
          }
        }
      }

      // Runs last because it needs the level just read; the entry list must already be loaded.
      selectCurrent();
    }
    return loaded;
  }
}
