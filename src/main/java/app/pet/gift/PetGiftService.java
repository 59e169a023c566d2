/*
 * Applies and requests pet succession, which carries level, experience, stats, an optional
 * contract and gift levels onto a target pet. sendSuccessionRequest deducts the price for the
 * chosen payment mode from GameState's currencies and sends command 6900 with both pet ids and the
 * amounts. applyGift reads a 6900 payload and writes its values onto the target. Both methods work
 * through the GameState singleton. applyGift flags both pets, so loadCandidates on the selection
 * screen no longer offers them in the same roles.
 */
package app.pet.gift;

import app.pet.team.DataUtil;
import app.battle.hero.EquipItem;

import game.contract.ContractManager;
import game.contract.ContractTier;
import game.contract.OwnedContract;

import app.model2.Pet;

import app.json.JsonObject;
import app.mathutil.Text;

import app.session.BaseHandler;
import app.session.Response;

import app.config.AppState;
import app.config.GameState;

/**
 * Pet succession (request 6900): sends the request and applies its result
 * to the two pets.
 */
public final class PetGiftService {
    /**
     * Dispatches on the command code, and only 6900 is handled. Its payload is read for mypId_A,
     * mypId_B, pLevel_B, pLevelExp_B, WuLi_B, JueJi_B, FaShu_B and the nested petGift_B.petGift
     * object with seven slot keys, while ContractId_B may be absent. Any other command does
     * nothing, and both branches return null.
     */
    public static Response applyGift(int command, JsonObject payload) {
        switch (command) {
            case 6900: {
                GameState g = GameState.getInstance();
                int mypIdA = payload.getInt(new Text("mypId_A"));
                Pet source = g.petData.pets.findActivePet(mypIdA);
                int mypIdB = payload.getInt(new Text("mypId_B"));
                Pet target = g.petData.pets.findActivePet(mypIdB);
                // These two flags are what loadCandidates checks: a pet with succession 1 is no
                // longer listed as a source, and one with inherit 1 no longer as a target.
                source.succession = 1;
                target.inherit = 1;
                int levelB = payload.getInt(new Text("pLevel_B"));
                int levelExpB = payload.getInt(new Text("pLevelExp_B"));
                target.setLevel(levelB);
                target.setLevelExp(levelExpB);
                // Next-level requirement.
                int idx = levelB;
                // The slot list is indexed by the new level, and that slot's stat2 becomes the
                // experience needed to level up. For example, a pet set to level 12 takes its
                // requirement from slot 12.
                int req = g.petData.petSlots.getSlotAt(idx).getStat2();
                target.setUpLevelExp(req);
                // ContractId_B is optional.
                Text cidKey = new Text("ContractId_B");
                if (payload.has(cidKey)) {
                    int cidx = payload.getInt(cidKey);
                    ContractManager mgr = g.contracts;
                    int i = mgr.findTemplateIndex(cidx);
                    // A negative template index means the contract id has no template, and the
                    // target's contract is then left as it was.
                    if (i >= 0) {
                        int mypIdFinal = mypIdB;
                        // An existing owned contract of the target is reused. Otherwise a new one
                        // is registered under the target's pet id as text, so a later lookup by
                        // that id finds it.
                        OwnedContract oc = mgr.findOwnedContract(mypIdFinal);
                        if (oc == null) {
                            oc = new OwnedContract();
                            oc.mypId = mypIdFinal;
                            Text key = Text.valueOf(oc.mypId);
                            mgr.ownedContracts.put(key, oc);
                        }
                        ContractTier tier = (ContractTier) mgr.contractTable
                                .getView(i);
                        oc.contractId = tier.contractId;
                    }
                }
                int wuLi = payload.getInt(new Text("WuLi_B"));
                target.setWuLi(wuLi);
                int jueJi = payload.getInt(new Text("JueJi_B"));
                target.setJueJi(jueJi);
                int faShu = payload.getInt(new Text("FaShu_B"));
                target.setFaShu(faShu);
                // petGift_B: 7 gift slots
                JsonObject gift = payload.getObject(new Text("petGift_B"));
                JsonObject nested = gift.getObject(new Text("petGift"));
                JsonObject hp = nested.getObject(new Text("HP"));
                // Each payload key goes to a fixed gift slot: HP 1, PG 2, PF 3, JG 4, JF 5, FF 6
                // and FG 7. These are the same slot numbers 1 to 7 that the screen checks against
                // the minimum level.
                applyLevels(target, 1, hp);
                JsonObject pg = nested.getObject(new Text("PG"));
                applyLevels(target, 2, pg);
                JsonObject pf = nested.getObject(new Text("PF"));
                applyLevels(target, 3, pf);
                JsonObject jg = nested.getObject(new Text("JG"));
                applyLevels(target, 4, jg);
                JsonObject jf = nested.getObject(new Text("JF"));
                applyLevels(target, 5, jf);
                JsonObject fg = nested.getObject(new Text("FG"));
                applyLevels(target, 7, fg);
                JsonObject ff = nested.getObject(new Text("FF"));
                applyLevels(target, 6, ff);
                return null;
            }
            default:
                return null;
        }
    }

