/*
 * A dialog listener that, when completed with step 1, sends a disengage request for the host's
 * current mentor record, using a MentorResponseHandler bound to the same scene; other step values
 * do nothing.
 */
package app.village3;

import engine.Actor;
import app.mentor.MentorManager;
import app.mentor.MentorShipRecord;
import app.mentor.actions.MentorActions;
import app.ui.Listener;

public final class OpenMentorTask extends Listener {

    /**
     * Set by the creator; only the value 1 triggers a request.
     */
    public int step;
    public VillageScene owner = (VillageScene) OpenMentorTask.pendingOwner;

    @Override
    public final void onComplete(Actor actor) {
        MentorManager mgr;
        switch (this.step) {
            case 1:
                MentorResponseHandler handler = new MentorResponseHandler();
                handler.owner = this.owner;
                mgr = this.owner.host.mentorManager;
                MentorShipRecord record = mgr.findMentor(true);
                MentorActions actions = this.owner.host.session.mentorActions;
                int id = record.id;
                actions.sendDisengage(handler, id);
                break;
        }
    }
}
