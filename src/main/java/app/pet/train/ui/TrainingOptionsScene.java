/*
 * Overlay for setting up an automatic training run on a TrainingScene. It edits that scene's
 * shared flags directly: three toggles choose which stats a run checks, and a fourth flips muted,
 * which the wait scene reads to decide whether to save a good roll. draw mirrors the flags back
 * onto the toggles. Starting a run marks the scene busy, opens a TrainingWaitScene over it, sends
 * the first roll through trainSelected and closes this overlay. The opener must assign
 * trainingScene, ui and the element fields before the first draw or runTasks.
 */
package app.pet.train.ui;

import app.pet.train.data.PetCatalog;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class TrainingOptionsScene extends Group {
	public Listener callback;
	public TrainingScene trainingScene;
	public UiCache loader;
	public LayoutNode ui;
	public GroupElement toggleFeed, togglePlay, toggleRest, toggleSound;
	public AnimatedLayer soundLabel;
	public TiledImageLayer noticeLabel;

	@Override
	public final void update() {
		this.loader.clear();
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
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	public TrainingOptionsScene() {
		this.bounds = this.game.defaultBounds;
		this.loader = this.game.createUiCache();
	}

	@Override
	public final void draw(Canvas2 canvas) {
		int i;
		this.toggleSound.altStateActive = this.trainingScene.muted;
		this.toggleFeed.altStateActive = this.trainingScene.feedEnabled;
		this.togglePlay.altStateActive = this.trainingScene.playEnabled;
		this.toggleRest.altStateActive = this.trainingScene.restEnabled;
		// count of selected stats; the notice shows when more than one is selected
		int n = 0;
		if (this.trainingScene.feedEnabled) {
			i = n + 1;
		} else {
			i = n;
		}
		if (this.trainingScene.playEnabled) {
			i = i + 1;
		}
		if (this.trainingScene.restEnabled) {
			i = i + 1;
		}
		if (i > 1) {
			this.noticeLabel.visible = true;
		} else {
			this.noticeLabel.visible = false;
		}
		// The layout is re-anchored to the widget's origin and given the blended alpha every
		// frame, so moving or fading the overlay needs no other update.
		int color = Canvas2.blend(this.opacity, this.pointerState);
		this.ui.posX = (short) Widget.originX(this);
		this.ui.posY = (short) Widget.originY(this);
		this.ui.alpha = color;
		this.ui.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	private void close() {
		this.game.screens.removeChild(this, null);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// The cases use the same ids as the elements the opener looked up with findById, so 36,
		// 38, 39 and 44 act for the feed, play, rest and sound toggles.
		switch (this.ui.renderFrame()) {
		case 36:
			this.game.sound.play(0);
			if (this.trainingScene.feedEnabled) {
				this.trainingScene.feedEnabled = false;
			} else {
				this.trainingScene.feedEnabled = true;
			}
			break;
		case 38:
			this.game.sound.play(0);
			if (this.trainingScene.playEnabled) {
				this.trainingScene.playEnabled = false;
			} else {
				this.trainingScene.playEnabled = true;
			}
			break;
		case 39:
			this.game.sound.play(0);
			if (this.trainingScene.restEnabled) {
				this.trainingScene.restEnabled = false;
			} else {
				this.trainingScene.restEnabled = true;
			}
			break;
		case 40:
			this.game.sound.play(0);
			this.close();
			break;
		// Starts an automatic run. busy is set before trainSelected so the roll request carries it
		// and TrainingListener routes the reply into the wait scene's waitFrames and phase.
		// trainCount restarts at 0 so the wait scene counts only this run.
		case 43:
			this.game.sound.play(0);
			this.trainingScene.busy = true;
			this.trainingScene.trainCount = 0;
			int x = Widget.originX(this.trainingScene);
			int y = Widget.originY(this.trainingScene);
			// The wait scene is placed at the training scene's origin and sized to its screenX and
			// screenY, so it covers that scene; its animation stays null.
			TrainingWaitScene scene2 = new TrainingWaitScene();
			scene2.animation = null;
			scene2.trainingScene = this.trainingScene;
			scene2.loader.loadScreen(34, -1);
			scene2.ui = scene2.loader.createView(34);
			scene2.ui.resourceId = 16;
			scene2.ui.width2 = (short) this.trainingScene.screenX;
			scene2.ui.height2 = (short) this.trainingScene.screenY;
			scene2.progressLabel = (TiledImageLayer) scene2.ui.findById(35);
			scene2.progressText = scene2.progressLabel.image;
			scene2.waitIndicator = (GroupElement) scene2.ui.findById(34);
			Widget.beginInteraction(scene2, null, x, y, scene2.ui.width2,
					scene2.ui.height2);
			this.trainingScene.trainSelected();
			this.trainingScene.refreshFromPet();
			this.close();
			break;
		// Flipping muted also swaps the label text. In a run, a muted scene saves a roll with no
		// dropped selected stat and keeps going, while an unmuted one stops at that roll.
		case 44:
			this.game.sound.play(0);
			if (this.trainingScene.muted) {
				this.trainingScene.muted = false;
				this.soundLabel.name = PetCatalog.getTrainEntry(531149);
			} else {
				this.trainingScene.muted = true;
				this.soundLabel.name = PetCatalog.getTrainEntry(531148);
			}
			break;
		}
		Group.dispatchInput(this);
	}

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int id) {
		return this.ui.computeRect(id);
	}
}
