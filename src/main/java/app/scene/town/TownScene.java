/*
 * Scene that greets the player and lists the purchase events cached in AppState as TownAction
 * cells. The constructor creates the UI cache, and enter must run before draw or runTasks because
 * it builds the layout node they use. enter loads screen 63, fills the greeting, adds a ScrollList
 * into slot 13 and fades the scene in. runTasks lays out children, closes through DialogManager
 * with a fade-out when the page reports 46, and dispatches input.
 */
package app.scene.town;

import app.config.AppState;
import app.anim.FadeAction;
import app.dialog.ScrollList;
import app.dialog.DialogManager;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.shop.product.ShopText;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class TownScene extends Group {
	public UiCache tiles;
	public LayoutNode camera;
	/**
	 * enter sets this to null, so update notifies no listener unless one is assigned afterwards.
	 */
	public Listener hud;
	
	public TownScene() {
		this.tiles = game.createUiCache();
	}
	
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
		this.tiles.clear();
		Group.updateChildren(this);
		Listener s = this.hud;
		if (s != null) s.onComplete(null);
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
		// Only position and alpha are refreshed here; the node's size is set once in enter.
		this.camera.posX = (short)Widget.originX(this);
		this.camera.posY = (short)Widget.originY(this);
		this.camera.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.camera.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);

		switch (this.camera.renderFrame()) {
		// Result 46 shows an ad, then hands DialogManager a fade from 255 to 0 on this scene.
		case 46: {				
			ads.AdShower.showAd();
			FadeAction t = new FadeAction();
			FadeAction.start(t, this, true, 6, 255, 0);
			DialogManager.show(this, t);
		}
		}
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
	
	/**
	 * Builds the page, the greeting and the purchase list, then begins interaction with a fade-in
	 * from 0 to 255.
	 */
	public final void enter() {
		this.hud = null;
		this.tiles.loadScreen(63, -1);
		
		this.camera = this.tiles.createView(63);
		this.camera.resourceId = 9;
		this.camera.width2 = (short)this.width;
		this.camera.height2 = (short)this.height;
		AnimatedLayer name = (AnimatedLayer)this.camera.findById(16);
		Text n = game.player.userName;
		Text amt = ShopText.lookup(78263);
		// The greeting is text 78263 with game.placeholder0 replaced by the player's name.
		name.name = amt.replace(game.placeholder0, n);
		Rect rect = this.camera.computeRect(13);
		
		AppState g = AppState.getInstance();
		TownAction act = new TownAction();
		act.tiles = act.game.createUiCache();
		act.tiles.loadScreen(63, -1);
		act.attach(act.tiles.createView(63));
		
		ScrollList u = new ScrollList();
		// The list is built over AppState.listCache with a TownAction prototype and no tap action;
		// row taps are handled inside each cell's runTasks.
		ScrollList.init(u, false, g.listCache, act, null);
		u.scrollPos = 0;
		// Rows are spaced 1 apart, while the result list uses 0.
		u.spacing = 1;
		Widget.setBounds(u, rect.x, rect.y, rect.width, rect.height);
		Group.addChild(this, u, null);
				
		FadeAction t = new FadeAction();
		FadeAction.start(t, this, false, 6, 0, 255);
		Widget.beginInteraction(this, t, 0, 0, this.width, this.height);
	}
}
