/*
 * Builds user and friend requests as JSON objects and sends them through the game session's send
 * method. Each request carries the controller tag "user", a handler tag, an action tag and a
 * numeric action id, plus an optional BaseHandler for the reply. The payloads are filled from the
 * GameState and AppState singletons (player location, server id, locale tag, temp name).
 * parseNearbyUsers goes the other way: it merges a nearest-user reply into game.nearby, skipping
 * ids already present and trimming the list once it passes 200 entries.
 */
package app.api;

import app.config.AppState;
import app.config.GameState;
import app.config.ItemList;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.session.BaseHandler;
import app.session.GameSession;
import app.session.Response;

public final class UserApi {
	// ============================================================ 玩家数据
	public static Response wrapRequest(JsonObject jo) {
		// The JSON object becomes the owner of a new OwnerHolder, which is returned typed as a
		// Response.
		OwnerHolder holder = new OwnerHolder();
		holder.owner = jo;
		return holder;
	}

	public static void updateLocation() {
		GameState game = GameState.getInstance();
		final Text CTRL_TAG = new Text("user"), HANDLER_TAG= new Text("base"), ACTION_TAG = new Text("updateBaseInfo");
		final int actionId = 569;
		JsonObject jo = new JsonObject();
		Text key = new Text(); key.value = "lat"; jo.put(key,game.player.location.latitude);
		key.value = "lng"; jo.put(key, game.player.location.longitude);
		AppState state = AppState.getInstance();
		// Unlike the other requests here, this one passes false as the third boolean flag and
		// sends no handler.
		game.session.send(state.localeTag, CTRL_TAG, HANDLER_TAG, ACTION_TAG,actionId, jo, false, true, false, null);
	}

	public static void updateSex(int sex) {
		GameState game = GameState.getInstance();
		final Text CTRL_TAG = new Text("user"), HANDLER_TAG= new Text("base"), ACTION_TAG = new Text("updateBaseInfo");
		final int actionId = 575;
		JsonObject jo = new JsonObject();
		Text key = new Text(); key.value = "sex"; jo.put(key, sex);
		AppState state = AppState.getInstance();
		game.session.send(state.localeTag, CTRL_TAG, HANDLER_TAG, ACTION_TAG,actionId, jo, false, true, true, null);
	}

	public static void fetchNearbyUsers(BaseHandler handler) {
		GameState game = GameState.getInstance();
		final Text CTRL_TAG = new Text("user"), HANDLER_TAG= new Text("friend"),
			ACTION_TAG = new Text("nearestNoMap");
		final int actionId = 560;
		JsonObject jo = new JsonObject();
		// Location goes out as one "lat,lng" text; for example, latitude 30 and longitude 120 give
		// "30,120".
		jo.put (new Text("latlng"), (Text.valueOf(game.player.location.latitude).append(",").append(game.player.location.longitude)));
		AppState state = AppState.getInstance();
		game.session.send(
				 state.localeTag,
				 CTRL_TAG, HANDLER_TAG, ACTION_TAG,
				 actionId, jo, false, true, true, handler
		);
	}
	// ============================================================ 好友相关
	public static void fetchFriendInfo(BaseHandler handler, int targetUID) {
		final Text CTRL_TAG = new Text("user"), HANDLER_TAG= new Text("friend"), ACTION_TAG = new Text("baseInfo");
		final int actionId = 561;
		JsonObject jo = new JsonObject();
		// The single target id is sent under the plural key fuids.
		Text key = new Text(); key.value = "fuids"; jo.put(key, targetUID);
		AppState state = AppState.getInstance();
		GameState.getInstance().session.send(
			  state.localeTag, 
			  CTRL_TAG, HANDLER_TAG, ACTION_TAG,
			  actionId, jo, false, true, true, handler
		);
	}

