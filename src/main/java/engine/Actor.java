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
	/**
	 * Null stand-ins that subclasses read under their own names, each cast to the type of the field
	 * it fills until the real value is bound.
	 */
	public static Actor placeholder, pn, NONE, EMPTY, unset, currentOwner, defaultOwner, initialState;
	public static Actor UNSET, PLACEHOLDER, defaultRef, sharedState, pendingOwner, sharedContext, currentScreen, nullRef;
	public static Actor NIL, NULL_STATE, activeScreen, emptyState, defaultState, none, defaultTarget, outerInstance;
	public static Actor activeOwner, defaultContext, pendingScreen, unbound, defaultScene, pendingTarget, sharedApp, sharedOwner;
	public static Actor appContext, pendingPage, emptyRef, currentParent, EMPTY_PAGE, activeForm, creator, activeTarget;
	public static Actor currentView, sharedInstance, sharedGame, ListenerPlaceholder, defaultScreen, runtime, NULL_SCENE, defaultMap;
	public static Actor defaultPage, activeScene, shared, activeWidget, EventScreenPlaceholder, NO_TARGET, NO_ACTOR, emptyView;
	public static Actor cachedPanel, pendingScene, prototype, parentNode, pendingForm;
	public void setRunning(boolean flag){}
}
