package app.pet.feed;

import app.anim.BoundsAction;
import app.anim.FadeAction;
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

/**
 * Mode screen that holds a list panel on top and an action panel below, each sliding in from its
 * own side.
 */
public final class MainPanel extends ModeHandler {
	public FinalRecord topPanel;
	public LayoutNode layout;
	public DinnerState bottomPanel;
	public UiCache display;

	public MainPanel() {
		super();
		// The panels start as the shared placeholder, so the null checks in setModel do not stop
		// calls on it before prepare has run.
		this.topPanel = (FinalRecord) MainPanel.placeholder;
		this.bottomPanel = (DinnerState) MainPanel.placeholder;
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
			FinalRecord top = this.topPanel;
			top.pet = pet;
			top.refreshItems();
			top.updateLayout();
		}
		if (this.bottomPanel != null) {
			DinnerState bottom = this.bottomPanel;
			// Pending work is cancelled before the pet changes, so it does not finish against the
			// new pet.
			if (bottom.pendingCount > 0) {
				bottom.cancel(false, false);
			}
			bottom.pet = pet;
			bottom.refresh();
		}
	}
	@Override
	public final void prepare(GameScreen screen, Pet pet) {
		this.model = pet;
		this.display.loadScreen(36, -1);
		this.layout = this.display.createView(36);
		this.layout.resourceId = 0;
		// The root layout covers the whole widget and is placed before the child areas are
		// measured from it.
		this.layout.setBounds(0, 0, this.screenX, this.screenY);
		Group.addChild(screen, this, null);
		this.enabled = true;
		Rect topArea = this.layout.computeRect(3);
		this.topPanel = new FinalRecord();
		FinalRecord top = this.topPanel;
		top.pet = pet;
		top.display.loadScreen(36, -1);
		top.layout = top.display.createView(36);
		top.layout.resourceId = 6;
		top.layout.hasPendingTasks();
		top.header = (TiledImageLayer) top.layout.getChild(2);
		// The list is placed and sized from rect 6 of the top layout.
		top.listArea = top.layout.computeRect(6);
		FinalReportStep step = new FinalReportStep();
		step.owner = top;
		step.mode = 0;
		ObjectList entries = new ObjectList();
		GfGuild itemView = new GfGuild();
		itemView.display = itemView.host.createSnapshot();
		itemView.display.loadScreen(36, -1);
		itemView.setLayout(itemView.display.createView(36), true);
		top.list = new PagedList();
		PagedList.init(top.list, true, entries, itemView, step);
		top.list.spacing = 1;
		top.list.left = top.listArea.x;
		top.list.top = top.listArea.y;
		// The list is resized to its content, then its height is set back to the list area's
		// height.
		top.list.resizeToContent();
		top.list.screenY = top.listArea.height;
		top.list.scrollPos = 0;
		top.list.selectedIndex = 0;
		Group.addChild(top, top.list, null);
		top.refreshItems();
		IndexedElement variant = (IndexedElement) top.layout.getChild(1);
		// measure the areas for both variants of element 1
		variant.resourceIndex = 7;
		top.titleArea = top.layout.computeRect(22);
		variant.resourceIndex = 8;
		top.bodyArea = top.layout.computeRect(10);
		top.updateLayout();
		// The panel is centred in area 3 after updateLayout has fixed its size. Area 300 wide,
		// panel 260 wide: x moves right by 20.
		topArea.x += (topArea.width - top.layout.width2) / 2;
		topArea.y += (topArea.height - top.layout.height2) / 2;
		topArea.width = top.layout.width2;
		topArea.height = top.layout.height2;
		// slide in from the right
		BoundsAction topSlide = new BoundsAction();
		// Starts at x = screenX, off the right edge, and moves to the centred rect over 6 steps.
		BoundsAction.start(topSlide, top, false, 6, top.screenX, topArea.y, topArea.width, topArea.height, topArea.x, topArea.y, topArea.width, topArea.height);
		Group.addChild(this, top, topSlide);
		Rect bottomArea = this.layout.computeRect(5);
		this.bottomPanel = new DinnerState();
		DinnerState bottom = this.bottomPanel;
		bottom.pet = pet;
		bottom.display.loadScreen(36, -1);
		bottom.layout = bottom.display.createView(36);
		bottom.layout.resourceId = 5;
		bottom.layout.hasPendingTasks();
		bottomArea.x += (bottomArea.width - bottom.layout.width2) / 2;
		bottomArea.y += (bottomArea.height - bottom.layout.height2) / 2;
		bottomArea.width = bottom.layout.width2;
		bottomArea.height = bottom.layout.height2;
		// slide in from the left
		BoundsAction bottomSlide = new BoundsAction();
		// Starts at x = -width, just off the left edge.
		BoundsAction.start(bottomSlide, bottom, false, 6, 0 - bottomArea.width, bottomArea.y, bottomArea.width, bottomArea.height, bottomArea.x, bottomArea.y, bottomArea.width, bottomArea.height);
		Group.addChild(this, bottom, bottomSlide);
		// These layers are fetched after the panel is added. refresh uses them, so it must run
		// last.
		bottom.contentArea = bottom.layout.computeRect(7);
		bottom.label = (TextLayer) bottom.layout.getChild(8);
		bottom.animation = (AnimatedLayer) bottom.layout.getChild(9);
		bottom.leftSprite = (SpriteLayer) bottom.layout.getChild(20);
		bottom.centerSprite = (SpriteLayer) bottom.layout.getChild(7);
		bottom.rightSprite = (SpriteLayer) bottom.layout.getChild(21);
		bottom.valueImage = (TiledImageLayer) bottom.layout.getChild(19);
		bottom.buttonGroup = (GroupElement) bottom.layout.getChild(23);
		bottom.refresh();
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
