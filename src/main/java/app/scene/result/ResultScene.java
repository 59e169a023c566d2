/*
 * Scene that shows the player's VIP progress above a scrollable list of purchasable products. The
 * first runTasks call builds the page from screen 63, caches its elements, filters the catalog and
 * adds a centred ScrollList of zone-specific cells whose taps go to ResultAction mode 1. Each
 * later call lays out children, opens a VIP overlay when the page reports 26, dispatches input
 * and, when the session has no pending requests, polls startChannelPay at most once every 5 clock
 * units. draw does nothing until initialised; after that it recomputes the level, exp bar,
 * remaining points and currency text from player attributes on every frame.
 */
package app.scene.result;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.GridView;
import app.dialog.ScrollList;
import app.dialog.TileCell;
import app.layout2.IndexedElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.payment2.PayManager;
import app.scene.Scene;
import app.shop.product.Product;
import app.shop.product.ProductCatalog;
import app.shop.product.ShopText;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.cf.vip.VipRewardItem;
import m.cf.scene.BattleScene;
import m.cf.scene.VipScene;
import engine.Actor;

public final class ResultScene extends Scene {
	public UiCache view;
	public LayoutNode page;
	/**
	 * Earliest clock value at which the next startChannelPay poll may run.
	 */
	public int idleTicks;
	/**
	 * Set on the first runTasks call; draw returns early until then because the page and its
	 * elements do not exist yet.
	 */
	public boolean initialized;
	/**
	 * Full-size rectangle of bar element 22, used as the 100% width of the exp bar.
	 */
	public Rect layout;
	public SpriteLayer statBar;
	public TextLayer expBar;
	public LayoutElement iconBar;
	public TextLayer rankBar;
	public IndexedElement titleLabel;
	public TextLayer scoreBar;
	public TextLayer bonusBar;
	public TiledImageLayer backdrop;
	/**
	 * Template text 78256; draw replaces game.placeholder0 in it with attribute 0.
	 */
	public Text font;
	
	@Override
	public final Widget findChild(Text name, boolean mode) {
		return Group.findChildAt(this, name, mode);
	}
	
	@Override
	public final Rect findById(int id) {
		return null;
	}
	
	@Override
	public final void update() {
		this.view.clear();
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
		if (!this.initialized) return;
		this.page.posX = (short)Widget.originX(this);
		this.page.posY = (short)Widget.originY(this);
		this.page.alpha = Canvas2.blend(this.opacity, this.pointerState);
		// Attribute 12 is the level shown in rankBar; after the increment, old indexes the next
		// vipItems entry.
		int old = game.player.attributes.get(12);
		Text txt;
		txt = Text.valueOf(old);
		this.rankBar.setShiftedText(txt, '0');
		old += 1;
		int top = game.vip.vipItems.size();
		// With 10 VIP entries, level 9 gives old 10, so the max title 19 and a full bar are shown
		// and the exp widgets are hidden; level 3 gives old 4 and takes the else branch.
		if (old >= top) {
			this.titleLabel.resourceIndex = 19;
			this.statBar.applyLayout(this.width, this.height, this.layout.x, this.layout.y, this.layout.width, this.layout.height);
			this.expBar.visible = false;
			this.iconBar.visible = false;
		} else {
			this.titleLabel.resourceIndex = 18;
			this.expBar.visible = true;
			this.iconBar.visible = true;
			// Example: attribute 13 is 250 and entry 4 needs 1000, so expBar reads "250=1000",
			// scoreBar 750 and bonusBar 4.
			int cur = game.player.attributes.get(13);
			VipRewardItem g = (VipRewardItem)game.vip.vipItems.get(old);
			int scale2 = g.counters.get(1);
			txt = Text.valueOf(cur).append("=").append(Text.valueOf(scale2));
			this.expBar.setShiftedText(txt, '0');
			// The bar width comes from MathUtil.scaleBetween using the current points, the
			// required points and the full width of element 22.
			int barWidth = MathUtil.scaleBetween(cur, 0, 12, scale2, this.layout.width);
			this.statBar.applyLayout(this.width, this.height, this.layout.x, this.layout.y, barWidth, this.layout.height);
			txt = Text.valueOf(scale2 - cur);
			this.scoreBar.setShiftedText(txt, '0');
			txt = Text.valueOf(old);
			this.bonusBar.setShiftedText(txt, '0');
		}
		txt = Text.valueOf(game.player.attributes.get(0));
		// The currency amount from attribute 0 is put into the template in place of
		// game.placeholder0.
		this.backdrop.image = this.font.replace(game.placeholder0, txt);
		this.page.draw(canvas);
		Group.drawChildren(this, canvas);
	}
	
	@Override
	public final Actor renderFrame() {
		return null;
	}
	
	@Override
	public final void setContent(Actor item) {		
	}
	
