package app.game.hud;

/**
 * A flag the HUD marks a menu entry for; set while the entry has something new.
 */
public final class HudFlag {

    public boolean set;

    public final boolean isSet() {
        return this.set;
    }
}
