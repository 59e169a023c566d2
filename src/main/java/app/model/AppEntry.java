/*
 * Holds one listed app's id, two display names, target url, icon url and the Response loading its
 * icon.
 */
package app.model;

import engine.Actor;
import app.mathutil.Response;
import app.mathutil.Text;

public final class AppEntry extends Actor {
	public Text url;
	public int appId;
	public Text iconUrl;
	public Text name0;
	public Text name1;
	public Response imageLoader;
}
