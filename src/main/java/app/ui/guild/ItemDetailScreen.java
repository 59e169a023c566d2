/*
 * Tile cell that shows one Pet as an avatar effect plus text labels for rank, star text, level,
 * element and type. A cell gets its layout either from open(), which loads screen 167 into its own
 * UiCache, or from newCell(), which copies an existing layout and leaves window null. setItem
 * stores the pet, and draw refills the labels through onShow whenever the pet's petId differs from
 * the last one shown. draw shows the labels, while onLayout draws the same layout centered on a
 * point with them hidden.
 */
package app.ui.guild;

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
import engine.Actor;

public final class ItemDetailScreen extends TileCell {
    public LayoutNode screenState;
    public Pet shopItem;
    /**
     * petId last written into the labels; it starts at -1 so the first draw always runs onShow.
     */
    public int itemId = -1;
    public LabelLayer levelLabel;
    public TextLayer priceLabel;
    public TextLayer stockLabel;
    public TextLayer ratingLabel;
    public TextLayer slotLabel;
    public NestedEffectLayer avatar;
    public UiCache window;

    /**
     * Binds the avatar and label layers by layout id and takes the cell size from the layout.
     * draw, onLayout and onShow all assume this has run.
     */
    private void init(LayoutNode node) {
        this.screenState = node;
        this.screenState.resourceId = 39;
        this.screenState.hasPendingTasks();
        this.avatar = (NestedEffectLayer) this.screenState.findById(36);
        this.levelLabel = (LabelLayer) this.screenState.findById(4);
        this.priceLabel = (TextLayer) this.screenState.findById(37);
        this.stockLabel = (TextLayer) this.screenState.findById(35);
        this.ratingLabel = (TextLayer) this.screenState.findById(56);
        this.slotLabel = (TextLayer) this.screenState.findById(57);
        this.screenX = this.screenState.width2;
        this.screenY = this.screenState.height2;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // window is null for cells made by newCell, because only open() creates a cache.
        if (this.window != null) {
            this.window.clear();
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
        this.screenState.posX = (short) Widget.originX(this);
        this.screenState.posY = (short) Widget.originY(this);
        this.screenState.width2 = (short) this.screenX;
        this.screenState.height2 = (short) this.screenY;
        this.screenState.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // setItem must have been called before the first draw, since shopItem is read here without
        // a null check.
        if (this.itemId != this.shopItem.petId) {
            this.onShow();
        }

        // The avatar stays hidden while this cell is game.rootScreen.cell. Otherwise visible works
        // as a done flag: the camera is fitted to rect 36 only once, on the first frame the effect
        // stage is loaded, and onShow clears the flag when the pet changes.
        if (game.rootScreen.cell != this) {
            if (!this.avatar.visible) {
                if (this.avatar.effect.stage.isLoaded()) {
                    Rect bounds = this.screenState.computeRect(36);
                    GameState.adjustCamera(this.avatar, bounds, 3);
                    this.avatar.visible = true;
                } else {
                    this.avatar.visible = false;
                }
            }
        } else {
            this.avatar.visible = false;
        }

        this.levelLabel.visible = true;
        this.priceLabel.visible = true;
        this.stockLabel.visible = true;
        this.ratingLabel.visible = true;
        this.slotLabel.visible = true;
        this.screenState.draw(canvas);
    }

    // Draws the cell centered on the given point without its labels.
    @Override
    public final void onLayout(Canvas2 canvas, int centerX, int centerY) {
        this.screenState.posX = (short) (centerX - this.screenX / 2);
        this.screenState.posY = (short) (centerY - this.screenY / 2);
        this.screenState.width2 = (short) this.screenX;
        this.screenState.height2 = (short) this.screenY;
        this.screenState.alpha = Canvas2.blend(this.opacity, this.pointerState);
        if (!this.avatar.visible) {
            if (this.avatar.effect.stage.isLoaded()) {
                Rect bounds = this.screenState.computeRect(36);
                GameState.adjustCamera(this.avatar, bounds, 3);
                this.avatar.visible = true;
            } else {
                this.avatar.visible = false;
            }
        }

        this.levelLabel.visible = false;
        this.priceLabel.visible = false;
        this.stockLabel.visible = false;
        this.ratingLabel.visible = false;
        this.slotLabel.visible = false;
        this.screenState.draw(canvas);
    }

    @Override
    public final void setItem(Actor item) {
        this.shopItem = (Pet) item;
    }

    @Override
    public final void runTasks() {
        this.screenState.renderFrame();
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
        return this.shopItem;
    }

    @Override
    public final TileCell newCell() {
        // The copy gets a fresh cell with no item and no window; setItem and the next draw fill
        // it.
        LayoutNode copy = this.screenState.createCopy();
        ItemDetailScreen cell = new ItemDetailScreen();
        cell.init(copy);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Recorded first so draw stops calling onShow for this pet.
        this.itemId = this.shopItem.petId;
        // Labels show offsets of template values. For example, rank 3 shows 2, element 1 shows 0,
        // and type 103 shows 2.
        Text qualityText = Text.valueOf(this.shopItem.template.rank - 1);
        this.levelLabel.setText(qualityText);
        this.avatar.visible = false;
        // A new effect is loaded with the avatar hidden, so draw fits the camera again once the
        // new stage is loaded.
        this.avatar.effect = game.pakCache.getPakById(this.shopItem.template.id, null);
        this.priceLabel.size = -3;
        int starLevel = this.shopItem.getStarLevel();
        Text starText = game.starText(starLevel);
        this.priceLabel.setShiftedText(starText, '0');
        this.stockLabel.size = -1;
        Text levelText = Text.valueOf(this.shopItem.getLevel());
        this.stockLabel.setShiftedText(levelText, '0');
        Text attributeText = Text.valueOf(this.shopItem.template.element - 1);
        this.ratingLabel.setShiftedText(attributeText, '0');
        Text classText = Text.valueOf(this.shopItem.template.type - 101);
        this.slotLabel.setShiftedText(classText, '0');
    }

    /**
     * Standalone setup for a cell created directly, as ShopEntryScreen does for pet rewards.
     */
    public final void open() {
        this.window = game.createUiCache();
        this.window.loadScreen(167, -1);
        this.init(this.window.createView(167));
    }
}
