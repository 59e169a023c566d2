/*
 * One grid cell showing a gift counter. The sprite frame that onShow picks tells whether the cell
 * is empty, holds a zero count or holds gifts, and in the last case it also shows the count and
 * the gift's effect. runTasks calls onShow whenever the bound counter differs from the one last
 * built, and draw refreshes the count label every frame. newCell makes new cells by copying the
 * bound sprite, so bindSprite must run on the first cell before any copy is made.
 */
package app.gift.scene;

import app.config.GameState;
import engine.Actor;
import app.dialog.TileCell;
import m.aj.gift.PetGiftCounter;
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

/**
 * Single item cell for the gift scene's grid view.
 * Displays an item sprite with a quantity label and the gift's effect.
 */
public final class GiftCardScene extends TileCell {
    /** Item sprite slot. */
    public LayoutNode cardSprite;

    /** Label showing the item quantity. */
    public TiledImageLayer cardRef;

    /** Effect layer of the gift (element 2). */
    public NestedEffectLayer cardLayer;
    public UiCache sceneUnit;

    /** Gift counter shown in this cell. */
    public PetGiftCounter selectedGift;
    /** Gift counter the cell was last built for. */
    public PetGiftCounter previousGift;

    public GiftCardScene() {
        super();
    }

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
        if (sceneUnit != null)
            sceneUnit.clear();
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
    public final void draw(Canvas2 canvas) {
        // Children are drawn before the sprite, so the sprite is painted over them.
        Group.drawChildren(this, canvas);

        // Position and render the item sprite
        cardSprite.posX = (short) Widget.originX(this);
        cardSprite.posY = (short) Widget.originY(this);
        // The size comes from screenX and screenY, which bindSprite copied from the sprite's own
        // size.
        cardSprite.width2 = (short) screenX;
        cardSprite.height2 = (short) screenY;
        cardSprite.alpha = Canvas2.blend(opacity, pointerState);

        // Place the gift effect once
        if (cardLayer != null && !cardLayer.visible && cardLayer.effect.stage.isLoaded()) {
            // The effect is placed only once. onShow sets visible to false, and this step sets it
            // only after the pak's stage has loaded, so drawing before the load just retries on
            // the next frame.
            Rect rect = cardSprite.computeRect(2);
            GameState.adjustCamera(cardLayer, rect, 3);
            cardLayer.visible = true;
        }

        // Update quantity label from current item
        if (selectedGift != null) {
            if (cardRef != null) {
                // The count is read each frame, so the label follows count changes without a
                // rebuild.
                int count = selectedGift.getCount();
                cardRef.image = Text.valueOf(count);
            }
        }

        cardSprite.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void setItem(Actor item) {
        selectedGift = (PetGiftCounter) item;
    }

    public final void bindSprite(LayoutNode sprite) {
        cardSprite = sprite;
        // Frame 1 is the same held-gift frame that onShow uses.
        cardSprite.resourceId = 1;
        cardSprite.hasPendingTasks();
        screenX = cardSprite.width2;
        screenY = cardSprite.height2;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        cardSprite.renderFrame();
        // This is a reference comparison: setItem only swaps the reference, and this check catches
        // the change on the next task pass. A different counter object with equal contents still
        // triggers a rebuild.
        if (previousGift != selectedGift) {
            onShow();
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        // Cells do not take taps themselves.
        return false;
    }

    @Override
    public final Actor getItem() {
        return selectedGift;
    }

    @Override
    public final TileCell newCell() {
        // Each new grid cell gets its own copy of the sprite, so cells do not share frame or
        // position state.
        LayoutNode copy = cardSprite.createCopy();
        GiftCardScene cell = new GiftCardScene();
        cell.bindSprite(copy);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // previousGift is recorded first, so runTasks does not rebuild again until setItem binds
        // another counter.
        previousGift = selectedGift;

        // Update sprite frame based on item presence
        if (selectedGift == null) {
            // Frame 3 marks a cell with no counter; frame 2 below marks a counter at zero. Neither
            // frame shows an effect.
            cardSprite.resourceId = 3;
            cardLayer = null;
        } else {
            int count = selectedGift.getCount();
            if (count == 0) {
                cardSprite.resourceId = 2;
                cardLayer = null;
            } else {
                cardSprite.resourceId = 1;
                // Re-resolve sub-element references after frame switch
                cardLayer = (NestedEffectLayer) cardSprite.findById(2);
                cardRef = (TiledImageLayer) cardSprite.findById(3);
                cardRef.image = Text.valueOf(count);

                // Set the effect for the item
                Text effectName = Text.valueOf(selectedGift.index);
                // The effect pak is found by the decimal text of the gift id; for example, gift
                // 1203 loads the pak named "1203". It stays hidden until draw sees that it has
                // loaded.
                cardLayer.effect = game.pakCache.getPakByName(effectName, null);
                cardLayer.visible = false;
            }
        }
    }
}