	@Override
	public final void runTasks() {
		if (!this.initialized) {
			this.initialized = true;
			this.view = game.createUiCache();
			// Loads screen 63 before createView(63) so the page can be built from it.
			this.view.loadScreen(63, -1);
			this.page = this.view.createView(63);
			this.page.width2 = (short)this.width;
			this.page.height2 = (short)this.height;
			this.layout = this.page.computeRect(22);
			this.statBar = (SpriteLayer)this.page.findById(22);
			this.expBar = (TextLayer)this.page.findById(21);
			this.expBar.size = -1;
			this.iconBar = this.page.findById(35);
			this.rankBar = (TextLayer)this.page.findById(20);
			this.titleLabel = (IndexedElement)this.page.findById(25);
			this.scoreBar = (TextLayer)this.page.findById(23);
			this.scoreBar.size = -1;
			this.bonusBar = (TextLayer)this.page.findById(24);
			this.backdrop = (TiledImageLayer)this.page.findById(5);
		
			this.font = ShopText.lookup(78256);
			Rect rect = this.page.computeRect(17);
			
			ProductCatalog cat = game.catalog;
			GameState g = GameState.getInstance();
			ObjectList list = new ObjectList();
			{
				// Type 0 products are always listed; zones 9 and 29 also list type 1 products
				// while monthCardListed is set, and other zones skip non-zero types.
				int cnt = cat.products.size();
				for (int i = 0; i < cnt; ++i) {
					Product val = (Product)cat.products.getView(i);
					if (val.type == 0) {
						list.add(val);
					} else {
						switch (g.zoneId) {
						case 9:
						case 29: {
							if (val.type != 1) continue;
							if (!g.monthCardListed) continue;
						} list.add(val); break;
						}
					}
				}
			}
			
			// Every list cell passes its tapped product to ResultAction in mode 1.
			ResultAction st = new ResultAction();
			st.mode = 1;
			TileCell adapter;
			// Zones 0, 9 and 29 list products with ResultPanel cells; other zones use
			// ItemResultPanel. The prototype owns its own UI cache.
			switch (game.zoneId) {
			case 0:
			case 9:
			case 29: {
				ResultPanel g0 = new ResultPanel();
				adapter = g0;
				g0.view = g0.game.createUiCache();
				g0.view.loadScreen(63, -1);
				g0.attach(g0.view.createView(63));
			} break;
			default: {
				ItemResultPanel g1 = new ItemResultPanel();
				adapter = g1;
				g1.view = g1.game.createUiCache();
				g1.view.loadScreen(63, -1);
				g1.attach(g1.view.createView(63));
			} break;
			}
			ScrollList v = new ScrollList();
			ScrollList.init(v, true, list, adapter, st);
			v.scrollPos = 0;
			v.spacing = 0;
			v.resizeToContent();
			// center the list horizontally within the slot, never wider than it
			int sc = v.width;
			if (sc > rect.width) sc = rect.width;
			Widget.setBounds(v, rect.x + (rect.width - sc) / 2, rect.y, sc, rect.height);
			Group.addChild(this, v, null);
		}
		
		Group.layoutChildren(this);
		// Result 26 from the page shows an ad and builds a VIP overlay scene that fades in over
		// this one.
		switch (this.page.renderFrame()) {
		case 26: {
			ads.AdShower.showAd();
			BattleScene sc = new BattleScene();
			sc.callback = null;
			sc.vipReceiver.loadScreen(63, -1);
			sc.node = sc.vipReceiver.createView(63);
			sc.node.resourceId = 20;
			sc.node.setBounds(0, 0, sc.width, sc.height);
			sc.layout = (TextLayer)sc.node.findById(32);
			sc.layout.size = -1;
			ObjectList list = new ObjectList();
			{
				int cnt = game.vip.vipItems.size();
				// The loop starts at 1, so the first VIP entry is left out of the grid.
				for (int i = 1; i < cnt; ++i) {
					list.add((VipRewardItem)game.vip.vipItems.get(i));
				}
			}
			VipScene g = new VipScene();
			g.scene = game.createUiCache();
			g.scene.loadScreen(63, -1);
			g.bindSceneState(g.scene.createView(63));
			Rect rc = sc.node.computeRect(31);
			sc.dataSet = new GridView();
			GridView.setup(sc.dataSet, true, list, g, null);
			sc.dataSet.cellSpacingX = 0;
			sc.dataSet.cellSpacingY = 0;
			Widget.setBounds(sc.dataSet, rc.x, rc.y, rc.width, rc.height);
			Group.addChild(sc, sc.dataSet, null);
			// The grid opens on the page that matches the player's current level, attribute 12.
			sc.dataSet.pageIndex = game.player.attributes.get(12);
			FadeAction t = new FadeAction();
			// The overlay fades from alpha 0 to 255, and interaction begins with that fade.
			FadeAction.start(t, sc, false, 6, 0, 255);
			Widget.beginInteraction(sc, t, 0, 0, sc.width, sc.height);
		} break;
		}
		Group.dispatchInput(this);
		
		// Polling waits while session requests are pending; if now is 100 and idleTicks is 100 or
		// less, it runs and the next poll waits until 105.
		if (game.session.getPendingCount() > 0) return;
		int val = game.clock.now();
		if (this.idleTicks > val) return;
		this.idleTicks = val + 5;
		PayManager p = game.session.itemModule;
		p.startChannelPay();
	}
	
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
	
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
	
	@Override
	public final int isEnabled() {
		return -1;
	}
	
	@Override
	public final boolean isLocked() {
		return false;
	}
	
	@Override
	public final boolean canGoBack() {
		return true;
	}
	
	@Override
	public final boolean canGoForward() {
		return true;
	}
	
	@Override
	public final boolean canSkip() {
		return false;
	}
	
	@Override
	public final void createCopy() {
	}
}
