/*
 * Shows a pet's gem panel: a background layout plus an ItemList of BuildingSlot cells. setTown
 * rebuilds the list whenever a different pet object is given, places that pet's equipped gems at
 * their saved indexes in a list of at least eight entries, and wires the select and activate
 * handlers. findById resolves ids below 1000 on the layout and maps ids from 1000 up to the
 * current bounds of the matching cell.
 */
package game.town.view;

import app.dialog.ItemList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.gem.Gem;
import game.gem.GemBag;

public final class TownMapLayer extends Group {
	public LayoutNode sprite;
	public Pet town;
	public ItemList cardGrid = (ItemList)placeholder;
	public UiCache scene;
	// The name the layer goes by (GameState.townMapStyle).
	public Text style;

	public TownMapLayer() {
		this.style = host.townMapStyle;
		this.scene = host.createUiCache();
	}

	@Override
	public final Widget findChild(Text key, boolean deep) {
		return Group.findChildAt(this, key, deep);
	}

	@Override
	public final Rect findById(int id) {
		Rect bounds;
		if(id < 1000) {
			bounds = this.sprite.computeRect(id);
		} else {
			// ids from 1000 up address the slot cells
			int slot = id - 1000;
			// An id past the last cell, or no grid, gives null.
			if(this.cardGrid != null && this.cardGrid.children.size() > slot) {
				BuildingSlot cell = (BuildingSlot)this.cardGrid.children.get(slot);
				bounds = new Rect();
				bounds.x = cell.sprite.posX;
				bounds.y = cell.sprite.posY;
				bounds.width = cell.sprite.width2;
				bounds.height = cell.sprite.height2;
			} else {
				bounds = null;
			}
		}

		return bounds;
	}

	@Override
	public final void update() {
		this.scene.clear();
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action insertion) {
		Group.addChild(this, child, insertion);
	}

	public final void setTown(Pet value) {
		// Passing the same object again does nothing, so the grid is rebuilt only when the pet
		// changes.
		if(this.town != value) {
			this.town = value;
			if(this.cardGrid != null) {
				// The old grid is only flagged as detached here; it is not removed.
				this.cardGrid.detached = true;
			}

			GemBag bag = host.gems.bag;
			int petId = this.town.petId;
			ObjectList items = new ObjectList();
			items.setSize(8);
			int capacity = items.size();
			int total = bag.overflow.size();

			// put this pet's gems at their saved slots; a taken slot moves the gem to the first free one
			for(int i = 0; i < total; ++i) {
				Gem gem = (Gem)bag.overflow.get(i);
				if(gem.ownerId == petId) {
					// Out-of-range saved indexes are clamped: -2 becomes 0, and 9 becomes 7 while
					// capacity is 8.
					if(gem.index < 0) {
						gem.index = 0;
					} else if(gem.index >= capacity) {
						gem.index = capacity - 1;
					}

					if((Gem)items.get(gem.index) != null) {
						int free;

						for(free = 0; free < capacity && (Gem)items.get(free) != null; ++free) {
						}

						// With no gap left, the gem is appended past the end and capacity grows: a
						// ninth gem gets index 8 and capacity becomes 9.
						if(free >= capacity) {
							gem.index = capacity;
							items.add(gem);
							capacity = items.size();
						} else {
							gem.index = free;
							items.set(gem.index, gem);
						}
					} else {
						items.set(gem.index, gem);
					}
				}
			}

			// Pads the list to at least eight entries; a longer list is left as it is.
			for(int size = items.size(); size < 8; ++size) {
				items.add((Object)null);
			}

			// This prototype cell, with its own scene, becomes the grid's cellFactory, and its
			// width and height are passed as the grid's columns and rows.
			BuildingSlot cell = new BuildingSlot();
			cell.createScene();
			cell.town = this.town;
			PetExchangeHandler activate = new PetExchangeHandler();
			activate.setup(0, this);
			PetExchangeHandler select = new PetExchangeHandler();
			select.setup(1, this);
			this.cardGrid = new ItemList();
			ItemList grid = this.cardGrid;
			grid.itemSource = items;
			grid.cellFactory = cell;
			cell.enabled = true;
			grid.columns = cell.width;
			grid.rows = cell.height;
			grid.startAngle = -180;
			grid.selectListener = select;
			this.cardGrid.activateListener = activate;
			Group.addChild(this, this.cardGrid, null);
			// The grid takes this layer's screen size.
			this.cardGrid.screenX = this.screenX;
			this.cardGrid.screenY = this.screenY;
		}

	}

	@Override
	public final void draw(Canvas2 g) {
		// The background layout is drawn before the children, so the slot cells appear on top of
		// it.
		this.sprite.posX = (short)Widget.originX(this);
		this.sprite.posY = (short)Widget.originY(this);
		this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.sprite.draw(g);
		Group.drawChildren(this, g);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget child, Action removal) {
		Group.removeChild(this, child, removal);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
