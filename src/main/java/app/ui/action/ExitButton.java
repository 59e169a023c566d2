/*
 * Draws a panel from layout screen 17 with resource 18. On a tap of the element with id 25 it
 * plays sound 0, and if AppState's nickText is neither null nor empty it hands that text to a new
 * MatchScreen through castSpell(nickText, 6, 1, null). The constructor sizes the widget from the
 * panel, and draw writes position, alpha and size back into the panel before painting it.
 */
package app.ui.action;

import app.config.AppState;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.dialog.MatchScreen;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public final class ExitButton extends WidgetBase {

    public ExitButton()
    {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 18;
        this.panel.hasPendingTasks();
        // The panel's own size becomes the widget's starting size; draw copies screenX and screenY
        // back each time, so changing them resizes the panel.
        this.screenX = this.panel.width2;
        this.screenY = this.panel.height2;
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
        this.panel.width2 = (short) this.screenX;
        this.panel.height2 = (short) this.screenY;
        this.panel.draw(canvas);
    }

    @Override
    public final void runTasks()
    {
        // The value from renderFrame is what the tap switch tests; any value other than 25 leaves
        // the tap without effect.
        int frame = this.panel.renderFrame();
        if(Input.isTapped()){
            GameState state;
            AppState appState;
            switch(frame) {
                case 25:
                    (state = GameState.getInstance()).sound.play(0);
                    if(GameState.isNullOrEmpty((appState = AppState.getInstance()).nickText)){
                        break;
                    }

                    new MatchScreen().castSpell(appState.nickText, 6, 1, null);
                    break;
            }
        }

        Input.isPressed(134217728);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final void refresh()
    {
    }
}
