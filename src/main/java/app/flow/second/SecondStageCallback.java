/*
 * Relays a login outcome to its SecondFlowScene as a pending state for the scene's next runTasks.
 */
package app.flow.second;

import engine.Actor;

import app.ui.Listener;

public final class SecondStageCallback
extends Listener {
    public SecondFlowScene owner = (SecondFlowScene)Listener.unbound;
    public int stageIndex;

    public void bind(SecondFlowScene scene, int stage) {
        owner = scene;
        stageIndex = stage;
    }

    @Override
    public void onComplete(Actor actor) {
        // Stage 0 requests state 2 and stage 1 requests state 0; any other stage is ignored.
        switch (stageIndex) {
            case 0: {
                owner.height = 2;
                break;
            }
            case 1: {
                owner.height = 0;
                break;
            }
        }
    }
}
