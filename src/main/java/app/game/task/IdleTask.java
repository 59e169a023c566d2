/*
 * Supplies a unit action with no sprite, no order and no state changes: canStart returns false,
 * stop, cancel, retreat and chooseNextState do nothing, and only begin does work, by calling
 * addLayers.
 */
package app.game.task;

import app.game.behavior.CityScene;

import app.sprite.Sprite;
import game.village.model.LandObject;

import app.mathutil.Text;

public final class IdleTask extends UnitAction
{

    @Override
    public final Sprite createSprite(LandObject obj)
    {
        // No sprite is made, so callers receive null.
        return null;
    }

    @Override
    public final void init(CityScene context, LandObject obj)
    {
        this.context = context;
        // order is cleared, so this action carries no land object.
        order = null;
    }

    @Override
    public final boolean canStart()
    {
        // Returning false means a tap never starts anything on this action.
        return false;
    }

    @Override
    public final void stop()
    {

    }

    @Override
    public final void begin()
    {
        addLayers(this);
    }

    @Override
    public final void chooseNextState()
    {

    }

    @Override
    public final boolean isInteractive()
    {
        return true;
    }

    @Override
    public final Text getResource()
    {
        return null;
    }

    @Override
    public final void cancel()
    {

    }

    @Override
    public final void retreat()
    {

    }

    @Override
    public final boolean isMoving()
    {
        return false;
    }

    @Override
    public final boolean isAttacking()
    {
        return false;
    }

    @Override
    public final boolean isRetreating()
    {
        return false;
    }

    @Override
    public final Text getStateResource()
    {
        return null;
    }
}
