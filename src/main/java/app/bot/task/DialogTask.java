/*
 * Quest action that marks itself done, keeps the listener and opens a new SettingScene with it,
 * attaching no overlay of its own.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;
import app.ui.setting.SettingScene;

public final class DialogTask extends QuestAction {

    public DialogTask() {
        this.type = 0;
    }

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void execute(Listener _target) {
        this.done = true;
        this.target = _target;

        SettingScene w = new SettingScene();
        w.open(this.target);
    }
}
