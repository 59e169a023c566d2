/*
 * Shows the ladder top list. runTasks builds the layout with resource 46 once, then drives a small
 * action state machine. In state 0 it waits until the parent has no pending tasks, and in state 1
 * it sends the topAll request. LadderRankHandler sets state 2 when the reply arrives; that state
 * creates the scroll list over items and keeps resizing it to rect 81. A new action starts only
 * when pendingAction is not -1, and it is reset to -1 at once, so each request or build runs once
 * per setting.
 */
package app.ui.ladder;

import app.config.AppState;
import app.config.GameState;
import app.dialog.ScrollList;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class LadderScreen extends Group {
    // The action the next frame runs (-1 none) and the current one.
    public int pendingAction = 0;
    public int currentAction = -1;


    public UiCache layer;
    public LayoutNode sprite;
    public boolean built;
    /**
     * Rect 81 as first computed; the list keeps this position while its size follows later
     * renders.
     */
    public Rect listBounds;
    public ScrollList list;
    public Listener handler;
    /**
     * Filled and sorted by LadderRankHandler, then handed to the list when state 2 builds it.
     */
    public ObjectList items = new ObjectList();

    public LadderScreen() {
        layer = game.createUiCache();
    }

    @Override
    public final void addChild(Widget child, Action onDone) { Group.addChild(this, child, onDone); }

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public final void queueTask(Action task) { Widget.addTask(this, task); }

    @Override
    public final void removeChild(Widget child, Action onDone) { Group.removeChild(this, child, onDone); }

    @Override
    public final Rect findById(int id) { return null; }

    @Override
    public final Widget findChild(Text key, boolean ignoreCase) { return Group.findChildAt(this, key, ignoreCase); }

    @Override
    public final void update() {
        if (list != null) {
            list.update();
        }
        layer.clear();
        if (handler != null) {
            handler.onComplete(null);
        }
        Group.updateChildren(this);
    }

    @Override
    public final void draw(Canvas2 canvas2) {
        int alpha = Canvas2.blend(opacity, pointerState);
        LayoutNode sprite2 = sprite;
        sprite2.posX = (short)originX(this);
        sprite2.posY = (short)originY(this);
        sprite2.alpha = alpha;
        sprite.draw(canvas2);
        Group.drawChildren(this, canvas2);
    }

    @Override
    public final void runTasks() {
        if (!built) {
            // Layout 171 is loaded once, and listBounds is captured from rect 81 right after the
            // view is created.
            built = true;
            layer.loadScreen(171, -1);
            sprite = layer.createView(171);
            sprite.resourceId = 46;
            sprite.hasPendingTasks();
            listBounds = sprite.computeRect(81);
        }
        Group.layoutChildren(this);
        // Trace: the first pass takes action 0. Once the parent is idle, the next pass takes 1 and
        // sends the request. The state stays 1 with no per-frame work until the handler sets 2,
        // and the pass after that builds the list.
        if (pendingAction != -1) {
            currentAction = pendingAction;
            pendingAction = -1;
            switch (currentAction) {
                case 1: {
                    LadderRankHandler rankHandler = new LadderRankHandler();
                    // The handler is pointed at this screen directly and passed as the response
                    // callback; 11107 is the code its onResponse matches.
                    rankHandler.screen = this;
                    var ladderApi = game.session.lotteryModule;
                    GameState gameState = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text action = new Text("ladder");
                    Text method = new Text("topAll");
                    AppState appState = AppState.getInstance();
                    JsonObject params = new JsonObject();
                    gameState.session.send(appState.baseUrl, module, action, method, 11107, params, false, true, true, rankHandler);
                    break;
                }
                case 2:
                    // The list is created only once; later state-2 actions reuse it.
                    if (list == null) {
                        ObjectList items2 = items;
                        var cell = new LadderEntryPanel();
                        cell.uiCache = cell.game.createUiCache();
                        cell.uiCache.loadScreen(171, -1);
                        cell.setSprite(cell.uiCache.createView(171));
                        list = new ScrollList();
                        ScrollList.init(list, false, items2, cell, null);
                        list.scrollPos = 0;
                        list.spacing = 4;
                        Widget.setBounds(list, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                        Group.addChild(this, list, null);
                    }
                    break;
                default:
                    break;
            }
        }

        switch (currentAction) {
            case 0:
                // Waits for the parent's pending tasks to finish before requesting data; container
                // must be non-null here.
                if (!container.hasPendingTasks()) {
                    pendingAction = 1;
                }
                break;
            case 2:
                sprite.renderFrame();
                if (list != null) {
                    Rect currentBounds = sprite.computeRect(81);
                    // Only width and height follow the current rect 81; x and y stay at the first
                    // listBounds.
                    Widget.setBounds(list, listBounds.x, listBounds.y, currentBounds.width, currentBounds.height);
                }
                break;
            default:
                break;
        }

        Group.dispatchInput(this);
    }

}
