/*
 * Displays one stat bonus as a list cell whose icon is an effect sprite chosen by the bonus's stat
 * type. setScene binds the layout and its element 28 and must run before the cell is drawn;
 * newCell copies the layout so each cell has its own. onShow loads the icon effect and hides the
 * sprite, and draw shows it on the first frame after the resource has loaded, setting the frame
 * from statType.
 */
package app.city.view;

import app.treasure.StatBonus;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BuffEffectView extends TileCell {
    /**
     * Optional cache cleared on each update.
     */
    public UiCache animation;
    public StatBonus unit;
    public LayoutNode scene;
    public NestedEffectLayer sprite;
    /**
     * Set once the icon has been shown for the current onShow, so the frame is set only once.
     */
    public boolean loaded;

    @Override
    public final Widget findChild(final Text text, final boolean b) {
        return Group.findChildAt(this, text, b);
    }

    @Override
    public final Rect findById(final int n) {
        // Cells have no rect lookup of their own; this always returns null.
        return null;
    }

    @Override
    public final void update() {
        if (this.animation != null) {
            this.animation.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(final Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(final Widget widget, final Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void draw(final Canvas2 canvas2) {
        // The layout follows the cell's position, size and blended opacity on each frame.
        this.scene.posX = (short) Widget.originX(this);
        this.scene.posY = (short) Widget.originY(this);
        this.scene.width2 = (short) this.width;
        this.scene.height2 = (short) this.height;
        this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // start the buff icon once its resource has finished loading
        if (!this.loaded && this.sprite.effect.stage.isLoaded()) {
            this.sprite.visible = true;
            this.loaded = true;
            // The stat type selects the icon frame in the effect.
            this.sprite.effect.setFrame(0, this.unit.statType);
        }
        this.scene.draw(canvas2);
    }

    @Override
    public final void onLayout(final Canvas2 canvas2, final int n, final int n2) {
    }

    @Override
    public final void setItem(final Actor item) {
        this.unit = (StatBonus) item;
    }

    public final void setScene(final LayoutNode scene) {
        this.scene = scene;
        // Uses view resource 42; element 28 holds the icon sprite, which plays once and is hidden
        // until loaded.
        this.scene.resourceId = 42;
        (this.sprite = (NestedEffectLayer) scene.findById(28)).loop = false;
        this.sprite.visible = false;
        this.scene.hasPendingTasks();
        this.width = this.scene.width2;
        this.height = this.scene.height2;
    }

    @Override
    public final void runTasks() {
        // Unlike BattleUnitView, a change to the bonus is not detected here; the icon stays as set
        // until the next onShow.
        this.scene.renderFrame();
    }

    @Override
    public final void removeChild(final Widget widget, final Action action) {
        Group.removeChild(this, widget, action);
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
        return this.unit;
    }

    @Override
    public final TileCell newCell() {
        final LayoutNode createCopy = this.scene.createCopy();
        final BuffEffectView buffEffectView = new BuffEffectView();
        buffEffectView.setScene(createCopy);
        return buffEffectView;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        // Resetting loaded makes draw set the frame again after the effect below has loaded.
        this.loaded = false;
        final Text of = new Text("tmeffect_bufficon");
        this.sprite.effect = this.game.pakCache.getPakByName(of, null);
        this.sprite.visible = false;
    }
}
