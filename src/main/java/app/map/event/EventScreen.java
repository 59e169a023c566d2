/*
 * Hosts one map-event editing session: setup either shows a ScrollList of event kinds or, given an
 * existing TileAction, opens its event page at once. EventListener fills data and frame2 when a
 * kind is picked. runTasks passes each rendered button id to frame2 and closes with a fade on 62
 * or 71. update hands the resulting data to the listener before clearing the UI snapshot and
 * popping the pak layer.
 */
package app.map.event;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ScrollList;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.map.event.tile.TileAction;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * 地图事件界面。
 *
 * 没有传入 tile 动作时，先显示一个选择事件类型的 ScrollList，
 * 否则直接打开对应的事件页。按钮 62 / 71 关闭本界面。
 */
public final class EventScreen extends Group {

    // view/frame: 事件界面外壳。menu 只有在“还没指定 tile 动作”时才会出现。
    public LayoutNode frame;
    public ScrollList menu;

    // listener: 这里的监听器在 update 开头回传当前 tile 动作本身，而不是回传菜单项。
    public Listener listener;

    // data 是当前实际执行的 tile 动作；frame2 则是它对应的事件页。
    public TileAction data;
    /**
     * True only in menu mode, that is, when setup was given no action.
     */
    public boolean visible;
    public EventFrame frame2;
    public UiCache view;

    public EventScreen() {
        // 构造时取一份 UI 快照。
        GameState state = GameState.getInstance();
        // This pushLayer is matched by the popLayer call at the end of update.
        state.pakCache.pushLayer();
        this.view = state.createUiCache();
    }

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
        // The data reaching the listener is null after button 71, after button 62 with a finished
        // action, or when no kind was ever picked from the menu.
        if (this.listener != null) {
            this.listener.onComplete(this.data);
        }
        this.view.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    public final void setup(Listener listener, TileAction data) {
        this.listener = listener;
        // The screen and the menu-row template each load layout 134 into their own UiCache; the
        // screen frame uses resourceId 14, while the rows switch between 44 and 45.
        this.view.loadScreen(134, -1);
        this.frame = this.view.createView(134);
        this.frame.resourceId = 14;
        this.frame.hasPendingTasks();
        this.data = data;
        IndexedElement slot = (IndexedElement) this.frame.findById(81);
        if (data == null) {
            // 没有现成 tile 数据时，先进入“选事件种类”菜单，再实例化对应的事件页。
            this.visible = true;
            // Element 81 stays hidden while a kind is being chosen; ShowerFrame.update makes it
            // visible again with its own resource index.
            slot.visible = false;
            Rect region = this.frame.computeRect(11);
            EventListener ls = new EventListener();
            ls.owner = this;
            ls.kind = 1;
            ObjectList pages = new ObjectList();
            pages.add(new Text("干掉A显示B"));
            pages.add(new Text("干掉A隐藏B"));
            // The row template gets its own UiCache; rows cloned later through TextPage.newCell
            // are given no view of their own.
            TextPage page = new TextPage();
            page.view = page.game.createUiCache();
            page.view.loadScreen(134, -1);
            page.bindFrame(page.view.createView(134));
            this.menu = new ScrollList();
            ScrollList.init(this.menu, false, pages, page, ls);
            this.menu.scrollPos = 0;
            this.menu.spacing = 1;
            // The list fills the rectangle of layout element 11.
            Widget.setBounds(this.menu, region.x, region.y, region.width, region.height);
            Group.addChild(this, this.menu, null);
        } else {
            // 已经有 tile 动作时，直接实例化它对应的事件页。
            this.visible = false;
            // data.type goes through the same kind mapping as the menu rows: 0 gives GridPanel and
            // 1 gives ShowerFrame.
            this.frame2 = EventFrame.createFrame(data.type);
            this.frame2.setOwner(this);
            this.frame2.update();
        }
        // Centres the frame on screen: with screenX 480 and width2 300, the left edge is (480 -
        // 300) / 2 = 90.
        Widget.beginInteraction(this, null, (this.screenX - this.frame.width2) / 2, (this.screenY - this.frame.height2) / 2,
                this.frame.width2, this.frame.height2);
    }

    @Override
    public final void addChild(Widget child, Action callback) {
        Group.addChild(this, child, callback);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int parentAlpha = Canvas2.blend(this.opacity, this.pointerState);
        this.frame.posX = (short) Widget.originX(this);
        this.frame.posY = (short) Widget.originY(this);
        this.frame.alpha = parentAlpha;
        this.frame.draw(canvas);
        // In menu mode data stays null until a row is picked, so only the frame and the list are
        // drawn.
        if (this.data != null) {
            this.frame2.draw(canvas);
        }
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // renderFrame returns the id of the button acted on this frame; 71 drops the action
        // outright before the fade starts.
        int event = this.frame.renderFrame();
        switch (event) {
            case 71:
                this.data = null;
                closeWithFade();
                break;
            case 62:
                // Button 62 keeps an unfinished action, so it is still handed to the listener. With
                // no action, data simply stays null.
                if (this.data != null && this.data.isFinished()) {
                    this.data = null;
                }
                closeWithFade();
                break;
        }
        // While an action exists, each frame's result also goes to the page, so ShowerFrame
        // receives its own buttons 72 and 73 and polls taps on the map.
        if (this.data != null) {
            this.frame2.handleEvent(event);
        }
        Group.dispatchInput(this);
    }

    private void closeWithFade() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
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
