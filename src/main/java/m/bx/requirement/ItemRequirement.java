/*
 * A reward action of type 1 for an amount. describe appends " $0" to name 22122 and then replaces
 * game.placeholder0 with the amount. execute marks the action done, stores the listener and shows
 * an issueOrder popup from config text 518120 with the amount filled in.
 */
package m.bx.requirement;

import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.condition.ConfigStringLookup;
import app.condition.QuestAction;
import app.ui.Listener;

public final class ItemRequirement extends QuestAction
{
    public int amount;

    public ItemRequirement()
    {
        type = 1;
    }

    @Override
    public final Text describe()
    {
        GameState game = GameState.getInstance();
        Text prefix = NameResolver.nameOf(22122).append(" $0");
        Text countText = Text.valueOf(amount);
        Text result = prefix.replace(game.placeholder0, countText);
        return result;
    }

    @Override
    public final void execute(Listener listener)
    {
        GameState game = GameState.getInstance();
        done = true;
        target = listener;
        Text prefix = ConfigStringLookup.lookupConfig(518120);
        Text countText = Text.valueOf(amount);
        Text result = prefix.replace(game.placeholder0, countText);
        MatchScreen popup = new MatchScreen();
        popup.issueOrder(false, result, 6, 7, 1, listener);
    }
}
