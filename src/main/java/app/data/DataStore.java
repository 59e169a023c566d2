package app.data;

import app.game.session.ServerInfo;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;

/**
 * AppState's copy of the login reply's lists: the player's roles, the servers keyed by their id
 * as text, and the role records keyed by world id. The login reply replaces all three.
 */
public final class DataStore {
	public ObjectList items = new ObjectList();
	public ViewStack itemsById = new ViewStack();
	public ViewStack pending = new ViewStack();

	/**
	 * The server with this id, or null when the last login reply did not list it.
	 */
	public ServerInfo findServer(int serverId) {
		return (ServerInfo) itemsById.getViewByKey(Text.valueOf(serverId));
	}
}
