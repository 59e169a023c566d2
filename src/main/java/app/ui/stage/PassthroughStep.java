/*
 * A land object that keeps its level in progress and reports that as max level. It returns its
 * type's cost as yield and its type's footprint as size for any level, and load applies only the
 * shared properties.
 */
package app.ui.stage;

import app.json.JsonObject;
import app.mathutil.Size;
import game.village.model.LandObject;

public final class PassthroughStep extends LandObject {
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
