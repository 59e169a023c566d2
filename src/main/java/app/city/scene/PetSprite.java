package app.city.scene;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PetSprite extends TileCell {

    /**
     * Pet this cell was created for; copied to every clone made by
     * {@link #newCell()}.
     */
    public Pet owner;

    /**
     * Slot record this cell is showing. Bound via {@link #setItem(Actor)}.
     */
    public PlacementRequest slot;

    /**
     * Skin cache the layout tree was built from; null for cloned cells.
     */
    public UiCache body;

    /**
     * Root node of the pet's laid-out sprite tree.
     */
    public LayoutNode node;

    /** Effect layer (child 19) that plays the pet animation. */
    public NestedEffectLayer animation;

    /**
     * Pet that was bound at the previous {@link #onShow()} call. Used to
     * detect that the slot now holds a different pet and re-run the show.
     */
    public Pet lastTarget;

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (body != null) {
            body.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final void draw(Canvas2 g) {
        // draw pins the node to the widget's origin each frame, so moves and slide actions apply
        // to the layout tree before it is painted.
        node.posX = (short) Widget.originX(this);
        node.posY = (short) Widget.originY(this);
        node.width2 = (short) this.screenX;
        node.height2 = (short) this.screenY;
        node.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // Start the show effect once, as soon as a pet is bound and its effect is ready.
        if (!animation.visible && slot.target != null
              && animation.effect.stage.isLoaded()) {
            animation.visible = true;
            Rect rect = node.computeRect(0x13);
            GameState.adjustCamera(animation, rect, 0x20);
        }
        // A new pet in the same slot record is noticed here by identity, not equality, and re-runs
        // onShow so the effect is reloaded for it.
        if (lastTarget != slot.target) {
            onShow();
        }
        node.draw(g);
    }

    @Override
    public final void onLayout(Canvas2 g, int cx, int cy) {
        // onLayout centres the node on (cx, cy); for a 60x40 cell at (100, 100) it is placed at
        // (70, 80).
        node.posX = (short) (cx - this.screenX / 2);
        node.posY = (short) (cy - this.screenY / 2);
        node.width2 = (short) this.screenX;
        node.height2 = (short) this.screenY;
        node.alpha = Canvas2.blend(this.opacity, this.pointerState);

        node.draw(g);
    }

    /**
     * Cache the placement request that this cell is rendering.
     */
    @Override
    public final void setItem(Actor data) {
        // Throws ClassCastException if anything other than a PlacementRequest is bound.
        slot = (PlacementRequest) data;
    }

    /**
     * Bind the pet layer tree to this sprite and take its size and the
     * nested animation layer from it.
     */
    public final void bindNode(LayoutNode node) {
        this.node = node;
        // measure must run after resourceId is set, because the cell takes its screen size from
        // the measured node.
        this.node.resourceId = 0x11;
        this.node.hasPendingTasks();
        this.screenX = this.node.width2;
        this.screenY = this.node.height2;
        this.animation = (NestedEffectLayer) this.node.findById(0x13);
    }

    /**
     * Clone this sprite's layout tree for a peer cell.
     */
    @Override
    public final TileCell newCell() {
        // Each clone gets its own copy of the layout tree, so the cells never share one animation
        // layer; body stays null on the clone, so update skips the cache clear.
        LayoutNode copy = node.createCopy();
        PetSprite clone = new PetSprite();
        clone.bindNode(copy);
        clone.owner = this.owner;
        return clone;
    }

    @Override
    public final void onHide() {}

    /**
     * Remembers the bound pet, resets the show flag and loads the pet's
     * effect if the slot holds one.
     */
    @Override
    public final void onShow() {
        lastTarget = slot.target;
        // The effect is replaced only when a pet is present; an empty slot keeps the previous
        // effect but leaves it disabled.
        this.animation.visible = false;
        node.resourceId = 0x11;
        if (slot.target != null) {
            animation.effect = host.pakCache.getPakById(slot.target.template.id, null);
        }
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * @return true whenever a slot record is bound.
     */
    @Override
    public final boolean isTappable() {
        // An empty slot is still tappable, since a record is bound even when its target is null.
        return slot != null;
    }

    /**
     * @return the bound slot record, or null.
     */
    @Override
    public final Actor getItem() {
        return slot;
    }

}
