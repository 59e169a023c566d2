package app.treasure;

import engine.Actor;
import app.mathutil.Text;
import app.config.GameState;

/** Terrain entry bound to a {@link ValueCurve} looked up by id. */
public final class TerrainType extends Actor
{
    public ValueCurve terrain;
    public int variant;
    public int frame;

    /**
     * terrain is null when no curve is stored under this id.
     */
    public final void loadTerrain(int stageId)
    {
        GameState data = GameState.getInstance();
        Text key = Text.valueOf(stageId);
        this.terrain = (ValueCurve) data.treasure.itemPrices.getViewByKey(key);
    }
}
