/*
 * Runs a VIP trade dialog built from UI screen 71 that spends gold (attribute 0) for coins. open
 * must run first: it creates the panel, binds element 10 as a hidden effect layer and element 4 as
 * the label, loads the cost template, and fades the widget in, centered on screen. Each draw
 * rewrites the label from the reward cap, the VIP coin value and the uses left, and reveals the
 * effect once it has loaded. runTasks handles panel result 8 (trade) and 9 (fade out). update
 * reports the trades to the task board, clears the cache and notifies any dialog listener.
 */
package game.city;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.payment2.PayUtil;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;
import m.cf.vip.VipPanel;
import m.cf.vip.VipRewardItem;
import app.json.JsonObject;

public final class CityTask extends Widget {

	public Rect frame;

	public LayoutNode panel;

	public Listener dialog;

	public AnimatedLayer sprite;

	public NestedEffectLayer building;

	public Text cost;

	/**
	 * Trades completed since this widget was created; update adds them to the task board under
	 * goldTradeKey.
	 */
	public int count;

	public GameState world;

	/**
	 * Cache created per widget in the constructor and cleared in update.
	 */
	public UiCache cityData;

	public CityTask() {
		this.world = (GameState) pn;
		this.world = GameState.getInstance();
		this.cityData = this.world.createUiCache();
	}

	@Override
	public final Widget findChild(Text s, boolean flag) {
		return null;
	}

	@Override
	public final Rect findById(int i) {
		// Delegates to panel, so it is usable only after open has created it.
		return this.panel.computeRect(i);
	}

