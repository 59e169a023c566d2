/*
 * Overlay group that shows a fight result and closes itself. The constructor pushes a pak layer
 * and creates the UiCache; FightScreen.onTransition then supplies the stage, listeners and
 * transition screen. Each runTasks call either plays the result animation until it signals the
 * end, or counts frames, and then fades out, removes itself and notifies followScene. Each update
 * clears the renderer, pops a pak layer and, when it is set, notifies nextScene.
 */
package m.cc.fight;

import app.anim.FadeAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.match.screen.BattleScreenBase;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class FightLayer extends Group
{
    /**
     * Notified with the transition screen once the layer starts closing.
     */
    public Listener followScene;
    public LayoutNode stage;
    public Listener nextScene;
    public BattleScreenBase transition;
    public Listener previousScene;
    public UiCache renderer;
    /**
     * Frames counted by runTasks; it drives the timed close when no result animation is shown.
     */
    public int tick;

    public FightLayer()
    {
        game.pakCache.pushLayer();
        renderer = game.createUiCache();
        tick = 0;
    }

    @Override
    public void draw(Canvas2 canvas2)
    {
        // Opacity combined with the pointer state sets the stage alpha, and the stage is moved to
        // this widget's origin on every draw.
        int alpha = Canvas2.blend(opacity, pointerState);
        stage.posX = (short) Widget.originX(this);
        stage.posY = (short) Widget.originY(this);
        stage.alpha = alpha;
        stage.draw(canvas2);

        Group.drawChildren(this, canvas2);
    }

    @Override
    public void update()
    {
        renderer.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();

        if (nextScene != null)
            nextScene.onComplete(transition);
    }

    private void finishFight()
    {
        FadeAction fadeOut = new FadeAction();
        // Fades from 255 to 0 over 6 steps, and the fade is handed to removeChild as the relative
        // action.
        FadeAction.start(fadeOut, this, true, 6, 255, 0);
        container.removeChild(this, fadeOut);
    }

    @Override
    public void runTasks()
    {
        Group.layoutChildren(this);

        // Resource 46 is the winning layout chosen by FightScreen. Its animation result 59 ends
        // the layer.
        if (stage.resourceId == 46)
        {
            int ret = stage.renderFrame();

            switch (ret)
            {
            case 59:
                finishFight();
                if (followScene != null)
                    followScene.onComplete(transition);
                break;
            }
        }
        else
        {
            // Without an animation the layer closes itself after a short delay.
            if (tick > 20)
            {
                finishFight();
                if (followScene != null)
                    followScene.onComplete(transition);
            }
        }

        ++tick;
        Group.dispatchInput(this);
    }

    @Override
    public Rect findById(int elementId)
    {
        return null;
    }

    @Override
    public void queueTask(Action task)
    {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action relative)
    {
        Group.addChild(this, child, relative);
    }

    @Override
    public void removeChild(Widget child, Action relative)
    {
        Group.removeChild(this, child, relative);
    }

    @Override
    public Widget findChild(Text name, boolean recursive)
    {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

}
