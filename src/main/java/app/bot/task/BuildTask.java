/*
 * Starts a CombatTask overlay from a quest action. execute marks the action done, keeps the
 * listener, copies action into the overlay's count and attaches the overlay to the root screen.
 * For action 1 it also opens a dialog. For action 2 it skips the overlay ahead: to step 10 when
 * the build screen is open, or to step 11 when only the town screen is open.
 */
package app.bot.task;

import app.dialog.DialogManager;
import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BuildTask extends QuestAction {

    public int action;

    public BuildTask() {
        this.type = 0xF;
    }

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void execute(Listener _target) {
        this.done = true;
        this.target = _target;

        Widget w;
        CombatTask existing = new CombatTask();
        existing.count = this.action;
        existing.callback = _target;
        existing.context.rootScreen.addChild(existing, null);

        switch (this.action) {
            case 1:
                w = Group.findChildAt(existing.context.screens, existing.context.buildKey, true);
                DialogManager.show(existing, null);
                break;

            case 2:
                w = Group.findChildAt(existing.context.screens, existing.context.buildKey, true);
                if (w != null) {
                    // Setting depth after the overlay is attached still takes effect, because
                    // runTasks adopts any pending depth on its next call; the overlay then skips
                    // its opening steps.
                    existing.depth = 0xA;
                } else {
                    w = Group.findChildAt(existing.context.screens, existing.context.townKey, true);
                    if (w != null) {
                        existing.depth = 0xB;
                    }
                }
                break;
        }
    }
}
