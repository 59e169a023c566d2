/*
 * Passes a new LoginEvent to the shared renderer as state 50, then returns true.
 */
package ads;

import platform.sdk.LoginEvent;

import engine.BaseRenderer;

public final class AdShower extends BaseRenderer
{

	public static boolean showAd() {
		LoginEvent obj=new LoginEvent();
		renderer.setState(50, obj);
		return true;
	}
}
