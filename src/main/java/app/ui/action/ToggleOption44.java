/*
 * Keeps one switch on layout screen 17 with resource 26 in step with settings.remindThunder. The
 * panel is built in the constructor, which then runs refresh to show the stored flag. On each
 * runTasks call, a tap while renderFrame reports 44 inverts the flag and saves settings. When
 * Input.isPressed(134217728) returns true, refresh copies the flag into element 44 again. draw
 * sets the panel's position, alpha and size from this widget before painting.
 */
package app.ui.action;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.GroupElement;
import app.ui.Action;
import app.ui.Widget;

/**
 * Widget bound to settings.remindThunder; group element 44 of the panel shows that flag's state.
 */
public final class ToggleOption44 extends WidgetBase {

    public ToggleOption44()
    {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 26;
        this.panel.hasPendingTasks();
        this.screenX = this.panel.width2;
        this.screenY = this.panel.height2;
        // refresh needs the panel assigned above, so it runs last.
        this.refresh();
    }

    @Override
    public final Widget findChild(Text label, boolean flag)
    {
        return null;
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        this.screen.clear();
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        this.panel.posX = (short) Widget.originX(this);
        this.panel.posY = (short) Widget.originY(this);
        this.panel.alpha = Canvas2.blend(this.pointerState, this.opacity);
        // screenX is narrowed to short; 40000 would become -25536.
        this.panel.width2 = (short) this.screenX;
        this.panel.height2 = (short) this.screenY;
        this.panel.draw(canvas);
    }

    @Override
    public final void runTasks()
    {
        int frame = this.panel.renderFrame();
        if(Input.isTapped()){
            GameState state;
            switch(frame) {
                case 44:
                    (state = GameState.getInstance()).settings.remindThunder = !state.settings.remindThunder;
                    state.settings.save();
                    break;
            }
        }

        if(Input.isPressed(134217728)){
            this.refresh();
        }
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final void refresh()
    {
        // Mirrors the flag into the element so the drawn switch matches settings.
        GameState state = GameState.getInstance();
        ((GroupElement)this.panel.findById(44)).altStateActive = state.settings.remindThunder;
    }
}
