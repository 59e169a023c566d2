/*
 * Shows the ladder battle result layout over the current screen. LadderResultPanel.onTransition
 * loads screen 54 into background and wires the listeners. Each frame runTasks lays out children
 * and reads the layout's frame result. On 9 or 14 it fades the panel out and notifies tertiaryUi
 * or secondaryUi. update clears the layout cache, refreshes children and pops the pak-cache layer
 * pushed in the constructor. draw positions and fades the layout, then draws the children on top.
 */
package app.ladder;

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

// 天梯战斗结果弹窗。
public final class LadderBattlePanel extends Group {

    // ====== 对象引用 ======

    public LayoutNode view;

    public Listener somePanel;

    public LadderResultPanel resultPanel;

    public Listener secondaryUi;

    public Listener tertiaryUi;

    public UiCache background;

    public LadderBattlePanel() {
        // Pushes a pak-cache layer while the panel is built; update pops a layer after refreshing
        // children.
        host.pakCache.pushLayer();
        background = host.createUiCache();
    }

    private void showBattle() {
        FadeAction fade = new FadeAction();
        // Fades from alpha 255 down to 0, the reverse of the 0-to-255 fade that
        // LadderResultPanel.onTransition starts when the panel opens.
        FadeAction.start(fade, this, true, 6, 255, 0);

        app.dialog.DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        background.clear();
        Group.updateChildren(this);
        host.pakCache.popLayer();

        if (somePanel != null) {
            somePanel.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int a = pointerState;
        // The layout alpha is the widget opacity blended with pointerState; children are drawn
        // after the layout, so they appear over it.
        a = Canvas2.blend(opacity, a);
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.alpha = a;

        view.draw(canvas);

        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Result 9 notifies tertiaryUi (the mainUi handed to onTransition) and 14 notifies
        // secondaryUi (myUi); both fade the panel out first, and any other result does nothing.
        switch (view.renderFrame()) {
            case 9: {
                showBattle();
                if (tertiaryUi != null) {
                    tertiaryUi.onComplete(null);
                }
                break;
            }
            case 14: {
                showBattle();
                if (secondaryUi != null) {
                    secondaryUi.onComplete(null);
                }
                break;
            }
        }
        // Input reaches children only after layout and the frame check have run for this frame.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