    /**
     * Sends the succession request for {@code source} -> {@code target}
     * after paying its price: mode 0 pays by level in two currencies,
     * mode 1 pays per started level cycle.
     */
    public static void sendSuccessionRequest(BaseHandler handler,
            int mode, Pet source, Pet target) {
        GameState g = GameState.getInstance();
        Text buildingKey = new Text("villagecp");
        Text toName = new Text("succession");
        Text fromKey = new Text("succession");
        JsonObject payload = new JsonObject();

        int gold = 0;
        int silver = 0;
        int fbAmt = 0;

        // Mode 0 charges whole units of sucM levels, rounded down. With level 25 and sucM 10 the
        // pet counts 2 units, costing 2 x sucN coins and 2 x sucO YueLi; a level below sucM costs
        // nothing.
        if (mode == 0) {
            int lvl = source.getLevel();
            int units = lvl / g.succession.sucM;
            gold = units * g.succession.sucN;
            silver = units * g.succession.sucO;
            g.addCoins(0 - gold);
            g.addYueLi(0 - silver);
        } else if (mode == 1) {
            // The price scales with level.
            int lvl = source.getLevel();
            int cycleSize = g.succession.fbM;
            int cycleGold = g.succession.fbN;
            // Ceiling division counts started cycles of fbM levels. With level 25, fbM 10 and fbN
            // 5 this gives (25 + 9) / 10 = 3 cycles, so 15 gold, while level 20 gives exactly 2
            // cycles, so 10.
            fbAmt = ((lvl + cycleSize - 1) / cycleSize) * cycleGold;
            g.addGold(0 - fbAmt);
        }

        // All three amounts are sent even when zero. The mode not chosen reports 0 for its fields,
        // and a mode other than 0 or 1 deducts nothing and sends zeros.
        payload.put(new Text("Amt"), gold);
        payload.put(new Text("YueLi"), silver);
        payload.put(new Text("FBAmt"), fbAmt);
        payload.put(new Text("mypId_B"), target.petId);
        payload.put(new Text("mypId_A"), source.petId);

        AppState app = AppState.getInstance();
        g.session.send(app.baseUrl, buildingKey, toName, fromKey,
                6900, payload, true, true, true, handler);
    }

    private static void applyLevels(Pet p, int attr, JsonObject data) {
        // petGifts is indexed by slot number through DataUtil. Each entry is an EquipItem whose
        // level and colour are overwritten from the slot's Level and Color keys.
        EquipItem bucket = (EquipItem) DataUtil.getData(p.petGifts, attr);
        bucket.level = data.getInt(new Text("Level"));
        bucket.color = data.getInt(new Text("Color"));
    }
}
