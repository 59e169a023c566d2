package app.model3;

/**
 * Which of the game's features the server has switched on for the player.
 */
public final class Features {

    // The visit screen's centre panel and the HUD's feature entry.
    public boolean enabled;
}
