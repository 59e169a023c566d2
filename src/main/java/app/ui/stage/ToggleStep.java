/*
 * A land object whose progress follows the confirmed flag on load. Its yield per level comes from
 * the type cost or a type slot, and its size is always the type's footprint.
 */
package app.ui.stage;

import app.json.JsonObject;
import app.mathutil.Size;
import game.village.model.LandObject;
import game.village.model.ParsedCell;

public final class ToggleStep extends LandObject {
  @Override
  public final int getMaxLevel() {
    return super.progress;
  }

  // Levels 0 and 1 use the base type, higher levels the slot two below
  @Override
  public final int getYield(int level) {
    int i = 0;
    if (level <= 1) {
      i = super.type.cost;
    } else {
      ParsedCell parsedCell = super.type.getSlot(level - 2);
      // Level 3 reads slot 1. A missing slot leaves the yield at 0.
      if (parsedCell != null)
        i = parsedCell.cost; 
    } 
    return i;
  }

  @Override
  public final void load(JsonObject json) {
    loadProps(this, json);
    // This overrides any progress from loadProps: confirmed sets 1, otherwise 0.
    if (super.confirmed) {
      super.progress = 1;
    } else {
      super.progress = 0;
    } 
  }

  @Override
  public final void setLevel(int level) {
    super.progress = level;
  }

  @Override
  public final Size getSize(int level) {
    return super.type.footprint;
  }
}
