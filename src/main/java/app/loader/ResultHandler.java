/*
 * Opens the url of a completed AppEntry when mode is 0; any other mode does nothing.
 */
package app.loader;

import engine.Actor;
import app.model.AppEntry;
import app.mathutil.UrlOpener;
import app.ui.Listener;

public final class ResultHandler extends Listener {
	public int mode;
	@Override
	public final void onComplete(Actor item) {
		switch (this.mode) {
		case 0:
			AppEntry entry = (AppEntry) item;
			UrlOpener.open(entry.url);
			break;
		}
	}
}
