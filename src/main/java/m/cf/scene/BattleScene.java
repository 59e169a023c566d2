/*
 * A paged view group driven by one layout node. update clears the UI cache, updates the children,
 * then notifies callback with null. runTasks lays out the children, turns the node's frame result
 * into a page turn on the grid or a fade dialog, then dispatches input. draw places the node at
 * the widget origin and writes the page counter. node, dataSet and layout are used without null
 * checks, so they must be assigned before runTasks or draw runs.
 */
package m.cf.scene;

import app.dialog.DialogManager;
import app.anim.FadeAction;

import app.dialog.GridView;

import app.layout2.LayoutNode;
import app.layout2.TextLayer;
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
    public UiCache vipReceiver;
    public GridView dataSet;
    public TextLayer layout;
    public LayoutNode node;
    public Listener callback;
    
    public BattleScene() {
        // Only the cache is set here; the other public fields stay null until they are assigned
        // from outside.
        this.vipReceiver = game.createUiCache();
    }
    
    @Override
    public final void update() {
        this.vipReceiver.clear();
        Group.updateChildren(this);
        if (this.callback != null) {
            this.callback.onComplete(null);
        }
    }
    
    @Override
    public final void queueTask(final Action action) {
        Widget.addTask(this, action);
    }
    
    @Override
    public final Widget findChild(final Text text, final boolean recursive) {
        return Group.findChildAt(this, text, recursive);
    }
    
    @Override
    public final void addChild(final Widget widget, final Action action) {
        Group.addChild(this, widget, action);
    }
    
    @Override
    public final void removeChild(final Widget widget, final Action action) {
        Group.removeChild(this, widget, action);
    }
    
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
    
    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Results 33 and 34 step the grid back or forward one page, and 44 starts a fade on this
        // group and shows it through DialogManager. Any other result only falls through to input
        // dispatch.
        switch (this.node.renderFrame()) {
            case 33: {
                game.sound.play(0);
                this.dataSet.prevPage();
                break;
            }
            case 34: {
                game.sound.play(0);
                this.dataSet.nextPage();
                break;
            }
            case 44: {
                game.sound.play(0);
                final FadeAction fadeOut = new FadeAction();
                FadeAction.start(fadeOut, this, true, 6, 255, 0);
                DialogManager.show(this, fadeOut);
                break;
            }
            default: {
                break;
            }
        }
        Group.dispatchInput(this);
    }
    
    @Override
    public final void draw(final Canvas2 canvas) {
        this.node.posX = (short)Widget.originX(this);
        this.node.posY = (short)Widget.originY(this);
        this.node.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // One is added to pageIndex, so pageIndex 0 with pageCount 3 writes "1:=:3".
        this.layout.setShiftedText(new Text("").append(this.dataSet.pageIndex + 1).append(":=:").append(this.dataSet.pageCount), '0');
        this.node.draw(canvas);
        Group.drawChildren(this, canvas);
    }
    
    @Override
    public final Rect findById(final int id) {
        return null;
    }
}
