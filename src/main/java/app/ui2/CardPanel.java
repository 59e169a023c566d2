/*
 * Draws one list cell for a StageEntry. setItem looks up the gem definition whose id is the
 * entry's buildTime. draw and onLayout copy the cell's position, size and blended alpha into a
 * LayoutNode and then paint it. bindLayout finds the label, bar, icon and hint layers by id, so it
 * must run before any drawing. onShow refills those layers whenever the card id differs from the
 * cached cardId. newCell clones the layout, so each cell owns its own layers.
 */
package app.ui2;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.stage.StageEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.gem.GemDefinition;
import engine.Actor;

public final class CardPanel extends TileCell {

    public UiCache view;
    public LayoutNode node;
    public StageEntry data;
    public GemDefinition card;
    public TextLayer label;
    public NestedEffectLayer leftBar;
    public NestedEffectLayer rightBar;
    public TiledImageLayer icon;
    public TextLayer hint;
    public int cardId;
    public boolean compact;

    /**
     * Reveals each bar once its effect stage reports loaded, writing the scale before making it
     * visible. A bar that is already visible is skipped, so the scale is written only on the first
     * loaded pass. The left bar needs its null check because onShow clears its effect unless
     * quality is 4 to 6.
     */
    private void applyBarLimits() {
        if (!leftBar.visible && leftBar.effect != null
                && leftBar.effect.stage.isLoaded()) {
            leftBar.effect.scaleX = 7000;
            leftBar.effect.scaleY = 7000;
            leftBar.visible = true;
        }
        if (!rightBar.visible && rightBar.effect.stage.isLoaded()) {
            rightBar.effect.scaleX = 5000;
            rightBar.effect.scaleY = 5000;
            rightBar.visible = true;
        }
    }

    @Override
    public final Widget findChild(Text name, boolean includeInterior) {
        return Group.findChildAt(this, name, includeInterior);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.view != null) {
            this.view.clear();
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
        // draw places the node at the widget's origin, while onLayout centres it on the point it
        // is given.
        this.node.posX = (short) Widget.originX(this);
        this.node.posY = (short) Widget.originY(this);
        this.node.width2 = (short) this.width;
        this.node.height2 = (short) this.height;
        this.node.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // rebuild the layers when the shown card has changed
        if (this.card == null) {
            // cardId is -1 after a rebuild with no card. A cell that loses its card is therefore
            // reset once, a card with a new id triggers a rebuild, and an unchanged id skips
            // onShow.
            if (this.cardId != -1) {
                onShow();
            }
        } else if (this.cardId != this.card.id) {
            onShow();
        }

        // draw shows the label, while onLayout hides it.
        this.label.visible = true;

        if (this.card != null) {
            applyBarLimits();
            this.icon.visible = true;
            this.hint.visible = true;
            Text hintText = new Text(">:");
            hintText = hintText.append(1);
            this.hint.setShiftedText(hintText, '0');
        } else {
            this.leftBar.visible = false;
            this.rightBar.visible = false;
            this.icon.visible = false;
            this.hint.visible = false;
        }
        // Compact mode overrides the branch above, leaving only the label visible even when a card
        // is set.
        if (compact) {
            this.leftBar.visible = false;
            this.rightBar.visible = false;
            this.icon.visible = false;
            this.hint.visible = false;
        }

        this.node.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int ox, int oy) {
        // (ox, oy) is the cell centre: a 100 by 40 cell at (300, 200) gets its top-left corner at
        // (250, 180). Unlike draw, this also paints the child widgets.
        this.node.posX = (short) (ox - this.width / 2);
        this.node.posY = (short) (oy - this.height / 2);
        this.node.width2 = (short) this.width;
        this.node.height2 = (short) this.height;
        this.node.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.label.visible = false;

        if (this.card != null) {
            applyBarLimits();
            this.icon.visible = true;
            this.hint.visible = true;
        } else {
            this.leftBar.visible = false;
            this.rightBar.visible = false;
            this.icon.visible = false;
            this.hint.visible = false;
        }

        this.node.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void setItem(Actor item) {
        // The item must be a StageEntry, or the cast throws ClassCastException. If the lookup
        // yields null, isTappable returns false and draw hides the card layers.
        this.data = (StageEntry) item;
        this.card = game.gems.getDefinition(this.data.buildTime);
    }

    /**
     * Resource 2 is the same value runTasks restores when the cell is not selected. Width and
     * height come from the layout. Ids 11, 12, 13, 16 and 17 are cast to their layer types, so the
     * layout must hold layers of those types at those ids.
     */
    public final void bindLayout(LayoutNode layoutData) {
        this.node = layoutData;
        this.node.resourceId = 2;
        this.node.hasPendingTasks();
        this.width = this.screenX = this.node.width2;
        this.height = this.screenY = this.node.height2;
        this.label = (TextLayer) this.node.findById(11);
        this.leftBar = (NestedEffectLayer) this.node.findById(12);
        this.rightBar = (NestedEffectLayer) this.node.findById(13);
        this.icon = (TiledImageLayer) this.node.findById(16);
        this.hint = (TextLayer) this.node.findById(17);
        this.hint.size = -1;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // The resource is switched between 3 and 2 to match selection on every pass, and
        // hasPendingTasks follows each change as it does in bindLayout.
        if (this.selected) {
            this.node.resourceId = 3;
            this.node.hasPendingTasks();
        } else {
            this.node.resourceId = 2;
            this.node.hasPendingTasks();
        }
        this.node.renderFrame();
        Group.dispatchInput(this);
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
        return this.card != null;
    }

    @Override
    public final Actor getItem() {
        return this.data;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy;
        CardPanel clone;

        // A fresh clone has card null and cardId 0, so its first draw runs onShow, which sets
        // cardId to -1. Later draws skip onShow until setItem supplies a card.
        copy = this.node.createCopy();
        clone = new CardPanel();
        clone.bindLayout(copy);
        return clone;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        Text title;

        this.label.visible = false;
        this.leftBar.visible = false;
        this.rightBar.visible = false;
        this.icon.visible = false;
        this.hint.visible = false;

        // The left effect is cleared on every rebuild and loaded again only for quality 4 to 6, so
        // a lower-quality card never keeps the previous card's effect.
        this.leftBar.effect = null;

        if (this.card == null) {
            this.cardId = -1;
            title = Text.valueOf(0);
            this.label.setShiftedText(title, '0');
        } else {
            this.cardId = this.card.id;
            // Quality picks the title number: 1, 2 and 3 map to themselves, 4 to 6 all map to 4,
            // and any other value maps to 0, the same as the no-card case.
            switch (this.card.quality) {
                case 1:
                    title = Text.valueOf(1);
                    break;
                case 2:
                    title = Text.valueOf(2);
                    break;
                case 3:
                    title = Text.valueOf(3);
                    break;
                case 4:
                case 5:
                case 6:
                    title = Text.valueOf(4);
                    Text bossLabel = new Text("baoshieffect");
                    this.leftBar.effect = game.pakCache.getPakByName(bossLabel, null);
                    break;
                default:
                    title = Text.valueOf(0);
                    break;
            }
            this.label.setShiftedText(title, '0');

            // The right bar effect and the icon image are both keyed by the card id. They become
            // visible later, through applyBarLimits and draw.
            this.rightBar.effect = game.pakCache.getPakById(this.card.id, null);
            this.icon.image = game.nameTable.nameOf(this.card.id);
        }
    }
}
