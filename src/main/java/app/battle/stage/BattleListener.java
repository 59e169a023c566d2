/*
 * Listener that, for event type 1, stores the finished actor as its BattleScene's StageInfo and
 * rebuilds the labels; other types are ignored.
 */
package app.battle.stage;

import engine.Actor;
import app.ui.Listener;

public final class BattleListener extends Listener {

    public int eventType;
    public BattleScene scene;

    public BattleListener() {
        // The scene is read from the inherited pendingScene once, at construction, and cast to
        // BattleScene.
        scene = (BattleScene) pendingScene;
    }

    @Override
    public final void onComplete(Actor target) {
        switch (this.eventType) {
            case 1:
                scene.state = (StageInfo) target;
                scene.refreshLabels();
                break;
        }
    }

}
