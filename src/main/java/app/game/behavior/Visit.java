package app.game.behavior;

import app.guild.GuildInfo;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import engine.Actor;

/**
 * Whose island the home scene shows: null player for the own island, else the visited player
 * (the player card, #29, sets the player whose card it shows: the own card is the own village).
 */
public final class Visit extends Actor {
    public PlayerInfo player;
    // What the visited player's HUD shows (null or 0 when absent): the guild, the title, the coins,
    // the cash coupon, the daily event, the fight info, the bag, the players followed on the map
    // (by user id), and the villages the village select screen lists (BattleState).
    public GuildInfo guild;
    public Text title;
    public int coins;
    public JsonObject cashCoupon;
    public int dailyEvent;
    public JsonObject fightInfo;
    public JsonObject bag;
    public RenderContext mapPoints = new RenderContext();
    public ObjectList villages = new ObjectList();

    public final boolean isOwnVillage() {
        return this.player == null || this.player.userId == app.config.GameState.getInstance().player.userId;
    }
}
