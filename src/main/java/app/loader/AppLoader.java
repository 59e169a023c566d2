/*
 * Builds the screen that lists other apps. The constructor wires a ScrollList to
 * game.moreApps.apps, using an AppEntryView prototype for rows and a ResultHandler in mode 0. It
 * then refills that collection from a cached record file and sends a request through the session
 * connection. On every draw the list is sized to this group, and runTasks lays children out before
 * dispatching input.
 */
package app.loader;

import app.dialog.ScrollList;
import app.mathutil.Canvas2;
import app.mathutil.RecordStore;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.model.AppEntry;
import app.net.ApiRequest;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.json.JsonObject;
import app.resource.loader.ResourceBuffer;
import app.config.GameState;
import app.config.MoreAppsCache;

public final class AppLoader extends Group {
	public ScrollList source;
	public AppLoader() {
		// Mode 0 makes onComplete open the completed entry's url.
		ResultHandler handler = new ResultHandler();
		handler.mode = 0;
		source = new ScrollList();
		AppEntryView renderer = new AppEntryView();
		// Only this prototype renderer owns a UiCache; it loads screen 3 and takes view 3 as its
		// layout.
		renderer.handler = renderer.game.createUiCache();
		renderer.handler.loadScreen(3, -1);
		renderer.attachLayout(renderer.handler.createView(3));
		// The list gets the collection that guild.apps refers to, which is cleared and filled just
		// below.
		ScrollList.init(source, false, game.moreApps.apps, renderer, handler);
		Group.addChild(this, source, null);
		MoreAppsCache guild = game.moreApps;
		guild.apps.clear();
		// Load the cached entries, skipping the one whose id matches the current user
		if (ResourceBuffer.isCached(guild.file)) {
			ResourceBuffer bytes = new ResourceBuffer();
			bytes.loadMode = 2;
			if (bytes.loadItem(guild.file)) {
				GameState info = game;
				RecordStore dict = new RecordStore();
				dict.readFrom(bytes);
				// The stored version text is kept on the cache object.
				guild.version = dict.getString(new Text("ver"));
				// Record keys carry the entry index as a suffix; for i = 0 they are "appid_0",
				// "iconURL_0", "name0_0", "name1_0" and "url_0". A count of 0 adds no entries.
				int count = dict.getInt(new Text("count"));
				for (int i = 0; i < count; ++i) {
					int appId = dict.getInt(new Text("appid_").append(i));
					// The comparison is against game.appId, so the running app never appears in
					// its own list.
					if (appId != info.appId) {
						Text iconUrl = dict.getString(new Text("iconURL_").append(i));
						Text name0 = dict.getString(new Text("name0_").append(i));
						Text name1 = dict.getString(new Text("name1_").append(i));
						Text url = dict.getString(new Text("url_").append(i));
						AppEntry app = new AppEntry();
						app.appId = appId;
						app.iconUrl = iconUrl;
						app.name0 = name0;
						app.name1 = name1;
						app.url = url;
						// Every kept entry starts its icon load at once; AppEntryView later hands
						// this Response to layout element 15.
						app.imageLoader = new Response();
						app.imageLoader.resource = iconUrl;
						app.imageLoader.load();
						guild.apps.add(app);
					}
				}
			}
		}
		// Build a request with an empty "op" parameter and hand it to the network layer
		GameState session = game;
		ApiRequest request = new ApiRequest();
		request.body = game.session.actionUrl;
		request.version = 11;
		request.config = null;
		Text first = new Text();
		first.value = "";
		Text second = new Text();
		second.value = "";
		// The third parameter comes from session.random.nextInt(0, 65535), so it varies between
		// requests.
		Text third = Text.valueOf(session.random.nextInt(0, 65535));
		request.setParams(first, second, third);
		request.params = new JsonObject();
		first = new Text();
		first.value = "op";
		second = new Text("");
		request.params.put(first, second);
		// Signing runs after all fields and params are set and before the request is handed to the
		// connection.
		game.session.signRequest(request);
		game.session.connection.send(request);
	}
	@Override
	public final Widget findChild(Text name, boolean continueSearch) {
		return Group.findChildAt(this, name, continueSearch);
	}
	@Override
	public final Rect findById(int id) {
		return null;
	}
	@Override
	public final void update() {
		Group.updateChildren(this);
	}
	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}
	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}
	@Override
	public final void draw(Canvas2 canvas) {
		// The list is resized to this group before its children draw, so it follows any change to
		// the parent's size.
		source.screenX = this.screenX;
		source.screenY = this.screenY;
		Group.drawChildren(this, canvas);
	}
	@Override
	public final void runTasks() {
		// Layout runs before input dispatch, so input is handled against the positions computed in
		// this same pass.
		Group.layoutChildren(this);
		Group.dispatchInput(this);
	}
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
