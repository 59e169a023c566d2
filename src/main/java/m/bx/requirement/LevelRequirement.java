/*
 * A reward action of type 4 for a level. describe gives name 22063, a space and the level. execute
 * marks the action done, stores the listener and shows an attack popup with the level in
 * placeholder 0 of name 22083.
 */
package m.bx.requirement;

import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.condition.QuestAction;
import app.ui.Listener;

public final class LevelRequirement extends QuestAction
{
    public int level;

    public LevelRequirement()
    {
        type = 4;
    }

    @Override
    public final Text describe()
    {
        GameState.getInstance();
        Text levelLabel = NameResolver.nameOf(22063);
        Text space = levelLabel.append(" ");
        Text result = space.append(level);
        return result;
    }

    @Override
    public final void execute(Listener listener)
    {
        GameState game = GameState.getInstance();
        done = true;
        target = listener;
        Text prefix = NameResolver.nameOf(22083);
        Text levelNum = Text.valueOf(level);
        Text displayText = prefix.replace(game.placeholder0, levelNum);
        MatchScreen popup = new MatchScreen();
        popup.attack(displayText, 1, listener);
    }
}
