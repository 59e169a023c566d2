/*
 * A page that shows layout resource 27 from view 17, with one toggle that flips the ornamental
 * rendering setting in the shared GameState. Drawing and task queuing work like the other pages in
 * this package. The toggle's look is set only in refresh. refresh runs once at construction, so
 * the first frame already matches the stored setting, and again whenever Input.isPressed reports
 * the tested mask.
 */
package app.ui.action;

import app.config.GameState;
import app.layout2.GroupElement;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public final class BlessingPage extends WidgetBase {
    public BlessingPage() {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 27;
        this.panel.hasPendingTasks();
        this.screenX = (int) this.panel.width2;
        this.screenY = (int) this.panel.height2;
        this.refresh();
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        this.screen.clear();
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.panel.posX = (short) Widget.originX(this);
        this.panel.posY = (short) Widget.originY(this);
        this.panel.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.panel.width2 = (short) this.screenX;
        this.panel.height2 = (short) this.screenY;
        this.panel.draw(canvas);
    }

    @Override
    public void runTasks() {
        int state = this.panel.renderFrame();
        if (Input.isTapped()) {
            switch (state) {
                // Element 43 is both the tap target and the element that refresh updates. The
                // setting flips on every tap, but the toggle only shows the new value once refresh
                // runs.
                case 43:
                    GameState gameState = GameState.getInstance();
                    gameState.settings.renderOrnamental = MathUtil.invert(gameState.settings.renderOrnamental);
                    break;
            }
        }
        if (Input.isPressed(134217728)) {
            this.refresh();
        }
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void refresh() {
        GameState gameState = GameState.getInstance();
        // The cast expects element 43 to be a GroupElement; any other type throws
        // ClassCastException.
        GroupElement optionPanel = (GroupElement) this.panel.findById(43);
        optionPanel.altStateActive = gameState.settings.renderOrnamental;
    }
}
