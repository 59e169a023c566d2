/*
 * A reward action of type 11 that names an activity by id. describe builds its line from config
 * text 518124 with the activity's name in placeholder 0. execute records the id in the activity
 * state and then shows a popup built from config text 518123.
 */
package m.bx.requirement;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.village.data2.ActivityState;
import app.condition.ConfigStringLookup;
import app.condition.QuestAction;
import app.ui.Listener;

public final class ActivityRequirement extends QuestAction
{
    public int activityId;

    public ActivityRequirement()
    {
        type = 11;
    }

    public static ActivityRequirement fromText(Text configText)
    {
        // The config text must be a plain integer; otherwise Integer.parseInt throws
        // NumberFormatException.
        int id = Integer.parseInt(configText.value);
        ActivityRequirement req = new ActivityRequirement();
        req.activityId = id;
        return req;
    }

    @Override
    public final Text describe()
    {
        GameState game = GameState.getInstance();
        Text activityName = game.nameTable.nameOf(activityId);
        Text prefix = ConfigStringLookup.lookupConfig(518124);
        Text result = prefix.replace(game.placeholder0, activityName);
        return result;
    }

    @Override
    public final void execute(Listener listener)
    {
        // The action is marked done and the listener is stored before the popup is shown; the
        // popup also gets the listener.
        done = true;
        target = listener;
        markUnlocked();
        GameState game = GameState.getInstance();
        Text activityName = game.nameTable.nameOf(activityId);
        Text prefix = ConfigStringLookup.lookupConfig(518123);
        Text msg = prefix.replace(game.placeholder0, activityName);
        MatchScreen popup = new MatchScreen();
        popup.castSpell(msg, 6, 1, listener);
    }

    public final void markUnlocked()
    {
        ActivityState s = GameState.getInstance().activityConfig.activityState;
        int id = this.activityId;
        // Returns early when the id is already among the stored values; otherwise the id is
        // appended.
        int len = s.data.values.length;
        for (int i = 0; i < len; i++)
        {
            if (s.data.get(i) == id)
                return;
        }
        s.data.add(id);
    }
}
