/*
 * Plain data record for one level tier, filled in field by field by LevelSchedule.loadLevels from
 * one JSON item.
 */
package app.level.data;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.Text;

public final class LevelEntry extends Actor
{
  public IntList gems;
  public Text description;
  public int drawTimes;
  public int fbPrice;
  public int level;
  public int dateline;
  public int levelEnd;

  public LevelEntry()
  {
  }
}
