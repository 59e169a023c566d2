/*
 * Builds a gift grid scene lazily on its first runTasks call. That call pushes a pak layer, loads
 * screen 0x54 into a UI cache, takes rect 5 of that layout as the area for a ListView and fills
 * the list's cells through buildGrid. Later calls only lay out children, render the layout when no
 * tasks are pending and dispatch input. update releases the UI cache and pops the layer pushed
 * during setup, so the two must pair. draw does nothing until setup has run.
 */
package app.gift.scene;

import m.aj.gift.PetGiftCounter;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.ListView;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageScene extends Scene {
	public boolean initialized;
	public ListView scene;
	public UiCache ui;
	public Rect layout;
	public LayoutNode sprites;

	@Override
	public final Widget findChild(Text name, boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		this.ui.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action handler) {
		Group.addChild(this, child, handler);
	}

	@Override
	public final int isEnabled() {
		return 0xffffffff;
	}

	@Override
	public final void setContent(Actor content) {
	}

	@Override
	public final void runTasks() {
		if (!this.initialized) {
			this.initialized = true;
			game.pakCache.pushLayer();
			this.ui = game.createUiCache();
			this.ui.loadScreen(0x54, -1);
			this.sprites = this.ui.createView(0x54);
			// The layout is sized to the scene's screen size before rect 5 is computed from it.
			this.sprites.width2 = (short) this.screenX;
			this.sprites.height2 = (short) this.screenY;
			this.layout = this.sprites.computeRect(5);
			// The list exists before ListView.setup receives it; buildGrid later clears and
			// refills this same object instead of replacing it.
			this.cells = new ObjectList();
			GiftSceneHandler handler = new GiftSceneHandler();
			handler.village = this;
			handler.kind = 0;
			// The cell controller gets its own UI cache, loaded from the same screen 0x54.
			GiftCardScene controller = new GiftCardScene();
			controller.sceneUnit = controller.game.createUiCache();
			controller.sceneUnit.loadScreen(0x54, -1);
			controller.bindSprite(controller.sceneUnit.createView(0x54));
			this.scene = new ListView();
			ListView.setup(this.scene, false, this.cells, controller, handler);
			this.scene.scrollOffset = 0;
			this.scene.spacingX = 8;
			this.scene.spacingY = 4;
			Group.addChild(this, this.scene, null);
			Widget.setBounds(this.scene, this.layout.x, this.layout.y,
					this.layout.width, this.layout.height);
			// After the grid is filled, layout items 4 and 6 show player attributes 7 and 8 as
			// text.
			this.buildGrid();
			((TiledImageLayer) this.sprites.findById(4)).image = Text.valueOf(game.player.attributes.get(7));
			((TiledImageLayer) this.sprites.findById(6)).image = Text.valueOf(game.player.attributes.get(8));
		}
		Group.layoutChildren(this);
		if (!Widget.hasPending(this)) {
			this.sprites.renderFrame();
		}
		Group.dispatchInput(this);
	}

	@Override
	public final Actor renderFrame() {
		return null;
	}

	@Override
	public final boolean canSkip() {
		return false;
	}

	@Override
	public final void draw(Canvas2 canvas) {
		// sprites stays null until the first runTasks, so drawing is skipped before then.
		if (this.initialized) {
			this.sprites.posX = (short) Widget.originX(this);
			this.sprites.posY = (short) Widget.originY(this);
			this.sprites.alpha = Canvas2.blend(this.opacity, this.pointerState);
			this.sprites.draw(canvas);
			Group.drawChildren(this, canvas);
		}
	}

	@Override
	public final void removeChild(Widget child, Action handler) {
		Group.removeChild(this, child, handler);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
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
	public final void createCopy() {
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	public ObjectList cells;

	/**
	 * Example with slotCount 3 and two sorted gifts, the first with count 0: cell 0 gets a fresh
	 * empty PetGiftCounter in place of the zero-count gift, cell 1 the second gift, cell 2 a fresh
	 * empty counter and cell 3 null. Sorted gifts at index slotCount or beyond are never placed.
	 */
	public final void buildGrid() {
		this.cells.clear();
		ObjectList sortedList = new ObjectList();
		sortedList.addAll(game.giftCounter.selectedGifts.views);
		ViewSorter.sort(sortedList, new GiftComparator(), false);
		final int realCount = sortedList.size();
		final int slotCount = game.player.attributes.get(0x11);
		final int loopCount = slotCount + 1;
		// one cell more than the slot count; that last cell stays empty
		for (int i = 0; i < loopCount; ++i) {
			PetGiftCounter holder = null;
			if (i != slotCount) {
				if (i < realCount) {
					holder = (PetGiftCounter) sortedList.get(i);
					if (holder.getCount() == 0) {
						holder = new PetGiftCounter();
					}
				} else if (i < slotCount) {
					holder = new PetGiftCounter();
				}
			}
			this.cells.add(holder);
		}
	}
}
