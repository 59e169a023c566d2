package app.game.hud;

/**
 * Whether a holiday event runs; its map entry is highlighted while it does.
 */
public final class Holiday {

    public boolean active;
}
