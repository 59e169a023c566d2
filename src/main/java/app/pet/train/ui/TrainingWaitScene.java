/*
 * Progress overlay for an automatic training run, sharing busy, phase, waitFrames and trainCount
 * with its TrainingScene. Each frame it counts waitFrames down; below zero it ends the run if busy
 * is off, or acts on the phase TrainingListener left: phase 2 judges the last roll, phase 4 sends
 * the next one. Element 34 stops the run, and draw shows the roll count.
 */
package app.pet.train.ui;

import app.pet.train.actions.PetTrainActions;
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

public final class TrainingWaitScene extends Group {
	public TiledImageLayer progressLabel;
	public Text progressText;
	public GroupElement waitIndicator;
	public UiCache loader;
	public LayoutNode ui;
	public TrainingScene trainingScene;
	public Listener animation;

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

	public TrainingWaitScene() {
		this.bounds = this.game.defaultBounds;
		this.loader = this.game.createUiCache();
	}

	@Override
	public final void draw(Canvas2 canvas) {
		int color = Canvas2.blend(this.opacity, this.pointerState);
		this.ui.posX = (short) Widget.originX(this);
		this.ui.posY = (short) Widget.originY(this);
		this.ui.alpha = color;
		if (this.trainingScene.busy) {
			this.waitIndicator.visible = true;
		} else {
			this.waitIndicator.visible = false;
		}
		Text arg = Text.valueOf(this.trainingScene.trainCount);
		// progressText stays the template; each frame placeholder0 in it is replaced with
		// trainCount.
		this.progressLabel.image = this.progressText.replace(this.game.placeholder0, arg);
		this.ui.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		
		switch (this.ui.renderFrame()) {
		case 34:
			this.game.sound.play(0);
			this.trainingScene.busy = false;
			break;
		
		}
		
		// waitFrames keeps falling below zero, so the checks below run every frame until busy or
		// phase changes or TrainingListener refills it.
		this.trainingScene.waitFrames--;
		if (this.trainingScene.waitFrames < 0) {
			// Ending a run resets phase, refreshes the training view and removes this overlay.
			if (!this.trainingScene.busy) {
				this.trainingScene.phase = 0;
				this.trainingScene.refreshFromPet();
				this.progressLabel.visible = false;
				this.game.screens.removeChild(this, null);
			} else {
				switch (this.trainingScene.phase) {
				case 2:
					// Phase 3 has no case, so a roll is judged once and the scene then waits for
					// the next reply.
					this.trainingScene.phase = 3;
					boolean flag2 = true;
					// stays true only when no selected stat is below the cap
					boolean flag3 = true;
					if (this.trainingScene.feedEnabled) {
						if (this.trainingScene.pet.starLevelCache < 0) {
							flag2 = false;
						}
						if (this.trainingScene.game.trainData.pet.getWuLi() < this.trainingScene.maxStat) {
							flag3 = false;
						}
					}
					if (this.trainingScene.playEnabled) {
						if (this.trainingScene.pet.jueJiCache < 0) {
							flag2 = false;
						}
						if (this.trainingScene.game.trainData.pet.getJueJi() < this.trainingScene.maxStat) {
							flag3 = false;
						}
					}
					if (this.trainingScene.restEnabled) {
						if (this.trainingScene.pet.faShuCache < 0) {
							flag2 = false;
						}
						if (this.trainingScene.game.trainData.pet.getFaShu() < this.trainingScene.maxStat) {
							flag3 = false;
						}
					}
					// Only enabled stats count. With only feed on, a first stat of 58 under a cap
					// of 60 and a rolled +2, flag3 is false and flag2 true, so a muted run saves
					// and an unmuted one stops. With no toggle on, flag3 stays true and the run
					// stops.
					if (flag3) {
						this.trainingScene.busy = false;
					} else {
						TrainingListener listener = new TrainingListener();
						listener.scene = this.trainingScene;
						if (flag2) {
							if (this.trainingScene.muted) {
								PetTrainActions actions = this.trainingScene.game.session.petTrainActions;
								PetTrainActions.sendSaveTrain(listener,
										this.trainingScene.game.trainData.pet.petId,
										this.trainingScene.busy,
										this.trainingScene.feedEnabled,
										this.trainingScene.playEnabled,
										this.trainingScene.restEnabled);
							} else {
								this.trainingScene.busy = false;
							}
						} else {
							PetTrainActions actions = this.trainingScene.game.session.petTrainActions;
							PetTrainActions.sendAbandonTrain(listener,
									this.trainingScene.game.trainData.pet.petId,
									this.trainingScene.busy);
						}
					}
					break;
				case 4:
					// trainSelected sets phase 1 on success, or clears busy when the player cannot
					// pay, which ends the run on a later frame.
					this.trainingScene.trainSelected();
					break;
				}
			}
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
