/*
 * Callback for StoryScene: when notified with state 0, it calls scene.advance(). Any other state
 * does nothing.
 */
package app.story;

import engine.Actor;
import app.ui.Listener;

public final class StoryListener extends Listener {

	public StoryScene scene;
	public int state;

	public StoryListener() { scene = (StoryScene) defaultRef; }

	@Override
	public final void onComplete(Actor notifier) {
		switch (state) {
			case 0:
				scene.advance();
				break;
		}
	}
}
