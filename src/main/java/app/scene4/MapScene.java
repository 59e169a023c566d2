/*
 * Scene that builds the map screen on its first runTasks call. It pushes a pak layer, wires a
 * CityScreen from view 39 with an EventTask as its result listener, trims a GameHud, adds both as
 * children, and starts music. Every runTasks call then lays out the children, may queue a dialog
 * on the screen's marker while the guide is ready, and dispatches input. update pops a pak layer
 * after updating the children, and draw paints nothing until setup has run.
 */
package app.scene4;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Platform2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.game.hud.GameHud;
import app.condition.ConditionParser;
import app.condition.QuestNode;
import app.scene.state.CityScreen;
import m.av.pet.PetTemplates;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MapScene extends Scene {

	/**
	 * Set during the first runTasks call; it guards the one-time setup and gates drawing.
	 */
	public boolean started;

	@Override
	public final Widget findChild(final Text which, final boolean deep) {
		return Group.findChildAt(this, which, deep);
	}

	@Override
	public final Rect findById(final int id) {
		return null;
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
	public final void update() {
		Group.updateChildren(this);
		game.pakCache.popLayer();
	}

	@Override
	public final void createCopy() {
	}

	@Override
	public final void queueTask(final Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(final Widget child, final Action task) {
		Group.addChild(this, child, task);
	}

	@Override
	public final Actor renderFrame() {
		return null;
	}

	@Override
	public final void draw(final Canvas2 canvas) {
		if (started)
			Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		// Setup runs only while started is false, and started is set right after collect, so later
		// calls go straight to layout.
		if (!started) {
			Platform2.collect();

			started = true;

			bounds = game.defaultBounds;

			game.pakCache.pushLayer();

			game.guide.viewVisible = true;

			// Mode 1 makes this listener hand the screen's completed list to CityScene.enter.
			final EventTask task = new EventTask();
			task.owner = this;
			task.mode = 1;

			final GameHud hud = new GameHud();
			final CityScreen screen = new CityScreen();
			screen.pendingPanel = hud;
			screen.resultListener = task;
			// Screen 39 is loaded before its view is created, and the view is then placed at the
			// screen's left and top.
			screen.clock.loadScreen(39, -1);
			screen.cityLayer = screen.clock.createView(39);
			screen.cityLayer.posX = (short) screen.left;
			screen.cityLayer.posY = (short) screen.top;
			final Text arrowName = new Text("locationArrow");
			screen.touchHandler = game.pakCache.getPakByName(arrowName, null);
			// Layers are looked up by numeric id in the new view and cast to the field types; a
			// node of another type throws ClassCastException here.
			screen.touchLayer = (TextureElement) screen.cityLayer.findById(3);
			screen.alertLayer = (GroupElement) screen.cityLayer.findById(11);
			screen.mapLayer = screen.cityLayer.findById(4);

			/* set the label on page 25, then restore the current page */
			final short page = screen.cityLayer.resourceId;
			screen.cityLayer.resourceId = 25;
			((AnimatedLayer) screen.cityLayer.findById(2)).name = PetTemplates.findPet(330639);
			screen.cityLayer.resourceId = page;

			screen.moneyLabel = (TiledImageLayer) screen.cityLayer.findById(8);
			// The money label's originX becomes the screen's default background color.
			screen.defaultBgColor = screen.moneyLabel.originX;
			screen.regionName = PetTemplates.findPet(330638);
			screen.nextButtonLayer = (GroupElement) screen.cityLayer.findById(9);
			screen.populationLabel = (TiledImageLayer) screen.cityLayer.findById(2);
			screen.hudLayer = (GroupElement) screen.cityLayer.findById(1);
			screen.menuLayer = (GroupElement) screen.cityLayer.findById(14);
			screen.overlayLayer = (GroupElement) screen.cityLayer.findById(12);
			screen.regionCode = PetTemplates.findPet(330640);
			// idleTicks and the online option are both set before updateNextButton is called.
			screen.idleTicks = 0;
			screen.setOnlineMode(game.mapOptions.online);
			screen.updateNextButton();
			// The screen is added before the HUD, so it comes first among the children.
			Group.addChild(this, screen, null);

			/* hide the HUD parts not used on the map */
			hud.initLayout(false);
			((GroupElement) hud.root.findById(10)).hasStates = false;
			hud.titleContent.visible = false;
			hud.titleLayer.visible = false;
			((GroupElement) hud.root.findById(13)).hasStates = false;
			hud.showBadge = false;
			hud.buttonGroup.visible = false;
			hud.crystalLayer.visible = false;
			hud.target = null;
			Group.addChild(this, hud, null);

			game.sound.playMusic(2);

			Platform2.pause(100);
		}

		// Layout runs on every call, including the one that did the setup.
		Group.layoutChildren(this);

		// For example, with no incomplete quest the condition is null, special stays false, and
		// the marker can still be shown.
		if (game.guideReady) {
			/* a quest condition of type 180 suppresses the marker */
			final QuestNode quest = game.guide.firstIncomplete();
			final ConditionParser condition = quest != null ? quest.firstUnmetCondition() : null;
			final boolean special = condition != null && condition.type == 180;

			// The marker is looked up only when the market group is empty: the child found by
			// game.overlayId is cast to CityScreen, and its id 10 supplies the rectangle; a null
			// result skips the dialog.
			if (!special && game.marketGroup.children.size() <= 0) {
				final Rect marker = ((CityScreen) Group.findChildAt(this, game.overlayId, false)).findById(10);
				if (marker != null)
					game.setPendingDialog(marker, 16, null);
			}
		}

		// Input is dispatched last, after layout and any dialog request.
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(final Widget child, final Action task) {
		Group.removeChild(this, child, task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isLocked() {
		return true;
	}

	@Override
	public final int isEnabled() {
		return 4;
	}

	@Override
	public final void setContent(final Actor cuts) {
	}

}
