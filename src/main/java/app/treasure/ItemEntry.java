/*
 * Holds one party member's values copied from a hero combatant by loadFrom: both positions come
 * from its attack value, weight from its extra flag, and image from the pet looked up by its
 * config id.
 */
package app.treasure;

import engine.Actor;
import app.config.GameState;
import app.model2.HuntEntry;
import app.battle.hero.HeroCombatant;

/** Party-member entry of the tile map, written out by the serializer. */
public final class ItemEntry extends Actor
{
    public int positionX;
    public int positionY;
    public int savedValue;
    public int weight;
    public int index;
    public HuntEntry image;

    public final void loadFrom(HeroCombatant hero)
    {
        this.positionX = hero.getAttackValue();
        this.positionY = hero.getAttackValue();
        this.weight    = hero.extraFlag;
        this.image     = GameState.getInstance().petData.petSlots.getPetById(hero.configId);
    }
}
