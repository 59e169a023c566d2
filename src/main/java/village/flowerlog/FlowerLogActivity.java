/*
 * Shows a player's flower-gift log in a centred dialog and lets the viewer open the flower ranking
 * from it. The flow runs through the inherited height and width fields. A listener writes the next
 * state into height, and runTasks moves it into width once: state 0 requests the logs, 1 builds
 * the scroll list from game.activity.listK, and 2 requests the player's name card. initLayout must
 * run before the first draw or runTasks, because it creates page, panel and label. The constructor
 * pushes a pak cache layer that update pops again.
 */
package village.flowerlog;

import app.dialog.DialogManager;
import app.dialog.ScrollList;

import app.config.AppState;
import app.config.GameState;

import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;
import app.ui.Listener;

import app.model3.UserInfo;

import app.mathutil.Text;
import app.mathutil.ObjectList;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Canvas2;

import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

import app.anim.FadeAction;

import app.json.JsonObject;

import app.api.NameCardHandler;

import village.flowerrank.FlowerRankActivity;

public final class FlowerLogActivity extends Group {

    public LayoutNode page;
    public Rect panel;
    public ScrollList overlay;
    public Listener callback;
    /**
     * When true, update clears game.activity.target before running its own cleanup and callback.
     */
    public boolean reset;
    // The list shown first (2: the flowers the player received).
    public int tab;
    public UiCache scene;
    public TiledImageLayer label;

    /**
     * The pak cache layer pushed here is popped in update, where the UiCache is also cleared.
     */
    public FlowerLogActivity() {
        game.pakCache.pushLayer();
        scene = game.createUiCache();
    }

    @Override
    public Widget findChild(Text pathExpr, boolean strict) {
        return findChildAt(this, pathExpr, strict);
    }

    /**
     * Ids below 1000 resolve to rectangles in this dialog's own layout; any larger id returns
     * null.
     */
    @Override
    public Rect findById(int element_id) {
        if(element_id < 1000) {
            return page.computeRect(element_id);
        } else {
            return null;
        }
    }

