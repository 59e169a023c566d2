/*
 * Plain data holder for one arena fight record, with public fields and no behaviour of its own.
 * VillageHandler stores a reply's "file" object in fightFile on the screen's selected record, then
 * passes that record to ArenaScreen.openChallengeDialog.
 */
package app.arena.rank;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ResourceInfo extends Actor {
   // A fight record of the arena: both sides, the ranks before and after, and the fight's data.
   public int id;
   public boolean isAttacker;
   public boolean won;
   public int attackerId;
   public int attackerLevel;
   public Text attackerName;
   public int defenderId;
   public int defenderLevel;
   public Text defenderName;
   public Text opponentAvatar;
   public int dateline;
   public int ranking;
   public int rankingOld;
   public JsonObject fightFile;

   public int offset;
   public int count;
   public int level;
   public int total;
   public Text label;
   public int index;
   public int step;
   public int minValue;
   public int maxValue;
   public boolean ready;
   public boolean enabled;
   public Text name;
   public Text path;
   public JsonObject fileData;

   public ResourceInfo() {
   }
}
