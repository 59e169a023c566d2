package app.ui;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;

/**
 * A screen that shows one layout over the screens: the subclass loads its layout into cache and
 * stage and calls fadeIn; by default any button closes it and goes to closed.
 */
public abstract class LayoutScreen extends Group {
    public UiCache cache;
    public LayoutNode stage;

    /** The screen's layouts and the layout shown: cache and stage unless the subclass keeps them elsewhere. */
    protected UiCache layouts() {
        return this.cache;
    }

    protected LayoutNode shown() {
        return this.stage;
    }

    /** Shows the loaded layout over the screens, fading in. */
    protected final void fadeIn() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
        this.stage.setBounds(0, 0, this.screenX, this.screenY);
        Input.flush();
    }

    protected final void close() {
        this.game.sound.play(0);
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        this.container.removeChild(this, fade);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        int pressed = shown().renderFrame();
        if (pressed > 0) {
            close();
            closed(pressed);
        }
    }

    /** What button pressed does once it closed the screen: nothing here. */
    protected void closed(int pressed) {
    }

    @Override
    public final void draw(Canvas2 canvas) {
        LayoutNode shown = shown();
        shown.posX = (short) Widget.originX(this);
        shown.posY = (short) Widget.originY(this);
        shown.alpha = Canvas2.blend(this.opacity, this.pointerState);
        shown.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void update() {
        layouts().clear();
        Group.updateChildren(this);
    }

    @Override
    public final Rect findById(int id) {
        return shown().computeRect(id);
    }
}
