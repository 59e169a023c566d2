/*
 * Connects the game to the channel SDK picked by PlatformChannel.channel, which must be set before
 * construction because the platform field is resolved then. Calls that reach the SDK are not made
 * directly: login, logout, enterPlatform, enterBBS, pay, resume and pause each post a Message to
 * handler, with a code from 0 to 6 and this adapter as obj. handleMessage maps each code back to
 * its platform call. pay first flattens the order into JSON text kept in signedPayload, which code
 * 4 then hands over. The constructor builds this channel's list of supported command names for
 * matchesAny.
 */
package platform.sdk.adapter;

import android.os.Message;

import app.json.JsonObject;
import app.mathutil.MessageHandler;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import platform.Platform;
import platform.PlatformManager;
import platform.sdk.PaymentOrder;
import platform.sdk.PlatformBase;

public final class PlatformAdapter extends PlatformBase implements MessageHandler {
	/**
	 * Resolved once per adapter from the channel name at construction; getPlatformCode and
	 * getChannelName, by contrast, read the channel each time they are called.
	 */
	private Platform platform = PlatformManager.getPlatform(PlatformChannel.channel);
	/**
	 * Set by LoginCallback on success and cleared when code 1 is handled, not when logout is
	 * called.
	 */
	boolean loggedIn;
	/**
	 * Written by pay and read when code 4 is handled; a second pay before that message is handled
	 * overwrites it.
	 */
	private String signedPayload;

	public final void enterGame(Text partyName) {
		platform.enterGame(partyName.value);
	}

	public final void updateLoginInfo(Text partyName, Text loginMode) {
		// Skips the SDK call unless both texts are present.
		if ((partyName != null) && (loginMode != null))
			platform.updateLoginInfo(partyName.value, loginMode.value);
	}

	public final void pay(PaymentOrder order) {
		JsonObject obj = new JsonObject();
		obj.put(new Text("amount"), order.amount);
		obj.put(new Text("productId"), order.productId);
		obj.put(new Text("productName"), order.productName);
		obj.put(new Text("productDesc"), order.productDesc);

		// An integer field is added only when it is non-negative, so a -1 from PaymentOrder's
		// constructor leaves its key out; Text fields go to put without a check.
		if (order.productCount >= 0) {
			obj.put(new Text("productCount"), order.productCount);
		}

		if (order.userId >= 0) {
			obj.put(new Text("userId"), order.userId);
		}

		obj.put(new Text("userName"), order.userName);

		if (order.serverId >= 0) {
			obj.put(new Text("serverId"), order.serverId);
		}

		obj.put(new Text("serverName"), order.serverName);
		obj.put(new Text("appSecret"), order.appSecret);
		obj.put(new Text("accessToken"), order.accessToken);
		obj.put(new Text("platformUserId"), order.platformUserId);
		obj.put(new Text("notifyUrl"), order.notifyUrl);

		if (order.fbMoney >= 0) {
			obj.put(new Text("FBMoney"), order.fbMoney);
		}

		if (order.gamerVip >= 0) {
			obj.put(new Text("gamerVip"), order.gamerVip);
		}

		if (order.userLevel >= 0) {
			obj.put(new Text("userLv"), order.userLevel);
		}

		obj.put(new Text("partyName"), order.partyName);

		// Always added, joining serverId, userId and productId with commas; for example serverId
		// 3, userId 1024 and productId p1 give 3,1024,p1, and unset ids appear as -1 here even
		// though their own keys were left out.
		obj.put(new Text("callBackInfo"), new Text("").append(order.serverId).append(",").append(order.userId).append(",")
				.append(order.productId));

		// Kept in a field because the SDK pay call runs later, when code 4 is handled.
		signedPayload = obj.toText().value;

		Message message = new Message();
		message.what = 4;
		message.obj = this;
		handler.sendMessage(message);
	}

