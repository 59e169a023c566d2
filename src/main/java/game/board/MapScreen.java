/*
 * Hosts a layout layer and four effect layers and drives them through the frame. Construction
 * pushes a layer on the shared pakCache and takes a UiCache. update clears that cache, updates the
 * children, then pops a pakCache layer. draw places the layout at the widget's origin with blended
 * alpha, reveals the effect layers once loaded, then draws the children. runTasks lays out the
 * children, reacts to the layout's frame result, then dispatches input.
 */
package game.board;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.GameState;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MapScreen
extends Group {
    public LayoutNode screenLayer;
    public NestedEffectLayer layerA;
    public NestedEffectLayer layerB;
    public NestedEffectLayer layerC;
    public NestedEffectLayer layerD;
    public UiCache viewport;
    
    public MapScreen() {
        final GameState gs = GameState.getInstance();
        gs.pakCache.pushLayer();
        this.viewport = gs.createUiCache();
    }
    
    @Override
    public final void update() {
        this.viewport.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }
    
    @Override
    public final void draw(final Canvas2 g) {
        this.screenLayer.posX = (short)Widget.originX(this);
        this.screenLayer.posY = (short)Widget.originY(this);
        this.screenLayer.alpha = Canvas2.blend(opacity, pointerState);
        // This branch is skipped once layerA is visible. It sets frames 0 to 3 on all four layers
        // together, and only after layerA's stage reports loaded.
        if (!this.layerA.visible && this.layerA.effect.stage.isLoaded()) {
            this.layerA.effect.setFrame(0, 0);
            this.layerA.visible = true;
            this.layerB.effect.setFrame(1, 0);
            this.layerB.visible = true;
            this.layerC.effect.setFrame(2, 0);
            this.layerC.visible = true;
            this.layerD.effect.setFrame(3, 0);
            this.layerD.visible = true;
        }
        this.screenLayer.draw(g);
        Group.drawChildren(this, g);
    }
    
    @Override
    public final Rect findById(final int id) {
        return this.screenLayer.computeRect(id);
    }
    
    /**
     * Children cannot be looked up by name here; the result is always null.
     */
    @Override
    public final Widget findChild(final Text name, final boolean strict) {
        return null;
    }
    
    @Override
    public final void addChild(final Widget child, final Action action) {
        Group.addChild(this, child, action);
    }
    
    @Override
    public final void removeChild(final Widget child, final Action action) {
        Group.removeChild(this, child, action);
    }
    
    @Override
    public final void queueTask(final Action task) {
        Widget.addTask(this, task);
    }
    
    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // A renderFrame result of 10 starts a FadeAction on this screen and hands it to
        // DialogManager. Any other result does nothing before input is dispatched.
        switch (this.screenLayer.renderFrame()) {
            case 10: {
                final FadeAction fa = new FadeAction();
                FadeAction.start(fa, this, true, 6, 255, 0);
                DialogManager.show(this, fa);
                break;
            }
        }
        Group.dispatchInput(this);
    }
    
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
