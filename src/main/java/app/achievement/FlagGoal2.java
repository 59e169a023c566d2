package app.achievement;

import app.village.data2.ActivityConfig;
import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that is met when a specific activity flag is set in
 * {@code ActivityConfig}. Each goal references a single {@code flagIndex}
 * that maps to one of the boolean activity toggles or flag fields.
 * </p>
 */
public final class FlagGoal2 extends ConditionParser {

    /**
     * Index into the activity flag table; values 1-26 map to toggle fields A-Z,
     * values 27-39 and 41-45 map to flag fields; any other value is never met.
     */
    public int flagIndex;

    public FlagGoal2() {
        this.type = 60;
    }

    @Override
    public final void apply(JsonObject state) {
        // Flag state is read directly from GameState.activityConfig
    }

    /**
     * <p>
     * Returns the current activity flag value for this goal's flagIndex.
     * Returns false for any unrecognised index.
     * </p>
     *
     * @return true if the flag is currently set
     */
    @Override
    public final boolean isMet() {
        ActivityConfig activityConfig = GameState.getInstance().activityConfig;
        // Index 39 reads flag N and 45 reads flag M, so index order does not follow letter order;
        // 40 and anything outside 1-45 fall to default.
        switch (this.flagIndex) {
            case 1:
                return activityConfig.activityToggleA;
            case 2:
                return activityConfig.activityToggleB;
            case 3:
                return activityConfig.activityToggleC;
            case 4:
                return activityConfig.activityToggleD;
            case 5:
                return activityConfig.activityToggleE;
            case 6:
                return activityConfig.activityToggleF;
            case 7:
                return activityConfig.activityToggleG;
            case 8:
                return activityConfig.activityToggleH;
            case 9:
                return activityConfig.activityToggleI;
            case 10:
                return activityConfig.activityToggleJ;
            case 11:
                return activityConfig.activityToggleK;
            case 12:
                return activityConfig.activityToggleL;
            case 13:
                return activityConfig.activityToggleM;
            case 14:
                return activityConfig.activityToggleN;
            case 15:
                return activityConfig.activityToggleO;
            case 16:
                return activityConfig.activityToggleP;
            case 17:
                return activityConfig.activityToggleQ;
            case 18:
                return activityConfig.activityToggleR;
            case 19:
                return activityConfig.activityToggleS;
            case 20:
                return activityConfig.activityToggleT;
            case 21:
                return activityConfig.activityToggleU;
            case 22:
                return activityConfig.activityToggleV;
            case 23:
                return activityConfig.activityToggleW;
            case 24:
                return activityConfig.activityToggleX;
            case 25:
                return activityConfig.activityToggleY;
            case 26:
                return activityConfig.activityToggleZ;
            case 27:
                return activityConfig.activityFlagA;
            case 28:
                return activityConfig.activityFlagB;
            case 29:
                return activityConfig.activityFlagC;
            case 30:
                return activityConfig.activityFlagD;
            case 31:
                return activityConfig.activityFlagE;
            case 32:
                return activityConfig.activityFlagF;
            case 33:
                return activityConfig.activityFlagG;
            case 34:
                return activityConfig.activityFlagH;
            case 35:
                return activityConfig.activityFlagI;
            case 36:
                return activityConfig.activityFlagJ;
            case 37:
                return activityConfig.activityFlagK;
            case 38:
                return activityConfig.activityFlagL;
            case 39:
                return activityConfig.activityFlagN;
            // default is placed among the cases but still only catches unlisted values, including
            // 40.
            default:
                return false;
            case 41:
                return activityConfig.activityFlagO;
            case 42:
                return activityConfig.activityFlagP;
            case 43:
                return activityConfig.activityFlagQ;
            case 44:
                return activityConfig.activityFlagR;
            case 45:
                return activityConfig.activityFlagM;
        }
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns the localized label for this goal with the first placeholder
     * replaced by the activity key derived from flagIndex.
     * </p>
     */
    @Override
    public final Text getRaw() {
        GameState gameState = GameState.getInstance();
        Text text = ConfigStringLookup.lookupConfig(518087);
        // The placeholder text comes from the index, not from the flag's current value.
        Text flag = ActivityConfig.getActivityKey(this.flagIndex);
        text = text.replace(gameState.placeholder1, flag);
        return text;
    }
}
