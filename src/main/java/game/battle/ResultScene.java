/*
 * Builds and shows the fight-result overlay. onTransition creates a BattleScene wired to the two
 * listeners, loads screen 54 into it, writes the two players' names into element 4's template, and
 * starts a 0-to-255 fade through beginInteraction over the frame's size. UserInfoHandler fills the
 * names, levels, avatars and reward before dispatching it.
 */
package game.battle;

import app.anim.FadeAction;
import app.layout2.AnimatedLayer;
import app.mathutil.Text;
import app.arena.rank.GridPosition;
import game.massfight.MassFightUtil;
import app.match.screen.SimpleScreen;
import app.ui.Listener;
import app.ui.Widget;

public final class ResultScene extends SimpleScreen
{

    public ResultScene()
    {
        kind = 0;
    }

    @Override
    public final void onTransition(Listener listener1, Listener listener2)
    {
        BattleScene battleScene = new BattleScene();
        battleScene.skipCallback = listener1;
        battleScene.retryCallback = listener2;
        battleScene.resultScene = this;
        battleScene.state.loadScreen(54, -1);
        battleScene.frame = battleScene.state.createView(54);
        battleScene.frame.resourceId = 2;
        battleScene.frame.setBounds(0, 0, battleScene.screenX, battleScene.screenY);
        AnimatedLayer animatedlayer = (AnimatedLayer)battleScene.frame.findById(4);
        Text text = MassFightUtil.getShopItem(424866);
        Text text1;
        Text text2;
        // isOwn comes from the result's win flag. True puts name (side A) in placeholder0 and
        // caption (side B) in placeholder1; false swaps them.
        if(info.isOwn)
        {
            text1 = name;
            text2 = caption;
        } else
        {
            text1 = caption;
            text2 = name;
        }
        animatedlayer.name = text.replace(battleScene.game.placeholder0, text1).replace(battleScene.game.placeholder1, text2);
        FadeAction fadeaction = new FadeAction();
        FadeAction.start(fadeaction, battleScene, false, 6, 0, 255);
        Widget.beginInteraction(battleScene, fadeaction, 0, 0, battleScene.frame.width2, battleScene.frame.height2);
    }

    /**
     * Money in x and reputation in y, each set only when the result carries that key.
     */
    public GridPosition reward;
    public boolean loaded;
}
