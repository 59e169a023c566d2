/*
 * Shows one dungeon node from a list as a tile cell that draws a LayoutNode. Child, task and input
 * handling is passed to the static Group and Widget helpers. Each draw copies the cell's origin,
 * size and alpha into the node. When the slot's row, column or unlocked flag differs from what
 * onShow last applied, draw runs onShow again. It also shows the hero animation once its effect
 * stage is loaded. onShow chooses the layout resource from the hard flag and the row, then fills
 * in the name, the hero effect and the markers. newCell copies the current node, so initAnimator
 * must give the template cell its node first.
 */
package app.battle3;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

// 副本节点单元格
public final class GameScreen extends TileCell {
    /**
     * Only set by initAnimator. Cells made by newCell keep it null, so update clears the cache
     * only on the template.
     */
    public UiCache animator;
    public LayoutNode actor;
    public ItemSlot slotData;
    public NestedEffectLayer animation;
    /**
     * state, lastState and changed keep the row, column and unlocked values that onShow last
     * applied; draw compares them with the live slot to detect a change.
     */
    public int lastState;
    public int state;
    public boolean changed;

    /**
     * Starts the node on resource 14 and calls hasPendingTasks, the same call onShow makes after
     * each resourceId change. It then takes element 9 as the animation layer and uses the node's
     * size as the cell's size.
     */
    private void bindLayout(LayoutNode layout) {
        this.actor = layout;
        this.actor.resourceId = 14; // 资源ID
        this.actor.hasPendingTasks();
        this.animation = (NestedEffectLayer) this.actor.findById(9);
        this.screenX = this.actor.width2;
        this.screenY = this.actor.height2;
    }

    @Override
    public final Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    @Override
    public final Rect findById(int index) {
        // Always returns null; elements are looked up through the actor node instead.
        return null;
    }

    @Override
    public final void update() {
        if (this.animator != null) {
            this.animator.clear();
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
        // The cell's position and size are pushed into the node on every draw, cast to short, so
        // moving or resizing the cell moves the node with it.
        this.actor.posX = (short) Widget.originX(this);
        this.actor.posY = (short) Widget.originY(this);
        this.actor.width2 = (short) this.screenX;
        this.actor.height2 = (short) this.screenY;
        this.actor.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Any difference in row, column or unlocked flag rebuilds the cell before drawing, which
        // lets a reused cell follow a new slot.
        if (this.state != this.slotData.position.row || this.lastState != this.slotData.position.column || this.changed != this.slotData.unlocked) {
            this.onShow();
        }
        // Runs only once per onShow: after the layer is placed over rect 9 and made visible, this
        // check fails until onShow hides it again. A null layer skips it.
        if (this.animation != null && !this.animation.visible && this.animation.effect.stage.isLoaded()) {
            Rect actorRect = this.actor.computeRect(9);
            GameState.adjustCamera(this.animation, actorRect, 3);
            this.animation.visible = true;
        }
        this.actor.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {

    }

    @Override
    public final void setItem(Actor item) {
        this.slotData = (ItemSlot) item;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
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
        // Cells never report themselves as tappable.
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.slotData;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the node, so cells can switch resources
        // independently. The copy never gets an animator.
        LayoutNode layout = this.actor.createCopy();
        GameScreen result = new GameScreen();
        result.bindLayout(layout);
        return result;
    }

    @Override
    public final void onHide() {

    }

    @Override
    public final void onShow() {
        // The values are recorded first so that draw's change check stays false until the slot
        // changes again.
        this.state = this.slotData.position.row;
        this.lastState = this.slotData.position.column;
        this.changed = this.slotData.unlocked;
        this.ready = true;
        GameState game = GameState.getInstance();
        int plainLayout = 0;
        // Hard stages use resources 16 to 18 for rows 1 to 3, and normal stages use 13 to 15. A
        // normal stage in row 2 gets 14. Other rows keep the previous resourceId.
        if (this.slotData.item.hard) {
            switch (this.state) {
                case 1:
                    this.actor.resourceId = 16;
                    break;
                case 2:
                    this.actor.resourceId = 17;
                    break;
                case 3:
                    this.actor.resourceId = 18;
                    break;
            }
        } else {
            switch (this.state) {
                case 1:
                    this.actor.resourceId = 13;
                    break;
                case 2:
                    this.actor.resourceId = 14;
                    break;
                case 3:
                    this.actor.resourceId = 15;
                    break;
            }
        }
        // Reapplies the node after the resource change, before its elements are looked up by id.
        this.actor.hasPendingTasks();
        // 布局13和16没有动画层
        if (this.actor.resourceId == 13 || this.actor.resourceId == 16) {
            plainLayout = 1;
        }
        Text nameText = game.nameTable.nameOf(this.slotData.item.nameId);
        TiledImageLayer stageName = (TiledImageLayer) this.actor.findById(10);
        stageName.image = nameText;

        // For animated layouts, element 9 is fetched again from the new layout. A positive heroId
        // loads that effect pack and hides the layer until draw sees it loaded; otherwise the
        // layer is hidden and dropped so draw skips it.
        if (plainLayout == 0) {
            this.animation = (NestedEffectLayer) this.actor.findById(9);
            if (this.slotData.item.heroId > 0) {
                this.animation.effect = game.pakCache.getPakById(this.slotData.item.heroId, null);
                this.animation.visible = false;
            } else {
                this.animation.visible = false;
                this.animation = null;
            }
        }
        ((CenteredImageElement) this.actor.findById(11)).visible = this.slotData.unlocked;
        // Elements 15 to 17 are made visible here for row 3 with column 1, 2 and 3 or more;
        // 16 and 17 are hidden again for lower columns.
        if (this.slotData.position.row == 3) {
            ((CenteredImageElement) this.actor.findById(15)).visible = true;

            ((CenteredImageElement) this.actor.findById(16)).visible = this.slotData.position.column >= 2;
            ((CenteredImageElement) this.actor.findById(17)).visible = this.slotData.position.column >= 3;
        }
    }

    /**
     * Creates the UI cache, loads screen 50 and binds view 50, which makes this cell the template
     * whose node newCell copies.
     */
    public final void initAnimator() {
        this.animator = game.createUiCache();
        this.animator.loadScreen(50, -1);
        this.bindLayout(this.animator.createView(50));
    }

}
