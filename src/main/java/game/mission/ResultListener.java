/*
 * Passes a lottery reply to its scene: code 4000 requests the lottery phase for the next runTasks,
 * and other codes and errors are ignored.
 */
package game.mission;

import app.session.BaseHandler;
import app.session.Response;

public final class ResultListener extends BaseHandler  {

    public TaskScene scene = (TaskScene) ResultListener.placeholder;

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 4000:
                scene.height = TaskScene.PHASE_LOTTERY;
                break;
            default:
        }
    }

    @Override
    public final void onError(int i) {
    }
}