	public final int getPlatformCode() {
		// Numeric code for each channel name, compared case-sensitively with equals on the
		// literal, so an unlisted or null channel falls through to 0.
		return 
		 "EGame".equals(PlatformChannel.channel) ? 4 : 
	     "XiaoMi".equals(PlatformChannel.channel) ? 5 : 
         "UC".equals(PlatformChannel.channel) ? 7 : 
		 "CMGE".equals(PlatformChannel.channel) ? 8 : 
		 "91".equals(PlatformChannel.channel) ? 10 : 
		 "360".equals(PlatformChannel.channel) ? 11 : 
		 "BaiDu".equals(PlatformChannel.channel) ? 14 : 
		 "WanDouJia".equals(PlatformChannel.channel) ? 17 : 
		 "Sina".equals(PlatformChannel.channel) ? 18 : 
		 "DuoKu".equals(PlatformChannel.channel) ? 19 : 
		 "Lenovo".equals(PlatformChannel.channel) ? 20 : 
		 "AnZhi".equals(PlatformChannel.channel) ? 21 : 
		 "DownJoy".equals(PlatformChannel.channel) ? 22 : 
		 "SoGou".equals(PlatformChannel.channel) ? 23 : 
		 "MuZhiWan".equals(PlatformChannel.channel) ? 24 : 
		 "3G".equals(PlatformChannel.channel) ? 25 : 
		 "MMIAP".equals(PlatformChannel.channel) ? 26 : 
		 "OPPO".equals(PlatformChannel.channel) ? 16 : 
		 "Tencent".equals(PlatformChannel.channel) ? 33 : 
		 "KuWo".equals(PlatformChannel.channel) ? 32 : 
		 "ViVo".equals(PlatformChannel.channel) ? 30 : 
		 "17173".equals(PlatformChannel.channel) ? 31 : 0;
	}

	public final Text getChannelName() {
		// Maps each known channel to a label text, several of them spelled differently from the
		// channel name; an unlisted or null channel falls back to HF, the same label PlatformBase
		// returns.
		return new Text("17173".equals(PlatformChannel.channel) ? "17173" : "360".equals(PlatformChannel.channel) ? "360" : "91".equals(PlatformChannel.channel) ? "91_ANDROID" : 
						"XiaoMi".equals(PlatformChannel.channel) ? "MI" : "UC".equals(PlatformChannel.channel) ? "UC" : 
						"CMGE".equals(PlatformChannel.channel) ? "CMGE" : "MuZhiWan".equals(PlatformChannel.channel) ? "MUZHIWAN" : "3G".equals(PlatformChannel.channel) ? "3G" : 
						"EGame".equals(PlatformChannel.channel) ? "EGame" : "DownJoy".equals(PlatformChannel.channel) ? "DL" : "BaiDu".equals(PlatformChannel.channel) ? "Baidu" : 
						"Sina".equals(PlatformChannel.channel) ? "SINA" : "Lenovo".equals(PlatformChannel.channel) ? "LENOVO" : 
						"AnZhi".equals(PlatformChannel.channel) ? "ANZHI" : "DuoKu".equals(PlatformChannel.channel) ? "DK" : "MMIAP".equals(PlatformChannel.channel) ? "MMIAP" : 
						"SoGou".equals(PlatformChannel.channel) ? "SOUGOU" : "OPPO".equals(PlatformChannel.channel) ? "OPPO" : "WanDouJia".equals(PlatformChannel.channel) ? "WDJ" : 
						"ViVo".equals(PlatformChannel.channel) ? "VIVO" : "Tencent".equals(PlatformChannel.channel) ? "TENCENT" : "KuWo".equals(PlatformChannel.channel) ? "KUWO" : 
						"HF");
	}

	public final void login() {
		// Only queues code 0; the SDK login, and any result through LoginCallback, comes
		// afterwards.
		Message message = new Message();
		message.what = 0;
		message.obj = this;
		handler.sendMessage(message);
	}

	public final void logout() {
		Message message = new Message();
		message.what = 1;
		message.obj = this;
		handler.sendMessage(message);
	}

	public final boolean isLoggedIn() {
		return this.loggedIn;
	}

	public final void enterPlatform() {
		Message message = new Message();
		message.what = 2;
		message.obj = this;
		handler.sendMessage(message);
	}

	public final void resume() {
		Message message = new Message();
		message.what = 5;
		message.obj = this;
		handler.sendMessage(message);
	}

	public final void pause() {
		Message message = new Message();
		message.what = 6;
		message.obj = this;
		handler.sendMessage(message);
	}

