/*
 * Assembles a nine-slot team of pet combatants, either from the live game state or from a JSON
 * snapshot, and sums its combat power. Combatants are stored in petsById keyed by pet id, and
 * slotIds maps each slot position to a pet id; getSlots joins the two into a nine-entry list that
 * getTotalPower walks. readFrom builds each combatant from its stats, gifts and extras, then
 * attaches the optional artifact, contract, gem and bonus sections before a final attack refresh.
 * The tech table is shared with each combatant as its skill set and adds a fixed tech bonus to the
 * total.
 */
package app.pet.team;

import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import com.game.artifact.ArtifactManager;
import game.contract.ContractManager;
import game.contract.OwnedContract;
import game.gem.GemInventory;
import app.battle.hero.EquipItem;
import app.battle.hero.HeroCombatant;
import app.battle.hero.HeroStatsBase;
import app.battle.hero.StatBonusSet;
import app.model2.Pet;
import m.by.tech.TechTable;

public final class PetTeam extends Actor {
   /**
    * Maps pet id to combatant; createFromGame keys by the id's text form, while readFrom stores
    * through DataUtil.putData with the int id.
    */
   public RenderContext petsById = null;
   public ObjectList slotList = null;
   /**
    * Nine slot positions holding pet ids; callers treat an id of zero or less as an empty slot.
    */
   public RuneSlots slotIds;
   public TechTable techs;

   public PetTeam() {
      this.petsById = new RenderContext();
      this.slotIds = new RuneSlots();
   }

   /**
    * Takes the game's tech table and pet book by reference, so later slot writes on this team land
    * in the game's own pet book. Slots whose id is not positive, or whose pet is not found as
    * active, are left out of petsById.
    */
   public static PetTeam createFromGame() {
      PetTeam team = new PetTeam();
      GameState state = GameState.getInstance();
      team.techs = state.techTable;
      team.slotIds = state.petData.pets.petBook;

      for (int index = 0; index < 9; ++index) {
         int petId = team.slotIds.getSlot(index);
         if (petId > 0) {
            Text key = Text.valueOf(petId);
            Pet pet = state.petData.pets.findActivePet(petId);
            if (pet != null) {
               HeroCombatant battle = pet.toBattleInfo();
               team.petsById.put(key, battle);
            }
         }
      }

      return team;
   }

