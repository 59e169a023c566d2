/*
 * Builds the town mode screen. prepare loads layout screen 33, then builds a VillagePet panel with
 * a bag grid that slides in and a TownMapLayer holding the pet's slots. Each is sized to its own
 * layout and centered in a reference rect. setModel passes a new pet to both layers. hasConflict
 * checks for shared tags between a gem and those already in the pet grid, and runTasks fades the
 * scene out once its screen has switched to another mode handler. The constructor pushes a layer
 * on the pak cache and update pops one.
 */
package game.town.view;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.dialog.GridView;
import app.dialog.MatchScreen;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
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
import game.gem.Gem;
import game.gem.GemText;

public final class TownScene extends ModeHandler {
	// The name the scene goes by (GameState.townSceneStyle).
	public Text style;
	public VillagePet buildingLayer = (VillagePet)placeholder;
	public TownMapLayer panelLayer = (TownMapLayer)placeholder;

	public TownScene() {
		host.pakCache.pushLayer();
		this.style = host.townSceneStyle;
	}

	@Override
	public final Widget findChild(Text id, boolean deep) {
		return Group.findChildAt(this, id, deep);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		Group.updateChildren(this);
		host.pakCache.popLayer();
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action insertion) {
		Group.addChild(this, child, insertion);
	}

	@Override
	public final void setModel(Pet model) {
		this.model = model;
		if(this.buildingLayer != null) {
			this.buildingLayer.petData = model;
		}

		if(this.panelLayer != null) {
			this.panelLayer.setTown(model);
		}

	}

	@Override
	public final void prepare(GameScreen screen, Pet model) {
		this.model = model;
		UiCache cache = host.createUiCache();
		cache.loadScreen(33, -1);
		LayoutNode layout = cache.createView(33);
		layout.resourceId = 0;
		layout.setBounds(0, 0, this.width, this.height);
		Group.addChild(screen, this, null);
		this.enabled = true;
		// Rect 3 marks the area for the pet panel; rect 5 below marks the map area.
		Rect petArea = layout.computeRect(3);
		this.buildingLayer = new VillagePet();
		VillagePet pets = this.buildingLayer;
		pets.buffer.loadScreen(33, -1);
		pets.stats = pets.buffer.createView(33);
		pets.stats.resourceId = 6;
		pets.stats.hasPendingTasks();
		PlotSprite cell = new PlotSprite();
		cell.initNode();
		PetTradeHandler longClick = new PetTradeHandler();
		longClick.setup(0, pets);
		PetTradeHandler select = new PetTradeHandler();
		select.setup(1, pets);
		pets.village = new GridView();
		// The bag grid uses the bag's slots list as its items, which is the list CardDropHandler
		// edits before syncCells.
		GridView.setup(pets.village, true, pets.host.gems.bag.slots, cell, select);
		pets.village.cellSpacingX = 1;
		pets.village.cellSpacingY = 0;
		pets.village.longClickListener = longClick;
		Group.addChild(pets, pets.village, null);
		Rect gridArea = pets.stats.computeRect(19);
		Widget.setBounds(pets.village, gridArea.x, gridArea.y, gridArea.width, gridArea.height);
		pets.nameLabel = (TextLayer)pets.stats.findById(22);
		pets.nameLabel.size = -1;
		pets.levelLabel = (TextLayer)pets.stats.findById(23);
		pets.levelLabel.size = -1;
		pets.code = pets.host.gems.bag.count;
		LayoutElement badge = pets.stats.findById(24);
		// The badge is shown only while the gift counter for 3012 is above zero.
		if(pets.host.giftCounter.getCount(3012) > 0) {
			badge.visible = true;
		} else {
			badge.visible = false;
		}

		// center the pet panel inside its area
		petArea.x += (petArea.width - pets.stats.width2) / 2;
		petArea.y += (petArea.height - pets.stats.height2) / 2;
		petArea.width = pets.stats.width2;
		petArea.height = pets.stats.height2;
		BoundsAction slideIn = new BoundsAction();
		// The slide starts at x = pets.width with the target's y and size, and ends at the
		// centered rect.
		BoundsAction.start(slideIn, pets, false, 6, pets.width, petArea.y, petArea.width, petArea.height, petArea.x, petArea.y, petArea.width, petArea.height);
		Group.addChild(this, pets, slideIn);
		pets.petData = model;
		Rect mapArea = layout.computeRect(5);
		this.panelLayer = new TownMapLayer();
		TownMapLayer map = this.panelLayer;
		map.scene.loadScreen(33, -1);
		map.sprite = map.scene.createView(33);
		map.sprite.resourceId = 5;
		map.sprite.hasPendingTasks();
		mapArea.x += (mapArea.width - map.sprite.width2) / 2;
		mapArea.y += (mapArea.height - map.sprite.height2) / 2;
		mapArea.width = map.sprite.width2;
		mapArea.height = map.sprite.height2;
		Widget.setBounds(map, mapArea.x, mapArea.y, mapArea.width, mapArea.height);
		Group.addChild(this, map, null);
		// setTown runs after the map is added and sized, so the new grid takes the map's final
		// screen size.
		map.setTown(model);
		// Only the temporary cache used for the reference rects is cleared; each layer keeps its
		// own cache.
		cache.clear();
	}

	@Override
	public final void draw(Canvas2 g) {
		Group.drawChildren(this, g);
	}

	public final boolean hasConflict(Gem gem, Gem ignored) {
		// Returns true at the first grid gem, other than ignored, that shares any tag with gem,
		// after showing a message; null slots are skipped.
		boolean conflict = true;
		int count = this.panelLayer.cardGrid.itemSource.size();

		for(int i = 0; i < count; ++i) {
			Gem other = (Gem)this.panelLayer.cardGrid.itemSource.get(i);
			if(other != null && other != ignored) {
				ObjectList otherTags = other.getDefinition().tags;
				ObjectList tags = gem.getDefinition().tags;
				boolean shared = false;
				int otherCount = otherTags.size();

				for(int j = 0; j < otherCount; ++j) {
					Text tag = (Text)otherTags.get(j);
					int tagCount = tags.size();

					for(int k = 0; k < tagCount; ++k) {
						if(tag.matches((Text)tags.get(k))) {
							shared = true;
							break;
						}
					}
				}

				if(shared) {
					Text message = GemText.gemText(196420);
					new MatchScreen().castSpell(message, 6, 1, null);
					return conflict;
				}
			}
		}

		return false;
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// The mode check waits until no tasks are pending, so a running transition finishes first.
		if(!Widget.hasPending(this)) {
			GameScreen screen = (GameScreen)this.container;
			if(screen != null && screen.modeHandler != this) {
				// another mode took over: fade this one out
				FadeAction fade = new FadeAction();
				FadeAction.start(fade, this, true, 6, 255, 0);
				// Once removal is requested, the method returns and input is not dispatched this
				// pass.
				this.container.removeChild(this, fade);
				return;
			}
		}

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
