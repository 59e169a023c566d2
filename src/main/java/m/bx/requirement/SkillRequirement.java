/*
 * A reward action of type 10 tied to an activity index. fromText resolves a trimmed name through
 * ActivityConfig.findActivityIndex and returns null for an index of 0 or less. describe and
 * execute build text from config strings 518122 and 518121 with the activity key in placeholder 0.
 * Before showing its popup, execute also sets the one toggle or flag field on activityConfig that
 * the index picks.
 */
package m.bx.requirement;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.village.data2.ActivityConfig;
import app.condition.ConfigStringLookup;
import app.condition.QuestAction;
import app.ui.Listener;

public final class SkillRequirement extends QuestAction
{
    public int activityId;

    public SkillRequirement()
    {
        type = 10;
    }

    public static SkillRequirement fromText(Text configText)
    {
        Text name = configText.trim();
        int index = ActivityConfig.findActivityIndex(name);
        // An index of 0 or below counts as not found, so a valid name must map to 1 or more, and
        // the caller gets null instead of an object.
        if (index <= 0)
        {
            Text warningMsg = new Text("\u672a\u8bc6\u522b\u6fc0\u6d3b ");
            warningMsg = warningMsg.append(name);
            return null;
        }
        SkillRequirement requirement = new SkillRequirement();
        requirement.activityId = index;
        return requirement;
    }

    @Override
    public final Text describe()
    {
        Text activityKey = ActivityConfig.getActivityKey(activityId);
        // Without a key there is no reward line, and QuestFinishScene.onShow skips null
        // descriptions.
        if (activityKey == null)
            return null;
        GameState game = GameState.getInstance();
        Text prefix = ConfigStringLookup.lookupConfig(518122);
        Text result = prefix.replace(game.placeholder0, activityKey);
        return result;
    }

    @Override
    public final void execute(Listener listener)
    {
        GameState game = GameState.getInstance();
        done = true;
        target = listener;
        // The field is set before the popup is created and shown.
        unlock();
        Text activityKey = ActivityConfig.getActivityKey(activityId);
        Text prefix = ConfigStringLookup.lookupConfig(518121);
        Text spellText = prefix.replace(game.placeholder0, activityKey);
        MatchScreen popup = new MatchScreen();
        popup.castSpell(spellText, 6, 1, listener);
    }

    public final void unlock()
    {
        GameState game = GameState.getInstance();
        // Indexes 1 to 26 set activityToggleA to activityToggleZ in letter order, and 27 to 38 set
        // activityFlagA to activityFlagL. 39 sets activityFlagN, 41 to 44 set activityFlagO to
        // activityFlagR, and 45 sets activityFlagM. For example, index 28 sets activityFlagB.
        // Index 40 and any other value change nothing.
        switch (activityId)
        {
            case 1: game.activityConfig.activityToggleA = true; break;
            case 2: game.activityConfig.activityToggleB = true; break;
            case 3: game.activityConfig.activityToggleC = true; break;
            case 4: game.activityConfig.activityToggleD = true; break;
            case 5: game.activityConfig.activityToggleE = true; break;
            case 6: game.activityConfig.activityToggleF = true; break;
            case 7: game.activityConfig.activityToggleG = true; break;
            case 8: game.activityConfig.activityToggleH = true; break;
            case 9: game.activityConfig.activityToggleI = true; break;
            case 10: game.activityConfig.activityToggleJ = true; break;
            case 11: game.activityConfig.activityToggleK = true; break;
            case 12: game.activityConfig.activityToggleL = true; break;
            case 13: game.activityConfig.activityToggleM = true; break;
            case 14: game.activityConfig.activityToggleN = true; break;
            case 15: game.activityConfig.activityToggleO = true; break;
            case 16: game.activityConfig.activityToggleP = true; break;
            case 17: game.activityConfig.activityToggleQ = true; break;
            case 18: game.activityConfig.activityToggleR = true; break;
            case 19: game.activityConfig.activityToggleS = true; break;
            case 20: game.activityConfig.activityToggleT = true; break;
            case 21: game.activityConfig.activityToggleU = true; break;
            case 22: game.activityConfig.activityToggleV = true; break;
            case 23: game.activityConfig.activityToggleW = true; break;
            case 24: game.activityConfig.activityToggleX = true; break;
            case 25: game.activityConfig.activityToggleY = true; break;
            case 26: game.activityConfig.activityToggleZ = true; break;
            case 27: game.activityConfig.activityFlagA = true; break;
            case 28: game.activityConfig.activityFlagB = true; break;
            case 29: game.activityConfig.activityFlagC = true; break;
            case 30: game.activityConfig.activityFlagD = true; break;
            case 31: game.activityConfig.activityFlagE = true; break;
            case 32: game.activityConfig.activityFlagF = true; break;
            case 33: game.activityConfig.activityFlagG = true; break;
            case 34: game.activityConfig.activityFlagH = true; break;
            case 35: game.activityConfig.activityFlagI = true; break;
            case 36: game.activityConfig.activityFlagJ = true; break;
            case 37: game.activityConfig.activityFlagK = true; break;
            case 38: game.activityConfig.activityFlagL = true; break;
            case 39: game.activityConfig.activityFlagN = true; break;
            case 41: game.activityConfig.activityFlagO = true; break;
            case 42: game.activityConfig.activityFlagP = true; break;
            case 43: game.activityConfig.activityFlagQ = true; break;
            case 44: game.activityConfig.activityFlagR = true; break;
            case 45: game.activityConfig.activityFlagM = true; break;
            default: break;
        }
    }
}
