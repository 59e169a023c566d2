/*
 * Grid cell that shows one pet: template level, star text, icon, current level, rank and type
 * labels, and a preview of the nested effect. draw reruns onShow whenever the bound pet id differs
 * from the cached one, and it rewrites the level label every frame. onLayout draws the same layout
 * centred on a point with all text labels hidden. newCell clones the layout so that each cell owns
 * its copy. ActionHandler reads unitData from the selected cell.
 */
package app.pet.screen;

import app.config.GameState;
import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class UnitView extends TileCell {
	public Pet unitData;
	public UiCache dialog;
	public LayoutNode layout;
	public TextLayer titleLabel;
	public TextLayer costLabel;
	public TiledImageLayer iconImage;
	public TextLayer valueLabel;
	public TextLayer rangeLabel;
	public TextLayer extraLabel;
	public NestedEffectLayer actionButton;
	public boolean built;
	/**
	 * Holds the petId that onShow last rendered, which draw compares against to detect a different
	 * pet.
	 */
	public int currentLevel;

	/**
	 * The preview shows only while built is false and its stage has loaded. Once it is visible,
	 * later calls return early, so the camera fit runs once per effect. If built is set, or the
	 * stage is still loading, the preview stays hidden.
	 */
	private void updateButton() {
		if (!this.built){
			if (this.actionButton.visible)
				return;
			if (this.actionButton.effect.stage.isLoaded()) {
				final Rect rect = this.layout.computeRect(37);
				GameState.adjustCamera(this.actionButton, rect, 3);
				this.actionButton.visible = true;
				return;
			}
		}
		this.actionButton.visible = false;
	}

	@Override
	public final Widget findChild(final Text name, final boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final Rect findById(final int id) {
		return null;
	}

	@Override
	public final void update() {
		if(this.dialog != null)
			this.dialog.clear();
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(final Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(final Widget child, final Action action) {
		Group.addChild(this, child, action);
	}

	@Override
	public final void draw(final Canvas2 canvas) {
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short)Widget.originY(this);
		this.layout.width2 = (short) this.screenX;
		this.layout.height2 = (short)this.screenY;
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		if(this.unitData == null){
			if(this.currentLevel != -1){
				this.onShow();
			}
		}else{
			// A different petId means the cell now holds another pet, so every label is rebuilt.
			// The level label is then written again each frame, so level changes appear without a
			// rebind.
			if(this.currentLevel != this.unitData.petId){
				this.onShow();
			}
			final Text rankValue = Text.valueOf(this.unitData.getLevel());
			this.valueLabel.setShiftedText(rankValue,'0');
		}
		this.titleLabel.visible = true;
		this.costLabel.visible = true;
		this.valueLabel.visible = true;
		this.rangeLabel.visible = true;
		this.extraLabel.visible = true;
		if (this.unitData != null) {
			this.updateButton();
		}
		// A highlighted cell always hides the preview, overriding what updateButton decided.
		if (this.highlighted) {
			this.actionButton.visible = false;
		}
		this.layout.draw(canvas);
	}

	@Override
	public final void onLayout(final Canvas2 canvas, final int x, final int y) {
		this.layout.posX = (short)(x - this.screenX / 2);
		this.layout.posY = (short)(y - this.screenY / 2);
		this.layout.width2 = (short) this.screenX;
		this.layout.height2 = (short) this.screenY;
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		// In this centred drawing only the icon and the preview can show, because all five text
		// layers are hidden.
		this.titleLabel.visible = false;
		this.costLabel.visible = false;
		this.valueLabel.visible = false;
		this.rangeLabel.visible = false;
		this.extraLabel.visible = false;
		if (this.unitData != null) {
			this.updateButton();
		}
		this.layout.draw(canvas);
	}

	@Override
	public final void setItem(final Actor item) {
		this.unitData = (Pet)item;
	}

	public final void bindLayout(final LayoutNode node) {
		this.layout = node;
		this.layout.resourceId = 15;
		this.layout.hasPendingTasks();
		this.titleLabel = (TextLayer) this.layout.findById(36);
		this.actionButton = (NestedEffectLayer)this.layout.findById(37);
		this.costLabel = (TextLayer)this.layout.findById(40);
		this.costLabel.size = -1;
		this.iconImage = (TiledImageLayer)this.layout.findById(41);
		this.valueLabel = (TextLayer)this.layout.findById(42);
		this.valueLabel.size = -1;
		this.rangeLabel = (TextLayer)this.layout.findById(38);
		this.extraLabel = (TextLayer)this.layout.findById(39);
		// The starting size of the layout becomes the cell size that draw and onLayout copy back
		// every frame.
		this.screenX = (int)this.layout.width2;
		this.screenY = (int)this.layout.height2;
	}

	@Override
	public final void runTasks() {
		this.layout.renderFrame();
	}

	@Override
	public final void removeChild(final Widget child, final Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isTappable() {
		return true;
	}

	@Override
	public final Actor getItem() {
		return this.unitData;
	}

	@Override
	public final TileCell newCell() {
		final LayoutNode node_1 = this.layout.createCopy();
		final UnitView view = new UnitView();
		view.bindLayout(node_1);
		return view;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		this.currentLevel = this.unitData.petId;
		final Text levelValue = Text.valueOf(unitData.template.level);
		this.titleLabel.setShiftedText(levelValue,'0');
		// Hiding the preview while swapping its effect makes updateButton fit the camera again
		// once the new effect loads.
		this.actionButton.visible = false;
		this.actionButton.effect = game.pakCache.getPakById(this.unitData.template.id, null);
		final int starLevel = this.unitData.getStarLevel();
		final Text starText = game.starText(starLevel);
		this.costLabel.setShiftedText(starText,'0');
		this.iconImage.image = game.nameTable.nameOf(this.unitData.template.id);
		final Text levelLabel = Text.valueOf(this.unitData.getLevel());
		this.valueLabel.setShiftedText(levelLabel,'0');
		// Rank and type are shown offset by 1 and 101, the same as in BuildingView's single-pet
		// view.
		final Text rankValue = Text.valueOf(this.unitData.template.rank-1);
		this.rangeLabel.setShiftedText(rankValue,'0');
		final Text rankValue2 = Text.valueOf(this.unitData.template.type-101);
		this.extraLabel.setShiftedText(rankValue2,'0');
	}
}
