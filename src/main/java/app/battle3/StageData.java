/*
 * Holds one area's stage tiles, keyed by stage id in separate normal and bonus maps, plus a
 * cleared flag.
 */
package app.battle3;

import engine.Actor;
import app.mathutil.RenderContext;

public final class StageData extends Actor
{
	public boolean cleared;
	public int areaId;
	public RenderContext normalTiles = null;
	public RenderContext bonusTiles = null;

	public StageData()
	{
		normalTiles = new RenderContext();
		bonusTiles = new RenderContext();
	}
}
