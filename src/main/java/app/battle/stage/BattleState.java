/*
 * List cell that renders one StageInfo inside a shared tile list. newCell copies the layout and
 * binds it to a fresh cell, setItem stores the stage, and onShow fills the images, labels and
 * badges from it. draw chooses the background by active and selected state and reveals the effect
 * gauge once its pak has loaded. runTasks re-runs onShow when the stage's active flag differs from
 * the value recorded at the last onShow.
 */
package app.battle.stage;

import engine.Actor;
import app.config.GameState;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.IndexedElement;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reward.RewardLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BattleState extends TileCell {

    public UiCache timer;
    public LayoutNode view;
    public StageInfo state;
    public NestedEffectLayer gauge;
    /**
     * Active flag captured by onShow, compared each tick so a change rebuilds the cell.
     */
    public boolean wasEnabled;

    public BattleState() {
    }

    @Override
    public final Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    /**
     * Always null: this cell exposes no rects by id.
     */
    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.timer != null) {
            this.timer.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 g) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        // The view is sized from screenX and screenY, which attach copies from the layout's own
        // size.
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // place the effect once it has content to show
        if (!this.gauge.visible && this.gauge.effect.stage.isLoaded()) {
            Rect r = this.view.computeRect(17);
            GameState.adjustCamera(this.gauge, r, 3);
            this.gauge.visible = true;
        }
        // Background id is chosen every draw: active gives 7 selected or 6 unselected, inactive
        // gives 9 or 8, so the ids set in attach and onShow last only until the next draw.
        if (this.state.isActive) {
            if (this.selected) {
                this.view.resourceId = 7;
            } else {
                this.view.resourceId = 6;
            }
        } else {
            if (this.selected) {
                this.view.resourceId = 9;
            } else {
                this.view.resourceId = 8;
            }
        }
        this.view.draw(g);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void runTasks() {
        this.view.renderFrame();
        // A flip of the active flag clears ready and rebuilds the cell with current data.
        if (this.wasEnabled != this.state.isActive) {
            this.ready = false;
            onShow();
        }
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
        // Cells of this list never respond to taps.
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.state;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the layout, so cells do not share element state.
        LayoutNode newView = this.view.createCopy();
        BattleState dup = new BattleState();
        dup.attach(newView);
        return dup;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        // Records the active flag that runTasks compares against.
        this.wasEnabled = state.isActive;
        this.ready = true;
        this.view.resourceId = 5;
        IndexedElement img = (IndexedElement) this.view.findById(2);
        int id;
        // The id selects the pak effect and the name: the team's id when a team is present,
        // otherwise the stage data's index.
        if (this.state.hasTeam()) {
            id = this.state.team.id;
        } else {
            id = this.state.stageData.index;
        }
        // A new effect is assigned and the gauge hidden, so draw positions it again once it loads.
        this.gauge.effect = game.pakCache.getPakById(id, null);
        this.gauge.visible = false;
        TiledImageLayer avatar = (TiledImageLayer) this.view.findById(16);
        avatar.image = game.nameTable.nameOf(id);
        if (this.state.hasTeam()) {
            img.resourceIndex = 4;
            avatar.originX = game.mapView.getColor(this.state.team.rank);
            ((TiledImageLayer) this.view.findById(20)).image = Text.valueOf(1);
            NestedEffectLayer slotBadge = (NestedEffectLayer) this.view.findById(36);
            // Badge frames are zero-based: team type 103 selects frame 2, and amount 1 selects
            // frame 0.
            int reputGold = state.team.type - 101;
            slotBadge.effect.setFrame(reputGold, 0);
            NestedEffectLayer rewardBadge = (NestedEffectLayer) this.view.findById(6);
            int reward = state.team.amount - 1;
            rewardBadge.effect.setFrame(reward, 0);
        } else {
            img.resourceIndex = 3;
            // Label 4 shows the quota through the "+$0%" template with placeholder0 replaced.
            Text stageNumber = Text.valueOf(state.stageData.quota);
            TiledImageLayer label = (TiledImageLayer) this.view.findById(4);
            label.image = new Text("+$0%").replace(game.placeholder0, stageNumber);
            label = (TiledImageLayer) this.view.findById(5);
            // Label 5 fills two placeholders: placeholder0 with costA and placeholder1 with costB.
            Text clearFmt = RewardLookup.getItem(33153);
            stageNumber = Text.valueOf(state.costA);
            clearFmt = clearFmt.replace(game.placeholder0, stageNumber);
            Text tableB = Text.valueOf(state.costB);
            label.image = clearFmt.replace(game.placeholder1, tableB);
        }
    }

    /**
     * Must run before draw, runTasks or onShow, since they all use the view and gauge set here.
     */
    public final void attach(LayoutNode view) {
        this.view = view;
        this.view.resourceId = 6;
        this.gauge = (NestedEffectLayer) view.findById(17);
        this.view.hasPendingTasks();
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
    }

    @Override
    public final void onLayout(Canvas2 g, int width, int height) {
    }

    @Override
    public final void setItem(Actor model) {
        // Only stores the stage; the cell's content is built when onShow runs.
        StageInfo info = (StageInfo) model;
        this.state = info;
    }

}
