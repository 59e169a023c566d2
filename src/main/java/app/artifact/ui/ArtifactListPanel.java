/*
 * Keeps the six-position list of artifacts equipped on one pet and draws it over its own layout
 * view. rebuildSlots fills the pending list, which ArtifactScene.prepare hands to the PanelView in
 * slots, so the view shows whatever rebuildSlots last stored. setOwner must come before
 * rebuildSlots, because rebuildSlots reads the owner's pet id and level.
 */
package app.artifact.ui;

import app.dialog.PanelView;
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
import com.game.artifact.Artifact;

public final class ArtifactListPanel extends Group {

	public Rect category;
	public PanelView slots;
	public int shownCount;
	public LayoutNode view;
	/**
	 * After rebuildSlots this holds exactly six entries, indexed by list position (star).
	 */
	public ObjectList pending;
	public UiCache uiCache;
	public ObjectList reserved;
	public Pet owner;

	public ArtifactListPanel() {
		this.slots = (PanelView) pn;
		this.pending = null;
		this.reserved = null;
		this.uiCache = game.createUiCache();
		this.pending = new ObjectList();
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
		this.view.posX = (short) Widget.originX(this);
		this.view.posY = (short) Widget.originY(this);
		this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.view.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		this.view.renderFrame();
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

	public final void setOwner(Pet owner) {
		this.owner = owner;
		rebuildSlots();
	}

	public final void rebuildSlots() {
		// Clearing and then sizing to six drops the entries of a previous owner and lets set place
		// artifacts by index.
		this.pending.clear();
		this.pending.setSize(6);
		this.shownCount = 0;
		int playerCount = game.artifacts.artifacts.views.size();
		for (int j = 0; j < playerCount; j++) {
			Artifact artifact = (Artifact) game.artifacts.artifacts.getView(j);
			if (artifact.pId == this.owner.petId && this.shownCount < 6) {
				artifact.quality = 2;
				// The position comes from artifactId minus 121, so id 124 lands at position 3. At
				// most six artifacts are placed.
				artifact.star = artifact.artifactId - 121;
				this.pending.set(artifact.star, artifact);
				this.shownCount++;
			}
		}
		for (int j2 = 0; j2 < 6; j2++) {
			Artifact pendingArtifact = (Artifact) this.pending.get(j2);
			if (pendingArtifact == null) {
				Artifact newArtifact = new Artifact();
				int ownerLevel = this.owner.getLevel();
				newArtifact.rarity = game.artifacts.needPetLevels.get(j2);
				// An unfilled position gets a placeholder. It has quality 1 (locked) when the
				// owner's level is below needPetLevels at that index, and quality 0 (open)
				// otherwise; for example, level 10 against a need of 15 locks it.
				if (ownerLevel < newArtifact.rarity) {
					newArtifact.quality = 1;
				} else {
					newArtifact.quality = 0;
				}
				newArtifact.star = j2;
				this.pending.set(newArtifact.star, newArtifact);
			}
		}
	}
}
