/*
 * A banner widget that loads layout screen 60 into its own cache when constructed and draws that
 * node at its origin. Each runTasks call counts delay down by one. At zero or below, it slides up
 * out of view, asks its container to remove it with that slide and hands quest to the listener.
 */
package m.bx.quest.scene;

import app.anim.BoundsAction;
import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import m.bx.quest.Quest;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class QuestStartScene extends Widget
{
    public Quest quest;
    public UiCache uiCache;
    public int delay;         // frames to wait before exiting
    public Listener listener;  // completion callback

    public LayoutNode node;

    public QuestStartScene()
    {
        quest = (Quest)QuestStartScene.placeholder;
        enabled = true;
        GameState state = GameState.getInstance();
        uiCache = state.createUiCache();
        // Screen 60 has to be loaded before createView(60) can build the node from it.
        uiCache.loadScreen(60, -1);
        node = uiCache.createView(60);
        node.hasPendingTasks();
    }

    @Override
    public final Widget findChild(Text name, boolean recursive)
    {
        return null;
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        uiCache.clear();
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        node.posX = (short) Widget.originX(this);
        node.posY = (short) Widget.originY(this);
        node.alpha = Canvas2.blend(opacity, pointerState);
        node.draw(canvas);
    }

    @Override
    public final void runTasks()
    {
        // With delay 60, the first 60 calls only decrement, and the 61st call starts the exit. A
        // delay already at 0 or below exits on the first call.
        if (this.delay <= 0)
        {
            // slide out upwards and leave the parent
            BoundsAction ba = new BoundsAction();
            // The target y is the negative of the height, so the banner ends fully above the top
            // edge.
            int targetY = 0 - this.screenY;
            BoundsAction.start(ba, this, true, 6, this.left, this.top, this.screenX, this.screenY, this.left, targetY, this.screenX, this.screenY);
            container.removeChild(this, ba);
            // The listener is called in the same call that requests removal, and it receives this
            // banner's quest.
            if (this.listener != null)
                this.listener.onComplete(this.quest);
        }
        else
        {
            this.delay--;
        }
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }
}
