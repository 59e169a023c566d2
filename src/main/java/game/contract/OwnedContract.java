package game.contract;

import app.battle.hero.HeroStatBonus;
import app.config.GameState;

public final class OwnedContract extends HeroStatBonus {
    public int mypId;
    public int contractId;

    /** Sums the HP of every tier up to and including the owned one. */
    @Override
    public final int totalHp() {
        // Sums the hp of table rows 0 through the owned tier's index, so it relies on the table
        // being in upgrade order. Example: tier hp 10, 20, 30 and the owned tier at index 1 give
        // 30.
        GameState gameState = GameState.getInstance();
        int maxIndex = gameState.contracts.findTemplateIndex(contractId);
        int total = 0;
        // When contractId is not in the table, findTemplateIndex returns -1, the loop never runs
        // and the total is 0.
        for (int i = 0; i <= maxIndex; i++) {
            total += ((ContractTier) gameState.contracts.contractTable.getView(i)).hp;
        }
        return total;
    }

    /**
     * This bonus only contributes HP; every other stat is fixed at zero.
     */
    @Override public final int statB() { return 0; }
    @Override public final int statC() { return 0; }
    @Override public final int statD() { return 0; }
    @Override public final int statE() { return 0; }
    @Override public final int statF() { return 0; }
    @Override public final int statG() { return 0; }
    @Override public final int statH() { return 0; }
    @Override public final int statI() { return 0; }
    @Override public final int statJ() { return 0; }
    @Override public final int statK() { return 0; }
    @Override public final int statL() { return 0; }
    @Override public final int statM() { return 0; }
    @Override public final int statN() { return 0; }
    @Override public final int statO() { return 0; }
    @Override public final int statP() { return 0; }
}
