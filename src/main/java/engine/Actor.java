package engine;

import app.config.GameState;

/**
 * Base type for values stored in RenderContext. setRunning does nothing here.
 */
public class Actor {
	public static Actor primary = null;
	public static Actor secondary = null;
	// The current game state, inherited by every subclass; GameState.getInstance() sets it.
	public static GameState game;
	public void setRunning(boolean flag){}
}
