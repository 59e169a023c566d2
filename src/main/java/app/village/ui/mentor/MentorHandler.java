/*
 * Completion callback for MentorPage's mentor actions. Steps 0 and 1 both append the owner's item
 * to the PM list and save it; any other step does nothing.
 */
package app.village.ui.mentor;

import engine.Actor;
import app.ui.Listener;

public final class MentorHandler extends Listener {
    public MentorPage owner;
    public int step;

    public MentorHandler() {
        super();
        this.owner = (MentorPage)MentorHandler.placeholder;
    }

    public final void configure(MentorPage p0, int p1) {
        this.owner = p0;
        this.step = p1;
    }

    @Override
    public final void onComplete(Actor p0) {
        switch (this.step) {
            case 0:
            case 1:
                this.owner.game.chat.pmList.items.add(this.owner.item);
                this.owner.game.chat.pmList.save();
                break;
        }
    }
}
