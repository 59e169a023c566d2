package app.arena.rank;

import engine.Actor;
import app.mathutil.Text;

/**
 * Payload shown by a VillageScene cell: the opponent's avatar, name, level and ranking are read when
 * the cell draws or is shown.
 */
public final class ServerReply extends Actor {
   // An opponent of the arena list.
   public int userId;
   public Text userName;
   public Text avatar;
   public int level;
   public int ranking;

   public int kind;
   public Text title;
   public Text message;
   public int code;
   public int flags;

   public ServerReply() {
   }
}
