/*
 * Shows one formation slot as a list cell from layout screen 38, switching the node's resource id
 * between three states. A slot holding a pet uses resource 5 and shows its rank, level, stage,
 * stars and effect. An empty locked slot uses 6 and shows the level the player needs, and an empty
 * open slot uses 7. draw reruns onShow whenever the slot's pet id differs from lastIndex, and
 * pulses the health bar's color on every frame. onLayout draws the node centered on a point with
 * the pet layers hidden.
 */
package app.battle.screen;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.team.RuneSlots;
import app.ui.Action;
import app.ui.Widget;

public final class BattleSlotScene extends app.dialog.TileCell {

    public app.layout2.UiCache context;
    public app.layout2.LayoutNode layer;
    public app.layout2.TextLayer progressBar;
    public app.layout2.CenteredImageElement icon;
    public app.layout2.LabelLayer healthBar;
    public app.layout2.NestedEffectLayer progress;
    public app.layout2.TextLayer countLabel, levelLabel, timerLabel;

    public app.model2.Pet target;
    /**
     * Holds the pet id shown by onShow, or -1 for an empty slot.
     */
    public int lastIndex;
    /**
     * Brightness of the health bar, moved by 10 on each draw between 0 and 255; fadingOut gives
     * the direction.
     */
    public int alpha = 255;
    public boolean fadingOut = true;

    /**
     * progressBar is looked up while the resource id is 6, the locked state. The other layers are
     * looked up while it is 5, the filled state. onShow later picks the state for each slot.
     */
    private void bindLayer(app.layout2.LayoutNode layerNode) {
        this.layer = layerNode;
        this.layer.resourceId = 6;

        this.progressBar = (app.layout2.TextLayer) this.layer.findById(7);
        this.progressBar.size = -1;

        this.layer.resourceId = 5;

        this.icon         = (app.layout2.CenteredImageElement)   this.layer.findById(9);
        this.healthBar    = (app.layout2.LabelLayer)        this.layer.findById(8);
        this.progress     = (app.layout2.NestedEffectLayer) this.layer.findById(11);
        this.countLabel   = (app.layout2.TextLayer)         this.layer.findById(12);
        this.countLabel.size  = -1;

        this.levelLabel   = (app.layout2.TextLayer)       this.layer.findById(2);
        this.timerLabel   = (app.layout2.TextLayer)       this.layer.findById(38);
        this.timerLabel.size  = -1;

        this.layer.hasPendingTasks();
        this.screenX = this.layer.width2;
        this.screenY = this.layer.height2;
    }

    /**
     * Sets frame 2 and positions the effect once its stage has loaded. After the effect is visible
     * the method returns at once; while it is still loading it stays hidden, so a later draw tries
     * again.
     */
    private void updateProgress() {
        if (this.progress.visible) return;
        if (this.progress.effect.stage.isLoaded()) {
            this.progress.effect.setFrame(2, 0);

            final app.mathutil.Rect rect = this.layer.computeRect(11);
            app.config.GameState.adjustCamera(progress, rect, 3);

            this.progress.visible = true;
        }
        else
            this.progress.visible = false;
    }

    /**
     * Maps this cell's list index to a slot index and returns the default required value for that
     * slot from RuneSlots. isLocked compares this value with the player level.
     */
    private int getLevelCost() {
        final int level = FormationScreen.indexForSlot(index);
        final RuneSlots manager = game.petData.pets.petBook;
        return RuneSlots.defaultValue(level);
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
        this.layer.posX = (short) (app.ui.Widget.originX(this));
        this.layer.posY = (short) (app.ui.Widget.originY(this));

        this.layer.width2  = (short) this.screenX;
        this.layer.height2 = (short) this.screenY;

        this.layer.alpha = app.mathutil.Canvas2.blend(opacity, this.pointerState);

        // A slot that has just become empty runs onShow once. onShow sets lastIndex to -1, which
        // stops further calls.
        if (this.target == null) {
            if (this.lastIndex != -1) {
                this.onShow();
            } else {}
        } else {
            if (this.lastIndex != this.target.petId) {
                this.onShow();
            } else {
            }
        }


        // Pulse the brightness of the health label
        if (this.fadingOut) {
            // From 255 the value steps down by 10 per frame to 5, then clamps at 0 instead of
            // reaching -5 and turns. Going up it clamps at 255 instead of 260, so a full cycle
            // takes about 52 frames.
            alpha -= 10;
            if (alpha < 0) { alpha = 0; this.fadingOut = false; }
        } else {
            alpha += 10;
            if (alpha > 255) { alpha = 255; this.fadingOut = true; }
        }

        // The pet layers are turned on only for a filled slot; for empty slots they stay as onShow
        // left them.
        if (this.target != null) {
            this.updateProgress();

            this.icon.visible        = true;
            this.healthBar.visible   = true;
            this.countLabel.visible  = true;
            this.levelLabel.visible  = true;
            this.timerLabel.visible  = true;

            this.healthBar.color = Canvas2.packColor(255, alpha, alpha, alpha);
        }

        if (this.highlighted) {
            progress.visible = false;
        }
        this.layer.draw(canvas);
    }

