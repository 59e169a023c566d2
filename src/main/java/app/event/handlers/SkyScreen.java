/*
 * Shows an overlay built and filled by DoorWorldScreen when the dragon is unlocked. It holds a
 * layout and two effect layers that stay hidden until their sprites load. Each draw reveals them,
 * scales one to 25000 and sets the other's last-frame alpha to 128. runTasks reacts only to render
 * frame 14 by fading the overlay out. update pops the pak layer pushed in the constructor and
 * notifies onExit.
 */
package app.event.handlers;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class SkyScreen extends Group {
    public LayoutNode scene;
    public NestedEffectLayer lightSprite;
    public NestedEffectLayer cloudSprite;
    /**
     * May be null; update checks it.
     */
    public Listener onExit;
    public UiCache ui;

    public SkyScreen() {
        // Matched by popLayer in update.
        game.pakCache.pushLayer();
        this.ui = game.createUiCache();
    }

    @Override
    public Widget findChild(Text id, boolean recursive) {
        return Group.findChildAt(this, id, recursive);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        // Clears the UI, updates the children and pops the pak layer before onExit is called with
        // null.
        this.ui.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (this.onExit != null) {
            this.onExit.onComplete(null);
        }
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        int blendAlpha = Canvas2.blend(this.opacity, this.pointerState);
        this.scene.posX = (short) Widget.originX(this);
        this.scene.posY = (short) Widget.originY(this);
        this.scene.alpha = blendAlpha;
        // The scale is re-applied on every draw. On the 10000-based scale used for the background,
        // 25000 is two and a half times.
        if (this.lightSprite.effect.stage.isLoaded()) {
            this.lightSprite.visible = true;
            this.lightSprite.effect.scaleX = 25000;
            this.lightSprite.effect.scaleY = this.lightSprite.effect.scaleX;
        }
        if (this.cloudSprite.effect.stage.isLoaded()) {
            this.cloudSprite.visible = true;
            // Alpha 128 is about half of the 255 that the fades reach.
            this.cloudSprite.effect.lastFrame = Canvas2.setAlpha(this.cloudSprite.effect.lastFrame, 128);
        }
        this.scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        switch (this.scene.renderFrame()) {
            default:
                break;
            // Frame 14 plays the click, fades the overlay out and plays a sound. No other frame
            // does anything here.
            case 14:
                game.sound.play(0);
                FadeAction fadeAction = new FadeAction();
                // Fades from 255 down to 0; the fade-in built in DoorWorldScreen runs from 0 to
                // 255 with false.
                FadeAction.start(fadeAction, this, true, 6, 255, 0);
                DialogManager.show(this, fadeAction);
                game.sound.play(4);
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
