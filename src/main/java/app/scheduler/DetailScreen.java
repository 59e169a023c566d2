/*
 * Renders one entry of the active-pet grid as a tile, drawing through a LayoutNode bound in
 * attach. init builds the prototype cell from a fresh UI cache, and newCell attaches a copy of
 * that layout to each further cell. Each draw places the layout over the cell and calls refresh
 * only when the entry's pet or kind, or for pets the template revision, differs from the values
 * cached at the last refresh. It then updates the per-frame parts: the portrait effect, the
 * counter and the level text. The entry comes from current, set by setItem, so setItem must run
 * before the first draw.
 */
package app.scheduler;

import app.model2.Pet;
import app.config.GameState;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class DetailScreen extends TileCell {
    /**
     * Only the prototype made by init gets a UI cache; cells made by newCell leave it null, so
     * update clears a cache only for the prototype.
     */
    public UiCache ticker;
    public LayoutNode context;
    public NestedEffectLayer header;
    public TextLayer label;
    public LayoutElement counter;
    /**
     * Pet, kind and template revision copied from the entry at the last refresh; draw compares
     * against them to decide whether the layers must be filled again.
     */
    public Pet lastNode;
    public int lastStatus;
    public int lastLimit;
    public QueueEntry current;
    public int phase;

    public DetailScreen() {
    }

    public final void init() {
        this.ticker = game.createUiCache();
        this.ticker.loadScreen(0, -1);
        attach(this.ticker.createView(0), 0);
    }

    private void attach(LayoutNode node, int phase) {
        this.context = node;
        this.phase = phase;
        // The three layer lookups below run while resourceId is 6; the node is then left at 2, the
        // same value refresh uses for kind 1 entries.
        this.context.resourceId = 6;
        this.context.hasPendingTasks();
        this.header = (NestedEffectLayer) this.context.findById(3);
        this.label = (TextLayer) this.context.findById(11);
        this.counter = this.context.findById(12);
        this.context.resourceId = 2;
        this.width = this.context.width2;
        this.height = this.context.height2;
        // the grid sizes its cells by screenX and screenY (GridView.setup)
        this.screenX = this.width;
        this.screenY = this.height;
    }

    public final void update() {
        if (this.ticker != null)
            this.ticker.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void runTasks() {
        this.context.update();
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void draw(Canvas2 g) {
        // The layout is moved to this cell's origin and size on every draw, so it follows wherever
        // the cell currently sits.
        this.context.posX = (short) originX(this);
        this.context.posY = (short) originY(this);
        this.context.width2 = (short) this.width;
        this.context.height2 = (short) this.height;
        this.context.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // Refresh runs on a new pet or kind, or for kind 0 when the template revision changed;
        // e.g. lastLimit 2 and revision 3 trigger it. A fresh cell has lastNode null, so its first
        // pet entry always refreshes.
        if (this.current.pet != this.lastNode) {
            refresh();
        } else if (this.current.kind != this.lastStatus) {
            refresh();
        } else {
            switch (this.current.kind) {
            case 0:
                if (this.current.pet.template.revision != this.lastLimit)
                    refresh();
                break;
            default:
                break;
            }
        }

        switch (this.current.kind) {
        case 0:
            // The effect that refresh loads stays hidden until its stage is loaded; then the
            // camera is fitted to rect 3 once and the effect is shown.
            if (!this.header.visible && this.header.effect.stage.isLoaded()) {
                Rect r = this.context.computeRect(3);
                GameState.adjustCamera(this.header, r, 3);
                this.header.visible = true;
            }

            // The counter shows only below star level 100 and while cdIsRed is not 1; at 100 or
            // more it is hidden whatever cdIsRed holds.
            if (this.current.pet.getStarLevel() < 100) {
                this.counter.visible = MathUtil.notEqual(this.current.pet.cdIsRed, 1);
            } else {
                this.counter.visible = false;
            }

            // The level text is rewritten on every draw, not only in refresh, so a level change
            // shows without a refresh.
            this.label.setShiftedText(Text.valueOf(this.current.pet.getLevel()), '0');
            this.label.size = -1;
            break;
        default:
            break;
        }
        this.context.draw(g);
    }

    @Override
    public final void onLayout(Canvas2 g, int x, int y) {
    }

    @Override
    public final Actor getItem() {
        return this.current;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode clone = this.context.createCopy();
        DetailScreen s = new DetailScreen();
        s.attach(clone, this.phase);
        return s;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void setItem(Actor item) {
        this.current = (QueueEntry) item;
    }

    @Override
    public final Widget findChild(Text s, boolean deep) {
        return Group.findChildAt(this, s, deep);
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
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void queueTask(Action t) {
        addTask(this, t);
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    /**
     * Caches pet, kind and revision for draw's change check, then fills the layout for the entry's
     * kind: kind 0 fills every pet field under resourceId 7, kind 1 switches to resourceId 2 and
     * kind 2 to 3.
     */
    public final void refresh() {
        this.lastNode = this.current.pet;
        this.lastStatus = this.current.kind;
        switch (this.current.kind) {
        case 0:
            this.lastLimit = this.current.pet.template.revision;
            this.context.resourceId = 7;

            {
                TextLayer ui = (TextLayer) this.context.findById(13);
                // Rank, type and element are shown offset so their lowest values read 0: rank 1,
                // type 101 and element 1 each give 0.
                ui.setShiftedText(Text.valueOf(this.current.pet.template.rank - 1), '0');
            }
            // The effect is replaced for the new template and hidden until draw sees its stage
            // loaded.
            this.header.effect = game.pakCache.getPakById(
                    this.current.pet.template.id, null);
            this.header.visible = false;

            {
                TiledImageLayer cc = (TiledImageLayer) this.context.findById(4);
                cc.image = game.nameTable.nameOf(
                        this.current.pet.template.id);
                cc.originX = game.mapView.getColor(
                        this.current.pet.template.rank);

                TextLayer ui = (TextLayer) this.context.findById(5);
                {
                    int q = this.current.pet.getStarLevel();
                    // At 100 stars or more the star row is hidden instead of holding that many
                    // glyphs; e.g. 3 stars give the text 000.
                    if (q < 100) {
                        // one star glyph per point
                        Text sb = new Text();
                        for (int i = 0; i < q; i++)
                            sb = sb.append("0");
                        ui.setShiftedText(sb, '0');
                        ui.size = -2;
                        ui.visible = true;
                    } else {
                        ui.visible = false;
                    }
                }
                ((TextLayer) this.context.findById(7)).setShiftedText(Text.valueOf(this.current.pet.template.type - 101), '0');
            }

            {
                TextLayer ui = (TextLayer) this.context.findById(2);
                ui.setShiftedText(Text.valueOf(this.current.pet.template.element - 1), '0');
            }

            this.context.findById(8).visible = this.current.pet.isFormation();
            break;
        case 1:
            this.context.resourceId = 2;
            break;
        case 2:
            this.context.resourceId = 3;
            break;
        default:
            break;
        }
    }
}
