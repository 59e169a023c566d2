/*
 * Reacts to taps in the screen-style MentorScene, chosen by action. Action 0 sends an apprentice
 * request for the tapped MentorUserInfo, handing the reply to a MentorResponseHandler bound to the
 * same scene. Action 1 enters the village and fades the scene out.
 */
package app.mentor.ui.screen;

import app.mentor.MentorManager;
import app.mentor.MentorShipRecord;
import app.mentor.MentorUserInfo;
import app.mentor.actions.MentorActions;
import engine.Actor;
import app.ui.Listener;
import app.village3.VillageScene;

public final class MentorClickListener extends Listener {
    public MentorScene scene;
    public int action;

    public MentorClickListener() {
        this.scene = (MentorScene) MentorClickListener.defaultScene;
    }

    @Override
    public final void onComplete(Actor item) {
        switch (action) {
            case 0:
                MentorManager manager = scene.game.mentorManager;
                MentorShipRecord master = manager.findMentor(true);
                // A player who already has a mentor sends nothing, so the tap has no effect.
                if (master == null) {
                    MentorUserInfo info = (MentorUserInfo) item;
                    MentorResponseHandler handler = new MentorResponseHandler();
                    handler.scene = scene;
                    MentorActions actions = scene.game.session.mentorActions;
                    MentorActions.sendApprenticeRequest(handler, info.userId, info.serverId);
                }
                break;
            case 1: {
                VillageScene scene = new VillageScene();
                scene.enter();
                this.scene.showDialog();
                break;
            }
        }
    }

}
