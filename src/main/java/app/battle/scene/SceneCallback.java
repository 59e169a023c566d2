/*
 * Handles a marker's report. On a press it sets the picker's waiting flag, closes the picker when
 * highlighted (canConfirm) is set, and passes the source on to onDone.
 */
package app.battle.scene;

import engine.Actor;
import app.mathutil.Input;
import app.ui.Listener;

public final class SceneCallback extends Listener {
	public int step;
	public BattleScene owner = (BattleScene) Listener.NONE;

	@Override
	public final void onComplete(Actor source) {
		switch (this.step) {
		case 0:
			if (Input.isPressed()) {
				this.owner.waiting = true;
				if (this.owner.highlighted) {
					this.owner.sendState();
				}
				if (this.owner.onDone != null) {
					this.owner.onDone.onComplete(source);
					return;
				}
			}
			break;
		}
	}

}
