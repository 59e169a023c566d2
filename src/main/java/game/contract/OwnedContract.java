/*
 * Records which contract tier a pet owns, keyed by its mypId, and turns that ownership into a stat
 * bonus. The HP values of the first tier through the owned one are reported through the attack
 * bonus getter, and every other bonus getter returns 0.
 */
package game.contract;

import app.battle.hero.HeroStatBonus;
import app.config.GameState;

public final class OwnedContract extends HeroStatBonus {
    public int mypId;
    public int contractId;

    /** Sums the HP of every tier up to and including the owned one. */
    @Override
    public final int getAttackBonus() {
        GameState gameState = GameState.getInstance();
        // An unknown contractId gives index -1, so the loop never runs and the total is 0. For
        // example, owning the third tier with tier HP values 10, 20 and 30 gives 60.
        int maxIndex = gameState.contracts.findTemplateIndex(contractId);
        int total = 0;
        for (int i = 0; i <= maxIndex; i++) {
            total += ((ContractTier) gameState.contracts.contractTable.getView(i)).hp;
        }
        return total;
    }

    /**
     * Contracts add nothing to any stat except the one above.
     */
    @Override public final int getDefenseBonus() { return 0; }
    @Override public final int getCritBonus() { return 0; }
    @Override public final int getHitBonus() { return 0; }
    @Override public final int getDodgeBonus() { return 0; }
    @Override public final int getSpeedBonus() { return 0; }
    @Override public final int getCritDamageBonus() { return 0; }
    @Override public final int getHpBonus() { return 0; }
    @Override public final int getMaxHpBonus() { return 0; }
    @Override public final int getMagicAttackBonus() { return 0; }
    @Override public final int getMagicDefenseBonus() { return 0; }
    @Override public final int getPhysicalDefenseBonus() { return 0; }
    @Override public final int getHealthBonus() { return 0; }
    @Override public final int getArmorBonus() { return 0; }
    @Override public final int getMpBonus() { return 0; }
    @Override public final int getPowerBonus() { return 0; }
}
