/*
 * Draws one tab of the city panel's tab strip, bound to a HeatList whose value is used directly as
 * the layout's resource id. draw rebinds through onShow whenever that value differs from the one
 * last applied. It also copies the cell's selected flag onto element 3 and pushes position, size
 * and alpha into the layout before drawing it. newCell copies the layout for each further tab.
 */
package app.ui.city;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ObjectSprite extends TileCell {
    public UiCache uiCache;
    public LayoutNode e;
    public HeatList f;
    public int g;
    public GroupElement h;

    @Override
    public final Widget findChild(Text text, boolean z) {
        return Group.findChildAt(this, text, z);
    }

    @Override
    public final Rect findById(int i) {
        return null;
    }

    @Override
    public final void update() {
        if (this.uiCache != null) {
            this.uiCache.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget c, Action a) {
        Group.addChild(this, c, a);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // g starts at 0, so a tab whose value is 0 is never rebound here and h can stay null,
        // which the check below allows for.
        if (this.g != this.f.value) {
            onShow();
        }
        if (this.h != null) {
            this.h.altStateActive = selected;
        }
        this.e.posX = (short) Widget.originX(this);
        this.e.posY = (short) Widget.originY(this);
        this.e.width2 = (short) screenX;
        this.e.height2 = (short) screenY;
        this.e.alpha = Canvas2.blend(pointerState, opacity);
        this.e.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int i, int i2) {
    }

    @Override
    public final void setItem(Actor a) {
        this.f = (HeatList) a;
    }

    /**
     * Sets resource 15 and reads the layout's size into screenX and screenY before any tab value
     * is applied.
     */
    public final void setup(LayoutNode node) {
        this.e = node;
        this.e.resourceId = 15;
        this.e.hasPendingTasks();
        screenX = this.e.width2;
        screenY = this.e.height2;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget c, Action a) {
        Group.removeChild(this, c, a);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.f;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = this.e.createCopy();
        ObjectSprite objectSprite = new ObjectSprite();
        objectSprite.setup(copy);
        return objectSprite;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        this.g = this.f.value;
        // CityScene's tab values 15, 18 and 21 become resource ids directly, and element 3 is
        // looked up again after each change because the resource changed.
        this.e.resourceId = (short) this.g;
        this.h = (GroupElement) this.e.findById(3);
    }
}