	public static void linkBpAccount(BaseHandler handler,  int isConfirm, Text bpAccount) {
		GameState game = GameState.getInstance();
		Text CTRL_TAG = new Text("user"), HANDLER_TAG = new Text("base"), ACTION_TAG = new Text("linkbpaccount");
		Text url = AppState.getInstance().localeTag;
		JsonObject jo = new JsonObject();
		int actionId;
		Text key = new Text();
		// The payload adds the platform tag from GameSession, the player's server id and
		// AppState's temp name to the confirm flag and account text.
		key.value = "isconfirm"; jo.put(key, isConfirm);
		key.value = "bp"; jo.put(key, GameSession.getPlatformTag());
		key.value = "bpaccount"; jo.put(key, bpAccount);
		key.value = "sid"; jo.put(key, game.player.serverId);
		key.value= "velnolix"; jo.put(key, AppState.getInstance().tempName);
		// An isConfirm of 1 sends action 580; any other value, including 0, sends 568, so the two
		// cases carry distinct action ids.
		if(isConfirm == 1) {
			actionId = 580;
		} else {
			actionId = 568;
		}
		game.session.send(url, CTRL_TAG, HANDLER_TAG, ACTION_TAG, actionId,
			  jo, false, true, true, handler
		);
	}
	// ============================================================ 好友相关
	public static void searchFriend(Text key) {
		GameState game = GameState.getInstance();
		final Text CTRL_TAG = new Text("user"), HANDLER_TAG= new Text("friend"),
			ACTION_TAG = new Text("search");
		final int actionId = 517;

		JsonObject jo = new JsonObject();
		// The search text goes out under the key "name", and null is passed in place of a handler.
		Text k = new Text(); k.value = "name"; jo.put(k, key);
		AppState state = AppState.getInstance();
		game.session.send(
			  state.localeTag,
			  CTRL_TAG, HANDLER_TAG, ACTION_TAG,
			  actionId, jo, false, true, true, null);
	}
	public static void fetchFriendInvites() {
		GameState game = GameState.getInstance();
		final Text CTRL_TAG = new Text("user"), HANDLER_TAG= new Text("friend"),
			ACTION_TAG = new Text("getMyFriendInvite");
		final int actionId = 572;

		JsonObject jo = new JsonObject();
		AppState state = AppState.getInstance();
		game.session.send(
			  state.localeTag,  
			  CTRL_TAG, HANDLER_TAG, ACTION_TAG,
			  actionId, jo, false, true, true, null);
	}
	/**
	 * Each element of the nearestUser array becomes a new PlayerInfo. The loop then merges those
	 * entries into game.nearby.
	 */
	public static void parseNearbyUsers(JsonObject jo) {
		GameState game = GameState.getInstance();
		JsonArray users = jo.getArray(new Text("nearestUser"));
		int length = users.items.size();
		ObjectList users2 = new ObjectList();
		for(int idx = 0; idx < length; ++idx ) {
			JsonObject user = users.getObject(idx);
			PlayerInfo user2 = new PlayerInfo();
			Text key = new Text();
			key.value = "uId"; int user_id = user.getInt(key);
			user2.userId = user_id;
			key.value = "level"; int level = user.getInt(key);
			// The level is stored in attribute slot 9 rather than in a named field.
			user2.attributes.set(9, level);
			key.value = "sex"; byte sex = (byte)user.getInt(key);
			user2.sex = sex;
			// The local userName is reused for every text field; here it holds serverId, then
			// uName, uAvatar and nation in turn.
			key.value = "serverId"; Text userName = user.getText(key);
			user2.serverId = userName;
			key.value = "uName"; userName = user.getText(key);
			user2.userName = userName;
			key.value = "uAvatar"; userName = user.getText(key);
			user2.avatar = userName;
			key.value = "nation"; userName = user.getText(key);
			user2.nation = userName;
			// An empty nation text falls back to "china".
			if( user2.nation.length() <= 0 )
				user2.nation.value = ("china");
			key.value = "lat"; int lat = user.getInt(key);
			user2.location.latitude = lat;
			key.value = "lng"; int lng = user.getInt(key);
			user2.location.longitude = lng;
			users2.add(user2);
		}
		ItemList stack = game.nearby;
		int length2 = users2.size();
		// Only users whose id is not yet in the list are appended. An existing entry keeps its old
		// data, so a repeated reply does not refresh that user's position.
		for(int idx = 0; idx < length2; ++idx ) {
			PlayerInfo user_coords = (PlayerInfo)users2.get(idx);
			PlayerInfo existing = stack.findById( user_coords.userId );
			if( existing == null ) {
				stack.entries.add(user_coords);
			}
		}
		int length3 = stack.entries.size();
		// Past 200 entries the list is rebuilt. The 50 entries returned by sortedCopy are kept,
		// and what remains is passed to truncate when it exceeds 150.
		int limit0 = 200;
		int nearest_keep = 50;
		int aggressiveTrimThreshold = 150;
		// over the limit: move the nearest users to the front and trim the rest
		if( length3 > limit0 ) {
			ObjectList nearest = stack.sortedCopy(nearest_keep);
			length = length3 - 1;
			// The loop walks backwards so that each removal does not shift entries still to be
			// visited.
			for(int idx = length; idx >= 0; --idx) {
				PlayerInfo tmp = (PlayerInfo)stack.entries.get(idx);
				if( nearest.indexOf(tmp) >= 0 ) {
					stack.entries.remove(tmp);
				}
			}
			int remains = stack.entries.size();
			if( remains > aggressiveTrimThreshold ) {
				// truncate receives the excess over 150; for example, 260 entries minus the 50
				// kept leave 210, so truncate gets 60.
				int trim_to = remains - aggressiveTrimThreshold;
				stack.entries.truncate( trim_to );
			}
			// The kept users are reinserted at index 0, ahead of every surviving entry.
			stack.entries.insertAll(0, nearest);
		}
	}
}
