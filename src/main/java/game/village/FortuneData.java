package game.village;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * The God of Wealth reel: draws used and allowed, the event's length in days from the player's
 * start day, the coin cost of each of the four draws in turn, and the winners' history (UserRecord
 * entries, refilled by reply 7900).
 */
public final class FortuneData extends Actor {
    public int drawsUsed;
    public int maxDraws;
    public int durationDays;
    public IntList costTable = new IntList();
    public ObjectList history = new ObjectList();

    /** The reel's settings from the seed table CaiShen: Day (days from the start day), Times, Price ("a|b|c|d"). */
    public final void load(JsonObject table) {
        if (table != null) {
            this.durationDays = table.getInt(new Text("Day"));
            this.maxDraws = table.getInt(new Text("Times"));
            this.costTable.clear();
            ObjectList prices = table.getText(new Text("Price")).split('|');
            for (int i = 0; i < prices.size(); i++) {
                this.costTable.add(Integer.parseInt(((Text) prices.get(i)).value));
            }
        }
    }
}
