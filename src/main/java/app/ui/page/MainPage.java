/*
 * Page for choosing an area and one of its stages. applyLevel rebuilds a ListView of the area's
 * normal stages, using ListPage tiles and an ActionHandler in mode 2, and preselects the last
 * stage. runTasks acts on the event id returned by the view's frame: 24 flips inverted, while 36
 * and 60 fade the page out. update sends pending to the model listener, with the title's number
 * made negative when inverted is set.
 */
package app.ui.page;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ListView;
import app.dialog.DialogManager;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;

public final class MainPage extends Group {

    public LayoutNode view;
    public ListView sidebar;
    public ListView activeShape;

    public Listener model;
    public TiledImageLayer hud;
    public UiCache clock;

    public PageInfo pending;
    public boolean inverted;

    public MainPage() {
        GameState scene = GameState.getInstance();
        // A pak-cache layer is pushed when the page is built, and update pops one on host.pakCache
        // each time it runs.
        scene.pakCache.pushLayer();

        clock = scene.createUiCache();

        pending = new PageInfo();

        // The page starts inverted, so draw shows the first label and update negates the title
        // number.
        inverted = true;
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        return view.computeRect(id);
    }

    @Override
    public void update() {
        // pending becomes null after event 36, or after event 60 with no stage chosen, and in that
        // case the listener is not called.
        if (model != null && pending != null) {
            // The title must parse as an integer, or this throws NumberFormatException. For
            // example, title "5" becomes "-5" when inverted and "5" otherwise, and "-5" becomes
            // "5" when not inverted.
            int aid = MathUtil.abs(Integer.parseInt(pending.title.value));
            if (inverted) {
                aid = 0 - aid;
            }
            pending.title = Text.valueOf(aid);
            model.onComplete(pending);
        }

        clock.clear();

        Group.updateChildren(this);


        host.pakCache.popLayer();
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    public void applyLevel(Text planetId) {
        if (activeShape != null) {
            Group.removeChild(this, activeShape, null);
        }

        ActionHandler action = new ActionHandler();
        action.init(this, 2);

        // Element 7's rectangle is made relative to this page. For example, an element at (120,80)
        // on a page at left 100, top 50 gives (20,30).
        Rect bounds = view.computeRect(7);
        bounds.x -= left;
        bounds.y -= top;

        MapArea currentPlanet = (MapArea) host.dungeonConfig.areas.get(planetId);
        ObjectList stages = currentPlanet.normalStages.values();
        // For example, 4 stages give selectedIndex 3, so the last stage is preselected and its id
        // becomes pending.detail. With no stages, detail becomes null and no new list is added.
        int selectedIndex = stages.size();
        if (selectedIndex > 0) {
            selectedIndex -= 1;

            // A template tile with its own cache loads screen 134 and uses view 134 as its canvas.
            // It is then passed to ListView.setup together with the stages.
            ListPage recyclePool = new ListPage();
            recyclePool.ticker = recyclePool.host.createUiCache();
            recyclePool.ticker.loadScreen(134, -1);
            recyclePool.setCanvas(recyclePool.ticker.createView(134));

            activeShape = new ListView();
            ListView.setup(activeShape, false, stages, recyclePool, action);
            activeShape.spacingX = 2;
            activeShape.spacingY = 0;
            activeShape.scrollOffset = 0;
            activeShape.selectedIndex = selectedIndex;
            Widget.setBounds(activeShape, bounds.x, bounds.y, bounds.width, bounds.height);
            Group.addChild(this, activeShape, null);

            DungeonStage act = (DungeonStage) stages.get(selectedIndex);
            pending.detail = act.dungeonId;
        } else {
            pending.detail = null;
        }
    }

    @Override
    public void draw(Canvas2 g2) {
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.alpha = Canvas2.blend(height, pointerState);

        if (inverted) {
            // hud must be assigned before the first draw, since its image is replaced on every
            // frame.
            hud.image = new Text("线性分布");
        } else {
            hud.image = new Text("指定编号");
        }

        view.draw(g2);
        Group.drawChildren(this, g2);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        int eventId = view.renderFrame();
        switch (eventId) {
            case 24:
                inverted = MathUtil.invert(inverted);
                break;
            case 36:
                pending = null;
                resetLayout();
                break;
            case 60:
                // Event 60 keeps pending only when a stage has been chosen, whereas 36 always
                // discards it before the fade.
                if (pending.detail == null) {
                    pending = null;
                }
                resetLayout();
                break;
        }

        Group.dispatchInput(this);
    }

    /**
     * Starts a FadeAction on this page and shows it through DialogManager.
     */
    private void resetLayout() {
        FadeAction fader = new FadeAction();
        FadeAction.start(fader, this, true, 6, 255, 0);
        DialogManager.show(this, fader);
    }

    @Override
    public void addChild(Widget c, Action task) {
        Group.addChild(this, c, task);
    }

    @Override
    public void removeChild(Widget c, Action task) {
        Group.removeChild(this, c, task);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

}
