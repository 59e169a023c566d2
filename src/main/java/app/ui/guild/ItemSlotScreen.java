/*
 * Tile cell that shows one gem: a frame chosen by its quality, a glow effect for qualities 4 to 6,
 * the gem's own pak effect and a level badge. A layout must be bound first, through initPanel or
 * through newCell on a bound cell. setItem only stores the gem, and draw rebuilds the visuals
 * through onShow when the gem id or level differs from the cached slotIndex and slotLevel. The
 * effect layers appear only after their paks load, and onLayout draws the cell centered on a point
 * without its icon frame.
 */
package app.ui.guild;

import engine.Actor;
import game.gem.Gem;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.dialog.TileCell;

public final class ItemSlotScreen extends TileCell {
    public UiCache scene;
    public LayoutNode view;
    // The row size, taken from the layout when it is bound; draw gives it back to the layout.
    public int cellWidth;
    public int cellHeight;
    /**
     * null means an empty slot, which is not tappable.
     */
    public Gem item;
    /**
     * slotIndex and slotLevel cache the gem id and level that onShow last built; both are -1 after
     * an empty slot. They start at 0, so even an empty cell gets one onShow on its first draw,
     * which sets them to -1.
     */
    public int slotIndex;
    public int slotLevel;
    public LabelLayer iconFrame;
    public NestedEffectLayer countLabel;
    public NestedEffectLayer levelLabel;
    public TextLayer badge;

    /**
     * Caches the layout's size and looks up the four child layers by id; every other method
     * depends on these fields.
     */
    private void bindLayout(LayoutNode layout) {
        this.view = layout;
        this.view.resourceId = 38;
        this.view.hasPendingTasks();
        this.cellWidth = this.view.width2;
        this.cellHeight = this.view.height2;
        this.iconFrame = (LabelLayer) this.view.findById(11);
        this.countLabel = (NestedEffectLayer) this.view.findById(12);
        this.levelLabel = (NestedEffectLayer) this.view.findById(13);
        this.badge = (TextLayer) this.view.findById(17);
        this.badge.size = -1;
    }

    /**
     * countLabel's effect can be null, because onShow sets one only for qualities 4 to 6, so it is
     * null-checked; levelLabel always gets an effect in onShow before this runs.
     */
    private void updateTimers() {
        if (!this.countLabel.visible && this.countLabel.effect != null && this.countLabel.effect.stage.isLoaded()) {
            this.countLabel.effect.scaleX = 5000;
            this.countLabel.effect.scaleY = 5000;
            this.countLabel.visible = true;
        }
        if (!this.levelLabel.visible && this.levelLabel.effect.stage.isLoaded()) {
            this.levelLabel.effect.scaleX = 5000;
            this.levelLabel.effect.scaleY = 5000;
            this.levelLabel.visible = true;
        }
    }

    @Override
    public Widget findChild(Text key, boolean isNumeric) {
        return Group.findChildAt(this, key, isNumeric);
    }

    @Override
    public Rect findById(int n) {
        return null;
    }

    @Override
    public void update() {
        if (this.scene != null) {
            this.scene.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public void draw(Canvas2 g) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        // The cached size is written back on every draw, so changes made to the view elsewhere do
        // not last.
        this.view.width2 = (short) this.cellWidth;
        this.view.height2 = (short) this.cellHeight;
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // rebuild the slot when the shown gem changed
        if (this.item == null) {
            if (this.slotIndex != -1) {
                onShow();
            } else if (this.slotLevel != -1) {
                onShow();
            }
        } else if (this.slotIndex != this.item.gemId) {
            onShow();
        } else if (this.slotLevel != this.item.level) {
            onShow();
        }
        this.iconFrame.visible = true;
        if (this.item != null) {
            updateTimers();
            this.badge.visible = true;
            // The badge text is a fixed prefix followed by the gem level.
            this.badge.setShiftedText(new Text(">:").append(this.item.level), '0');
        } else {
            this.countLabel.visible = false;
            this.levelLabel.visible = false;
            this.badge.visible = false;
        }
        // A highlighted cell hides the effects and the badge but keeps its icon frame.
        if (this.highlighted) {
            this.countLabel.visible = false;
            this.levelLabel.visible = false;
            this.badge.visible = false;
        }
        this.view.draw(g);
    }

    /**
     * x and y are the center: with cellWidth 80 and x 200, posX becomes 160.
     */
    @Override
    public void onLayout(Canvas2 g, int x, int y) {
        this.view.posX = (short) (x - (this.cellWidth / 2));
        this.view.posY = (short) (y - (this.cellHeight / 2));
        this.view.width2 = (short) this.cellWidth;
        this.view.height2 = (short) this.cellHeight;
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.iconFrame.visible = false;
        if (this.item != null) {
            updateTimers();
            this.badge.visible = true;
        } else {
            this.countLabel.visible = false;
            this.levelLabel.visible = false;
            this.badge.visible = false;
        }
        this.view.draw(g);
    }

    @Override
    public void setItem(Actor item) {
        // No visual update here; the next draw sees the mismatch with the cached id and level and
        // calls onShow.
        this.item = (Gem) item;
    }

    @Override
    public void runTasks() {
    }

    @Override
    public void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean isTappable() {
        return this.item != null;
    }

    @Override
    public Actor getItem() {
        return this.item;
    }

    /**
     * The new cell gets its own copy of the layout and no gem; its scene stays null, so update
     * skips the clear.
     */
    @Override
    public TileCell newCell() {
        LayoutNode copy = this.view.createCopy();
        ItemSlotScreen fresh = new ItemSlotScreen();
        fresh.bindLayout(copy);
        return fresh;
    }

    @Override
    public void onHide() {
    }

    /**
     * Everything starts hidden and countLabel's effect is cleared, so a gem below quality 4 never
     * keeps a glow left from an earlier gem.
     */
    @Override
    public void onShow() {
        this.iconFrame.visible = false;
        this.countLabel.visible = false;
        this.levelLabel.visible = false;
        this.badge.visible = false;
        this.countLabel.effect = null;
        Text frame;
        if (this.item == null) {
            this.slotIndex = -1;
            this.slotLevel = -1;
            this.iconFrame.setText(Text.valueOf(0));
            return;
        }
        this.slotIndex = this.item.gemId;
        this.slotLevel = this.item.level;
        // frame by quality; the top qualities also get a glow effect
        switch (this.item.getDefinition().quality) {
            case 1:
                frame = Text.valueOf(1);
                break;
            case 2:
                frame = Text.valueOf(2);
                break;
            case 3:
                frame = Text.valueOf(3);
                break;
            case 4:
            case 5:
            case 6:
                frame = Text.valueOf(4);
                this.countLabel.effect = this.host.pakCache.getPakByName(new Text("baoshieffect"), null);
                break;
            default:
                frame = Text.valueOf(0);
                break;
        }
        this.iconFrame.setText(frame);
        // Each gem gets its effect from the pak with its gem id; updateTimers reveals it once
        // loaded.
        this.levelLabel.effect = this.host.pakCache.getPakById(this.item.gemId, null);
    }

    /**
     * Builds a cell from layout 167 in its own UI cache, the cache that update clears.
     */
    public void initPanel() {
        this.scene = this.host.createUiCache();
        this.scene.loadScreen(167, -1);
        bindLayout(this.scene.createView(167));
    }
}
