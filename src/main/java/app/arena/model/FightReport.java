package app.arena.model;

import engine.Actor;
import app.mathutil.Text;

/**
 * One cs fight report of the player; status is 0 until the fight was revenged.
 */
public final class FightReport extends Actor
{
    public int id;
    public int time;
    public int fsId;
    public int fuId;
    public int fuLevel;
    public Text opponentName;
    public Text fuAvatar;
    public int status;
    // Money and reputation won, shown as power and rating.
    public int power;
    public int rating;
    public int exStone;
    public int lostMoney;
    public int lostRep;
    public int lostStone;
    public int level;
    // The two scores shown in the watch dialog.
    public int firstScore;
    public int secondScore;
}
