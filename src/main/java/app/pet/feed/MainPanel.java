/*
 * Builds a two-part screen for a pet. prepare loads the base layout and adds itself to the game
 * screen. It then builds an action-menu scene centered in layout area 3 and a feed scene centered
 * in area 5, each sliding in with a bounds animation. setModel later pushes a new pet into both
 * scenes, and runTasks removes the handler with a fade once the screen's mode handler is something
 * else. prepare must run before draw, because layout is only assigned there.
 */
package app.pet.feed;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.dialog.ItemCell;
import app.dialog.PagedList;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.screen.GameScreen;
import app.screen.ModeHandler;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MainPanel extends ModeHandler {
	public ActionMenuScene topPanel;
	public LayoutNode layout;
	public FeedScene bottomPanel;
	public UiCache display;

	public MainPanel() {
		super();
		// Both scene fields start as the shared placeholder cast to the scene types; setModel
		// skips a scene only when its field is null.
		this.topPanel = (ActionMenuScene) MainPanel.placeholder;
		this.bottomPanel = (FeedScene) MainPanel.placeholder;
		this.display = host.createUiCache();
	}
	@Override
	public final Widget findChild(Text key, boolean recursive) {
		return Group.findChildAt(this, key, recursive);
	}
	@Override
	public final Rect findById(int id) {
		return null;
	}
	@Override
	public final void update() {
		this.display.clear();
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
	public final void setModel(Pet pet) {
		this.model = pet;
		if (this.topPanel != null) {
			ActionMenuScene top = this.topPanel;
			top.save = pet;
			top.showActionMenu();
			top.handleMenuChoice();
		}
		// Pending feed actions are committed while bottom.save still holds the previous pet,
		// before the new pet is assigned.
		if (this.bottomPanel != null) {
			FeedScene bottom = this.bottomPanel;
			if (bottom.pendingActions > 0) {
				bottom.commitFeed(false, false);
			}
			bottom.save = pet;
			bottom.syncAnimation();
		}
	}
	@Override
	public final void prepare(GameScreen screen, Pet pet) {
		this.model = pet;
		this.display.loadScreen(36, -1);
		this.layout = this.display.createView(36);
		this.layout.resourceId = 0;
		// The layout covers the whole widget from its origin; draw copies position but not size,
		// so this is where the layout gets its size.
		this.layout.setBounds(0, 0, this.screenX, this.screenY);
		Group.addChild(screen, this, null);
		this.enabled = true;
		Rect topArea = this.layout.computeRect(3);
		this.topPanel = new ActionMenuScene();
		ActionMenuScene top = this.topPanel;
		top.save = pet;
		top.renderer.loadScreen(36, -1);
		top.pet = top.renderer.createView(36);
		top.pet.resourceId = 6;
		top.pet.hasPendingTasks();
		top.petData = (TiledImageLayer) top.pet.findById(2);
		top.actionSprite = top.pet.computeRect(6);
		ActionMenuListener step = new ActionMenuListener();
		step.scene = top;
		step.actionType = 0;
		ObjectList entries = new ObjectList();
		ItemCell itemView = new ItemCell();
		itemView.ring = itemView.host.createUiCache();
		itemView.ring.loadScreen(36, -1);
		itemView.bindLayer(itemView.ring.createView(36), true);
		top.menu = new PagedList();
		PagedList.init(top.menu, true, entries, itemView, step);
		top.menu.spacing = 1;
		top.menu.left = top.actionSprite.x;
		top.menu.top = top.actionSprite.y;
		// resizeToContent sizes the list, then its height is overwritten with the action area's
		// height, so the visible height stays fixed however many entries there are; scroll and
		// selection restart at 0.
		top.menu.resizeToContent();
		top.menu.screenY = top.actionSprite.height;
		top.menu.scrollPos = 0;
		top.menu.selectedIndex = 0;
		Group.addChild(top, top.menu, null);
		top.showActionMenu();
		IndexedElement variant = (IndexedElement) top.pet.findById(1);
		// measure the areas for both variants of element 1
		variant.resourceIndex = 7;
		top.feedSprite = top.pet.computeRect(22);
		variant.resourceIndex = 8;
		top.sleepSprite = top.pet.computeRect(10);
		top.handleMenuChoice();
		// Centers the scene in area 3: an area 400 wide with a scene 300 wide moves x right by 50
		// and narrows the width to 300, and height is handled the same way.
		topArea.x += (topArea.width - top.pet.width2) / 2;
		topArea.y += (topArea.height - top.pet.height2) / 2;
		topArea.width = top.pet.width2;
		topArea.height = top.pet.height2;
		// slide in from the right
		BoundsAction topSlide = new BoundsAction();
		// Starts at x equal to the scene's screenX and ends at the centered rectangle, keeping y
		// and size fixed.
		BoundsAction.start(topSlide, top, false, 6, top.screenX, topArea.y, topArea.width, topArea.height, topArea.x, topArea.y, topArea.width, topArea.height);
		Group.addChild(this, top, topSlide);
		Rect bottomArea = this.layout.computeRect(5);
		this.bottomPanel = new FeedScene();
		FeedScene bottom = this.bottomPanel;
		bottom.save = pet;
		bottom.renderer.loadScreen(36, -1);
		bottom.pet = bottom.renderer.createView(36);
		bottom.pet.resourceId = 5;
		bottom.pet.hasPendingTasks();
		bottomArea.x += (bottomArea.width - bottom.pet.width2) / 2;
		bottomArea.y += (bottomArea.height - bottom.pet.height2) / 2;
		bottomArea.width = bottom.pet.width2;
		bottomArea.height = bottom.pet.height2;
		// slide in from the left
		BoundsAction bottomSlide = new BoundsAction();
		// Starts at x = -width, just past the left edge, and ends at the centered rectangle in
		// area 5.
		BoundsAction.start(bottomSlide, bottom, false, 6, 0 - bottomArea.width, bottomArea.y, bottomArea.width, bottomArea.height, bottomArea.x, bottomArea.y, bottomArea.width, bottomArea.height);
		Group.addChild(this, bottom, bottomSlide);
		bottom.bounds15 = bottom.pet.computeRect(7);
		bottom.textView = (TextLayer) bottom.pet.findById(8);
		bottom.label = (AnimatedLayer) bottom.pet.findById(9);
		bottom.sprite = (SpriteLayer) bottom.pet.findById(20);
		bottom.overlaySprite = (SpriteLayer) bottom.pet.findById(7);
		bottom.countSprite = (SpriteLayer) bottom.pet.findById(21);
		bottom.subtitle = (TiledImageLayer) bottom.pet.findById(19);
		bottom.timer = (GroupElement) bottom.pet.findById(23);
		// Runs after every layer field of the feed scene has been bound.
		bottom.syncAnimation();
	}
	@Override
	public final void draw(Canvas2 canvas) {
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// fade out once the screen has switched to another mode handler
		if (!Widget.hasPending(this)) {
			GameScreen screen = (GameScreen) this.container;
			if (screen != null) {
				if (screen.modeHandler != this) {
					FadeAction fade = new FadeAction();
					FadeAction.start(fade, this, true, 6, 255, 0);
					this.container.removeChild(this, fade);
					return;
				}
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
}
