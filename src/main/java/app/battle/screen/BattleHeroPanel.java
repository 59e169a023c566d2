/*
 * Shows one pet as a list cell built from layout screen 38. init or newCell binds a layout node
 * and caches its child layers by id, and setItem stores the pet. draw rebuilds the label texts
 * through onShow only when the pet's id differs from lastIndex, and shows them at the widget
 * origin. onLayout draws the same node centered on a point with the texts hidden. The pet's effect
 * layer is positioned once its stage has loaded, and both the lock icon and isTappable compare the
 * player level with the template level.
 */
package app.battle.screen;

import engine.Actor;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public final class BattleHeroPanel extends app.dialog.TileCell {

    public app.layout2.UiCache context;
    public app.layout2.LayoutNode layer;

    public app.layout2.TextLayer portrait;
    public app.layout2.TextLayer nameLabel;
    public app.layout2.TiledImageLayer frame;
    public app.layout2.TextLayer statusLabel;
    public app.layout2.TextLayer costLabel;
    public app.layout2.TextLayer rankLabel;
    public app.layout2.TiledImageLayer lockIcon;


    public app.model2.Pet target;
    /**
     * Holds the pet id that onShow last filled the labels for, or -1 once the target is cleared.
     * draw compares it with the current pet so the texts are rebuilt only when the pet changes.
     */
    public int lastIndex;
    public app.layout2.NestedEffectLayer progress;

    /**
     * Must run before draw, onLayout or onShow, because all three use the cached child layers. The
     * resource id is set before the lookups, and the cell size is copied from the node so both
     * drawing paths size the cell the same way.
     */
    private void bindLayer(app.layout2.LayoutNode layerNode) {
        this.layer = layerNode;
        this.layer.resourceId = 8;
        this.layer.hasPendingTasks();


        portrait    = (app.layout2.TextLayer)        this.layer.findById(4);
        progress    = (app.layout2.NestedEffectLayer)  this.layer.findById(36);

        nameLabel   = (app.layout2.TextLayer)        this.layer.findById(37);
        nameLabel.size  = -1;

        frame        = (app.layout2.TiledImageLayer) this.layer.findById(5);
        statusLabel = (app.layout2.TextLayer)        this.layer.findById(35);
        statusLabel.size  = -1;

        costLabel       = (app.layout2.TextLayer) this.layer.findById(56);
        rankLabel     = (app.layout2.TextLayer) this.layer.findById(57);
        lockIcon  = (app.layout2.TiledImageLayer) this.layer.findById(10);


        screenX = this.layer.width2;
        screenY = this.layer.height2;
    }

    /**
     * Positions the effect only once, because after it becomes visible the method returns at once.
     * While the effect's stage is still loading, the effect stays hidden and the next draw tries
     * again.
     */
    private void updateEffect() {
        if (this.progress.visible) return;

        if (this.progress.effect.stage.isLoaded()) {

            final app.mathutil.Rect rect = this.layer.computeRect(36);
            app.config.GameState.adjustCamera(progress, rect, 3);

            this.progress.visible = true;
        }
        else
            this.progress.visible = false;
    }

    @Override public final Widget findChild(Text name, boolean recursive) {
        return app.ui.Group.findChildAt(this, name, recursive);
    }

    @Override public final Rect findById(int id) { return null; }

    @Override public final void update() {
        if (this.context != null) this.context.clear();
        app.ui.Group.updateChildren(this);
    }

    @Override public final void queueTask(Action widget) {
        app.ui.Widget.addTask(this, widget);
    }

    @Override public final void addChild(Widget child, Action action) {
        app.ui.Group.addChild(this, child, action);
    }

    @Override
    public final void draw(app.mathutil.Canvas2 canvas) {
        // Places the node at the widget origin, whereas onLayout centers it on the point it is
        // given.
        this.layer.posX = (short) (app.ui.Widget.originX(this));
        this.layer.posY = (short) (app.ui.Widget.originY(this));

        this.layer.width2  = (short) this.screenX;
        this.layer.height2 = (short) this.screenY;

        this.layer.alpha = app.mathutil.Canvas2.blend(opacity, this.pointerState);

        // Shown state is cached by pet id. Because the target is null here, lastIndex is reset
        // to -1 rather than calling onShow, which needs a non-null target.
        if (this.target == null) {
            if (this.lastIndex != -1) {
                this.lastIndex = -1;
            } else {}
        } else {
            if (this.lastIndex != this.target.petId) {
                this.onShow();
            } else {
            }
        }

        portrait   .visible = true;
        nameLabel  .visible = true;
        statusLabel.visible = true;
        costLabel   .visible = true;
        rankLabel .visible = true;

        if (this.target != null) {
            this.updateEffect();
        }

        // The effect is hidden after updateEffect has already run. So on each highlighted frame
        // updateEffect finds it hidden, positions it again, and it is hidden once more.
        if (this.highlighted) {
            progress.visible = false;
        }
        this.layer.draw(canvas);
    }

    @Override
    public final void onLayout(app.mathutil.Canvas2 canvas, int x, int y) {
        // Centers the node on the point: with screenX 100 and x 300, posX is 250.
        this.layer.posX = (short) (x - (this.screenX / 2));
        this.layer.posY = (short) (y - (this.screenY / 2));

        this.layer.width2  = (short) this.screenX;
        this.layer.height2 = (short) this.screenY;

        this.layer.alpha = app.mathutil.Canvas2.blend(opacity, this.pointerState);

        // Only the texts are hidden; the frame, lock icon and effect layers are still drawn.
        portrait   .visible = false;
        nameLabel  .visible = false;
        statusLabel.visible = false;
        costLabel   .visible = false;
        rankLabel .visible = false;

        if (this.target != null) {
            this.updateEffect();
        }

        this.layer.draw(canvas);
    }

    @Override public final void setItem(Actor item) {
        this.target = (app.model2.Pet) item;
    }

    @Override public final void runTasks() {
        this.layer.renderFrame();
    }

    @Override public final void removeChild(Widget widget, Action action) {
        app.ui.Group.removeChild(this, widget, action);
    }

    @Override public final boolean hasPendingTasks() { return app.ui.Widget.hasPending(this); }

    /**
     * Reads target without a null check, so a pet must be set. It applies the same level rule as
     * the lock icon in onShow.
     */
    @Override public final boolean isTappable() {
        return game.player.getLevel() >= target.template.level;
    }

    @Override public final Actor getItem() { return this.target; }

    /**
     * Copies the layout so each cell owns its own layer tree. The new cell gets no UiCache, so its
     * update skips the clear.
     */
    @Override
    public final app.dialog.TileCell newCell() {
        final app.layout2.LayoutNode copy = this.layer.createCopy();
        final BattleHeroPanel result = new BattleHeroPanel();
        result.bindLayer(copy);
        return result;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {

        // Recorded first so that draw skips onShow until the pet changes.
        this.lastIndex = this.target.petId;

        {
            final Text level = Text.valueOf(target.template.rank);
            portrait.setShiftedText(level, '0');
        }

        // The new effect starts hidden, so updateEffect positions it once it has loaded.
        progress.visible = false;
        progress.effect  = game.pakCache.getPakById(this.target.template.id, null);

        {
            final int starLevel = this.target.getStarLevel();
            final Text level = game.starText(starLevel);
            nameLabel.setShiftedText(level, '0');
        }
        frame.image = game.nameTable.nameOf(target.template.id);
        {
            final Text level = Text.valueOf(this.target.getLevel());
            statusLabel.setShiftedText(level, '0');
        }

        {
            // Shows stage minus one, and the next label shows type minus 101. For example, stage 3
            // shows 2 and type 104 shows 3.
            final Text level = Text.valueOf(this.target.template.stage - 1);
            costLabel.setShiftedText(level, '0');
        }
        {
            final Text level = Text.valueOf(this.target.template.type - 101);
            rankLabel.setShiftedText(level, '0');
        }


        // The lock appears when the player level is below the template level; for example, player
        // level 20 against template level 25 shows it.
        if (game.player.getLevel() >= target.template.level) {
            lockIcon.visible = false;
        } else {
            lockIcon.visible = true;
        }

    }

    /**
     * Creates this cell's own UiCache, which update clears, and builds the template node from
     * screen 38.
     */
    public final void init() {
        this.context = game.createUiCache();
        this.context.loadScreen(38, -1);

        final app.layout2.LayoutNode layer = this.context.createView(38);
        this.bindLayer(layer);
    }
}
