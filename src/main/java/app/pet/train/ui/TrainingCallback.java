/*
 * Dialog completion hook: with choice 1 it calls startTraining on the scene, keeping the rolled
 * stats; other choices do nothing.
 */
package app.pet.train.ui;

import engine.Actor;
import app.ui.Listener;

public final class TrainingCallback extends Listener {

	public int choice;
	public TrainingScene scene;

	public TrainingCallback() {
		this.scene = (TrainingScene) TrainingCallback.placeholder;
	}

	@Override
	public final void onComplete(Actor animation) {
		switch (this.choice) {
		case 1:
			this.scene.startTraining();
			return;
		default:
			return;
		}
	}
}
