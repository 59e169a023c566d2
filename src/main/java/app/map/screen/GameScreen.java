/*
 * Main game screen that closes itself with a fade when an exit button is pressed and, in update,
 * tells a listener which exit happened. runTasks records the button in state: buttons 9, 31 and 87
 * lead to showListener and 64 to hideListener. Button 64 first checks the map event sink. It
 * closes with state 64 when getCount(603) is positive. Otherwise it calls bonusListener when
 * computeTotal does not exceed game.getGold(), or else shows a message.
 */
package app.map.screen;

import app.anim.FadeAction;
import app.dialog.MatchScreen;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * 主游戏界面。
 *
 * <p>按钮 9 / 31 / 64 / 87 会关闭本界面，
 * 并在 update 时按记下的按钮通知对应的监听器。</p>
 */
public final class GameScreen extends Group {

    // state 记下是哪个按钮关闭了本界面，update 再据此通知监听器。
    public UiCache view;
    public LayoutNode frame;

    public Listener showListener;
    public Listener hideListener;

    /**
     * Stays 0 until a closing button sets it; update dispatches on it.
     */
    public int state;
    public GroupElement mapPage;
    public GroupElement gridPage;

    public Listener bonusListener;

    public GameScreen() {
        // This pushLayer is matched by the popLayer call in update.
        game.pakCache.pushLayer();
        view = game.createUiCache();
    }

    private void showDialog() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text text, boolean recursiveOnly) {
        return Group.findChildAt(this, text, recursiveOnly);
    }

    @Override
    public final Rect findById(int elementId) {
        return null;
    }

    @Override
    public final void update() {
        // 清 UI 快照、更新子部件，再按当前状态通知监听器。
        view.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        // Any other state notifies no listener, including the affordable path of button 64, which
        // never sets state.
        switch (state) {
            case 9:
            case 31:
            case 87:
                if (showListener != null) {
                    showListener.onComplete(null);
                }
                return;
            case 64:
                if (hideListener != null) {
                    hideListener.onComplete(null);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action listener) {
        Group.addChild(this, child, listener);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.frame.posX = (short) Widget.originX(this);
        this.frame.posY = (short) Widget.originY(this);
        this.frame.alpha = (short) alpha;
        this.frame.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        switch (this.frame.renderFrame()) {
            case 9:
                this.state = 9;
                showDialog();
                game.sound.play(0);
                break;
            case 31:
                this.state = 31;
                showDialog();
                game.sound.play(0);
                break;
            case 64:
            {
                game.sound.play(0);
                // The checks run in order: a positive getCount(603) takes the hideListener path
                // even when the total is affordable.
                if (game.mapManager.eventSink.getCount(603) > 0) {
                    this.state = 64;
                    showDialog();
                } else if (game.mapManager.eventSink.computeTotal() <= game.getGold()) {
                    // With no bonusListener, this branch does nothing, not even the close fade.
                    if (this.bonusListener != null) {
                        this.bonusListener.onComplete(null);
                        showDialog();
                    }
                } else {
                    // Sound 13 plays after sound 0 on the same press, and the screen stays open.
                    game.sound.play(13);
                    Text text = new Text("钻石不足。");
                    new MatchScreen().castSpell(text, 6, 1, null);
                }
                break;
            }

            case 87:
                this.state = 87;
                showDialog();
                game.sound.play(0);
                break;
            default:
                break;
        }
        // Input still goes to the children after the button result is handled, even on the frame
        // that starts the fade.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
