/*
 * A quest step that shows value on a MatchScreen through repair. describe appends value to a named
 * label. execute marks the step done, stores the listener, fills value into a template and passes
 * the listener on.
 */
package m.bx.requirement;

import app.condition.QuestAction;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.ui.Listener;

public final class SendNoticeTask extends QuestAction {
    public int value;

    public SendNoticeTask() {
        this.type = 7;
    }

    @Override
    public final Text describe() {
        GameState game = GameState.getInstance();
        return NameResolver.nameOf(22018).append(" ").append(this.value);
    }

    @Override
    public final void execute(Listener goals) {
        GameState game = GameState.getInstance();
        // done is set first, so SequentialTaskRunner.runNext moves past this step when the
        // listener calls back.
        this.done = true;
        this.target = goals;
        Text tmpText = Text.valueOf(this.value);
        tmpText = NameResolver.nameOf(22025).replace(game.placeholder0, tmpText);
        new MatchScreen().repair(tmpText, 1, goals);
    }
}