	@Override
	public final void update() {
		// Only a positive count is added, so closing without a trade leaves task progress as it
		// was.
		if (this.count > 0) {
			this.world.taskBoard.addProgress(this.world.taskBoard.goldTradeKey, this.count);
		}

		this.cityData.clear();
		// open sets dialog to null, so this callback runs only if a listener is assigned
		// afterwards.
		if (dialog != null) {
			this.dialog.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action action) {
		addTask(this, action);
	}

	@Override
	public final void draw(Canvas2 g) {
		// Panel position and alpha are copied from the widget on every frame, so the widget's
		// fades and moves reach the panel.
		this.panel.posX = (short) Widget.originX(this);
		this.panel.posY = (short) Widget.originY(this);
		this.panel.alpha = Canvas2.blend(this.opacity, this.pointerState);
		VipPanel vip = this.world.vip;
		int valueMax = VipPanel.getRewardCap();
		int countMax = this.world.vip.computeVipValue();
		int vipCount = this.world.player.attributes.get(12);
		VipRewardItem item = (VipRewardItem) this.world.vip.vipItems.get(vipCount);
		int count = this.world.player.attributes.get(14);
		// Uses left are computed as in runTasks: getCount2 of the VIP item at attribute 12, minus
		// attribute 14.
		int countLeft = item.getCount2() - count;
		Text i22 = Text.valueOf(valueMax);
		// Placeholders 0, 1 and 2 of the cost template receive the cap, the coin value and the
		// uses left, in that order.
		Text sp = this.cost.replace(this.world.placeholder0, i22);
		Text i23 = Text.valueOf(countMax);
		sp = sp.replace(this.world.placeholder1, i23);
		Text label = Text.valueOf(countLeft);
		label = sp.replace(this.world.placeholder2, label);
		this.sprite.name = label;
		// The effect is revealed once, on the first frame after its stage has loaded. At scale
		// 10000 it is first moved down by half the frame height; for example a height of 120 gives
		// 60.
		if (!this.building.visible && this.building.effect.stage.isLoaded()) {
			NestedEffectLayer effectLayer = this.building;
			Rect rect = this.frame;
			if (effectLayer.effect.stage.isLoaded() && effectLayer.effect.scaleX == 10000) {
				int top = effectLayer.effect.bounds.y;
				int h = effectLayer.effect.bounds.height;
				effectLayer.effect.setScreenXY(0, rect.height >> 1);
			}

			this.building.effect.setDirection(2);
			this.building.visible = true;
		}

		this.panel.draw(g);
	}

	@Override
	public final void runTasks() {
		// The value from renderFrame selects the handler; values other than 8 and 9 do nothing.
		switch (this.panel.renderFrame()) {
			case 8:
				// While manor data is stale, a refresh is requested and this press makes no trade.
				if (this.world.isManorStale()) {
					this.world.sound.play(13);
					ManorRequests manor = this.world.session.buildingModule;
					ManorRequests.refreshManor();
				} else {
					int vipCount = this.world.player.attributes.get(12);
					VipRewardItem item = (VipRewardItem) this.world.vip.vipItems.get(vipCount);
					int count = this.world.player.attributes.get(14);
					int countLeft = item.getCount2() - count;
					// Checks run in this order: uses left first, then gold; either failure sets
					// sound 13 and changes nothing.
					if (countLeft <= 0) {
						this.world.sound.play(13);
						MatchScreen dl = new MatchScreen();
						dl.castSpell(NameResolver.nameOf(22073), 6, 1, null);
						break;
					}

					VipPanel vip = this.world.vip;
					int valueMax = VipPanel.getRewardCap();
					// Gold must cover the whole cap; for example, with a cap of 50, gold 40 is
					// rejected, while gold 60 is accepted and passed to addGold as -50.
					int gold = this.world.player.attributes.get(0);
					if (valueMax > gold) {
						this.world.sound.play(13);
						MatchScreen dl = new MatchScreen();
						dl.castSpell(NameResolver.nameOf(22066), 6, 1, null);
					} else {
						this.world.sound.play(0);
						count = count + 1;
						int countMax = this.world.vip.computeVipValue();
						// The used counter goes up by one; for example, 2 of 3 used becomes 3, so
						// the next press hits the no-uses message.
						this.world.player.attributes.set(14, count);
						this.world.addCoins(countMax);
						this.world.addGold(0 - valueMax);
						PayUtil pay = this.world.session.eventModule;
						GameState state = GameState.getInstance();
						Text category = new Text("villagecp");
						Text userKey = new Text("user");
						Text tradeKey = new Text("goldTrade");
						JsonObject params = new JsonObject();
						// One Text key is reused: its value is set to income and then to FBAmt,
						// with a put after each.
						Text key = new Text();
						key.value = "income";
						params.put(key, countMax);
						key.value = "FBAmt";
						params.put(key, valueMax);
						AppState appState = AppState.getInstance();
						state.session.send(appState.baseUrl, category, userKey, tradeKey, 6500, params, true, true, true, null);
						// Counted only after a successful trade, so that update can report it.
						++this.count;
					}
				}
				break;
			case 9:
				this.world.sound.play(0);
				FadeAction fade = new FadeAction();
				// Closing mirrors open: open fades alpha from 0 to 255, and this fades from 255 to
				// 0.
				FadeAction.start(fade, this, true, 6, 255, 0);
				DialogManager.show(this, fade);
		}

	}

	@Override
	public final boolean hasPendingTasks() {
		return hasPending(this);
	}

	public final void open() {
		// Element ids 10 and 4 below refer to nodes of this screen's layout.
		this.cityData.loadScreen(71, -1);
		this.panel = this.cityData.createView(71);
		this.panel.setBounds(0, 0, this.screenX, this.screenY);
		int sID = 10;
		this.building = (NestedEffectLayer) this.panel.findById(sID);
		this.frame = this.panel.computeRect(sID);
		this.building.effect = this.world.pakCache.getPakById(505, null);
		// Kept hidden until draw sees that the effect's stage has loaded.
		this.building.visible = false;
		this.dialog = null;
		this.sprite = (AnimatedLayer) this.panel.findById(4);
		this.cost = GameState.getInstance().nameTable.nameOf(116294);
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, false, 6, 0, 255);
		// Centers the panel: a screen 800 wide with a panel 600 wide gives x 100.
		beginInteraction(this, fade, (this.screenX - this.panel.width2) / 2, (this.screenY - this.panel.height2) / 2, this.panel.width2, this.panel.height2);
	}
}
