/*
 * Listener that acts on a MentorScene once configured with that scene and a mode: on completion,
 * mode 0 makes the given record the selected mentee and mode 1 asks the session to disengage from
 * the selected mentee, with the reply handled by a MentorResponseHandler.
 */
package app.mentor.page;

import engine.Actor;
import app.mentor.MentorShipRecord;
import app.ui.Listener;
import app.ui.Widget;

public final class MentorActionHandler extends Listener {
    public int action;
    public MentorScene owner;

    public MentorActionHandler() {
        this.owner = (MentorScene) Listener.placeholder;
    }

    public final void configure(Widget screen, int mode) {
        this.owner = (MentorScene) screen;
        this.action = mode;
    }

    @Override
    public final void onComplete(Actor context) {
        switch (this.action) {
            case 0: {
                MentorShipRecord record = (MentorShipRecord) context;
                // Choosing the record that is already selected does nothing, so the panels are
                // rebuilt only on a real change.
                if (this.owner.selectedMentee != record) {
                    this.owner.selectedMentee = record;
                    this.owner.refreshPanels();
                }
                break;
            }
            case 1: {
                MentorResponseHandler handler = new MentorResponseHandler();
                handler.screen = this.owner;
                // Uses the mentee selected when the listener fires, not the one selected when it
                // was configured.
                this.owner.host.session.mentorActions.sendDisengage(handler, this.owner.selectedMentee.id);
                break;
            }
            default:
                break;
        }
    }
}
