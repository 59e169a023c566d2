package app.model3;

/**
 * Which of the game's features the server has switched on for the player.
 */
public final class Features {

    // The visit screen's centre panel (the New Year greeting, app/scene7/VillagePanel).
    public boolean enabled;
    // The modules whose reminders the start asks for when the game goes to the background; open
    // unless the server says otherwise.
    public boolean huntEnabled = true;
    public boolean magicSpaceEnabled = true;
    public boolean villageEnabled = true;
    public boolean landEnabled = true;
    public boolean tradeEnabled = true;
}
