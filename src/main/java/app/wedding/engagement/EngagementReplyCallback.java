/*
 * Selection listener for the engagement time list: it plays sound 0 and closes the owning scene,
 * which hands the picked WeddingDay to the scene's callback.
 */
package app.wedding.engagement;

import engine.Actor;
import app.session2.WeddingDay;
import app.ui.Listener;

public final class EngagementReplyCallback extends Listener {
	public int mode;
	public EngagementScene owner;

	public EngagementReplyCallback() {
		owner=(EngagementScene)EngagementReplyCallback.currentScreen;
	}

	@Override
	public void onComplete(Actor actor) {
		WeddingDay selectedSlot=(WeddingDay)actor;
		EngagementScene self=this.owner;
		self.game.sound.play(0);
		self.close(selectedSlot);
	}

}
