/*
 * A reward action of type 2 for an amount. describe gives name 22044, a space and the amount.
 * execute marks the action done, stores the listener and shows a build popup with the amount in
 * placeholder 0 of name 22068.
 */
package m.bx.requirement;

import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.condition.QuestAction;
import app.ui.Listener;

public final class GoldRequirement extends QuestAction
{
    public int amount;

    public GoldRequirement()
    {
        type = 2;
    }

    @Override
    public final Text describe()
    {
        GameState.getInstance();
        Text prefix = NameResolver.nameOf(22044);
        Text space = prefix.append(" ");
        Text result = space.append(amount);
        return result;
    }

    @Override
    public final void execute(Listener listener)
    {
        GameState game = GameState.getInstance();
        this.done = true;
        this.target = listener;
        Text prefix = NameResolver.nameOf(22068);
        Text countText = Text.valueOf(this.amount);
        Text result = prefix.replace(game.placeholder0, countText);
        MatchScreen popup = new MatchScreen();
        popup.build(result, 1, listener);
    }
}