   /**
    * The "tech" and "pets" sections are read without a presence check, unlike the optional
    * sections, so the JSON must carry both. The new tech table reuses the game's definitions and
    * loads only levels from the snapshot.
    */
   public final void readFrom(JsonObject json) {
      GameState state = GameState.getInstance();
      TechTable tech = new TechTable();
      tech.techDefs = state.techTable.techDefs;
      // One Text is reused for most lookups by rewriting its value before each call.
      Text key = new Text();
      key.value = "tech";
      JsonArray techArray = json.getArray(key);
      tech.loadTechLevels(techArray);
      this.techs = tech;
      // Artifacts share the game's forge list and level table; each optional section that is
      // absent is set to null here and later skipped for every pet, so no combatant gets an entry
      // for it.
      ArtifactManager artifacts = new ArtifactManager();
      key.value = "artifacts";
      if (json.has(key)) {
         JsonArray artifactArray = json.getArray(key);
         artifacts.load(artifactArray);
         artifacts.forgeList = state.artifacts.forgeList;
         artifacts.levelTable = state.artifacts.levelTable;
      } else {
         artifacts = null;
      }

      ContractManager contracts = new ContractManager();
      key.value = "contract";
      if (json.has(key)) {
         JsonArray contractArray = json.getArray(key);
         contracts.loadOwnedContracts(contractArray);
      } else {
         contracts = null;
      }

      key.value = "pets";
      JsonArray pets = json.getArray(key);
      GemInventory gems = new GemInventory();
      key.value = "MyGems";
      if (json.has(key)) {
         JsonArray gemArray = json.getArray(key);
         gems.loadGems(gemArray);
      } else {
         gems = null;
      }

      // Bonuses are collected into a map keyed by each key of addPetValue before any pet is built,
      // so the pet loop below can attach them by pet id.
      RenderContext bonuses = new RenderContext();
      key.value = "addPetValue";
      if (json.has(key)) {
         JsonObject bonusObject = json.getObject(key);
         ObjectList keys = bonusObject.keys();
         int count = keys.size();

         for (int index = 0; index < count; ++index) {
            Text petKey = (Text)keys.get(index);
            JsonObject entry = bonusObject.getObject(petKey);
            // Each field key present in the entry is copied as an int into the StatBonusSet field
            // paired with it below; absent keys leave that field at its default, and the pairing
            // of key to field is set only by these lines.
            StatBonusSet bonus = new StatBonusSet();
            Text fieldKey = new Text();
            fieldKey.value = "PG";
            if (entry.has(fieldKey)) {
               bonus.defenseValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "JG";
            if (entry.has(fieldKey)) {
               bonus.critValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "FG";
            if (entry.has(fieldKey)) {
               bonus.hitValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "PF";
            if (entry.has(fieldKey)) {
               bonus.dodgeValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "JF";
            if (entry.has(fieldKey)) {
               bonus.speedValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "FF";
            if (entry.has(fieldKey)) {
               bonus.critDamageValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "BaoJi";
            if (entry.has(fieldKey)) {
               bonus.hpValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "RenXing";
            if (entry.has(fieldKey)) {
               bonus.maxHpValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "MingZhong";
            if (entry.has(fieldKey)) {
               bonus.magicAttackValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "ShanBi";
            if (entry.has(fieldKey)) {
               bonus.magicDefenseValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "PoJi";
            if (entry.has(fieldKey)) {
               bonus.physicalDefenseValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "GeDang";
            if (entry.has(fieldKey)) {
               bonus.healthValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "BiSha";
            if (entry.has(fieldKey)) {
               bonus.armorValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "QiShi";
            if (entry.has(fieldKey)) {
               bonus.mpValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "HP";
            if (entry.has(fieldKey)) {
               bonus.attackValue = entry.getInt(fieldKey);
            }

            fieldKey.value = "XianGong";
            if (entry.has(fieldKey)) {
               bonus.powerValue = entry.getInt(fieldKey);
            }

            bonuses.put(petKey, bonus);
         }
      }

      // The pet's position in the array becomes its slot index, so the array order defines the
      // team layout.
      int petCount = pets.items.size();

      for (int index = 0; index < petCount; ++index) {
         JsonObject petObject = pets.getObject(index);
         if (petObject != null) {
            HeroCombatant combatant = new HeroCombatant();
            // Every combatant shares this team's tech table as its skill set.
            combatant.skillSet = this.techs;
            Text petKey = new Text();
            HeroStatsBase.readStats(combatant, petObject);
            // Without mypId, extraFlag keeps the value HeroCombatant starts with, and that value
            // is still used as the pet id for storage, slot and lookups below.
            petKey.value = "mypId";
            if (petObject.has(petKey)) {
               int petId = petObject.getInt(petKey);
               combatant.extraFlag = petId;
            }

            petKey.value = "petGift";
            if (petObject.has(petKey)) {
               JsonObject gifts = petObject.getObject(petKey);
               ObjectList giftKeys = gifts.keys();
               int giftCount = giftKeys.size();

               // Each gift key is turned into a slot type by EquipItem.typeFromTag, and the item
               // loaded from its value is stored under that type in equipCatalog.
               for (int gi = 0; gi < giftCount; ++gi) {
                  petKey = (Text)giftKeys.get(gi);
                  JsonObject giftValue = gifts.getObject(petKey);
                  EquipItem item = new EquipItem();
                  item.load(giftValue);
                  int slotType = EquipItem.typeFromTag(petKey);
                  item.slotType = slotType;
                  DataUtil.putData(combatant.equipCatalog, slotType, item);
               }
            }

            petKey.value = "WuLi";
            if (petObject.has(petKey)) {
               int element = petObject.getInt(petKey);
               combatant.hpExtra = element;
            }

            petKey.value = "JueJi";
            if (petObject.has(petKey)) {
               int element = petObject.getInt(petKey);
               combatant.defenseExtra = element;
            }

            petKey.value = "FaShu";
            if (petObject.has(petKey)) {
               int element = petObject.getInt(petKey);
               combatant.attackExtra = element;
            }

            // Without curHP the attack is refreshed here; in every case it is refreshed again at
            // the end, once all sections are attached.
            petKey.value = "curHP";
            if (petObject.has(petKey)) {
               int hp = petObject.getInt(petKey);
               combatant.currentHp = hp;
            } else {
               combatant.refreshAttack();
            }

            DataUtil.putData(this.petsById, combatant.extraFlag, combatant);
            // Writes into whichever RuneSlots this team holds; the constructor gives a fresh one,
            // createFromGame the game's own.
            this.slotIds.setSlot(index, combatant.extraFlag);
            Text artifactKey;
            // Artifacts, gems and bonuses each go into equippedItems under their own key as a
            // per-pet map; the contract is wrapped in a one-entry map under the reused "contract"
            // key and added only when this pet owns one.
            if (artifacts != null) {
               artifactKey = new Text("artifacts");
               RenderContext owned = artifacts.getArtifactsByState(combatant.extraFlag);
               combatant.equippedItems.put(artifactKey, owned);
            }

            if (contracts != null) {
               OwnedContract owned = contracts.findOwnedContract(combatant.extraFlag);
               if (owned != null) {
                  key.value = "contract";
                  RenderContext context = new RenderContext();
                  context.put(key, owned);
                  combatant.equippedItems.put(key, context);
               }
            }

            if (gems != null) {
               artifactKey = new Text("gems");
               RenderContext owned = gems.bag.gemsOfType(combatant.extraFlag);
               combatant.equippedItems.put(artifactKey, owned);
            }

            Text petIdKey = Text.valueOf(combatant.extraFlag);
            Text bonusKey = new Text("addPetValue");
            RenderContext bonusDict = new RenderContext();
            // The bonus is found by the pet id's text form, so addPetValue keys must be decimal
            // pet ids to match.
            StatBonusSet bonus = (StatBonusSet)bonuses.get(petIdKey);
            if (bonus != null) {
               bonusDict.put(bonusKey, bonus);
               combatant.equippedItems.put(bonusKey, bonusDict);
            }

            // Runs after every section is attached so the refreshed attack sees all of them.
            combatant.refreshAttack();
         }
      }
   }

   /**
    * Returns a new nine-entry list; positions whose id is not positive stay null, and the others
    * hold what DataUtil.getData returns for that id.
    */
   public final ObjectList getSlots() {
      ObjectList result = new ObjectList();
      result.setSize(9);

      for (int index = 0; index < 9; ++index) {
         int petId = this.slotIds.getSlot(index);
         if (petId > 0) {
            HeroStatsBase value = (HeroStatsBase)DataUtil.getData(this.petsById, petId);
            result.set(index, value);
         }
      }

      return result;
   }

   /**
    * Sums getCombatPower over non-null slots and adds techs.getTechBonus(13) when a tech table is
    * set; e.g. two pets of 1200 and 800 with a bonus of 50 give 2050.
    */
   public final int getTotalPower() {
      int result = 0;
      ObjectList slots = this.getSlots();
      int slotCount = slots.size();

      for (int index = 0; index < slotCount; ++index) {
         HeroStatsBase stats = (HeroStatsBase)slots.get(index);
         if (stats != null) {
            result += stats.getCombatPower();
         }
      }

      if (this.techs != null) {
         int bonus = this.techs.getTechBonus(13);
         result += bonus;
      }

      return result;
   }
}
