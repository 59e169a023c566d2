/*
 * A group that draws its layout node under its children and closes itself with a fade when the
 * node reports 11. While target is non-null, runTasks keeps target at rect's position, sized to
 * the node's rect 6. update runs the optional scroll list, clears the cache, updates the children
 * and then calls the listener with null.
 */
package m.bx.quest.scene;

import app.anim.FadeAction;
import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class QuestProgressScene extends Group
{
    public LayoutNode node;
    public Listener listener;
    public ScrollList scrollList;  // optional sub-scroll
    public Rect rect;
    public Widget target;
    public UiCache uiCache;

    /**
     * target starts as the shared placeholder. runTasks reads rect whenever target is non-null, so
     * rect must be assigned before the first runTasks call while target is set.
     */
    public QuestProgressScene()
    {
        target = (Widget)QuestProgressScene.placeholder;
        uiCache = game.createUiCache();
    }

    @Override
    public final Widget findChild(Text name, boolean recursive)
    {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        if (this.scrollList != null)
        {
            this.scrollList.update();
        }
        this.uiCache.clear();
        Group.updateChildren(this);
        // The listener is told after the children update, and it receives null rather than any
        // data.
        if (this.listener != null)
        {
            this.listener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action anim)
    {
        Group.addChild(this, child, anim);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        int alpha = Canvas2.blend(opacity, pointerState);
        node.posX = (short) Widget.originX(this);
        node.posY = (short) Widget.originY(this);
        node.alpha = alpha;
        // The node is drawn first, so the children appear on top of it.
        node.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        switch (node.renderFrame())
        {
            case 11:
                game.sound.play(0);
                FadeAction fadeOut = new FadeAction();
                // Fades alpha from 255 to 0, and the fade is handed to the container's removeChild
                // so the removal runs with that animation.
                FadeAction.start(fadeOut, this, true, 6, 255, 0);
                container.removeChild(this, fadeOut);
                break;
        }
        if (this.target != null)
        {
            Rect targetBounds = this.node.computeRect(6);
            Widget.setBounds(this.target, this.rect.x, this.rect.y, targetBounds.width, targetBounds.height);
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action anim)
    {
        Group.removeChild(this, child, anim);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }
}
