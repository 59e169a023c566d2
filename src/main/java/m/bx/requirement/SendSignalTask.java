/*
 * A quest step whose text comes from LadderTexts. describe appends value to a label, and execute
 * marks the step done, keeps the listener, fills value into a template and shows it through
 * castSpell with arguments 6 and 1.
 */
package m.bx.requirement;

import app.condition.QuestAction;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.ladder.data.LadderTexts;
import app.mathutil.Text;
import app.ui.Listener;

public final class SendSignalTask extends QuestAction {
    public int value;

    public SendSignalTask() {
        this.type = 9;
    }

    @Override
    public final Text describe() {
        Text tmpText = LadderTexts.getText(241544);
        return tmpText.append(" ").append(this.value);
    }

    @Override
    public final void execute(Listener goals) {
        GameState game = GameState.getInstance();
        // Setting done before showing the screen lets a sequential runner skip this step when it
        // resumes.
        this.done = true;
        this.target = goals;
        Text tmpText = Text.valueOf(this.value);
        tmpText = LadderTexts.getText(241545).replace(game.placeholder0, tmpText);
        new MatchScreen().castSpell(tmpText, 6, 1, goals);
    }
}
