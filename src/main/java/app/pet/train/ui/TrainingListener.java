/*
 * Maps response codes onto a TrainingScene. 6010 shows rolled deltas; during an auto run it has
 * the wait scene act in phase 2 after 10 frames, otherwise category 5 keeps the roll at once. 6011
 * refreshes. 6012 and 6013 return to plain stats and arm phase 4 after 15 frames, and 6012 outside
 * a run shows a message. Errors are ignored.
 */
package app.pet.train.ui;

import app.pet.train.data.PetCatalog;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class TrainingListener extends BaseHandler {
	public TrainingScene scene;

	public TrainingListener() {
		this.scene = (TrainingScene) TrainingListener.placeholder;
	}

	@Override
	public final void onError(int event) {
	}

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
		case 6010:
			int state = 20;
			this.scene.setMode(2);
			if (this.scene.busy) {
				this.scene.waitFrames = state / 2;
				this.scene.phase = 2;
			} else {
				switch (this.scene.selectedCategory) {
				case 5:
					this.scene.startTraining();
					break;
				}
			}
			break;
		case 6011:
			this.scene.refreshFromPet();
			break;
		case 6012:
			this.scene.setMode(1);
			if (this.scene.busy) {
				this.scene.waitFrames = 15;
				this.scene.phase = 4;
			} else {
				Text message = PetCatalog.getTrainEntry(531151);
				new MatchScreen().castSpell(message, 6, 1, null);
			}
			break;
		case 6013:
			this.scene.setMode(1);
			if (this.scene.busy) {
				this.scene.waitFrames = 15;
				this.scene.phase = 4;
			}
			break;
		}
	}
}
