/*
 * One toolbar tile for the map editor's ScrollList: it shows a MapEditorState as an icon picked by
 * kind, plus an optional count. newCell copies the layout to make more tiles, attachLayout binds
 * the three child elements, and setItem assigns the state. draw refreshes the icon through onShow
 * whenever kind or value has changed since the last refresh.
 */
package mapEditor;

import engine.Actor;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.dialog.TileCell;

public final class MapEditorWidget extends TileCell {

    public LayoutNode widgetState;
    public UiCache tileLayer;
    /**
     * The kind and value seen by the last onShow; draw compares against them to refresh lazily.
     */
    public int lastKind;
    public int lastValue;
    public SpriteElement tileView;
    public CenteredImageElement cursorView;
    public TiledImageLayer iconView;
    public MapEditorState stateHolder;

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final Widget findChild(Text name, boolean is_allowed) {
        return Group.findChildAt(this, name, is_allowed);
    }

    @Override
    public final void update() {
        // Skips the clear when no cache is attached.
        if (tileLayer != null) {
            tileLayer.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int i, int dirty) {
    }

    @Override
    public final void queueTask(Action a) {
        Widget.addTask(this, a);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final Actor getItem() {
        // Returns the state last set by setItem, or null before that.
        return stateHolder;
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // After setItem gives a state with a different kind or value, the icon is refreshed here
        // on the next draw.
        if (lastKind != stateHolder.kind) {
            onShow();
        } else if (lastValue != stateHolder.value) {
            onShow();
        }
        widgetState.posX = (short) Widget.originX(this);
        widgetState.posY = (short) Widget.originY(this);
        // The layout size is reset from screenX and screenY, which attachLayout took from the
        // layout itself.
        widgetState.width2 = (short) this.screenX;
        widgetState.height2 = (short) this.screenY;
        widgetState.alpha = Canvas2.blend(opacity, pointerState);
        widgetState.draw(canvas);
    }

    @Override
    public final void setItem(Actor action) {
        // The item must be a MapEditorState; anything else throws ClassCastException.
        stateHolder = (MapEditorState) action;
    }

    @Override
    public final TileCell newCell() {
        // Each new tile works on its own copy of this tile's layout.
        LayoutNode view2 = widgetState.createCopy();

        MapEditorWidget cell = new MapEditorWidget();
        cell.attachLayout(view2);
        return cell;
    }

    @Override
    public final void onShow() {
        this.lastKind = stateHolder.kind;
        this.lastValue = stateHolder.value;
        // kind is the index into frame list 64, so that list needs an entry for each kind in use.
        // The cursor view and the tile view get the same icon.
        Response icon = (Response) this.widgetState.owner.getFrames(64).get(stateHolder.kind);
        cursorView.image = icon;
        tileView.image = icon;

        // Counts of 0 or more are shown as text, for example 5 as "5"; the -1 default hides the
        // number.
        if (stateHolder.value >= 0) {
            this.iconView.visible = true;
            this.iconView.image = Text.valueOf(stateHolder.value);
        } else {
            this.iconView.visible = false;
        }
    }

    @Override
    public final void onHide() {
    }

    public final void attachLayout(LayoutNode tileState) {
        this.widgetState = tileState;
        // resourceId is set before each lookup, so each element is found under its own value: 63
        // for 85, 62 for 88 and 60 for 89.
        this.widgetState.resourceId = 63;
        this.tileView = (SpriteElement) this.widgetState.findById(85);
        this.widgetState.resourceId = 62;
        this.cursorView = (CenteredImageElement) this.widgetState.findById(88);
        this.widgetState.resourceId = 60;
        this.iconView = (TiledImageLayer) this.widgetState.findById(89);
        this.widgetState.hasPendingTasks();
        // The tile takes its size from the layout once, after the lookups.
        this.screenX = this.widgetState.width2;
        this.screenY = this.widgetState.height2;
    }

    @Override
    public final void runTasks() {
        this.widgetState.renderFrame();
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

}
