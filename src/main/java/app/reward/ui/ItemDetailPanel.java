/*
 * Tile cell that shows one Pet as an icon, four number labels and an effect layer, built from a
 * LayoutNode given to init. draw rebuilds through onShow whenever the pet's petId differs from
 * cachedSlot, so the first draw rebuilds for any petId other than -1. onShow assigns the effect
 * resource hidden. draw and onLayout reveal it once it is loaded, fitted to the rectangle of
 * element 36. draw shows the labels, while onLayout hides them and shows only the effect.
 */
package app.reward.ui;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ItemDetailPanel extends TileCell {
    public Pet item;
    public LabelLayer icon;
    public TextLayer nameLabel;
    public TextLayer levelLabel;
    public TextLayer statLabel;
    public TextLayer costLabel;
    public UiCache canvas;
    public LayoutNode view;
    public NestedEffectLayer priceLabel;
    /**
     * Holds the petId last rendered by onShow, and stays -1 until the first rebuild.
     */
    public int cachedSlot = -1;

    @Override
    public final Widget findChild(Text query, boolean recursive) {
        return Group.findChildAt(this, query, recursive);
    }

    @Override
    public final void update() {
        // canvas is null for cells made by newCell, which never sets it.
        if (canvas != null) {
            canvas.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action position) {
        Group.addChild(this, child, position);
    }

    @Override
    public final void runTasks() {
        this.view.renderFrame();
    }

    @Override
    public final void removeChild(Widget child, Action position) {
        Group.removeChild(this, child, position);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        // Unlike the gem card, this cell accepts taps regardless of the item.
        return true;
    }

    @Override
    public final Actor getItem() {
        return item;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void draw(Canvas2 graphics) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = graphics.blend(this.opacity, this.pointerState);
        if (this.cachedSlot != this.item.petId) {
            onShow();
        }
        // While highlighted, the effect is hidden each frame. Afterwards it is placed and shown
        // again on the first frame its resource is loaded.
        if (!this.highlighted) {
            if (!this.priceLabel.visible) {
                if (this.priceLabel.effect.stage.isLoaded()) {
                    Rect bounds = this.view.computeRect(36);
                    // Element 36 is the effect layer's own element, so the effect fits its own
                    // slot.
                    GameState.adjustCamera(this.priceLabel, bounds, 3);
                    this.priceLabel.visible = true;
                } else {
                    this.priceLabel.visible = false;
                }
            }
        } else {
            this.priceLabel.visible = false;
        }
        // The labels are re-shown on each draw because onLayout hides them.
        this.icon.visible = true;
        this.nameLabel.visible = true;
        this.levelLabel.visible = true;
        this.statLabel.visible = true;
        this.costLabel.visible = true;
        this.view.draw(graphics);
    }

    @Override
    public final void onLayout(Canvas2 graphics, int x, int y) {
        // Centres the view on (x, y) by subtracting half the widget size.
        this.view.posX = (short) (x - this.screenX / 2);
        this.view.posY = (short) (y - this.screenY / 2);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = graphics.blend(this.opacity, this.pointerState);
        if (!this.priceLabel.visible) {
            if (this.priceLabel.effect.stage.isLoaded()) {
                Rect bounds = this.view.computeRect(36);
                GameState.adjustCamera(this.priceLabel, bounds, 3);
                this.priceLabel.visible = true;
            } else {
                this.priceLabel.visible = false;
            }
        }
        this.icon.visible = false;
        this.nameLabel.visible = false;
        this.levelLabel.visible = false;
        this.statLabel.visible = false;
        this.costLabel.visible = false;
        this.view.draw(graphics);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void setItem(Actor item) {
        this.item = (Pet) item;
    }

    @Override
    public final TileCell newCell() {
        // The copy is a fresh cell with cachedSlot -1 and no item, so setItem must come before its
        // first draw.
        LayoutNode v = this.view.createCopy();
        ItemDetailPanel c = new ItemDetailPanel();
        c.init(v);
        return c;
    }

    public final void init(LayoutNode v) {
        this.view = v;
        this.view.resourceId = 39;
        this.view.hasPendingTasks();
        // Every other method relies on these layer fields, so init must run first.
        this.priceLabel = (NestedEffectLayer) this.view.findById(36);
        this.icon = (LabelLayer) this.view.findById(4);
        this.nameLabel = (TextLayer) this.view.findById(37);
        this.levelLabel = (TextLayer) this.view.findById(35);
        this.statLabel = (TextLayer) this.view.findById(56);
        this.costLabel = (TextLayer) this.view.findById(57);
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
    }

    @Override
    public final void onShow() {
        // Recording the petId first stops draw from rebuilding again until another pet is set.
        this.cachedSlot = this.item.petId;
        // The icon and statLabel use rank minus 1, so rank 1 gives 0. costLabel below uses type
        // minus 101, so type 102 gives 1.
        this.icon.setText(Text.valueOf(this.item.template.rank - 1));
        // Hidden so that draw repeats its load check and placement for the new resource.
        this.priceLabel.visible = false;
        this.priceLabel.effect = game.pakCache.getPakById(this.item.template.id, null);
        // nameLabel shows the star level at size -3, and levelLabel shows the level at size -1.
        this.nameLabel.size = -3;
        this.nameLabel.setShiftedText(Text.valueOf(this.item.getStarLevel()), '0');
        this.levelLabel.size = -1;
        this.levelLabel.setShiftedText(Text.valueOf(this.item.getLevel()), '0');
        this.statLabel.setShiftedText(Text.valueOf(this.item.template.rank - 1), '0');
        this.costLabel.setShiftedText(Text.valueOf(this.item.template.type - 101), '0');
    }
}
