/*
 * One cell of the forge recipe list: it holds a ForgeRecipe as its item and draws a layout node.
 * The node's background resource switches between 2 and 3 with selection, and its position, size
 * and alpha follow the cell. newCell copies the layout, so each cell draws into its own node.
 * onShow fills element 5 with the recipe's name and element 4 with the effect pak keyed by the
 * recipe's forgeId. Children, tasks and input go through the static Group and Widget helpers.
 */
package app.village.forge;

import com.game.artifact.ForgeRecipe;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;
import app.ui.Group;

/**
 * List cell showing one forge recipe: its name and its effect.
 */
public final class ArtifactScene extends TileCell {
    /**
     * The layout must be set through setLayout before draw, onShow or newCell are called.
     */
    public LayoutNode layout;
    public ForgeRecipe recipe;
    /**
     * When a cache is set, it is cleared on every update.
     */
    public UiCache cache;

    @Override
    public final Widget findChild(Text name, boolean recursive) { return Group.findChildAt(this, name, recursive); }
    @Override
    public final Rect findById(int index) { return null; }
    @Override
    public final Actor getItem() { return recipe; }
    /**
     * The cast means every item placed in this cell must be a ForgeRecipe.
     */
    @Override
    public final void setItem(Actor obj) { recipe = (ForgeRecipe) obj; }
    @Override
    public final void addChild(Widget child, Action cb) { Group.addChild(this, child, cb); }
    @Override
    public final void removeChild(Widget child, Action cb) { Group.removeChild(this, child, cb); }
    @Override
    public final void queueTask(Action t) { Widget.addTask(this, t); }
    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }
    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }
    @Override
    public final void update() {
        if (cache != null) cache.clear();
        Group.updateChildren(this);
    }
    @Override
    public final void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);
        // Toggle background state: default(2) or selected(3)
        if (selected) {
            layout.resourceId = 3;
        } else {
            layout.resourceId = 2;
        }

        // Apply cell position, size, and alpha before draw
        layout.posX = (short)(Widget.originX(this));
        layout.posY = (short)(Widget.originY(this));
        // screenX and screenY act as the cell's width and height here; setLayout copies them from
        // the layout's size.
        layout.width2 = (short)(screenX);
        layout.height2 = (short)(screenY);
        layout.alpha = Canvas2.blend(opacity, pointerState);
        layout.draw(canvas);
    }
    @Override
    public final void onLayout(Canvas2 canvas, int w, int h) {}

    @Override
    public final TileCell newCell() {
        // Copying the layout gives the new cell its own node, so the position and resource writes
        // in draw do not leak between cells.
        LayoutNode inst = layout.createCopy();
        ArtifactScene ret = new ArtifactScene();
        ret.setLayout(inst);
        return ret;
    }
    @Override
    public final boolean isTappable() { return false; }

    @Override
    public final void onShow() {
        TiledImageLayer iconLayer = (TiledImageLayer) layout.findById(5);
        // The forgeId is used both as a name-table key here and, below, as the pak name for the
        // effect.
        iconLayer.image = game.nameTable.nameOf(recipe.forgeId);
        NestedEffectLayer effLayer = (NestedEffectLayer) layout.findById(4);
        Text key = Text.valueOf(recipe.forgeId);
        effLayer.effect = game.pakCache.getPakByName(key, null);
    }
    @Override
    public final void onHide() {}
    public final void setLayout(LayoutNode layoutNode) {
        layout = layoutNode;
        // A fresh layout starts on resource 2, the unselected background, until draw picks the
        // state.
        layout.resourceId = 2;
        layout.hasPendingTasks();
        // The cell takes its size from the layout's own width and height.
        screenX = layout.width2;
        screenY = layout.height2;
    }
}
