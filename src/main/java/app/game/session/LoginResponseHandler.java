/*
 * Handles the server's reply to a login request (response code 20) for the server-select scene. A
 * negative or positive status clears the stored session key (for negative, only on channel 11) and
 * shows a dialog whose listener is a ServerSelectHandler set up with the scene and step 5; an
 * error for the same code shows one with step 4. On status zero it copies channel-specific account
 * fields into GameState or AppState, reads several optional flag objects and saves settings. It
 * then rebuilds the DataStore's role entries, server map and sorted role list. Two version checks
 * can end the flow by handing the scene a pending text and step; otherwise it calls selectServer.
 */
package app.game.session;

import app.data.DataStore;
import app.config.entry.ServerEntry;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.AppInfo;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.stack.ViewSorter;
import app.stack.ViewStack;
import app.startup3.NoticeLoader;
import app.text.StringTable;

public final class LoginResponseHandler extends BaseHandler {
	/**
	 * gameState is replaced by the singleton in the constructor; view is read or written by every
	 * dialog and version branch, so it has to refer to the scene that sent the request.
	 */
	public GameState gameState = (GameState) primary;
	public ServerSelectScene view = (ServerSelectScene) primary;

	public LoginResponseHandler() {
		gameState = GameState.getInstance();
	}

	@Override
	public final void onResponse(Response r) {
		switch (r.code) {
		case 20:
			// A negative status drops the session key only on channel 11 and keeps it on every
			// other channel.
			if (r.status < 0) {
				AppState appState = AppState.getInstance();
				switch (gameState.channelCode) {
				case 11:
					appState.gameData.sessionKey = null;
					break;
				default:
					break;
				}
				ServerSelectHandler handler = new ServerSelectHandler();
				handler.setup(view, 5);
				Text title = NameResolver.nameOf(22011);
				new GameDialog().showWithListener(title, r.message, 6, handler);
				break;
			}
			// A positive status drops the session key whatever the channel and shows the same
			// step-5 dialog with a different title.
			if (r.status > 0) {
				AppState.getInstance().gameData.sessionKey = null;
				ServerSelectHandler handler = new ServerSelectHandler();
				handler.setup(view, 5);
				Text title = NameResolver.nameOf(22098);
				new GameDialog().showWithListener(title, r.message, 6, handler);
				break;
			}
			if (r.status == 0) {
				// On success the response is also an OwnerHolder whose owner holds the JSON body;
				// any other response type makes this cast throw.
				OwnerHolder holder = (OwnerHolder) r;
				JsonObject buffer = holder.owner;
				AppState appState = AppState.getInstance();

				/* Account data differs per login channel. */
				if (appState.initialized) {
					// Most cases overwrite a field only when its key is present, so a missing key
					// keeps the earlier value; channels not listed leave all account fields as
					// they were.
					switch (gameState.channelCode) {
					case 3:
					case 9:
					case 24:
					case 27: {
						Text key = new Text("username");
						if (buffer.has(key)) {
							gameState.userName = buffer.getText(key);
						}
						break;
					}
					case 7: {
						Text key = new Text("bpaccount");
						if (buffer.has(key)) {
							gameState.userName = buffer.getText(key);
						}
						break;
					}
					case 8: {
						Text key = new Text("username");
						if (buffer.has(key)) {
							gameState.userName = buffer.getText(key);
						}
						Text tokenKey = new Text("access_token");
						// A missing token or info is passed on as null rather than skipped, so
						// updateLoginInfo runs on every channel-8 login.
						Text accessToken = buffer.has(tokenKey) ? buffer.getText(tokenKey) : null;
						Text infoKey = new Text("info");
						Text info = buffer.has(infoKey) ? buffer.getText(infoKey) : null;
						gameState.platform.updateLoginInfo(accessToken, info);
						break;
					}
					case 11: {
						Text key = new Text("bpaccount");
						if (buffer.has(key)) {
							appState.gameData.bpAccount = buffer.getText(key);
						}
						key.value = "";
						if (buffer.has(key)) {
							// The nested object's fields go into AppState.gameData rather than
							// GameState, each only when present.
							JsonObject buffer_obj = buffer.getObject(key);
							key.value = "";
							if (buffer_obj.has(key)) {
								appState.gameData.userId = buffer_obj.getInt(key);
							}
							key.value = "";
							if (buffer_obj.has(key)) {
								appState.gameData.userName = buffer_obj.getText(key);
							}
							key.value = "";
							if (buffer_obj.has(key)) {
								appState.gameData.openId = buffer_obj.getInt(key);
							}
							key.value = "";
							if (buffer_obj.has(key)) {
								appState.gameData.nickname = buffer_obj.getText(key);
							}
							key.value = "";
							if (buffer_obj.has(key)) {
								appState.gameData.avatar = buffer_obj.getText(key);
							}
							key.value = "";
							if (buffer_obj.has(key)) {
								appState.gameData.sessionKey = buffer_obj.getText(key);
							}
							key.value = "";
							if (buffer_obj.has(key)) {
								appState.gameData.region = buffer_obj.getText(key);
							}
						}
						break;
					}
					case 15: {
						Text key = new Text("bpaccount");
						if (buffer.has(key)) {
							gameState.userName = buffer.getText(key);
						}
						break;
					}
					case 16: {
						Text key = new Text("callBackUrl");
						appState.hintText = buffer.getText(key);
						break;
					}
					case 28: {
						Text key = new Text("username");
						if (buffer.has(key)) {
							appState.keyText = buffer.getText(key);
						}
						Text accountKey = new Text("bpaccount");
						if (buffer.has(accountKey)) {
							gameState.userName = buffer.getText(accountKey);
						}
						break;
					}
					case 30: {
						Text key = new Text("appSecret");
						if (buffer.has(key)) {
							appState.titleText = buffer.getText(key);
						}
						Text urlKey = new Text("callBackUrl");
						if (buffer.has(urlKey)) {
							appState.hintText = buffer.getText(urlKey);
						}
						break;
					}
					case 31: {
						Text key = new Text("bpaccount");
						if (buffer.has(key)) {
							gameState.userName = buffer.getText(key);
						}
						break;
					}
					default:
						break;
					}
				}

				// Forum: its text becomes sessionToken; on channel 7 loaded is always false,
				// otherwise an integer field of 0 gives false and any other value, e.g. 1, gives
				// true. Without Forum both keep their old values.
				Text forumKey = new Text("Forum");
				if (buffer.has(forumKey)) {
					JsonObject jsonobject = buffer.getObject(forumKey);
					forumKey.value = "";
					appState.sessionToken = jsonobject.getText(forumKey);
					switch (gameState.channelCode) {
					case 7:
						appState.loaded = false;
						break;
					default:
						forumKey.value = "";
						if (jsonobject.getInt(forumKey) == 0) {
							appState.loaded = false;
							break;
						}
						appState.loaded = true;
						break;
					}
				}

				// ReviewVer fills retryCount and state, and state is what the notice-loader check
				// below compares.
				Text reviewKey = new Text("ReviewVer");
				if (buffer.has(reviewKey)) {
					JsonObject jsonobject = buffer.getObject(reviewKey);
					reviewKey.value = "";
					appState.retryCount = jsonobject.getInt(reviewKey);
					reviewKey.value = "";
					appState.state = jsonobject.getInt(reviewKey);
				}

				// active is true only when the field equals exactly 1; 0 or 2 both clear it, and a
				// missing SCode leaves it unchanged.
				Text scodeKey = new Text("SCode");
				if (buffer.has(scodeKey)) {
					JsonObject jsonobject = buffer.getObject(scodeKey);
					scodeKey.value = "";
					if (jsonobject.getInt(scodeKey) == 1) {
						appState.active = true;
					} else {
						appState.active = false;
					}
				}

				// Saving happens before the version checks, so it runs even when a check below
				// ends the flow.
				gameState.settings.save();

				// At most one loader is created: state 25 with no loader creates one, state 24
				// does not, and an existing loader is kept.
				if (24 < appState.state && gameState.noticeLoader == null) {
					gameState.noticeLoader = new NoticeLoader();
				}

				Text commentKey = new Text("commentURL");
				if (buffer.has(commentKey)) {
					appState.nickText = buffer.getText(commentKey);
				}

				// A present field marks an invite and stores its code; a separate non-zero integer
				// marks the reward ready. Both flags are only ever set to true here.
				Text inviteKey = new Text("InviCode");
				if (buffer.has(inviteKey)) {
					JsonObject jsonobject = buffer.getObject(inviteKey);
					if (jsonobject != null) {
						inviteKey.value = "";
						if (jsonobject.has(inviteKey)) {
							gameState.inviteInfo.hasInvite = true;
							gameState.inviteInfo.inviCode = jsonobject.getText(inviteKey);
						}
						inviteKey.value = "";
						if (jsonobject.has(inviteKey) && jsonobject.getInt(inviteKey) != 0) {
							gameState.invite.rewardReady = true;
						}
					}
				}

				/* The server demands a newer client. */
				Text clientVerKey = new Text("clientVerMin");
				// clientVerMin above 24, e.g. 25, stops here with step 3: the catalog is not
				// rebuilt and selectServer is not called; 24 or below continues.
				if (24 < buffer.getInt(clientVerKey)) {
					clientVerKey.value = "";
					view.pending = buffer.getText(clientVerKey);
					view.pendingStep = 3;
					break;
				}

				DataStore catalog = appState.dataStore;
				JsonObject data = buffer;
				// The three collections are replaced before parsing, so nothing from an earlier
				// login survives; pending has to be filled first because the server loop looks
				// entries up in it.
				catalog.items = new ObjectList();
				catalog.itemsById = new ViewStack();
				catalog.pending = new ViewStack();
				Text key = new Text();
				key.value = "";
				if (data.has(key)) {
					JsonArray arr = data.getArray(key);
					int count = arr.items.size();
					for (int i = 0; i < count; i++) {
						JsonObject goods_obj = arr.getObject(i);
						ServerEntry goods_it = new ServerEntry();
						goods_it.readFrom(goods_obj);
						// Entries are keyed by their id as text, e.g. id 7 becomes "7", matching
						// the key the server loop builds from wId.
						key = Text.valueOf(goods_it.id);
						catalog.pending.add(goods_it, key);
						// With exactly one entry its title is replaced by resolved name 22103;
						// with two or more every entry keeps its own title.
						if (i == 0 && count == 1) {
							goods_it.title = NameResolver.nameOf(22103);
						}
					}
				}

				key.value = "";
				if (data.has(key)) {
					JsonObject jsonobject = data.getObject(key);
					if (jsonobject != null) {
						// Each object key becomes the server's key in itemsById; roleInfo is the
						// pending entry whose id equals the server's wId.
						ObjectList serv = jsonobject.keys();
						int count = serv.size();
						for (int i = 0; i < count; i++) {
							Text serverKey = (Text) serv.get(i);
							JsonObject serverJson = jsonobject.getObject(serverKey);
							ServerInfo server = new ServerInfo();
							server.readFrom(serverJson);
							catalog.itemsById.add(server, serverKey);
							key = Text.valueOf(server.wId);
							server.roleInfo = (ServerEntry) catalog.pending.getViewByKey(key);
						}
					}
				}

				key.value = "";
				if (data.has(key)) {
					// The count is taken after the server map is filled, so every role is checked
					// against the full list.
					int serverCount = catalog.itemsById.views.size();
					JsonArray arr = data.getArray(key);
					if (arr != null) {
						int count = arr.items.size();
						for (int i = 0; i < count; i++) {
							JsonObject goods_obj = arr.getObject(i);
							RoleEntry role = new RoleEntry();
							Text field = new Text();
							field.value = "";
							role.kind = goods_obj.getInt(field);
							field.value = "";
							role.title = goods_obj.getText(field);
							field.value = "";
							role.subtitle = goods_obj.getText(field);
							field.value = "";
							role.width = goods_obj.getInt(field);
							field.value = "";
							role.height = goods_obj.getInt(field);
							field.value = "";
							role.rank = goods_obj.getInt(field);
							/* Keep only roles whose server is listed and available. */
							boolean found;
							int index = 0;
							// Linear search: a role is kept only if some server has serverId equal
							// to role.width and is available. With role.width 12 and server 12
							// unavailable, the role is dropped; with no servers at all, every role
							// is dropped.
							while (true) {
								if (index >= serverCount) {
									found = false;
									break;
								}
								ServerInfo server = (ServerInfo) catalog.itemsById.getView(index);
								if (server.serverId == role.width && server.isAvailable()) {
									found = true;
									break;
								}
								index++;
							}
							if (found) {
								catalog.items.add(role);
							}
						}
						RoleRankComparator comparator = new RoleRankComparator();
						// Kept roles are sorted in place by RoleRankComparator.
						ViewSorter.sort(catalog.items, comparator, false);
					}
				}

				key.value = "";
				if (data.has(key)) {
					Text token = data.getText(key);
					// The old token is cleared only when the body carries a new one; otherwise it
					// stays.
					AppInfo.clearToken();
					AppInfo.setToken(token);
				}

				key.value = "";
				if (data.has(key)) {
					AppState.getInstance().resourceUrl = data.getText(key);
				}

				/* The server recommends a newer client. */
				Text serverVerKey = new Text("serverVerRec");
				// A recommended version above 24 also stops before selectServer, with step 4, but
				// the catalog has already been rebuilt by then.
				if (24 < buffer.getInt(serverVerKey)) {
					serverVerKey.value = "";
					view.pending = buffer.getText(serverVerKey);
					view.pendingStep = 4;
					break;
				}
				view.selectServer();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onError(int status) {
		switch (status) {
		case 20:
			ServerSelectHandler handler = new ServerSelectHandler();
			handler.setup(view, 4);
			Text title = NameResolver.nameOf(22098);
			new GameDialog().showWithListener(title, StringTable.lookup(259564), 6, handler);
			break;
		default:
			break;
		}
	}
}
