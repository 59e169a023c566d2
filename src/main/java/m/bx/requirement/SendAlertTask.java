/*
 * A quest step that shows value on a MatchScreen. describe builds a label with value appended.
 * execute marks the step done, keeps the listener, fills value into a named template and passes
 * the listener to retreat.
 */
package m.bx.requirement;

import app.condition.QuestAction;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.ui.Listener;

public final class SendAlertTask extends QuestAction {
    public int value;

    public SendAlertTask() {
        this.type = 6;
    }

    @Override
    public final Text describe() {
        GameState game = GameState.getInstance();
        return NameResolver.nameOf(22058).append(" ").append(this.value);
    }

    @Override
    public final void execute(Listener goals) {
        GameState game = GameState.getInstance();
        // Marking done before the screen opens means a runner that rescans its step list will skip
        // this step.
        this.done = true;
        this.target = goals;
        Text tmpText = Text.valueOf(this.value);
        tmpText = NameResolver.nameOf(22077).replace(game.placeholder0, tmpText);
        new MatchScreen().retreat(tmpText, 1, goals);
    }
}
