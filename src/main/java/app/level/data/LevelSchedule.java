/*
 * Holds the level tiers parsed from a JSON array and the creation record parsed from a JSON
 * object, and picks the tier that applies to the player now. The getters expect loadLevels and
 * loadCreateInfo to have run, because currentLevel compares the player level and the days since
 * createDateline against each tier. getRemainingDays, getDrawTimes, getFbPrice and getGems all go
 * through currentLevel, and they fall back to zero or an empty list when no tier is found. Day
 * counts come from toDays, which shifts timestamps by the GameState time zone offset before
 * dividing them into whole days.
 */
package app.level.data;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.config.GameState;
import app.pet.team.DataUtil;

public final class LevelSchedule extends Actor
{
  public ObjectList levels = null;
  public boolean hasGems = true;
  public int drawTimes;
  public int createDateline;
  public int createLevel;

  // Day number of a timestamp in seconds, shifted by the time zone offset in hours
  public static int toDays(int seconds)
  {
    int i = GameState.getInstance().timeZoneOffset;
    return (i * 3600 + seconds) / 86400;
  }

  public LevelSchedule()
  {
    levels = new ObjectList();
  }

  /**
   * Days left in the current tier: its Day limit minus the whole days elapsed since creation. For
   * example, creation on day 100, today day 103 and a limit of 7 give 4. The result is negative
   * once the limit has passed, and 0 when there are no tiers.
   */
  public final int getRemainingDays()
  {
    int createDay, today;
    LevelEntry l;

    l = currentLevel();
    if(l == null)
    {
      return 0;
    }
    else
    {
      GameState s = GameState.getInstance();
      createDay = toDays(createDateline);
      today = toDays(s.serverTime);
      return l.dateline - (today - createDay);
    }
  }

  public final void loadLevels(JsonArray data)
  {
    LevelEntry levelEntry;
    JsonObject item;
    int count;
    int j;
    int i;
    Text key;
    Text text;
    Text desc;
    Text gems;
    Text gemsLevel;
    Text value;

    // A null array leaves the list unchanged. A null item still adds an entry whose fields are all
    // defaults, so indexes stay aligned with the array.
    if(data != null)
    {
      count = data.items.size();
      for(i = 0; i < count; i = i + 1)
      {
        levelEntry = new LevelEntry();
        item = data.getObject(i);
        if(item != null)
        {
          key = new Text();
          key.value = "Level";
          levelEntry.level = item.getInt(key);
          key.value = "FBPrice";
          levelEntry.fbPrice = item.getInt(key);
          key.value = "Day";
          levelEntry.dateline = item.getInt(key);
          key.value = "Times";
          levelEntry.drawTimes = item.getInt(key);
          key.value = "Desc";
          desc = item.getText(key);
          levelEntry.description = desc;
          key.value = "Gems";
          text = item.getText(key);
          gems = text;
          // The Gems text is a '|'-separated list. Only the part before the first ':' of each
          // piece is kept, parsed as an int. For example, "5:2|7:1" yields [5, 7], and a
          // non-numeric prefix makes Integer.parseInt throw.
          ObjectList parts = gems.split('|');
          levelEntry.gems = new IntList();
          int partCount = parts.size();
          for(j = 0; j < partCount; j = j + 1)
          {
            gemsLevel = (Text)parts.get(j);
            value = gemsLevel;
            Text text1 = value;
            Text text2 = value;
            int colon = text2.indexOf(58);
            Text text3 = value;
            text1 = text3.substring(0, colon);
            value = text1;
            int parsed = Integer.parseInt(value.value);
            levelEntry.gems.add(parsed);
          }
          key.value = "LevelEnd";
          levelEntry.levelEnd = item.getInt(key);
        }
        levels.add(levelEntry);
      }
    }
  }

  public final void loadCreateInfo(JsonObject data)
  {
    Text key;
    Text text;
    Text value;

    if(data != null)
    {
      key = new Text();
      key.value = "createLevel";
      createLevel = data.getInt(key);
      key.value = "createDateline";
      createDateline = data.getInt(key);
      key.value = "drawTimes";
      drawTimes = data.getInt(key);
      key.value = "gems";
      text = data.getText(key);
      value = text;
      // hasGems ends up true when the gems text is empty and false when it has content. A null
      // data object leaves every field as it was.
      if(DataUtil.isEmptyText(value))
      {
        hasGems = true;
      }
      else
      {
        hasGems = false;
      }
    }
  }

  // Entry whose level range holds the player; the last entry is the fallback
  public final LevelEntry currentLevel()
  {
    int playerLevel, count, i;
    LevelEntry l, l1, next;

    GameState s = GameState.getInstance();
    // The value compared with the levels comes from getLevel().
    playerLevel = s.getLevel();
    count = levels.size();
    l = null;
    i = 0;
    while (i < count)
    {
      l1 = (LevelEntry) levels.get(i);
      if (i + 1 < count)
      {
        next = (LevelEntry) levels.get(i + 1);
        // A tier qualifies when the player has reached its level and the creation level was not
        // already past it. Levels 10, 20, 30 with player 25 and createLevel 5: tier 10 qualifies,
        // and because 25 is not below 20, it is still returned if days elapsed (say 3) are within
        // its Day limit (say 7).
        if (playerLevel >= l1.level && (createLevel <= l1.level || createLevel < next.level))
        {
          if (playerLevel < next.level)
          {
            return l1;
          }
          int createDay = toDays(createDateline);
          if (toDays(s.serverTime) - createDay <= l1.dateline)
          {
            return l1;
          }
        }
        // Resetting l1 to l keeps l unchanged for non-matching tiers. Only the last tier, which
        // has no successor, is assigned to l, so the result is null for an empty list.
        l1 = l;
      }
      i++;
      l = l1;
    }
    return l;
  }

  public final int getDrawTimes()
  {
    LevelEntry l;
    int ret;

    l = currentLevel();
    if (l == null)
    {
      ret = 0;
    }
    else
    {
      ret = l.drawTimes;
    }
    return ret;
  }

  public final int getFbPrice()
  {
    LevelEntry l;
    int ret;

    l = currentLevel();
    if (l == null)
    {
      ret = 0;
    }
    else
    {
      ret = l.fbPrice;
    }
    return ret;
  }

  /**
   * Returns the tier's own list, not a copy, so callers that modify it change the schedule. When
   * there is no tier, a fresh empty list is returned.
   */
  public final IntList getGems()
  {
    LevelEntry l;
    IntList ret;

    l = currentLevel();
    if(l == null)
    {
      ret = new IntList();
    }
    else
    {
      ret = l.gems;
    }
    return ret;
  }
}
