/*
 * A group widget that shows the crop entries as a scrolling list of CropOverlayRenderer cells.
 * ensureTask builds that list once from game.manorSlots.pages and attaches it as the pending
 * child. runTasks lays out the children, acts on the layout's action code and on taps, and keeps
 * the list's bounds in step with the layout. render starts a BoundsAction through DialogManager.
 * The constructor pushes a pak cache layer, which update pops before calling finishCallback.
 */
package app.view.crop;

import app.anim.BoundsAction;
import app.dialog.DialogManager;
import app.config.GameState;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.ScreenMetrics;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CropPageRenderer extends Group {
    public PagedList config;
    public Listener finishCallback;
    public Listener errorCallback;
    public ScrollList current;
    public Rect bounds29;
    public ScrollList pending;
    public int limit;

    public LayoutNode frame;
    public UiCache job;

    public CropPageRenderer() {
        // Paired with the popLayer in update.
        game.pakCache.pushLayer();
        this.bounds = game.defaultBounds;
        this.job = game.createUiCache();
    }

    @Override
    public void update() {
        if (this.current != null) {
            this.current.update();
        }
        job.clear();
        Group.updateChildren(this);
        // Pops the layer the constructor pushed, then notifies finishCallback with a null item.
        game.pakCache.popLayer();
        if (finishCallback != null) {
            finishCallback.onComplete(null);
        }
    }

    @Override
    public Widget findChild(Text path, boolean mapScene) {
        return Group.findChildAt(this, path, mapScene);
    }
    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }
    @Override
    public void addChild(Widget page, Action task) {
        Group.addChild(this, page, task);
    }
    @Override
    public void draw(Canvas2 root) {
        // The layout is drawn first, so the children, such as the list, appear over it.
        frame.posX = (short)Widget.originX(this);
        frame.posY = (short)Widget.originY(this);
        frame.alpha = Canvas2.blend(opacity, pointerState);
        frame.draw(root);
        Group.drawChildren(this, root);
    }
    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // renderFrame returns an action code, and code 1 calls render below.
        int action = this.frame.renderFrame();
        Object pendingTasks = this.frame.runTasks().getFocusedItem();
        // Input is consumed when the layout reports a focused item or a positive action.
        if (pendingTasks != null) {
            Input.consume();
        } else if (action > 0) {
            Input.consume();
        }
        switch (action) {
            default:
                break;
            case 1: {
                render();
            } break;
        }
        this.frame.width2 = (short) this.screenX;
        this.frame.height2 = (short) this.screenY;
        // The config list takes element 20's width only when that is narrower than limit, for
        // example 300 against a limit of 320.
        Rect tileGap = this.frame.computeRect(20);
        if (tileGap.width < limit) {
            this.config.screenX = tileGap.width;
        }
        if (pending != null) {
            // The shown list sits at bounds29's origin with element 9's size.
            Rect r1 = this.frame.computeRect(9);
            Widget.setBounds(pending, bounds29.x, bounds29.y, r1.width, r1.height);
        }
        Group.dispatchInput(this);
        // A tap reported after the children have had the input also calls render.
        if (Input.isTapped()) {
            render();
        }
    }
    @Override
    public void removeChild(Widget page, Action task) {
        Group.removeChild(this, page, task);
    }
    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public void render() {
        // Starts a BoundsAction from the widget's current rectangle to a second one, and hands it
        // to DialogManager.show.
        BoundsAction action = new BoundsAction();
        // The second rectangle keeps x, width and height but takes the scaled screen height from
        // ScreenMetrics as its y.
        int captionId = ScreenMetrics.getScaledHeight();
        BoundsAction.start(action, this, true, 6, this.left, this.top, this.screenX, this.screenY, this.left, captionId, this.screenX, this.screenY);
        DialogManager.show(this, action);
    }

    @Override
    public Rect findById(int id) {
        Rect rect = null;
        // Ids below 1000 are layout element rectangles.
        if (id < 1000) {
            rect = frame.computeRect(id);
        } else {
            // ids from 1000 on address the children of the shown list
            id -= 1000;
            // For example, id 1002 gives the third child of pending, with its position in parent
            // coordinates and its size. An index past the end returns null. pending must be set
            // for these ids.
            if (id < pending.children.size()) {
                Widget w = (Widget)(pending.children.get(id));
                rect = new Rect();
                rect.x = Widget.toParentX(w, 0);
                rect.y = Widget.toParentY(w, 0);
                rect.width = w.screenX;
                rect.height = w.screenY;
            }
        }
        return rect;
    }

    public void ensureTask() {
        // Only selection 0 has an effect; any other index leaves the children as they are.
        switch (config.selectedIndex) {
            default:
                break;
            case 0: {
                boolean refresh = true;
                if (pending != null) {
                    // When the list is already attached nothing changes; any other pending child
                    // is removed first.
                    if ((pending) == current) {
                        refresh = false;
                    } else {
                        Group.removeChild(this, pending, null);
                        pending = null;
                    }
                }
                if (refresh) {
                    // The list is built once and kept in current, so later calls reattach the same
                    // ScrollList.
                    if (current == null) {
                        ObjectList levels = game.manorSlots.pages;
                        // The listener is bound in mode 1, which makes CropStep check each item it
                        // receives for capacity.
                        CropStep loop = new CropStep();
                        loop.bind(this, 1);
                        // One template cell, loaded from screen 21 and bound in mode 1, is passed
                        // to the list.
                        CropOverlayRenderer cache = new CropOverlayRenderer();
                        cache.job = game.createUiCache();
                        cache.job.loadScreen(21, -1);
                        LayoutNode frame = cache.job.createView(21);
                        cache.attach(frame, 1);
                        this.current = new ScrollList();
                        this.current.clickable = false;
                        ScrollList.init(current, true, levels, cache, loop);
                        this.current.spacing = 6;
                        this.current.scrollPos = 0;
                    }
                    pending = current;
                    Group.addChild(this, pending, null);
                }
            } break;
        }
    }
}
