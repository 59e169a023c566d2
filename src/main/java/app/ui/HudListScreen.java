package app.ui;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;

/**
 * A list screen the HUD opens and fills (ladder, sign-in, invasion board): it draws the layout
 * shown, and any button of the layout closes it and tells the listener. The subclass holds the
 * layouts and the layout shown under the names the HUD sets.
 */
public abstract class HudListScreen extends Group {

    public Listener listener;

    /** The screen's layouts. */
    protected abstract UiCache layouts();

    /** The layout shown. */
    protected abstract LayoutNode shown();

    private void close() {
        this.game.sound.play(0);
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        this.container.removeChild(this, fade);
        if (this.listener != null) {
            this.listener.onComplete(this);
        }
    }

    /** Any button of the layout closes the screen. */
    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        if (shown().renderFrame() > 0) {
            close();
        }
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
