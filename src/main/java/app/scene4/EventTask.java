/*
 * Listener that, in mode 1, passes the completed list to CityScene.enter when the list has at
 * least one element; in any other mode it does nothing.
 */
package app.scene4;

import engine.Actor;
import app.mathutil.ObjectList;
import app.ui.city.CityScene;
import app.ui.Listener;

public final class EventTask extends Listener {

	public MapScene owner = (MapScene) PLACEHOLDER;

	public int mode;

	@Override
	public final void onComplete(final Actor list) {
		switch (mode) {
		case 1:
			if (((ObjectList) list).size() > 0)
				CityScene.enter((ObjectList) list);
		}
	}

}
