/*
 * Popup that lists the login's role entries and lets one be picked. setupScene loads layout screen
 * 2, sizes text element 7 with a TextPager, places list element 8 below it, and fills a ScrollList
 * from the DataStore items using a GameLayer template cell and a state-1 GameMessageHandler. It
 * then fades in centred on screen. runTasks plays a sound and fades out when the layout returns
 * 30. update pops the pak layer pushed in the constructor and calls the listener.
 */
package app.game.session.view;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.dialog.ScrollList;
import app.game.session.RoleEntry;
import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.text.StringTable;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class GameView extends Group {
	public LayoutNode layout;
	public Listener listener;
	public ScrollList popup;
	public RoleEntry info;

	public GameView() {
		// The layer pushed here is popped in update, so each view must be updated once to keep the
		// pak cache balanced.
		host.pakCache.pushLayer();
		surface = host.createUiCache();
	}

	@Override
	public final Widget findChild(Text text, boolean z) {
		return Group.findChildAt(this, text, z);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		// Children are updated after the surface is cleared; the listener runs last and gets null,
		// not a role.
		surface.clear();
		Group.updateChildren(this);
		host.pakCache.popLayer();
		Listener listener = this.listener;
		if (listener != null) {
			listener.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	public final void setupScene(Listener listener) {
		this.listener = listener;
		this.surface.loadScreen(2, -1);
		this.layout = this.surface.createView(2);
		this.layout.resourceId = 5;
		this.layout.hasPendingTasks();
		Rect rect = this.layout.computeRect(7);
		AnimatedLayer anim = (AnimatedLayer) this.layout.findById(7);
		anim.name = this.host.texts.strings.defaultName;
		TextPager pager = new TextPager();
		pager.setSize(rect.width, rect.height);
		pager.setOptions(anim.speed, 0, 0, anim.frameWidth,
			anim.frameHeight, anim.frameCount, anim.direction,
			anim.lineSpacing);
		pager.layoutText(this.host.texts.strings.defaultName);
		pager.updateViewHeight();
		anim.applyLayout(this.layout.width2, this.layout.height2, rect.x,
			rect.y, pager.contentWidth, pager.viewHeight);
		// Element 8 starts one pixel below the paged text and fills the rest minus 12: layout
		// height 400, rect.y 40 and viewHeight 100 give newY 141 and height 247.
		int newY = pager.viewHeight + rect.y + 1;
		Rect rect2 = this.layout.computeRect(8);
		IndexedElement indexedElement = (IndexedElement) this.layout
			.findById(8);
		int height = (this.layout.height2 - newY) - 12;

		indexedElement.applyLayout(this.layout.width2, this.layout.height2,
			rect2.x, newY, rect2.width, height);
		AppState appState = AppState.getInstance();
		// When login filtering kept no role, one entry built from the player's serverId and userId
		// keeps the list from being empty; parseInt throws if serverId is not numeric.
		if (appState.dataStore.items.size() == 0) {
			RoleEntry item = new RoleEntry();
			item.width = Integer.parseInt(this.host.player.serverId.value);
			item.kind = this.host.player.userId;
			item.title = StringTable.lookup(259582);
			appState.dataStore.items.add(item);
		}
		Rect rect3 = this.layout.computeRect(0x16);
		GameMessageHandler handler = new GameMessageHandler();
		handler.bind(this, 1);
		GameLayer cell = new GameLayer();
		// The template cell gets its own UiCache and screen-2 layout before it is handed to the
		// list.
		cell.surface = cell.host.createUiCache();
		cell.surface.loadScreen(2, -1);
		cell.setLayout(cell.surface.createView(2));
		this.popup = new ScrollList();
		ScrollList.init(this.popup, false, appState.dataStore.items, cell, handler);
		this.popup.spacing = 1;
		this.popup.scrollPos = 0;
		Widget.setBounds(this.popup, rect3.x, rect3.y, rect3.width,
			rect3.height);
		Group.addChild(this, this.popup, null);

		// Centring: screen width 800 and layout width 600 give an offset of 100.
		int offsetX = (screenX - this.layout.width2) / 2;
		int offsetY = (screenY - this.layout.height2) / 2;
		FadeAction action = new FadeAction();
		// Fades in from 0 to 255; showPopup runs the reverse fade, 255 to 0.
		FadeAction.start(action, this, false, 6, 0, 255);
		Widget.beginInteraction(this, action, offsetX, offsetY,
			this.layout.width2, this.layout.height2);
	}

	@Override
	public final void addChild(Widget c, Action a) {
		Group.addChild(this, c, a);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.alpha = Canvas2.blend(opacity, pointerState);
		this.layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		// Only result 30 plays the sound and fades out; children are laid out and given input on
		// every frame either way.
		switch (this.layout.renderFrame()) {
		case 30:
			host.sound.play(0);
			this.showPopup();
			break;
		default:
			break;
		}
		Group.layoutChildren(this);
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget c, Action a) {
		Group.removeChild(this, c, a);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	public final void showPopup() {
		FadeAction action = new FadeAction();
		FadeAction.start(action, this, true, 6, 255, 0);
		DialogManager.show(this, action);
	}

	public UiCache surface;
}
