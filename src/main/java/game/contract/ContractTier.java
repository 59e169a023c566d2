/*
 * Holds one contract tier's id, soul cost, required level and HP value.
 */
package game.contract;

import engine.Actor;

public final class ContractTier extends Actor {
    public int contractId;
    public int soulCost;
    public int level;
    public int hp;
}
