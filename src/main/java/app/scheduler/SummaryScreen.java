/*
 * Renders one reserve pet as a tile in the reserve grid, drawing through a LayoutNode bound by
 * attach. LoadingScreen builds the prototype with its own UI cache, and newCell attaches a copy of
 * the layout to each further cell. Each draw places the layout over the cell and calls refresh
 * when the entry's pet or kind differs from the values cached at the last refresh. It then shows
 * the portrait effect once loaded and rewrites the remaining-time text.
 */
package app.scheduler;

import app.model2.Pet;
import app.config.GameState;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class SummaryScreen extends TileCell {
    /**
     * Set by LoadingScreen for the prototype only; cells made by newCell leave it null, so update
     * clears nothing for them.
     */
    public UiCache ticker;
    public LayoutNode context;
    public TiledImageLayer detailLabel;
    public NestedEffectLayer group;
    /**
     * Pet and kind at the last refresh; draw compares against them to decide whether to refill the
     * layers.
     */
    public Pet lastNode;
    public int lastStatus;
    public QueueEntry current;

    public SummaryScreen() {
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
        this.context.posX = (short) originX(this);
        this.context.posY = (short) originY(this);
        this.context.width2 = (short) this.width;
        this.context.height2 = (short) this.height;
        this.context.alpha = Canvas2.blend(this.opacity, this.pointerState);

        if (this.current.pet != this.lastNode) {
            refresh();
        } else if (this.current.kind != this.lastStatus) {
            refresh();
        }

        switch (this.current.kind) {
        case 0:
            // The effect loaded in refresh stays hidden until its stage is loaded; then the camera
            // is fitted to rect 16 once and the effect is shown.
            if (!this.group.visible && this.group.effect.stage.isLoaded()) {
                Rect r = this.context.computeRect(16);
                GameState.adjustCamera(this.group, r, 3);
                this.group.visible = true;
            }
            break;
        default:
            break;
        }

        // The remaining time is rewritten on every draw, so it follows the current value; a
        // negative value leaves the previous text in place.
        int d = game.buildingLimits.remainingTime(this.current.pet);
        if (d >= 0) {
            this.detailLabel.primary = Text.formatTime(d, 1, 3);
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
        SummaryScreen s = new SummaryScreen();
        s.attach(clone);
        return s;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void setItem(Actor item) {
        this.current = (QueueEntry) item;
    }

    /**
     * Looks up layers 14 and 16 while resourceId is 8, then leaves the node at 11, the value
     * refresh also restores at its end.
     */
    public final void attach(LayoutNode node) {
        this.context = node;
        this.context.resourceId = 8;
        this.context.hasPendingTasks();
        this.detailLabel = (TiledImageLayer) this.context.findById(14);
        this.group = (NestedEffectLayer) this.context.findById(16);
        this.context.resourceId = 11;
        this.width = this.context.width2;
        this.height = this.context.height2;
        // the grid sizes its cells by screenX and screenY (GridView.setup)
        this.screenX = this.width;
        this.screenY = this.height;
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
     * Caches pet and kind, then for kind 0 fills rank, portrait, name, stars, type, element, level
     * and remaining time under resourceId 8, switching back to 11 afterwards; other kinds only
     * update the cache.
     */
    public final void refresh() {
        this.lastNode = this.current.pet;
        this.lastStatus = this.current.kind;
        switch (this.current.kind) {
        case 0:
            {
                this.context.resourceId = 8;

                ((TextLayer) this.context.findById(15)).setShiftedText(Text.valueOf(this.current.pet.template.rank - 1), '0');

                this.group.effect = game.pakCache.getPakById(
                        this.current.pet.template.id, null);
                this.group.visible = false;

                {
                    TiledImageLayer cc = (TiledImageLayer) this.context.findById(17);
                    cc.image = game.nameTable.nameOf(
                            this.current.pet.template.id);
                    cc.originX = game.mapView.getColor(
                            this.current.pet.template.rank);

                    TextLayer ui = (TextLayer) this.context.findById(21);

                    // one star glyph per point
                    Text sb = new Text();
                    // Unlike the active-pet cell, this star row has no cap at 100 and stays
                    // visible; e.g. 4 stars give 0000.
                    int q = this.current.pet.getStarLevel();
                    for (int i = 0; i < q; i++)
                        sb = sb.append("0");
                    ui.setShiftedText(sb, '0');
                    ui.size = -2;
                }

                {
                    TextLayer ui = (TextLayer) this.context.findById(18);
                    ui.setShiftedText(Text.valueOf(this.current.pet.template.type - 101), '0');

                    ui = (TextLayer) this.context.findById(20);
                    ui.setShiftedText(Text.valueOf(this.current.pet.template.element - 1), '0');

                    ui = (TextLayer) this.context.findById(19);
                    ui.setShiftedText(Text.valueOf(this.current.pet.getLevel()), '0');
                    ui.size = -1;
                }

                {
                    int d = game.buildingLimits.remainingTime(this.current.pet);
                    if (d >= 0) {
                        this.detailLabel.primary = Text.formatTime(d, 1, 3);
                    }
                }
            }

            this.context.resourceId = 11;
            break;
        default:
            break;
        }
    }
}
