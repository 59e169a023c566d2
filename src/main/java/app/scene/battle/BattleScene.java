/*
 * Starts a product purchase, then waits for the result before showing the scene's popup. start
 * stores the product and listener and appends the user and product ids to the player's serverId
 * text. In zones 0, 9 and 29 it then hands the store record to BillingBridge; other zones build a
 * PaymentOrder with zone-specific fields and pass it to the platform. In those three zones
 * runTasks watches GameState.eventCode: code 13 submits every cached purchase event through
 * startIosPay, and -2 with subtype 13 opens the popup. update reports to the hud listener, if one
 * is set, on each call.
 */
package app.scene.battle;

import app.config.AppState;
import app.config.GameState;
import app.dialog.DialogManager;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.shop.product.Product;
import app.shop.product.ProductCatalog;
import app.shop.product.ShopText;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;
import billing.BillingBridge;
import billing.PurchaseEvent;
import platform.sdk.PaymentOrder;
import app.shop.product.CurrencyProduct;

public final class BattleScene extends Widget {
	/**
	 * Set by start; update calls its onComplete with null on every update while it is non-null.
	 */
	public Listener hud;
	public Product battleState;
	/**
	 * The constructor replaces this initial value with GameState.getInstance().
	 */
	public GameState theme = (GameState) BattleScene.sharedState;
	
	public BattleScene() {
		this.theme = GameState.getInstance();
	}
	
	@Override
	public final Widget findChild(Text name, boolean mode) {
		return null;
	}
	
	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		Listener s = this.hud;
		if (s != null) s.onComplete(null);
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void draw(Canvas2 canvas) {
	}
	
	@Override
	public final void runTasks() {
		// Any zone other than 0, 9 and 29 skips the event checks and reaches openPopup on every
		// call.
		switch (this.theme.zoneId) {
		case 0:
		case 9:
		case 29:
			switch (this.theme.eventCode) {
			case 13: {
				// eventCode is reset before the batch is submitted, so a later tick does not
				// process code 13 again.
				this.theme.eventCode = -1;
				
				AppState g = AppState.getInstance();
				// The events are copied into a local list and the shared cache is emptied, so the
				// same purchases are not read from it on a later tick.
				ObjectList lst = new ObjectList();
				lst.addAll(g.listCache);
				g.listCache.clear();
				
				// With 3 cached events, indices 0 and 1 pass a null listener and index 2 gets the
				// BattleExitListener; with none cached, no pay call starts and this branch opens
				// no popup.
				int cnt = lst.size();
				for (int i = 0; i < cnt; ++i) {
					// only the last purchase reports back to close the scene
					BattleExitListener act = null;
					if (i == cnt - 1) {
						BattleExitListener s = new BattleExitListener();
						s.scene = this;
						act = s;
					}
					PurchaseEvent raw = (PurchaseEvent)lst.get(i);
					// The event's sku is the catalog key, and the product's store price and
					// currency go to startIosPay.
					CurrencyProduct g0 = (CurrencyProduct)this.theme.catalog.products.getViewByKey(raw.sku);
					switch (g0.type) {
					case 1:
						this.theme.session.itemModule.startIosPay(act, raw, g0.store.price, g0.currency);
						break;						
					default:
						this.theme.session.itemModule.startIosPay(act, raw, g0.store.price, g0.currency);
						break;
					}
				}
			} return;
			case -2:
				// For any other subtype, eventCode keeps -2, so the same check runs again on the
				// next tick.
				if (this.theme.eventSubType != 13) return;
				this.theme.eventCode = -1;
				this.openPopup();
				return;
			default:
				return;
			}
		}
		this.openPopup();
	}
	
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
	
	/**
	 * Records the product and the listener, then starts the zone's payment path and begins
	 * interaction over the scene's full bounds.
	 */
	public final void start(Product val, Listener act) {
		this.battleState = val;
		this.hud = act;
		ProductCatalog cat = this.theme.catalog;
		GameState g = GameState.getInstance();
		// The text is appended to in place, so the serverId value now ends with
		// ",<userId>,<productId>".
		g.player.serverId.append(",").append(g.player.userId).append(",").append(val.productId);
		switch (g.zoneId) {
		case 0:
		case 9:
		case 29:
			// These zones pass only the product's store record to the billing bridge instead of
			// building a platform order.
			BillingBridge.checkPurchase(((CurrencyProduct)val).store);
			break;
		default:
			AppState g0 = AppState.getInstance();
			PaymentOrder ord = new PaymentOrder();
			ord.amount = val.price;
			ord.productId = val.productId;
			ord.productName = val.productName;
			ord.productDesc = val.description;
			ord.userId = g.player.userId;
			ord.userName = g.player.userName;
			ord.serverId = Integer.parseInt(g.player.serverId.value);
			ord.serverName = g.player.getServerName();
			// Zone 11 adds token, account id and notify address from gameData; zones 16 and 30
			// take notifyUrl from hintText, and 30 also sets appSecret from titleText.
			switch (g.zoneId) {
			case 11:
				ord.accessToken = g0.gameData.accessToken;
				ord.platformUserId = g0.gameData.accountId;
				ord.notifyUrl = g0.gameData.notifyUri;
				break;
			case 16:
				ord.notifyUrl = g0.hintText;
				break;
			case 30:
				ord.notifyUrl = g0.hintText;
				ord.appSecret = g0.titleText;
				break;
			case 5: {
				// Without a guild, text 78262 is the party name; in a guild, the guild's name is.
				Text partyName = g.guild.guildInfo == null ? ShopText.lookup(78262) : g.guild.guildInfo.guildName;
				// Player attribute 0 supplies the fbMoney field.
				ord.fbMoney = g.player.attributes.get(0);
				ord.gamerVip = g.player.getVipLevel();
				ord.userLevel = g.player.getLevel();
				ord.partyName = partyName;
			} break;
			default:
			}
			// Every order is for a single unit, whatever the zone.
			ord.productCount = 1;
			g.platform.pay(ord);
		}
		Widget.beginInteraction(this, null, 0, 0, this.width, this.height);
	}
	
	/**
	 * Does nothing once the scene is detached; otherwise it is shown through DialogManager with no
	 * action.
	 */
	public final void openPopup() {
		if (this.detached) return;
		DialogManager.show(this, null);
	}
}
