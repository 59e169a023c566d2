/*
 * A page that shows layout resource 12, with one control, element 37, tied to the remembered flag
 * of GameState.sCodeState. A tap while the flag is set clears it and sends the code with the new
 * flag through the network client. A tap while the flag is clear opens the home screen instead of
 * setting the flag. The control's look is copied from the flag on each frame, except while
 * Input.isHeld reports the tested mask.
 */
package app.ui.action;

import app.config.AppState;
import app.config.GameState;
import app.layout2.GroupElement;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.main.HomeScreen;
import app.ui.Action;
import app.ui.Widget;

public final class OptionPage extends WidgetBase {
    public GroupElement optionPanel;

    public OptionPage() {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 12;
        this.panel.hasPendingTasks();
        this.screenX = (int) this.panel.width2;
        this.screenY = (int) this.panel.height2;
        // Element 37 is looked up once and kept, because runTasks writes its state on most frames.
        // The cast throws ClassCastException if the element is not a GroupElement.
        this.optionPanel = (GroupElement) this.panel.findById(37);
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
                case 37: {
                    GameState gameState = GameState.getInstance();
                    // The flag is cleared locally before updateRole is called, so the request
                    // carries false.
                    if (gameState.sCodeState.remembered) {
                        gameState.sCodeState.remembered = false;
                        AppState appState = AppState.getInstance();
                        appState.netClient.updateRole(gameState.sCodeState.code, gameState.sCodeState.remembered);
                    } else {
                        HomeScreen homeScreen = new HomeScreen();
                        homeScreen.enter(true);
                    }
                    break;
                }
            }
        }
        // While the mask is held, the control keeps the state it last had instead of following the
        // flag.
        if (!Input.isHeld(134217728)) {
            GameState gameState = GameState.getInstance();
            this.optionPanel.altStateActive = gameState.sCodeState.remembered;
        }
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void refresh() {
    }
}
