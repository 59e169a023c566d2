/*
 * Overlay scene that draws one layout frame and turns the value the frame's renderFrame returns
 * into callbacks. The constructor pushes a pak-cache layer and creates a UI cache. update clears
 * that cache, updates children, pops the layer and then calls exitCallback, so each instance needs
 * one update to balance its push. Each runTasks lays out children and reads the frame's result. On
 * 9 or 14 it starts the fade-out removal and then calls skipCallback or retryCallback.
 */
package game.battle;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BattleScene extends Group
{


    public BattleScene()
    {
        game.pakCache.pushLayer();
        state = game.createUiCache();
    }

    /**
     * Builds a fade with start and end values 255 and 0, the reverse of the 0-to-255 fade
     * ResultScene opens this scene with, and passes it with this scene to the container's
     * removeChild.
     */
    private void showResult()
    {
        FadeAction fadeaction = new FadeAction();
        FadeAction.start(fadeaction, this, true, 6, 255, 0);
        container.removeChild(this, fadeaction);
    }

    @Override
    public final Widget findChild(Text text, boolean flag)
    {
        return Group.findChildAt(this, text, flag);
    }

    @Override
    public final Rect findById(int i)
    {
        return null;
    }

    @Override
    public final void update()
    {
        // The cache is cleared before children are updated and before the pak layer from the
        // constructor is popped; exitCallback runs last, after the pop.
        state.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if(exitCallback != null)
            exitCallback.onComplete(null);
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action action)
    {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void draw(Canvas2 canvas2)
    {
        // Opacity and pointer state are blended into one alpha each frame. The frame is moved to
        // this widget's origin before drawing, so repositioning the group carries the frame with
        // it.
        int i = Canvas2.blend(opacity, pointerState);
        frame.posX = (short)Widget.originX(this);
        frame.posY = (short)Widget.originY(this);
        frame.alpha = i;
        frame.draw(canvas2);
        Group.drawChildren(this, canvas2);
    }

    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        // Removal is queued before the callback runs, so a null callback still ends the scene. Any
        // other returned value leaves the scene in place.
        switch(frame.renderFrame())
        {
        case 9: // '\t'
            showResult();
            if(skipCallback != null)
                skipCallback.onComplete(null);
            break;

        case 14: // '\016'
            showResult();
            if(retryCallback != null)
                retryCallback.onComplete(null);
            break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget widget, Action action)
    {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    public UiCache state;
    public LayoutNode frame;
    public Listener skipCallback;
    public Listener retryCallback;
    public Listener exitCallback;
    public ResultScene resultScene;
}
