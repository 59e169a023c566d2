/*
 * Shows the detail card for one pet inside the village map's popup. The constructor loads screen
 * 136 into its own UI cache under a newly pushed pak-cache layer, and update() clears that cache
 * and pops the layer, so each scene needs exactly one update(). showCity() fills the card from a
 * Pet. draw() places the layout at the widget origin and, while active6 is set, fits the pet
 * sprite into its slot.
 */
package app.fishing.scene;

import app.config.ColorPalette;
import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.HuntEntry;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Widget;

public final class CityScene extends Widget {
	public LayoutNode layer;
	public GameState game = (GameState) CityScene.appContext;
	public boolean active6 = true;
	public NestedEffectLayer villageSprite;
	public UiCache renderer;

	public CityScene() {
		this.game = GameState.getInstance();
		// Balanced by the popLayer in update().
		this.game.pakCache.pushLayer();
		this.renderer = this.game.createUiCache();
		this.renderer.loadScreen(136, -1);
		this.layer = this.renderer.createView(136);
		this.layer.resourceId = 14;
		this.layer.hasPendingTasks();
	}

	@Override
	public final Widget findChild(Text id, boolean deep) {
		return null;
	}

	@Override
	public final Rect findById(int elemId) {
		return null;
	}

	/**
	 * VillageMap.update calls this before its own popLayer, so the pak layers unwind in the
	 * reverse order they were pushed.
	 */
	@Override
	public final void update() {
		this.renderer.clear();
		this.game.pakCache.popLayer();
	}

	@Override
	public final void queueTask(Action t) {
		Widget.addTask(this, t);
	}

	/**
	 * Must run before draw(), which dereferences villageSprite without a null check.
	 */
	public final void showCity(Pet pet) {
		HuntEntry hunt = pet.template;
		int rank = hunt.rank;
		int baseId = hunt.type;

		villageSprite = (NestedEffectLayer) layer.findById(35);
		villageSprite.effect = game.pakCache.getPakById(hunt.id, null);
		// Hiding the sprite resets the fit for each new pet, so draw() refits it to slot 35 once
		// its effect is loaded.
		villageSprite.visible = false;

		AnimatedLayer cityName = (AnimatedLayer) layer.findById(42);
		ColorPalette palette = game.mapView;
		Text color = ColorPalette.getColorHex(hunt.rank);
		cityName.name = game.nameTable.getName(hunt.id, color);

		TextLayer lvlText = ((TextLayer) layer.findById(44));
		int lvl = pet.getLevel();
		lvlText.setShiftedText(Text.valueOf(lvl), '0');
		TextLayer starsCont = (TextLayer) layer.findById(33);
		TextLayer starsReq = (TextLayer) layer.findById(37);
		TextLayer patternCont = (TextLayer) layer.findById(36);

		// Both counters show the rank minus one; rank 3 gives "2".
		starsCont.setShiftedText(Text.valueOf(hunt.rank - 1), '0');
		starsReq.setShiftedText(Text.valueOf(rank - 1), '0');
		// Type 103 shows "2".
		patternCont.setShiftedText(Text.valueOf(baseId - 101), '0');

		NestedEffectLayer starSprite = (NestedEffectLayer) layer.findById(43);
		// Star level 1 selects frame 0.
		int starFrame = pet.getStarLevel() - 1;
		starSprite.effect.setFrame(starFrame, 0);
	}

	@Override
	public final void draw(Canvas2 dc) {
		layer.posX = (short) Widget.originX(this);
		layer.posY = (short) Widget.originY(this);
		layer.width2 = (short) this.screenX;
		layer.height2 = (short) this.screenY;
		layer.alpha = Canvas2.blend(this.opacity, this.pointerState);
		// Fit the sprite into its slot once it has finished loading
		if (active6 && !villageSprite.visible && villageSprite.effect.stage.isLoaded()) {
			Rect rect = this.layer.computeRect(35);
			GameState.adjustCamera(this.villageSprite, rect, 3);
			villageSprite.visible = true;
		}
		layer.draw(dc);
	}

	@Override
	public final void runTasks() {
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
