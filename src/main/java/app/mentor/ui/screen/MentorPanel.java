/*
 * One list cell that shows a mentor candidate's avatar, name, server and sex from a
 * MentorUserInfo. setContent binds a layout node and sizes the cell to it. newCell clones that
 * layout for each further cell and shares the click listener. onShow fills the layout from member,
 * draw positions and renders it, and runTasks forwards a tap (frame result 4) to the listener with
 * the current member.
 */
package app.mentor.ui.screen;

import app.config.AppState;
import app.dialog.TileCell;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.MentorUserInfo;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MentorPanel extends TileCell {
    public UiCache background;
    public MentorUserInfo member;
    public LayoutNode content;
    public Listener clickListener;
    public GroupElement closeButton;

    @Override
    public final Widget findChild(Text name, boolean exact) {
        return Group.findChildAt(this, name, exact);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Cells made by newCell get no background, so only the template cell clears a cache here.
        if (this.background != null) {
            this.background.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // On every draw, the layout follows the widget's origin and size, and its alpha combines
        // opacity with pointerState.
        this.content.posX = (short) Widget.originX(this);
        this.content.posY = (short) Widget.originY(this);
        this.content.width2 = (short) this.screenX;
        this.content.height2 = (short) this.screenY;
        this.content.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.content.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {

    }

    @Override
    public final void setItem(Actor item) {
        this.member = (MentorUserInfo) item;
    }

    /**
     * Must run before draw, runTasks or newCell, all of which read content; the cell takes its
     * size from the layout's width2 and height2.
     */
    public final void setContent(LayoutNode content) {
        this.content = content;
        this.content.resourceId = 44;
        this.content.hasPendingTasks();
        this.screenX = this.content.width2;
        this.screenY = this.content.height2;
    }

    @Override
    public final void runTasks() {
        switch (this.content.renderFrame()) {
            case 4:
                // A listener is optional, and member is passed as set by setItem. closeButton is
                // assigned in onShow, so onShow has to run before this.
                if (this.clickListener != null) {
                    this.clickListener.onComplete(this.member);
                }
                closeButton.hasStates = false;
            default:
        }
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return true;
    }

    @Override
    public final Actor getItem() {
        return this.member;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the template layout and the same listener; member
        // stays unset until setItem is called.
        LayoutNode content = this.content.createCopy();
        MentorPanel view = new MentorPanel();
        view.setContent(content);
        view.clickListener = this.clickListener;
        return view;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Layout ids used: 2 for the avatar image, 1 for the user name, 3 for the server name
        // looked up by serverId, and 36 for the sex text.
        TextureElement element = (TextureElement) this.content.findById(2);
        element.image = game.loadAvatar(this.member.avatar);
        TiledImageLayer imageLayer = (TiledImageLayer) this.content.findById(1);
        imageLayer.image = this.member.userName;
        AppState appState = AppState.getInstance();
        TiledImageLayer serverLayer = (TiledImageLayer) this.content.findById(3);
        serverLayer.image = appState.dataStore.findServer(this.member.serverId).name;
        ((TextLayer) this.content.findById(36)).setShiftedText(Text.valueOf(this.member.sex - 1), '0');
        closeButton = (GroupElement) this.content.findById(4);
    }
}
