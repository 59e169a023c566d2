/*
 * A page that shows layout resource 15 from view 17. Its single action, a tap that gives state 26,
 * plays sound 0 and opens a confirmation dialog. The dialog's listener is a CommandHandler bound
 * to this page with command 4. Position, alpha and size are written to the panel on every draw
 * from the page's own fields, and refresh has nothing to update.
 */
package app.ui.action;

import app.config.GameState;
import app.dialog.GameDialog;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import m.bt.invite.RewardText;
import app.ui.Action;
import app.ui.Widget;

public final class MailPage extends WidgetBase {
    public MailPage() {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 15;
        this.panel.hasPendingTasks();
        this.screenX = (int) this.panel.width2;
        this.screenY = (int) this.panel.height2;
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
        // screenX and screenY were taken from the panel in the constructor, so writing them on
        // every frame keeps the panel at that size unless the fields change.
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
                case 26:
                    GameState gameState = GameState.getInstance();
                    gameState.sound.play(0);
                    CommandHandler commandHandler = new CommandHandler();
                    // The handler is bound to this page before the dialog is built, then passed as
                    // the dialog's first listener, with null as the second.
                    commandHandler.bind(this, 4);
                    Text titleText = RewardText.lookupText(485019);
                    Text messageText = RewardText.lookupText(485012);
                    GameDialog dialog = new GameDialog();
                    dialog.showWithListeners(titleText, messageText, 6, commandHandler, null);
                    break;
            }
        }
        Input.isPressed(134217728);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void refresh() {
    }
}
