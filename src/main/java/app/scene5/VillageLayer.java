/*
 * Renders one shop entry as a list cell, using a layout canvas from screen 168 whose labels are
 * filled from the cell's ShopData when it is shown. setCanvas makes the cell take the canvas size,
 * and newCell gives each copy its own copied canvas. setItem must supply the data before onShow
 * reads it.
 */
package app.scene5;

import app.arena.event.ArenaTexts;
import app.arena.event.ShopData;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageLayer extends TileCell {
    /**
     * Set only on the prototype cell built by FightLayer; cells made by newCell leave it null.
     */
    public UiCache updater;
    public LayoutNode canvas;
    public ShopData shopData;

    @Override
    public Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        // Null for copied cells, so only the prototype clears its cache here.
        if (this.updater != null)
            this.updater.clear();
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action layout) {
        Group.addChild(this, child, layout);
    }

    @Override
    public void draw(Canvas2 g) {
        this.canvas.posX = (short) Widget.originX(this);
        this.canvas.posY = (short) Widget.originY(this);
        // The canvas is resized to the cell's own size on every draw.
        this.canvas.width2 = (short) this.screenX;
        this.canvas.height2 = (short) this.screenY;
        this.canvas.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.canvas.draw(g);
    }

    @Override
    public void onLayout(Canvas2 g, int w, int h) {}

    @Override
    public void setItem(Actor data) {
        this.shopData = (ShopData) data;
    }

    public void setCanvas(LayoutNode canvas) {
        this.canvas = canvas;
        // Resource id 6 is set on every canvas given to a cell, including copies.
        this.canvas.resourceId = 6;
        this.canvas.hasPendingTasks();
        // the cell takes the size of its layout
        this.screenX = this.canvas.width2;
        this.screenY = this.canvas.height2;
    }

    @Override
    public void runTasks() {
        // Advances the canvas on each task pass, and its return value is ignored.
        this.canvas.renderFrame();
    }

    @Override
    public void removeChild(Widget child, Action layout) {
        Group.removeChild(this, child, layout);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return this.shopData;
    }

    @Override
    public TileCell newCell() {
        // The new cell gets the copied canvas but no updater, which stays null.
        LayoutNode copy = this.canvas.createCopy();
        VillageLayer cell = new VillageLayer();
        cell.setCanvas(copy);
        return cell;
    }

    @Override
    public void onHide() {}

    @Override
    public void onShow() {
        TiledImageLayer shopName = (TiledImageLayer) this.canvas.findById(10);
        shopName.image = this.shopData.shopDesc;
        TiledImageLayer gold = (TiledImageLayer) this.canvas.findById(9);
        Text goldText = ArenaTexts.getText(354713);
        Text g = Text.valueOf(this.shopData.gold);
        goldText = goldText.replace(game.placeholder0, g);
        gold.image = goldText;
        TiledImageLayer reputation = (TiledImageLayer) this.canvas.findById(8);
        Text repText = ArenaTexts.getText(354698);
        Text r = Text.valueOf(this.shopData.reputation);
        repText = repText.replace(game.placeholder0, r);
        reputation.image = repText;
        TextLayer shopNo = (TextLayer) this.canvas.findById(51);
        // Shown one lower than the stored slot, so slot 3 appears as 2.
        Text no = Text.valueOf(this.shopData.slot - 1);
        shopNo.setShiftedText(no, '0');
    }
}
