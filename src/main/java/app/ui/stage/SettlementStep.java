/*
 * A land object whose per-level values come from the base type up to level 1 and from type slot
 * (level - 2) above that. load reads each value from a short key and then a long key. loadInputs
 * collects the ids of the pets assigned to it, and findState compares the next slot's requirements
 * with the player's level and attributes.
 */
package app.ui.stage;

import app.json.JsonObject;
import app.mathutil.Size;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.config.GameState;
import app.model2.Pet;
import game.village.model.LandObject;
import game.village.model.ParsedCell;

public final class SettlementStep extends LandObject {
  public int settlementDate;
  
  public int settlementMoney;
  
  public boolean isFlagged;
  
  public int totalInfluRatio;
  
  /**
   * -1 until load or setSelectedIndex sets it.
   */
  public int selectedIndex;
  
  public int exTimes;
  
  public int exCost;
  
  public int exOutputMoney;
  
  public int moneyDelta;
  
  /**
   * Holds pet ids, rebuilt by each call to loadInputs.
   */
  public IntList settlementData;
  
  public SettlementStep() {
    this.selectedIndex = -1;
    this.settlementData = new IntList();
  }
  
  @Override
  public final int getMaxLevel() {
    return super.progress;
  }
  
  @Override
  public final int getYield(int level) {
    // Level 3 reads slot 1; a missing slot gives 0.
    int i = 0;
    if (level <= 1) {
      i = super.type.cost;
    } else {
      ParsedCell parsedCell = super.type.getSlot(level - 2);
      if (parsedCell != null)
        i = parsedCell.cost; 
    } 
    return i;
  }
  
  @Override
  public final void load(JsonObject json) {
    loadProps(this, json);
    if (json != null) {
      Text text = new Text();
      // Each short key is followed by a long one, so the long key wins when both are present. Keys
      // q and settlementMoney both fill totalInfluRatio, and keys s and totalInfluRatio both fill
      // selectedIndex.
      text.value = "p";
      if (json.has(text))
        this.settlementDate = json.getInt(text); 
      text.value = "settlementDate";
      if (json.has(text))
        this.settlementDate = json.getInt(text); 
      text.value = "q";
      if (json.has(text))
        this.totalInfluRatio = json.getInt(text); 
      text.value = "settlementMoney";
      if (json.has(text))
        this.totalInfluRatio = json.getInt(text); 
      text.value = "s";
      if (json.has(text))
        this.selectedIndex = json.getInt(text); 
      text.value = "totalInfluRatio";
      if (json.has(text))
        this.selectedIndex = json.getInt(text); 
      text.value = "moneyDelta";
      if (json.has(text))
        this.moneyDelta = json.getInt(text); 
      text.value = "exTimes";
      if (json.has(text))
        this.exTimes = json.getInt(text); 
      text.value = "exCost";
      if (json.has(text))
        this.exCost = json.getInt(text); 
      text.value = "exOutputMoney";
      if (json.has(text))
        this.exOutputMoney = json.getInt(text); 
    } 
  }
  
  // Collects the ids of all pets assigned to this item
  public final void loadInputs() {
    // The list is emptied by swapping in a new array before the active pets are scanned.
    this.settlementData.values = new int[0];
    GameState gameState = GameState.getInstance();
    for (int i = gameState.petData.pets.activePets.views.size(), j = 0; j < i; j++) {
      Pet pet = (Pet)gameState.petData.pets.activePets.getView(j);
      // A pet counts when its battleId equals this object's itemId.
      if (pet.battleId == super.itemId)
        this.settlementData.add(pet.petId); 
    } 
  }
  
  @Override
  public final void setLevel(int level) {
    super.progress = level;
  }
  
  // -1 at the level limit or without slot data, -2/-3/-4 for the first unmet requirement, else 1
  public final int findState() {
    int i = -1;
    GameState gameState = GameState.getInstance();
    // progress at or above buildingLimits.count keeps the result at -1.
    if (super.progress < gameState.buildingLimits.count) {
      // The slot is one below progress, clamped at 0. Progress 0 and 1 both check slot 0, and
      // progress 3 checks slot 2.
      int j = MathUtil.max(0, super.progress - 1);
      ParsedCell parsedCell = super.type.getSlot(j);
      int level = gameState.getLevel();
      if (parsedCell != null) {
        // The checks run in order level, resource 3, resource 0, so only the first shortfall is
        // reported.
        if (level < parsedCell.id) {
          i = -2;
        } else if (gameState.player.attributes.get(3) < parsedCell.row) {
          i = -3;
        } else if (gameState.player.attributes.get(0) < parsedCell.column) {
          i = -4;
        } else {
          i = 1;
        } 
      } 
    } 
    return i;
  }
  
  @Override
  public final Size getSize(int level) {
    // isFlagged raises the level by one first. With it set, level 1 reads slot 0 instead of the
    // base footprint.
    if (this.isFlagged)
      level++; 
    Size footprint = null;
    if (level <= 1) {
      footprint = super.type.footprint;
    } else {
      ParsedCell parsedCell = super.type.getSlot(level - 2);
      if (parsedCell != null) {
        footprint = parsedCell.size;
      } else {
        // A missing slot returns an empty Size instead of null.
        footprint = new Size();
      } 
    } 
    return footprint;
  }
  
  // Seconds to build up to the given level, with the same level-to-slot mapping as getYield
  public final int upgradeDuration(int level) {
    if (level <= 1)
      return super.type.duration; 
    ParsedCell parsedCell = super.type.getSlot(level - 2);
    // A missing slot gives a duration of 0.
    return (parsedCell != null) ? parsedCell.buildTime : 0;
  }
  
  public final void setSettlementMoney(int money) {
    // Writes totalInfluRatio, the same field the settlementMoney key fills in load.
    this.totalInfluRatio = money;
  }
  
  public final void setSelectedIndex(int index) {
    this.selectedIndex = index;
  }
  
  public final int getTotal(int level) {
    int i = 0;
    if (level <= 1) {
      i = super.type.maxCount;
    } else {
      ParsedCell parsedCell = super.type.getSlot(level - 2);
      if (parsedCell != null) {
        // Above level 1 the total is slot capacity plus exOutputMoney, so capacity 10 with
        // exOutputMoney 3 gives 13. Level 1 and below use type.maxCount with nothing added.
        i = parsedCell.capacity + this.exOutputMoney;
      } else {
        i = 0;
      } 
    } 
    return i;
  }
  
  public final int getTimes(int level) {
    int i = 0;
    if (level <= 1) {
      // Level 1 and below read type.height. Higher levels read the slot capacity that getTotal
      // uses, without exOutputMoney.
      i = super.type.height;
    } else {
      ParsedCell parsedCell = super.type.getSlot(level - 2);
      if (parsedCell != null) {
        i = parsedCell.capacity;
      } else {
        i = 0;
      } 
    } 
    return i;
  }
}
