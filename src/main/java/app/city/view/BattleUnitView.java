/*
 * Displays one team member as a list cell: a layout with a bar whose width follows the member's
 * positionX against positionY, an image layer, and an effect sprite that appears once its resource
 * has loaded. setScene must be called first to bind the layout and its elements 22, 25 and 26;
 * newCell gives each new cell its own copy of the layout. onShow rebuilds the bar and effect from
 * the member, runTasks calls it again whenever positionX or positionY has changed, and draw
 * switches from waiting for the effect to choosing the view resource from positionX.
 */
package app.city.view;

import app.treasure.ItemEntry;
import app.config.GameState;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.sprite.Sprite;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BattleUnitView extends TileCell {
    /**
     * The effect held by element 26 when the scene was bound, before onShow replaces it.
     */
    public Sprite savedImage;
    public UiCache animation;
    public LayoutNode scene;
    public ItemEntry unit;
    public NestedEffectLayer sprite;
    /**
     * Element 22's full width, captured once in setScene, since onShow later shrinks that element.
     */
    public int baseHeight;
    /**
     * positionY and positionX as of the last onShow, compared in runTasks to detect changes.
     */
    public int lastFrame;
    public int lastState;
    /**
     * False until the effect resource has loaded; while false, draw keeps polling the load.
     */
    public boolean animating;

    public BattleUnitView() {
        this.savedImage = null;
    }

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
        // Clears the cell's own cache, if one is set, before updating children.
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
        if (this.animating) {
            // Once the effect is shown, positionX 0 selects view resource 40 and any other value
            // resource 39.
            if (this.unit.positionX == 0) {
                this.scene.resourceId = 40;
            }
            else {
                this.scene.resourceId = 39;
            }
        }
        else if (this.sprite.effect.stage.isLoaded()) {
            this.sprite.visible = true;
            this.animating = true;
            final Rect computeRect = this.scene.computeRect(26);
            GameState.adjustCamera(this.sprite, computeRect, 3);
        }
        this.scene.draw(canvas2);
    }

    @Override
    public final void onLayout(final Canvas2 canvas2, final int n, final int n2) {
    }

    @Override
    public final void setItem(final Actor item) {
        this.unit = (ItemEntry) item;
    }

    public final void setScene(final LayoutNode scene) {
        this.scene = scene;
        this.scene.resourceId = 39;
        (this.sprite = (NestedEffectLayer) scene.findById(26)).loop = false;
        this.sprite.visible = false;
        this.savedImage = this.sprite.effect;
        this.scene.hasPendingTasks();
        this.baseHeight = scene.computeRect(22).width;
        this.width = this.scene.width2;
        this.height = this.scene.height2;
    }

    @Override
    public final void runTasks() {
        this.scene.renderFrame();
        // Any change in positionX or positionY since the last onShow rebuilds the cell.
        if (this.unit.positionX != this.lastState) {
            this.ready = false;
            this.onShow();
        }
        else if (this.unit.positionY != this.lastFrame) {
            this.ready = false;
            this.onShow();
        }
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
        // Copies the layout so the new cell does not share elements with this one.
        final LayoutNode createCopy = this.scene.createCopy();
        final BattleUnitView battleUnitView = new BattleUnitView();
        battleUnitView.setScene(createCopy);
        return battleUnitView;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        // Records the values the cell now shows and restarts the wait for the new effect.
        this.lastState = this.unit.positionX;
        this.lastFrame = this.unit.positionY;
        this.animating = false;
        this.sprite.effect = this.game.pakCache.getPakByName(this.unit.image.name, null);
        this.sprite.visible = false;
        final int unitX = this.unit.positionX;
        final int lastFrame = this.lastFrame;
        final Rect computeRect = this.scene.computeRect(22);
        computeRect.width = this.baseHeight;
        // bar width proportional to positionX / positionY
        int scaledWidth;
        // A positionY of 0 or less gives an empty bar instead of scaling by it.
        if (lastFrame > 0) {
            scaledWidth = MathUtil.scaleBetween(unitX, 0, 1, lastFrame, computeRect.width);
        }
        else {
            scaledWidth = 0;
        }
        final Rect rect = new Rect();
        rect.x = this.scene.posX;
        rect.y = this.scene.posY;
        rect.width = this.scene.width2;
        rect.height = this.scene.height2;
        final LayoutElement layoutElement = (TextureElement) this.scene.findById(22);
        // The bar keeps its offset within the layout and changes only its width.
        final int offsetX = computeRect.x - rect.x;
        final int offsetY = computeRect.y - rect.y;
        layoutElement.applyLayout(rect.width, rect.height, offsetX, offsetY, scaledWidth, computeRect.height);
        final TextureElement textureElement = (TextureElement) this.scene.findById(22);
        // A member with positionX 0 shows no bar at all.
        if (this.unit.positionX == 0) {
            textureElement.visible = false;
        }
        else {
            textureElement.visible = true;
        }
        ((TiledImageLayer) this.scene.findById(25)).image = this.unit.image.name;
    }
}
