package app.game.behavior;

/**
 * The home scene's flags: whether its minimap is shown, and whether the scene has been set up.
 */
public final class ScreenFlags {

	public boolean minimapShown = true;
	public boolean sceneReady;
}
