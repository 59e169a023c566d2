/*
 * Shows the flower ranking in a dialog, using the same pending-state scheme as the log dialog: a
 * listener writes the next state into the inherited height, and runTasks moves it into width once.
 * State 0 requests the ranking. A 9707 reply sets state 1, which sorts game.activity.listL by
 * score, highest first, and fills a scroll list with FlowerRankPage rows. page and panel are
 * assigned by whoever opens the dialog and must be set before draw or state 1. The constructor's
 * pak layer push pairs with popLayer in update.
 */
package village.flowerrank;

import app.dialog.DialogManager;
import app.dialog.ScrollList;

import app.config.AppState;
import app.config.GameState;

import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;
import app.ui.Listener;

import app.mathutil.Text;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Canvas2;

import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.json.JsonObject;

import app.stack.ViewSorter;

import app.anim.FadeAction;

public final class FlowerRankActivity extends Group {

    public LayoutNode page;
    public Rect panel;
    public ScrollList overlay;
    public Listener callback;
    public UiCache scene;

    public FlowerRankActivity() {
        game.pakCache.pushLayer();
        scene = game.createUiCache();
    }

    @Override
    public Widget findChild(Text pathExpr, boolean strict) {
        return findChildAt(this, pathExpr, strict);
    }

    @Override
    public Rect findById(int element_id) {
        // Ids below 1000 map to rectangles in the layout; others return null.
        if(element_id < 1000) {
            return page.computeRect(element_id);
        } else {
            return null;
        }
    }

    @Override
    public void update() {
        scene.clear();
        updateChildren(this);
        game.pakCache.popLayer();
        if(callback != null) {
            callback.onComplete(this);
        }
    }

    @Override
    public void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action ui_action) {
        Group.addChild(this, child, ui_action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Page first, then children, so the list overlays the dialog background.
        page.posX = (short)originX(this);
        page.posY = (short)originY(this);
        page.alpha = Canvas2.blend(opacity, pointerState);
        page.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        // pending state: 0 = request ranking, 1 = build list
        if(height != -1) {
            // Copying height into width and resetting it means each state's setup runs once per
            // listener signal.
            width = height;
            height = -1;
            switch(width) {
                case 0 :
                {
                    // MSG：送花排行榜。
                    FlowerRankListener l = new FlowerRankListener();
                    l.activity = this;

                    GameState state = GameState.getInstance();
                    Text module_name = new Text("villagecp");
                    Text service_name = new Text("nameCard");
                    Text method_name = new Text("getFlowerRank");
                    // The ranking request carries no parameters.
                    JsonObject params = new JsonObject();
                    AppState app_state = AppState.getInstance();
                    state.session.send(app_state.baseUrl, module_name, service_name, method_name, 9707, params, false, true, true, l);
                }
                break;
                case 1 :
                {
                    // ======== 构建排行列表 ========
                    ObjectList items = game.activity.listL;

                    // FlowerRankComparator orders entries by pageSize, highest first, so the top
                    // score comes first in the built list.
                    ViewSorter.sort(items, new FlowerRankComparator(), false);

                    // A template cell; FlowerRankPage.newCell can copy its layout into further
                    // rows.
                    FlowerRankPage cell = new FlowerRankPage();
                    cell.scene = cell.game.createUiCache();
                    cell.scene.loadScreen(148, -1);
                    cell.setPage(cell.scene.createView(148));
                    //
                    overlay = new ScrollList();

                    Group.addChild(this, overlay, null);

                    ScrollList.init(overlay, false, items, cell, null);
                    ScrollList.setBounds(overlay, panel.x, panel.y, panel.width, panel.height);
                    overlay.spacing = 2;
                    overlay.scrollPos = 0;
                }
                break;
                default:break;
            }
        }

        switch(width) {
            case 1: {
                switch(page.renderFrame()) {
                    // Element 34 starts a fade from 255 to 0 and hands it to DialogManager.show.
                    case 34: {
                        game.sound.play(0);

                        FadeAction action = new FadeAction();
                        FadeAction.start(action, this, true, 6, 255, 0);

                        DialogManager.show(this, action);
                    }
                    break;
                    default:break;
                }

                // Each frame in state 1, keeps panel's origin but tracks the current size of
                // element 79.
                if(overlay != null) {
                    Rect grid_rect2 = page.computeRect(79);
                    setBounds(overlay, panel.x, panel.y, grid_rect2.width, grid_rect2.height);
                }
            }
            default:break;
        }

        layoutChildren(this);
        dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action ui_action) {
        Group.removeChild(this, child, ui_action);
    }

    @Override
    public boolean hasPendingTasks() {
        return hasPending(this);
    }
}
