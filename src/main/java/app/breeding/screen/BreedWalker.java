/*
 * Animates a breeding slot's pet as a sprite wandering inside its container. runTasks loads the
 * sprite on its first call and places it at a random spot. It marks the slot ready once the
 * sprite's stage has loaded. After that, each call steps the sprite one pixel per axis toward a
 * random target, turns it left or right, advances its frame and copies the scaled sprite bounds
 * into this cell's position and size. draw paints the ready sprite while not highlighted and
 * onLayout while highlighted. All of this state lives in the BreedSlot given through setItem, not
 * in the cell.
 */
package app.breeding.screen;

import app.dialog.TileCell;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;

public final class BreedWalker
extends TileCell {
    /**
     * Assigned by setItem; the draw and task methods dereference it, so setItem must run before
     * them.
     */
    public BreedSlot slot;

    @Override
    public final Widget findChild(Text text, boolean deep) {
        return Group.findChildAt(this, text, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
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
        // Normal painting places the sprite at its own screen position offset by the container's
        // left and top, after copying this cell's opacity into the sprite's lastFrame.
        if (!this.highlighted && this.slot.ready) {
            this.slot.path.lastFrame = this.opacity;
            this.slot.path.drawOffset(canvas, this.container.left, this.container.top);
        }
    }

    /**
     * Highlighted painting subtracts the sprite's screen position from the requested point before
     * drawing, e.g. x=200 with screenX=50 gives an offset of 150.
     */
    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
        if (this.highlighted && this.slot.ready) {
            this.slot.path.lastFrame = this.opacity;
            int localX = x - this.slot.path.screenX;
            int localY = y - this.slot.path.screenY;
            this.slot.path.drawOffset(canvas, localX, localY);
        }
    }

    @Override
    public final void setItem(Actor item) {
        this.slot = (BreedSlot)item;
    }

    @Override
    public final void runTasks() {
        int matched = 1;
        // First call only: the sprite is fetched by template id, and both its start point and its
        // first target are drawn at random within the container's screenX by screenY range.
        if (this.slot.path == null) {
            this.slot.path = game.pakCache.getPakById(this.slot.breed.template.id, null);
            int startX = game.random.nextInt(0, this.container.screenX);
            int startY = game.random.nextInt(0, this.container.screenY);
            this.slot.path.setScreenXY(startX, startY);
            this.slot.targetX = game.random.nextInt(0, this.container.screenX);
            this.slot.targetY = game.random.nextInt(0, this.container.screenY);
        }
        // Readiness waits for the sprite's stage to load; the scale of 7000 set here matches the
        // 7000/10000 factor applied to the bounds below.
        if (!this.slot.ready && this.slot.path.stage.isLoaded()) {
            this.slot.ready = true;
            this.slot.path.scaleX = 7000;
            this.slot.path.scaleY = 7000;
            this.slot.path.setFrame(2, 0);
        }
        if (this.slot.ready) {
            // Step one pixel toward the target; pick a new random target on arrival.
            if (this.slot.path.screenX == this.slot.targetX && this.slot.path.screenY == this.slot.targetY ? matched != 0 : false) {
                this.slot.targetX = game.random.nextInt(0, this.container.screenX);
                this.slot.targetY = game.random.nextInt(0, this.container.screenY);
            } else {
                if (this.slot.path.screenX > this.slot.targetX) {
                    int next = this.slot.path.screenX - 1;
                    this.slot.path.setScreenX(next);
                } else if (this.slot.path.screenX < this.slot.targetX) {
                    int next = this.slot.path.screenX + 1;
                    this.slot.path.setScreenX(next);
                }
                if (this.slot.path.screenY > this.slot.targetY) {
                    int next = this.slot.path.screenY - 1;
                    this.slot.path.setScreenY(next);
                } else if (this.slot.path.screenY < this.slot.targetY) {
                    int next = this.slot.path.screenY + 1;
                    this.slot.path.setScreenY(next);
                }
            }
            // Facing follows the horizontal direction to the target, 0 when moving left and 2 when
            // moving right; with equal X the previous direction is kept.
            if (this.slot.path.screenX > this.slot.targetX) {
                this.slot.path.setDirection(0);
            } else if (this.slot.path.screenX < this.slot.targetX) {
                this.slot.path.setDirection(2);
            }
            this.slot.path.cycleFrame();
            // This cell's hit area mirrors the sprite bounds scaled by 7000/10000 with integer
            // truncation, e.g. bounds.x=-40 gives -28 and a width of 100 gives 70.
            this.left = this.slot.path.screenX + (this.slot.path.bounds.x * 7000 / 10000);
            this.top = this.slot.path.screenY + (this.slot.path.bounds.y * 7000 / 10000);
            this.screenX = this.slot.path.bounds.width * 7000 / 10000;
            this.screenY = this.slot.path.bounds.height * 7000 / 10000;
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
        return this.slot;
    }

    /**
     * A fresh cell has no slot, so setItem must give it one before any draw or task call.
     */
    @Override
    public final TileCell newCell() {
        return new BreedWalker();
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
    }
}
