package app.achievement;

import app.condition.ConditionParser;
import game.dungeon.stage.MapArea;
import app.battle3.GameRecord;
import app.battle3.GridPosition;
import app.battle3.StageData;
import app.json.JsonObject;
import app.mathutil.IntList2;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that advances through a sequence of map stage IDs. Progress is tracked
 * via the current step index in the sequence and saved under the key "step".
 * </p>
 */
public final class StepGoal extends ConditionParser {

    /** When true, reaching the final step requires the complete flag */
    public boolean completeOnEnd;

    /** Current step index in the stage sequence */
    public int step;

    /** Game state; replaced by the current instance in the constructor */
    public GameState game = (GameState) StepGoal.initialState;

    /** Stage IDs forming the ordered sequence */
    public IntList2 steps;

    public StepGoal() {
        this.type = 50;
        this.game = GameState.getInstance();
        this.steps = new IntList2();
    }

    @Override
    public final void apply(JsonObject state) {
        // step is restored from the saved "step" key written by getTarget.
        this.step = state.getInt(new Text("step"));
    }

    /**
     * @return true if step has advanced past all stages in the sequence
     */
    @Override
    public final boolean isMet() {
        // With an empty sequence the goal is met at once, since step 0 is not below a length of 0.
        int count = this.steps.values.length;
        return this.step >= count;
    }

    /**
     * <p>
     * Checks whether the given stage ID can advance this goal, scanning
     * backwards from the end of the sequence down to the current step.
     * Advances the step past the matching entry when completeFlag is true. On
     * the final step it also advances when completeOnEnd is false.
     * </p>
     */
    public final boolean advanceOnMatch(int stageId, boolean completeFlag) {
        int count = this.steps.values.length;
        if (this.step >= count) {
            return false;
        }
        // Scanning from the end lets a stage listed more than once advance to its furthest
        // occurrence at or after the current step.
        for (int i = count - 1; i >= this.step; i--) {
            if (this.steps.get(i) != stageId) {
                continue;
            }
            int nextStep = i + 1;
            // Only the last stage honours completeOnEnd; earlier stages always need completeFlag
            // to advance.
            if (nextStep == count) {
                if (!this.completeOnEnd) {
                    this.step = nextStep;
                    return true;
                }
                if (completeFlag) {
                    this.step = nextStep;
                    return true;
                }
            } else {
                if (completeFlag) {
                    this.step = nextStep;
                    return true;
                }
            }
        }
        // No entry at or after step matched, or the match needed completeFlag and it was false, so
        // step is unchanged.
        return false;
    }

    @Override
    public final JsonObject getTarget() {
        JsonObject data = new JsonObject();
        // Saved under the same key that apply reads back.
        data.put(new Text("step"), this.step);
        return data;
    }

    /**
     * <p>
     * Rewrites the game record's stage progress from the step sequence.
     * Stages up to the current step (or up to the last stage when fullRebuild
     * is true) are marked as row 2 unless already at row 3; all later stages
     * are marked as row 1.
     * </p>
     */
    public final void syncSteps(boolean fullRebuild) {
        int count = this.steps.values.length;
        int upTo;
        if (fullRebuild) {
            upTo = count;
        } else {
            upTo = this.step;
        }
        // Clamping keeps the loop inside the list, e.g. 4 stages with step 4 gives upTo 3; with an
        // empty list upTo becomes -1 and neither loop runs.
        if (upTo >= count) {
            upTo = count - 1;
        }
        for (int i = 0; i <= upTo; i++) {
            int stageId = this.steps.get(i);
            GameRecord record = this.game.gameRecord;
            // Stages are grouped by area as stageId / 100, e.g. stage 1203 belongs to area 12.
            Text areaKey = Text.valueOf(stageId / 100);
            StageData areaData = (StageData) record.extras.get(areaKey);
            if (areaData == null) {
                areaData = new StageData();
                areaData.areaId = Integer.parseInt(areaKey.value);
            }
            boolean isElite = MapArea.isEliteId(stageId);
            Text stageKey = Text.valueOf(stageId);
            GridPosition pos = new GridPosition();
            // Elite stages and normal stages are tracked in separate maps of the same area.
            if (isElite) {
                if (areaData.bonusTiles.hasKey(stageKey)) {
                    pos = (GridPosition) areaData.bonusTiles.get(stageKey);
                } else {
                    areaData.bonusTiles.put(stageKey, pos);
                }
            } else {
                if (areaData.normalTiles.hasKey(stageKey)) {
                    pos = (GridPosition) areaData.normalTiles.get(stageKey);
                } else {
                    areaData.normalTiles.put(stageKey, pos);
                }
            }
            // Row 3 is kept so a stage already marked higher is not lowered.
            if (pos.row != 3) {
                pos.row = 2;
            }
            // The area is stored back so a newly created StageData is kept in the record.
            record.extras.put(areaKey, areaData);
        }
        for (int i = upTo + 1; i < count; i++) {
            int stageId = this.steps.get(i);
            GameRecord record = this.game.gameRecord;
            Text areaKey = Text.valueOf(stageId / 100);
            StageData areaData = (StageData) record.extras.get(areaKey);
            if (areaData == null) {
                areaData = new StageData();
                areaData.areaId = Integer.parseInt(areaKey.value);
            }
            boolean isElite = MapArea.isEliteId(stageId);
            Text stageKey = Text.valueOf(stageId);
            GridPosition pos = new GridPosition();
            if (isElite) {
                if (areaData.bonusTiles.hasKey(stageKey)) {
                    pos = (GridPosition) areaData.bonusTiles.get(stageKey);
                } else {
                    areaData.bonusTiles.put(stageKey, pos);
                }
            } else {
                if (areaData.normalTiles.hasKey(stageKey)) {
                    pos = (GridPosition) areaData.normalTiles.get(stageKey);
                } else {
                    areaData.normalTiles.put(stageKey, pos);
                }
            }
            // Stages after upTo are always reset to row 1, even if previously marked higher.
            pos.row = 1;
            record.extras.put(areaKey, areaData);
        }
    }

    /**
     * @return empty text
     */
    @Override
    public final Text getRaw() {
        return new Text();
    }

    /**
     * <p>
     * Returns the stage ID at the current step.
     * </p>
     */
    public final int currentStep() {
        // When the goal is met, step equals the list length, so this index is past the end.
        return this.steps.get(this.step);
    }

}
