/*
 * Builds a Progress for a building type from the stored progress map and the level configs.
 * getProgress always returns a new object and reads the stored entries without changing them.
 */
package m.village;

import app.config.GameState;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import engine.Actor;

public final class ProgressCalc extends Actor {
    public RenderContext levelConfigs = null;
    public RenderContext progressMap = null;

    public ProgressCalc() {
        levelConfigs = new RenderContext();
        progressMap = new RenderContext();
    }

    public final Progress getProgress(int bType) {
        int level = GameState.getInstance().getLevel();
        Text key = Text.valueOf(bType);
        Progress existing = (Progress)this.progressMap.get(key);
        // If the map has no entry under the type's text key, the returned Progress keeps every
        // field at 0.
        Progress result = new Progress();
        if (existing != null) {
            result.level = existing.level;
            result.cost = existing.cost;
            int configCount = this.levelConfigs.map.size();
            ObjectList configs = this.levelConfigs.values();
            for (int i = 0; i < configCount; ++i) {
                LevelConfig lc = (LevelConfig)configs.get(i);
                // Only the first config whose bType equals the requested type is used. For types 1
                // and 3 it adds a level-scaled bonus to the stored count, and for any other type
                // it copies the stored count.
                if (bType != lc.bType) continue;
                switch (bType) {
                    case 1: 
                    case 3: {
                        // The level is capped at levelMax before dividing; a levelStep of 0 throws
                        // ArithmeticException here.
                        int capped = MathUtil.min(level, lc.levelMax);
                        // Example: level 250, levelMax 200, levelStep 50, addTotalNum 3 gives
                        // stored count plus 3 * 4 = 12.
                        result.count = existing.count + lc.addTotalNum * (capped / lc.levelStep);
                        return result;
                    }
                }
                result.count = existing.count;
                return result;
            }
            // Reached when no config matches: level and cost are copied, but count stays 0.
            return result;
        }
        return result;
    }
}
