package game.contract;

import engine.Actor;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class ContractManager extends Actor {
    /**
     * All contract tiers loaded from JSON, keyed by contractId, in upgrade order.
     * Each tier defines: required level, soul cost, HP bonus.
     */
    public ViewStack contractTable = null;

    /** Player's owned contracts: mypId → OwnedContract. */
    public RenderContext ownedContracts = null;

    public ContractManager() {
        contractTable = new ViewStack();
        ownedContracts = new RenderContext();
    }

    /** Returns the index of the template with the given contractId, or -1. */
    public final int findTemplateIndex(int contractId) {
        // A linear scan that returns the first match, so if a contractId appears twice, later rows
        // with that id are never found.
        int count = contractTable.views.size();
        int index;
        for (index = 0; index < count; index++) {
            ContractTier tier = (ContractTier) contractTable.views.get(index);
            if (contractId == tier.contractId)
                return index;
        }
        index = -1;
        return index;
    }

    /** Loads contract tier templates from JSON. */
    public final boolean loadTemplates(JsonArray jsonArr) {
        // When jsonArr is null, index is still 0 here, so the final return gives false.
        int index = 0;
        if (jsonArr != null) {
            int count = jsonArr.items.size();
            index = 0;
            while (index < count) {
                JsonObject obj = jsonArr.getObject(index);
                ContractTier tier = new ContractTier();

                // A single Text key is reused for each field by changing its text before every
                // lookup.
                Text key = new Text("contractId");
                tier.contractId = obj.getInt(key);

                key.value = "soul";
                tier.soulCost = obj.getInt(key);

                key.value = "level";
                tier.level = obj.getInt(key);

                key.value = "HP";
                tier.hp = obj.getInt(key);

                Text tierKey = Text.valueOf(tier.contractId);
                // Rows are appended in JSON order. Tier order and the index maths elsewhere depend
                // on the file listing tiers in upgrade order.
                contractTable.add(tier, tierKey);
                index++;
            }
            // Returns true even for an empty array. Existing rows are not cleared, so loading
            // twice appends a second copy of the tiers.
            return true;
        }
        return index != 0;
    }

    /** Returns the next tier after the one the owner is currently on. */
    public final ContractTier nextTemplate(int mypId) {
        Text ownerKey = Text.valueOf(mypId);
        int currentContractId;
        // An owner with no entry is treated as sitting on the first tier. Because of this, the
        // first tier is never returned as a "next" tier.
        if (!ownedContracts.hasKey(ownerKey)) {
            // getView(0) assumes the templates are loaded and the table is not empty.
            ContractTier firstTier = (ContractTier) contractTable.getView(0);
            currentContractId = firstTier.contractId;
        } else {
            OwnedContract owned = (OwnedContract) ownedContracts.get(ownerKey);
            currentContractId = owned.contractId;
        }

        // If the owned contractId is not in the table, index becomes 0 and the first tier is
        // returned.
        int index = findTemplateIndex(currentContractId) + 1;
        if (index < contractTable.views.size()) {
            ContractTier next = (ContractTier) contractTable.getView(index);
            return next;
        }
        // null means the owner is already on the last tier.
        return null;
    }

    /** Loads the player's owned contracts from JSON. */
    public final boolean loadOwnedContracts(JsonArray jsonArr) {
        int index = 0;
        if (jsonArr != null) {
            // Unlike loadTemplates, this replaces the whole owned set. A null array leaves the
            // existing set untouched.
            ownedContracts.map.clear();
            int count = jsonArr.items.size();
            index = 0;
            while (index < count) {
                JsonObject obj = jsonArr.getObject(index);
                OwnedContract owned = new OwnedContract();

                Text key = new Text("mypId");
                owned.mypId = obj.getInt(key);

                key.value = "contractId";
                owned.contractId = obj.getInt(key);

                Text ownerMypId = Text.valueOf(owned.mypId);
                // Entries are keyed by mypId, so a later duplicate mypId overwrites the earlier
                // one.
                ownedContracts.put(ownerMypId, owned);
                index++;
            }
            return true;
        }
        return index != 0;
    }

    /** Looks up the owned contract for a given mypId. Returns null if not owned. */
    public final OwnedContract findOwnedContract(int mypId) {
        Text lookupKey = Text.valueOf(mypId);
        return ownedContracts.hasKey(lookupKey)
                ? (OwnedContract) ownedContracts.get(lookupKey) : null;
    }

    /** Returns the display name for the contract held by the given mypId. */
    public final Text getOwnerName(int mypId) {
        GameState gameState = GameState.getInstance();
        OwnedContract owned = findOwnedContract(mypId);
        Text name = new Text();
        if (owned != null) {
            name = gameState.nameTable.nameOf(owned.contractId);
        } else {
            // Owners without a contract show the first tier's name, which matches the fallback in
            // nextTemplate.
            ContractTier defaultTier = (ContractTier) contractTable.getView(0);
            name = gameState.nameTable.nameOf(defaultTier.contractId);
        }
        return name;
    }

    /** Returns the contract tier level index for the owned contract. */
    public final int getTemplateIndex(int mypId) {
        OwnedContract owned = findOwnedContract(mypId);
        // Returns 0 both for owners without a contract and for owners on the first tier. It
        // returns -1 if the owned contractId is missing from the table.
        return owned != null ? findTemplateIndex(owned.contractId) : 0;
    }
}