    @Override
    public final void onLayout(app.mathutil.Canvas2 canvas, int x, int y) {
        this.layer.posX = (short) (x - (this.screenX / 2));
        this.layer.posY = (short) (y - (this.screenY / 2));

        this.layer.width2  = (short) this.screenX;
        this.layer.height2 = (short) this.screenY;

        this.layer.alpha = app.mathutil.Canvas2.blend(opacity, this.pointerState);

        this.icon.visible        = false;
        this.healthBar.visible   = false;
        this.countLabel.visible  = false;
        this.levelLabel.visible  = false;
        this.timerLabel.visible  = false;

        if (this.target != null) {
            this.updateProgress();
        }

        this.layer.draw(canvas);
    }

    @Override public final void setItem(Actor item) {
        this.target = (app.model2.Pet) item;
    }


    @Override public final void runTasks() {
    }

    @Override public final void removeChild(Widget widget, Action action) {
        app.ui.Group.removeChild(this, widget, action);
    }

    @Override public final boolean hasPendingTasks() { return app.ui.Widget.hasPending(this); }

    /**
     * Only filled slots respond to taps; locked and open empty slots do not.
     */
    @Override public final boolean isTappable() { return this.target != null; }

    @Override public final Actor getItem() { return this.target; }

    @Override
    public final app.dialog.TileCell newCell() {
        final app.layout2.LayoutNode copy = this.layer.createCopy();
        final BattleSlotScene result = new BattleSlotScene();
        result.bindLayer(copy);
        return result;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Every pet layer is hidden first so each state starts from the same point; only the
        // filled branch gives them new text.
        this.icon.visible        = false;
        this.healthBar.visible   = false;
        this.progress.visible    = false;
        this.countLabel.visible  = false;
        this.levelLabel.visible  = false;
        this.timerLabel.visible  = false;

        if (this.target == null) {
            this.lastIndex = -1;


            // For example, a required value of 30 against player level 25 locks the slot and shows
            // 30 after a fixed prefix.
            if (isLocked()) {
                this.layer.resourceId = 6;

                final Text slotCost = Text.valueOf(getLevelCost());
                final Text text = new Text(">:").append(slotCost);
                this.progressBar.setShiftedText(text, '0');

            } else {
                // An open empty slot shows no text of its own.
                this.layer.resourceId = 7;
            }
        } else {
            this.lastIndex = this.target.petId;

            this.layer.resourceId = 5;

            // The health bar shows rank minus one, so rank 4 gives 3.
            final Text iconIndex = Text.valueOf(target.template.rank - 1);
            this.healthBar.setText(iconIndex);

            this.progress.effect  = game.pakCache.getPakById(this.target.template.id, null);

            {
                final Text level = Text.valueOf(this.target.getLevel());
                final Text text = new Text(">:").append(level);
                this.countLabel.setShiftedText(text, '0');
            }

            {
                {
                    final Text level = Text.valueOf(this.target.template.stage - 1);
                    this.levelLabel.setShiftedText(level, '0');
                }
                {
                    final int starLevel = this.target.getStarLevel();
                    final Text level = game.starText(starLevel);
                    this.timerLabel.setShiftedText(level, '0');
                }
            }
        }
    }

    /**
     * Creates the cell's own UiCache and builds the template node from screen 38; newCell copies
     * this node.
     */
    public final void init() {
        this.context = game.createUiCache();
        this.context.loadScreen(38, -1);

        final app.layout2.LayoutNode layer = this.context.createView(38);
        this.bindLayer(layer);
    }

            /**
             * True when the player level is below the slot's required value; onShow checks it only
             * for empty slots.
             */
            public final boolean isLocked() {
                final int requiredValue = this.getLevelCost();
                return game.player.getLevel() < requiredValue;
            }
}
