/*
 * A land object with a fixed yield and size taken from its type. Its progress reflects the
 * confirmed flag after loading.
 */
package app.ui.stage;

import app.json.JsonObject;
import app.mathutil.Size;
import game.village.model.LandObject;

public final class ReadyStep extends LandObject {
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
    loadProps(this, json);
    // These values override any progress set by loadProps: confirmed gives 1, otherwise 0.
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
