/*
 * Holds one RenderContext in a public field, null until assigned.
 */
package language;

import engine.Actor;
import app.mathutil.RenderContext;

public final class DataHolder extends Actor{
	public RenderContext items = null;
}
