/*
 * Dialog that edits two integers, count and index, through a phase machine in runTasks. Buttons 55
 * and 56 request phase 1 or 2, and on the next frame an input box opens, seeded with the current
 * value. The phase then waits for game.eventCode 8, which carries the typed text, or 9, before
 * returning to phase 0. Button 57 fades the dialog out, and update reports both values to the
 * listener as a Point2.
 */
package app.map.page;

import app.anim.FadeAction;
import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * 两个数值的编辑页。
 *
 * 按钮 55 / 56 打开输入框修改 count / index，按钮 57 关闭本页；
 * 每次 draw 把两个数值写到两个文本层，再把绘制交给 LayoutNode。
 */
public final class MapPage extends Group {

    // view: MapPage 在构造时从 GameState 拍下的视图快照。
    public UiCache view;
    // frame: MapPage 根节点。
    public LayoutNode frame;
    public TiledImageLayer pageA;
    public TiledImageLayer pageB;

    // count / index 是两个可通过输入框修改的数值，pending 记录本帧触发的按钮命令。
    public int count;
    public int index;
    /**
     * Reset to -1 at the start of every runTasks and set only by button 57.
     */
    public int pending;
    /**
     * The value the input box opens with: the current count for button 55, the current index for
     * button 56.
     */
    public int lastPage;
    // phase: 0 reads the buttons, 1 / 2 wait for the input box's count / index; nextPhase (-1 none)
    // is the phase asked for this frame, taken over at the start of the next one.
    public int phase;
    public int nextPhase = -1;

    // listener 在 update 开头回传当前两个数值。
    public Listener listener;

    public MapPage() {
        GameState state = GameState.getInstance();
        // This pushLayer is matched by the popLayer call in update.
        state.pakCache.pushLayer();
        this.view = state.createUiCache();
    }

    // ---- Group 接口 ----

    @Override
    public final Widget findChild(Text name, boolean bfs) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return this.frame.computeRect(id);
    }

    @Override
    public final void update() {
        // 关闭时把当前两个数值回传给监听器。
        if (this.listener != null) {
            Point2 result = new Point2();
            result.x = this.count;
            result.y = this.index;
            // The Point2 carries count in x and index in y.
            this.listener.onComplete(result);
        }
        this.view.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action callback) {
        Group.addChild(this, child, callback);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.frame.posX = (short) Widget.originX(this);
        this.frame.posY = (short) Widget.originY(this);
        this.frame.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // 两个文本层显示当前的 count / index。
        this.pageA.image = Text.valueOf(this.count);
        this.pageB.image = Text.valueOf(this.index);
        this.frame.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        this.pending = -1;
        // A requested phase takes effect one frame later, and the input box opens only at that
        // switch, once per entry into phase 1 or 2.
        if (this.nextPhase >= 0) {
            this.phase = this.nextPhase;
            this.nextPhase = -1;
            switch (this.phase) {
                case 2:
                case 1:
                    // 打开输入框，初始值为正在编辑的数值。
                    new TextInputPlugin(1, true, Text.valueOf(this.lastPage));
                    break;
            }
        }
        // Phase 0 reads buttons; phases 1 and 2 wait for game.eventCode for count and index.
        // Until that result arrives, other buttons are ignored.
        switch (this.phase) {
            case 0:
                // Only phase 0 calls renderFrame, so the layout's button results are not read
                // while an input is pending.
                switch (this.frame.renderFrame()) {
                    case 57:
                    {
                        this.pending = 57;
                        FadeAction fade = new FadeAction();
                        FadeAction.start(fade, this, true, 6, 255, 0);
                        app.dialog.DialogManager.show(this, fade);
                        break;
                    }
                    case 55:
                        this.lastPage = this.count;
                        this.nextPhase = 1;
                        break;
                    case 56:
                        this.lastPage = this.index;
                        this.nextPhase = 2;
                        break;
                }
                break;
            case 1:
                switch (game.eventCode) {
                    case 8:
                        try {
                            // The text is trimmed before parsing: " 12 " sets count to 12, while
                            // "abc" throws NumberFormatException and leaves count unchanged.
                            // Either way control falls through to the reset below.
                            this.count = Integer.parseInt(((Text) game.eventData).trim().value);
                        } catch (NumberFormatException e) {
                            // 输入无效时保留原值
                        }
                        // 确认后与取消一样回到按钮状态
                    case 9:
                        // Resetting eventCode to -1 consumes the result so it is not handled
                        // again. Any other code leaves the phase waiting.
                        game.eventCode = -1;
                        this.nextPhase = 0;
                        break;
                }
                break;
            case 2:
                switch (game.eventCode) {
                    case 8:
                        try {
                            // Same parsing and fall-through as in phase 1, but the result goes to
                            // index.
                            this.index = Integer.parseInt(((Text) game.eventData).trim().value);
                        } catch (NumberFormatException e) {
                            // 输入无效时保留原值
                        }
                        // 确认后与取消一样回到按钮状态
                    case 9:
                        game.eventCode = -1;
                        this.nextPhase = 0;
                        break;
                }
                break;
        }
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
