/*
 * Shows a rolled die as a list cell. onShow loads the die sprite from its pak into panel element
 * 12. draw sets the face for the rolled value once the sprite has loaded, and switches between
 * layout resources 27 and 28 to mark selection. setScene must run first, since the other methods
 * read the layout and panel it stores, and newCell copies the layout so each cell gets its own.
 */
package app.village.scene;

import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.HeatList;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class DiceScene extends TileCell {
    /**
     * Its value is the rolled number counted from 1, shown as frame value minus one.
     */
    public HeatList result;
    public LayoutNode scene;
    public UiCache display;
    public NestedEffectLayer panel;
    /**
     * Reset by onShow, so the face is set once per show.
     */
    public boolean loaded;
    public Sprite dice = null;

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode template = scene.createCopy();
        DiceScene widget = new DiceScene();
        widget.setScene(template);
        return widget;
    }

    @Override
    public final Actor getItem() {
        return result;
    }

    @Override
    public final void setItem(Actor item) {
        result = (HeatList) item;
    }

    @Override
    public final void onLayout(Canvas2 canvas, int slotW, int slotH) {
    }

    @Override
    public final void onHide() {
        ready = false;
    }

    @Override
    public final void onShow() {
        loaded = false;
        Text fileName = new Text("tmdice.pak");
        SpriteFile sprite = new SpriteFile();
        sprite.loadResource(fileName);
        // A new sprite replaces the panel's effect on each show.
        panel.effect = Sprite.create(sprite);
    }

    public final void setScene(LayoutNode layoutNode) {
        scene = layoutNode;
        scene.resourceId = 27;
        panel = (NestedEffectLayer) layoutNode.findById(12);
        dice = panel.effect;
        scene.hasPendingTasks();
        screenX = scene.width2;
        screenY = scene.height2;
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void update() {
        // Null unless a cache was assigned from outside.
        if (display != null) {
            display.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void runTasks() {
        scene.renderFrame();
    }

    @Override
    public final void draw(Canvas2 canvas) {
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.width2 = (short) screenX;
        scene.height2 = (short) screenY;
        scene.alpha = Canvas2.blend(opacity, pointerState);
        // once the dice sprite is loaded, show the face for the rolled value
        if (!loaded && panel.effect.stage.isLoaded()) {
            loaded = true;
            // Value 1 shows frame 0; value 6 shows frame 5.
            panel.effect.setFrame(result.value - 1, 0);
        }
        // Chosen every frame: resource 28 for a selected cell, 27 otherwise.
        if (selected) {
            scene.resourceId = 28;
        } else {
            scene.resourceId = 27;
        }
        scene.draw(canvas);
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
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final Widget findChild(Text text, boolean z) {
        return Group.findChildAt(this, text, z);
    }

    @Override
    public final Rect findById(int i) {
        // Always null: no element rectangles are exposed.
        return null;
    }
}
