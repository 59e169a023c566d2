/*
 * Group that hosts the card list and the layout of the effect screen. Its constructor pushes a
 * pak-cache layer and makes a UI cache. update clears that cache, updates the children and pops
 * the layer. When renderFrame reports 21, runTasks records the list's selection, fades the scene
 * out and asks its container to remove it. update reports that count to sink while it is above
 * zero.
 */
package app.effect3;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.treasure.Stage;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class EffectScene extends Group {
    public LayoutNode scene;
    /**
     * Holds the selected list index plus one, so 0 means there is nothing to report; update sends
     * it to sink each time it runs.
     */
    public int pendingCount;
    public Listener sink;
    public ScrollList view;
    /**
     * Holds the reward entries that EffectStage deals into cards, plus the column and row indexes
     * it copies onto each card.
     */
    public Stage battle;
    /**
     * rewardIndex and rewardKey pick the reward that EffectStage keeps fixed in its own slot.
     */
    public int rewardIndex;
    public Text rewardKey;
    public UiCache resources;

    public EffectScene() {
        GameState service = GameState.getInstance();
        service.pakCache.pushLayer();
        this.resources = service.createUiCache();
    }

    @Override
    public final Widget findChild(Text text, boolean depthFirst) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return this.scene.computeRect(id);
    }

    @Override
    public final void update() {
        if (this.pendingCount > 0 && this.sink != null) {
            HeatList n = new HeatList();
            n.value = this.pendingCount;
            this.sink.onComplete(n);
        }

        this.resources.clear();
        Group.updateChildren(this);
        this.game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout is drawn at this widget's origin, and the children are drawn on top of it.
        this.scene.posX = (short) Widget.originX(this);
        this.scene.posY = (short) Widget.originY(this);
        this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        switch(this.scene.renderFrame()) {
            case 21:
                this.game.sound.play(0);
                HeatList selection = new HeatList();
                selection.value = this.view.selectedIndex;
                // With selectedIndex 2 this stores 3; a selectedIndex of -1 stores 0, which update
                // does not report.
                this.pendingCount = this.view.selectedIndex + 1;
                FadeAction fade = new FadeAction();
                // The fade runs from 255 to 0 and is passed to removeChild together with the
                // scene.
                FadeAction.start(fade, this, true, 6, 255, 0);
                this.container.removeChild(this, fade);
        }

        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