    @Override
    public void update() {
        // Clearing the target before the callback means the callback below already sees it as
        // null.
        if(reset) {
            game.activity.target = null;
        }
        scene.clear();
        updateChildren(this);
        // Balances the pushLayer done in the constructor.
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
        // The page is drawn before the children, so the scroll list overlay appears on top of the
        // dialog background.
        page.posX = (short)originX(this);
        page.posY = (short)originY(this);
        page.alpha = Canvas2.blend(opacity, pointerState);
        page.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        // pending state: 0 = request logs, 1 = build list, 2 = request name card
        if(height != -1) {
            // Copying the pending state into width and resetting height to -1 makes each state's
            // setup run once per listener signal. width keeps the current state for the per-frame
            // handling below.
            width = height;
            height = -1;
            switch(width) {
                case 0 :
                {
                    // MSG：玩家送花日志。
                    FlowerLogListener listener = new FlowerLogListener();
                    listener.owner = this;

                    // Logs are requested for game.activity.target, so the target must be set
                    // before state 0 runs. lastId is always sent as 0.
                    Text server_id = game.activity.target.serverId;
                    int user_id = game.activity.target.userId;

                    GameState state = GameState.getInstance();
                    Text module_name = new Text("villagecp");
                    Text service_name = new Text("nameCard");
                    Text method_name = new Text("getFlowerLogs");
                    JsonObject params = new JsonObject();
                    // One Text key is reused for all three entries, with its value changed before
                    // each put.
                    Text key = new Text("");
                    key.value = "sId2";
                    params.put(key, server_id);
                    key.value = "uId2";
                    params.put(key, user_id);
                    key.value = "lastId";
                    params.put(key, 0);
                    AppState app_state = AppState.getInstance();
                    // The 9705 code comes back in FlowerLogListener.onResponse, which sets height
                    // to 1 and so triggers the list build on a later runTasks.
                    state.session.send(app_state.baseUrl, module_name, service_name, method_name, 9705, params, false, true, true, listener);
                }
                break;
                case 1 :
                {
                    // ======== 构建log列表 ========
                    FlowerRewardHandler handler = new FlowerRewardHandler();
                    handler.owner = this;
                    handler.type = 0;

                    ObjectList list = game.activity.listK;

                    // This cell is a template handed to the scroll list with the data list.
                    // FlowerLogPage.newCell can copy its layout and callback into further cells.
                    FlowerLogPage cell = new FlowerLogPage();
                    cell.scene = cell.game.createUiCache();
                    cell.scene.loadScreen(148, -1);
                    cell.setPage(cell.scene.createView(148), handler);
                    //
                    overlay = new ScrollList();

                    Group.addChild(this, overlay, null);

                    ScrollList.init(overlay, false, list, cell, null);
                    ScrollList.setBounds(overlay, panel.x, panel.y, panel.width, panel.height);
                    overlay.spacing = 2;
                    overlay.scrollPos = 0;

                    int log_total_amount = list.size();

                    // The empty-list label (element 87) is visible only when the log has no
                    // entries; a size of 0 makes it visible, and any other size hides it.
                    label.visible = MathUtil.equal(log_total_amount, 0);
                }
                break;
                case 2 :
                {
                    // Requests the viewing player's own name card; a 9700 reply makes
                    // FlowerLogListener set pending state 0.
                    FlowerLogListener listener = new FlowerLogListener();
                    listener.owner = this;

                    NameCardHandler.requestCardInfo(listener, game.player.serverId, game.player.userId);
                }
                break;
                default:break;
            }
        }

        switch(width) {
            case 1:
            {
                // renderFrame reports which layout element fired this frame. 34 runs
                // showFlowerDialog alone, and 80 opens the ranking first.
                switch(page.renderFrame()) {
                    case 34:{
                        game.sound.play(0);
                        showFlowerDialog();
                    }
                    break;
                    case 80:{

                        game.sound.play(0);

                        // The ranking dialog is set up here instead of through an init method:
                        // screen 148 with resource 77, its panel taken from element 79, and a
                        // centred position. Its callback stays null.
                        FlowerRankActivity rank_res_view = new FlowerRankActivity();
                        rank_res_view.callback = null;

                        UiCache sheet1 = rank_res_view.scene;
                        sheet1.loadScreen(148, -1);
                        rank_res_view.page = sheet1.createView(148);
                        rank_res_view.page.resourceId = 77;
                        rank_res_view.page.hasPendingTasks();

                        rank_res_view.panel = rank_res_view.page.computeRect(79);

                        // Centring example: with a screen width of 800 and a page width of 600,
                        // dialog_x is (800 - 600) / 2 = 100.
                        int dialog_x = (rank_res_view.screenX - rank_res_view.page.width2) / 2;
                        int dialog_y = (rank_res_view.screenY - rank_res_view.page.height2) / 2;

                        FadeAction action = new FadeAction();
                        FadeAction.start(action, rank_res_view, false, 6, 0, 255);
                        beginInteraction(rank_res_view, action, dialog_x, dialog_y, rank_res_view.page.width2, rank_res_view.page.height2);

                        // After opening the ranking, this dialog runs the same fade-out path as
                        // element 34.
                        showFlowerDialog();
                    }
                    break;
                    default:break;
                }

                // Each frame in state 1, the overlay keeps panel's origin but takes the current
                // width and height of element 79.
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

    /**
     * Builds the dialog from screen 148 (resource 72) across the full screen and caches the list
     * panel (element 79) and the empty-list label (element 87). It then centres the dialog and
     * starts a fade from 0 to 255. draw, findById and state 1 of runTasks all read page or panel,
     * so this must run first.
     */
    public void initLayout() {
        callback = null;
        scene.loadScreen(148, -1);
        page = scene.createView(148);
        page.resourceId = 72;
        page.setBounds(0, 0, screenX, screenY);

        panel = page.computeRect(79);

        label = (TiledImageLayer) page.findById(87);

        int dialog_x = (screenX - page.width2) / 2;
        int dialog_y = (screenY - page.height2) / 2;

        FadeAction action = new FadeAction();
        FadeAction.start(action, this, false, 6, 0, 255);
        beginInteraction(this, action, dialog_x, dialog_y, page.width2, page.height2);
    }

    /**
     * Only when game.activity.matchesTarget() is true, sets game.activity.flagged to whether any
     * log entry still has got == 0. A null or empty list, or one where every entry is claimed,
     * leaves it false. The fade from 255 to 0 reverses the one initLayout starts and is handed to
     * DialogManager.show.
     */
    private void showFlowerDialog() {

        // 更新领取提示点状态。

        if(game.activity.matchesTarget()) {
            boolean hit = false;

            ObjectList list = game.activity.listK;

            if(list != null) {
                int total = list.size();

                for(int k = 0; k < total; k++) {
                    UserInfo c = (UserInfo)list.get(k);

                    if(c.got == 0) {
                        hit = true;
                        break;
                    }
                }
            }

            game.activity.flagged = hit;
        }

        //

        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);

        DialogManager.show(this, action);
    }
}
