/*
 * Draws one cell of GameScreen's side list for a GameCommand item. setItem stores the command.
 * draw compares the command's type and param with savedX and savedY and calls onShow when either
 * differs, so a reused cell refreshes for a new item. onShow uses the type to pick a frame from
 * the view owner's frame list 29 for both image elements, and shows param as text when it is not
 * negative. newCell builds further cells from a copy of this cell's layout.
 */
package m.bb.main;

import engine.Actor;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Response;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PanelScreen extends TileCell {

    public SpriteElement listPanel;
    public LayoutNode view;

    public TiledImageLayer mapLayer;
    public CenteredImageElement infoPanel;
    public UiCache camera;
    public GameCommand state;

    /**
     * Type and param that onShow last applied; draw compares against them to detect a new item.
     */
    public int savedX;
    public int savedY;

    @Override
    public final Widget findChild(Text text, boolean flag) {
        return Group.findChildAt(this, text, flag);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final void update() {
        if (this.camera != null) {
            this.camera.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // state must be set through setItem before the first draw.
        if (this.savedX != this.state.type) {
            onShow();
        } else if (this.savedY != this.state.param) {
            onShow();
        }
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.width2 = (short) this.width;
        view.height2 = (short) this.height;
        view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        view.draw(canvas);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void setItem(Actor item) {
        this.state = (GameCommand) item;
    }

    @Override
    public final Actor getItem() {
        return state;
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void runTasks() {
        view.renderFrame();
    }

    @Override
    public final TileCell newCell() {
        LayoutNode node = view.createCopy();
        PanelScreen cell = new PanelScreen();
        cell.attachView(node);
        return cell;
    }

    @Override
    public final void onShow() {
        savedX = this.state.type;
        savedY = this.state.param;

        // The command type indexes frame list 29 of the view owner, so it must be a valid index in
        // that list.
        Response r = (Response) view.owner.getFrames(29).get(this.state.type);

        infoPanel.image = r;
        listPanel.image = r;

        // A param of -1, the GameCommand default, hides the number layer, as for the rank entry
        // that GameScreen builds.
        if (this.state.param >= 0) {
            mapLayer.visible = true;
            mapLayer.image = Text.valueOf(this.state.param);
        } else {
            mapLayer.visible = false;
        }
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void onHide() {
    }

    /**
     * Binds the three elements found by id, setting a different resourceId before each lookup and
     * leaving it at 25. It then takes the cell size from the layout.
     */
    public final void attachView(LayoutNode node) {
        this.view = node;
        view.resourceId = 28;
        listPanel = (SpriteElement) this.view.findById(23);
        view.resourceId = 27;
        infoPanel = (CenteredImageElement) this.view.findById(22);
        view.resourceId = 25;
        mapLayer = (TiledImageLayer) this.view.findById(8);
        view.hasPendingTasks();
        this.width = view.width2;
        this.height = view.height2;
    }

}
