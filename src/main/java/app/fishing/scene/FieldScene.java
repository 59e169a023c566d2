/*
 * Shows one hunt as a list cell: a number label and a one-shot effect loaded from the pak cache.
 * bindLayout wires the cell to a layout, and setItem stores the HuntSceneParams. On each draw the
 * hunt's current amount is compared with shownAmount, and onShow reloads the effect and the label
 * when they differ. The effect stays hidden until its stage has loaded; it is then placed over
 * layout element 8 and made visible once. newCell builds further cells from copies of the bound
 * layout.
 */
package app.fishing.scene;

import app.arena.ui.HuntSceneParams;
import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class FieldScene extends TileCell
{
    public UiCache uiCache;
    public LayoutNode layout;
    public HuntSceneParams params;
    public NestedEffectLayer effectLayer;
    /**
     * Amount last written to the label. It is 0 while the hunt is inactive, so an inactive cell at
     * 0 needs no refresh.
     */
    public int shownAmount;

    @Override
    public final void draw(Canvas2 canvas)
    {
        Group.drawChildren(this, canvas);
        // The layout is moved and sized to this widget on every frame before drawing, so it
        // follows the cell wherever the list places it.
        this.layout.posX = (short)Widget.originX(this);
        this.layout.posY = (short)Widget.originY(this);
        this.layout.width2 = (short)this.screenX;
        this.layout.height2 = (short)this.screenY;
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        if (this.params.active) {
            if (this.shownAmount == this.params.hunt.amount) {
                // show the effect once, as soon as its sprite is ready
                if (!this.effectLayer.visible && this.effectLayer.effect.stage.isLoaded()) {
                    // The rect is computed after the layout was repositioned above, so it reflects
                    // this frame's position.
                    Rect rect = this.layout.computeRect(8);
                    GameState.adjustCamera(this.effectLayer, rect, 3);
                    this.effectLayer.visible = true;
                }
            } else {
                // The amount changed since the last onShow. For example, shownAmount 3 and amount
                // 5 reloads the effect, sets the label to 5 and hides the effect until a later
                // draw finds its stage loaded.
                this.onShow();
            }
        } else if (this.shownAmount != 0) {
            // An inactive hunt still showing a non-zero number is reset to 0 by onShow.
            this.onShow();
        }

        this.layout.draw(canvas);
    }

    @Override
    public final boolean isTappable()
    {
        return false;
    }

    @Override
    public final Actor getItem()
    {
        return this.params;
    }

    @Override
    public final void setItem(Actor item)
    {
        this.params = (HuntSceneParams)item;
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y)
    {
    }

    /**
     * Must run before the cell is drawn or shown, because draw and onShow use layout and
     * effectLayer. Element 8 must be a NestedEffectLayer; it is set to play without looping and
     * starts hidden. The cell takes its size from the layout.
     */
    public final void bindLayout(LayoutNode node)
    {
        this.layout = node;
        this.layout.resourceId = 10;
        this.layout.hasPendingTasks();
        this.effectLayer = (NestedEffectLayer)this.layout.findById(8);
        this.effectLayer.loop = false;
        this.effectLayer.visible = false;
        this.screenX = this.layout.width2;
        this.screenY = this.layout.height2;
    }

    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        this.layout.renderFrame();
        Group.dispatchInput(this);
    }

    @Override
    public final void onShow()
    {
        if (this.params.active) {
            // Replacing the effect and hiding it restarts the once-only reveal in draw for the new
            // amount.
            this.effectLayer.effect = game.pakCache.getPakById(this.params.hunt.id, null);
            this.effectLayer.visible = false;
            this.shownAmount = this.params.hunt.amount;
        } else {
            this.shownAmount = 0;
        }

        ((LabelLayer)this.layout.findById(1)).setText(Text.valueOf(this.shownAmount));
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final TileCell newCell()
    {
        // Each new cell is bound to the result of createCopy rather than to this cell's own
        // layout.
        LayoutNode copy = this.layout.createCopy();
        FieldScene cell = new FieldScene();
        cell.bindLayout(copy);
        return cell;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive)
    {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void update()
    {
        // uiCache is cleared only when one was assigned; cells built by newCell are never given
        // one.
        if(this.uiCache != null)
        {
            this.uiCache.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public final void addChild(Widget child, Action action)
    {
        Group.addChild(this, child, action);
    }

    @Override
    public final void removeChild(Widget child, Action action)
    {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }
}
