/*
 * Runs the pet artifact mode. prepare builds the screen from layout 32, creates a slot panel (an
 * ArtifactListScreen with a GridView of BadgeSlot cells) and an equipped list (an
 * ArtifactListPanel with a PanelView of ItemSlot cells), and slides both in. Four
 * ArtifactActionHandlers wired in prepare carry taps and drags between the panels, reading and
 * writing selectedArtifact here. setModel switches both panels to another pet, and refreshPanels
 * rebuilds both after ArtifactMessageHandler gets a 7304 reply. Once no tasks are pending and the
 * GameScreen has moved to another mode handler, runTasks fades the scene out.
 */
package app.artifact.ui;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.dialog.GridView;
import app.dialog.PanelView;
import app.layout2.LayoutNode;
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
import com.game.artifact.Artifact;
import app.dialog.DialogManager;

public final class ArtifactScene extends ModeHandler {

	public ArtifactListScreen slotPanel;
	public ArtifactListPanel listPanel;
	public UiCache uiCache;
	/**
	 * Holds the artifact last opened in the detail screen; the resolve action reads its
	 * ownArtifactId.
	 */
	public Artifact selectedArtifact;
	public LayoutNode artifactData;

	public ArtifactScene() {
		this.slotPanel = (ArtifactListScreen) pn;
		this.listPanel = (ArtifactListPanel) pn;
		this.uiCache = game.createUiCache();
	}

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		this.uiCache.clear();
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
		this.artifactData.posX = (short) Widget.originX(this);
		this.artifactData.posY = (short) Widget.originY(this);
		this.artifactData.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.artifactData.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// The fade-out starts only after pending tasks finish and only when the containing
		// GameScreen's modeHandler is another handler. Returning early skips input dispatch for
		// that frame.
		if (!Widget.hasPending(this)) {
			GameScreen screen = (GameScreen) this.container;
			if (screen != null && screen.modeHandler != this) {
				FadeAction fadeAction = new FadeAction();
				FadeAction.start(fadeAction, this, true, 6, 255, 0);
				DialogManager.show(this, fadeAction);
				return;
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

	@Override
	public final void setModel(Pet model) {
		this.model = model;
		// Each panel is null-checked, so when a panel is absent setModel only stores the model.
		if (this.slotPanel != null) {
			this.slotPanel.attachController(model);
		}
		if (this.listPanel != null) {
			this.listPanel.setOwner(model);
		}
	}

	@Override
	public final void prepare(GameScreen screen, Pet pet) {
		this.model = pet;
		this.uiCache.loadScreen(32, -1);
		LayoutNode artifact = this.uiCache.createView(32);
		this.artifactData = artifact;
		this.artifactData.resourceId = 0;
		this.artifactData.setBounds(0, 0, this.screenX, this.screenY);
		Group.addChild(screen, this, null);
		this.enabled = true;
		// handlerA answers taps on the slot grid (action 1), and handlerB answers its long clicks
		// (action 2).
		ArtifactActionHandler handlerA = new ArtifactActionHandler();
		handlerA.setScene(this, 1);
		ArtifactActionHandler handlerB = new ArtifactActionHandler();
		handlerB.setScene(this, 2);
		Rect slotArea = this.artifactData.computeRect(3);
		this.slotPanel = new ArtifactListScreen();
		ArtifactListScreen slotScreen = this.slotPanel;
		slotScreen.store.loadScreen(32, -1);
		LayoutNode frame = slotScreen.store.createView(32);
		slotScreen.frame = frame;
		slotScreen.frame.resourceId = 6;
		slotScreen.frame.hasPendingTasks();
		// The panel is centred in layout rect 3 at the frame's own size. For example, a 300-wide
		// area and a 260-wide frame shift x by 20 and set the width to 260.
		slotArea.x += (slotArea.width - slotScreen.frame.width2) / 2;
		slotArea.y += (slotArea.height - slotScreen.frame.height2) / 2;
		slotArea.width = slotScreen.frame.width2;
		slotArea.height = slotScreen.frame.height2;
		BoundsAction action = new BoundsAction();
		// The slot panel slides in from x = screenX, at the right edge, to the centred spot.
		BoundsAction.start(action, slotScreen, false, 6, slotScreen.screenX, slotArea.y, slotArea.width, slotArea.height, slotArea.x, slotArea.y, slotArea.width, slotArea.height);
		Group.addChild(this, slotScreen, action);
		slotScreen.item = slotScreen.frame.computeRect(41);
		BadgeSlot slot = new BadgeSlot();
		slot.root = slot.game.createUiCache();
		slot.root.loadScreen(32, -1);
		LayoutNode view = slot.root.createView(32);
		slot.setPage(view);
		TiledImageLayer counter = (TiledImageLayer) slotScreen.frame.findById(54);
		// Element 54 of the frame shows the giftCounter count for id 900. This is the same id
		// whose name the resolve notice in ArtifactMessageHandler shows.
		int amount = slotScreen.game.giftCounter.getCount(900);
		counter.image = Text.valueOf(amount);
		slotScreen.dialogs = new GridView();
		// The grid takes the slot list, the BadgeSlot built above and handlerA; the scroll offset
		// starts at 0.
		GridView.setup(slotScreen.dialogs, false, slotScreen.slots, slot, handlerA);
		slotScreen.dialogs.longClickListener = handlerB;
		slotScreen.dialogs.scrollOffset = 0;
		Group.addChild(slotScreen, slotScreen.dialogs, null);
		Widget.setBounds(slotScreen.dialogs, slotScreen.item.x, slotScreen.item.y, slotScreen.item.width, slotScreen.item.height);
		slotScreen.attachController(pet);
		ArtifactActionHandler handlerC = new ArtifactActionHandler();
		handlerC.setScene(this, 3);
		ArtifactActionHandler handlerD = new ArtifactActionHandler();
		handlerD.setScene(this, 4);
		Rect listArea = this.artifactData.computeRect(5);
		this.listPanel = new ArtifactListPanel();
		ArtifactListPanel itemPanel = this.listPanel;
		itemPanel.uiCache.loadScreen(32, -1);
		itemPanel.view = itemPanel.uiCache.createView(32);
		itemPanel.view.resourceId = 5;
		itemPanel.view.hasPendingTasks();
		// The list panel is centred the same way as the slot panel, this time inside layout rect
		// 5.
		listArea.x += (listArea.width - itemPanel.view.width2) / 2;
		listArea.y += (listArea.height - itemPanel.view.height2) / 2;
		listArea.width = itemPanel.view.width2;
		listArea.height = itemPanel.view.height2;
		BoundsAction action2 = new BoundsAction();
		// The list panel slides in from x = -width, fully off the left edge.
		BoundsAction.start(action2, itemPanel, false, 6, 0 - listArea.width, listArea.y, listArea.width, listArea.height, listArea.x, listArea.y, listArea.width, listArea.height);
		Group.addChild(this, itemPanel, action2);
		itemPanel.category = itemPanel.view.computeRect(1);
		// Six rects from view elements 6, 7, 8, 9, 18 and 19 go to PanelView.setup along with the
		// six-entry pending list.
		itemPanel.reserved = new ObjectList();
		Rect rect6 = itemPanel.view.computeRect(6);
		itemPanel.reserved.add(rect6);
		Rect rect7 = itemPanel.view.computeRect(7);
		itemPanel.reserved.add(rect7);
		Rect rect8 = itemPanel.view.computeRect(8);
		itemPanel.reserved.add(rect8);
		Rect rect9 = itemPanel.view.computeRect(9);
		itemPanel.reserved.add(rect9);
		Rect rect18 = itemPanel.view.computeRect(18);
		itemPanel.reserved.add(rect18);
		Rect rect19 = itemPanel.view.computeRect(19);
		itemPanel.reserved.add(rect19);
		ItemSlot slot2 = new ItemSlot();
		slot2.root = slot2.game.createUiCache();
		slot2.root.loadScreen(32, -1);
		LayoutNode view2 = slot2.root.createView(32);
		slot2.setPage(view2);
		itemPanel.slots = new PanelView();
		PanelView.setup(itemPanel.slots, itemPanel.pending, slot2, handlerC, itemPanel.reserved);
		// handlerC (action 3) is passed to setup, and handlerD (action 4) becomes the listener.
		itemPanel.slots.listener = handlerD;
		Widget.setBounds(itemPanel.slots, itemPanel.category.x, itemPanel.category.y, itemPanel.category.width, itemPanel.category.height);
		Group.addChild(itemPanel, itemPanel.slots, null);
		// setOwner runs last, so pending is filled after the PanelView is bound to it.
		itemPanel.setOwner(pet);
	}

	/**
	 * Refills both panels from current game data; ArtifactMessageHandler calls it on code 7304.
	 */
	public final void refreshPanels() {
		if (this.slotPanel != null) {
			this.slotPanel.fillSlots();
		}
		if (this.listPanel != null) {
			this.listPanel.rebuildSlots();
		}
	}
}
