/*
 * Quest action that marks itself done and attaches a TrackTask to the root screen. It passes the
 * location key, startX as the item index, startY as the frame delay before highlighting begins,
 * and the listener as the callback.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class MoveTask extends QuestAction {

    public Text location;
    public int startY;
    public int startX;

    public MoveTask() {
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

        TrackTask existing = new TrackTask();
        existing.target = this.location;
        existing.targetX = this.startX;
        existing.delay = this.startY;
        existing.callback = _target;
        existing.context.rootScreen.addChild(existing, null);
    }
}