	public final void enterBBS() {
		Message message = new Message();
		message.what = 3;
		message.obj = this;
		handler.sendMessage(message);
	}

	public final boolean isInitialized() {
		// Asks the SDK directly rather than going through the handler.
		return this.platform.isInitOver();
	}

	public PlatformAdapter() {
		// Example: a channel named in none of the conditions below ends with GetEDITION, GetBP,
		// Login, Buy and Logout, in that order.
		ObjectList eventList = new ObjectList();

		eventList.add(new Text("GetEDITION"));

		eventList.add(new Text("GetBP"));

		if (("EGame".equals(PlatformChannel.channel)) && ("MMIAP".equals(PlatformChannel.channel))) {
		} else {
			eventList.add(new Text("Login"));
		}

		eventList.add(new Text("Buy"));

		// Logo is added only for the ten channel names listed here.
		if (("CMGE".equals(PlatformChannel.channel)) || ("MuZhiWan".equals(PlatformChannel.channel))
				|| ("3G".equals(PlatformChannel.channel)) || ("DownJoy".equals(PlatformChannel.channel))
				|| ("DuoKu".equals(PlatformChannel.channel)) || ("UC".equals(PlatformChannel.channel))
				|| ("AnZhi".equals(PlatformChannel.channel)) || ("TW_CMGE".equals(PlatformChannel.channel))
				|| ("17173".equals(PlatformChannel.channel)) || ("KuWo".equals(PlatformChannel.channel))) {
			eventList.add(new Text("Logo"));
		}

		eventList.add(new Text("Logout"));

		if (("CMGE".equals(PlatformChannel.channel)) || ("17173".equals(PlatformChannel.channel))
				|| ("AnZhi".equals(PlatformChannel.channel)) || ("DownJoy".equals(PlatformChannel.channel))
				|| ("DuoKu".equals(PlatformChannel.channel)) || ("Sina".equals(PlatformChannel.channel))
				|| ("91".equals(PlatformChannel.channel))) {
			eventList.add(new Text("IsLogined"));
		}

		if ("CMGE".equals(PlatformChannel.channel)) {
			eventList.add(new Text("UpdateLoginInfo"));
		}

		if (("360".equals(PlatformChannel.channel)) || ("91".equals(PlatformChannel.channel))) {
			eventList.add(new Text("EnterBBS"));
		}

		if (("AnZhi".equals(PlatformChannel.channel)) || ("OPPO".equals(PlatformChannel.channel))
				|| ("XiaoMi".equals(PlatformChannel.channel))|| ("91".equals(PlatformChannel.channel))) {
			eventList.add(new Text("EnterPlatform"));
		}
		
		if (("KuWo".equals(PlatformChannel.channel)) || ("SoGou".equals(PlatformChannel.channel))) {
			eventList.add(new Text("EnterGameWithServerID"));
		}
		
		if ("91".equals(PlatformChannel.channel)) {
			eventList.add(new Text("ShowFeedback"));
		}
		
		if ("91".equals(PlatformChannel.channel)) {
			eventList.add(new Text("ShowPausePage"));
		}

		if ("SoGou".equals(PlatformChannel.channel)) {
			eventList.add(new Text("ChangeUINInPlatform"));
		}

		// Handing the list to setListeners is what lets matchesAny answer for this channel.
		setListeners(eventList);
		// A new adapter starts logged out; only a successful LoginCallback sets this.
		this.loggedIn = false;
	}

	public final void handleMessage(Message message) {
		// Codes outside 0 to 6 are ignored. Code 1 clears loggedIn right after the SDK logout
		// call, while a login is marked only when LoginCallback reports success.
		switch (message.what) {
		case 0:
			// Each login gets a new callback bound to this adapter so that it can set loggedIn.
			this.platform.login(new LoginCallback(this));
			break;
		case 1:
			this.platform.logout();
			this.loggedIn = false;
			break;
		case 2:
			this.platform.enterPlatform();
			break;
		case 3:
			this.platform.enterBBS();
			break;
		case 4:
			this.platform.pay(this.signedPayload);
			break;
		case 5:
			this.platform.resume();
			break;
		case 6:
			this.platform.pause();
		}
	}
}
