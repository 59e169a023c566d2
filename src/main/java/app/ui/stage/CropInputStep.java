/*
 * A land object that reports its progress as max level, its type's cost as yield and its type's
 * footprint as size for every level. On load it also resolves a manor slot page from the JSON.
 */
package app.ui.stage;

import app.json.JsonObject;
import app.mathutil.Size;
import app.mathutil.Text;
import app.config.GameState;
import app.manor.model.ManorSlot;
import game.village.model.LandObject;

public final class CropInputStep extends LandObject {
  public ManorSlot cropData;

  @Override
  public final int getMaxLevel() {
    return super.progress;
  }

  @Override
  public final int getYield(int level) {
    return super.type.cost;
  }

  @Override
  public final void load(JsonObject json) {
    // Shared properties load first, even when json is null.
    loadProps(this, json);
    if (json != null) {
      GameState gameState = GameState.getInstance();
      Text text = new Text();
      text.value = "i";
      // The keys are read in the order i, inputcId, cropID, so a later key overrides an earlier
      // one. A negative value leaves the previous cropData as it was.
      if (json.has(text)) {
        int i = json.getInt(text);
        if (i >= 0)
          this.cropData = gameState.manorSlots.findPage(i);
      }  
      text.value = "inputcId";
      if (json.has(text)) {
        int i = json.getInt(text);
        if (i >= 0)
          this.cropData = gameState.manorSlots.findPage(i);
      } 
      text.value = "cropID";
      if (json.has(text)) {
        int i = json.getInt(text);
        if (i >= 0)
          this.cropData = gameState.manorSlots.findPage(i);
      } 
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
