/*
 * Shows a fight result. onTransition builds a BattleScene and loads layout 134 into it. It fills
 * the layout for a win with an exp label, or for a loss with a failure image, then centers it and
 * fades it in. The resourceId chosen here decides how BattleScene.runTasks later closes the panel.
 */
package battle;

import app.anim.FadeAction;
import app.match.screen.BattleScreenBase;
import app.layout2.AnimatedLayer;
import app.layout2.NestedEffectLayer;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.Listener;
import app.ui.Widget;

public final class FightResultScreen extends BattleScreenBase {

    public int expGain;
    public int rewardCount;
    public int penaltyCount;
    public ObjectList pendingItems = null;

    public FightResultScreen() {
        this.kind = 2;
    }

    @Override
    public final void onTransition(Listener on_complete, Listener on_back) {
        BattleScene scene = new BattleScene();
        // on_complete runs when the scene closes; on_back is only stored in nextScreen.
        scene.fallbackScreen = on_complete;
        scene.nextScreen = on_back;
        scene.owner = this;
        scene.timer.loadScreen(134, -1);
        scene.battleState = scene.timer.createView(134);

        if (info.isOwn) {
            // Layout 24 closes on frame 59 in BattleScene; layout 23 closes by frameCounter.
            scene.battleState.resourceId = 24;
        } else {
            scene.battleState.resourceId = 23;
            NestedEffectLayer img = (NestedEffectLayer) scene.battleState.findById(80);
            Text failKey = new Text("tmfightfaild");
            img.effect = scene.game.pakCache.getPakByName(failKey, null);
        }
        scene.battleState.hasPendingTasks();

        if (info.isOwn) {
            Text expText = new Text("经验+").append(this.expGain);
            AnimatedLayer text = (AnimatedLayer) scene.battleState.findById(58);
            text.name = expText;
        }

        // center the result panel on the screen
        int x = (scene.screenX - scene.battleState.width2) / 2;
        int y = (scene.screenY - scene.battleState.height2) / 2;

        FadeAction fadeAct = new FadeAction();
        FadeAction.start(fadeAct, scene, false, 6, 0, 255);
        Widget.beginInteraction(scene, fadeAct, x, y, scene.battleState.width2, scene.battleState.height2);
    }

}
