/*
 * A full-size page that shows layout resource 5 from view 17 of its own UI cache, and whose only
 * action opens the login screen with a slide-in animation. The constructor creates the view and
 * stores its size in screenX and screenY. On every frame, draw writes the position, alpha and that
 * size back onto the panel. runTasks reads the frame's state from the panel and, on a tap that
 * gives state 19, builds and animates the login screen and then shows the main scene's overlay.
 * Tasks are queued and polled through the static helpers on Widget.
 */
package app.ui.action;

import app.anim.BoundsAction;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import m.bt.invite2.MainScene;
import game.login.LoginScreen;
import app.ui.Action;
import app.ui.Widget;

public final class ArenaPage extends WidgetBase {
    /**
     * screenX and screenY are read from the panel once, after resourceId is set, and draw writes
     * them back on every frame, so changing these fields resizes the panel.
     */
    public ArenaPage() {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 5;
        this.panel.hasPendingTasks();
        this.screenX = (int) this.panel.width2;
        this.screenY = (int) this.panel.height2;
    }

    /**
     * The page exposes no named children or rectangles, so both lookups always return null.
     */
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
        // Widget coordinates are narrowed to short, so a position outside -32768..32767 wraps
        // around.
        this.panel.posX = (short) Widget.originX(this);
        this.panel.posY = (short) Widget.originY(this);
        this.panel.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.panel.width2 = (short) this.screenX;
        this.panel.height2 = (short) this.screenY;
        this.panel.draw(canvas);
    }

    @Override
    public void runTasks() {
        // The state from renderFrame is only acted on when Input reports a tap, so holding or
        // moving over the panel does nothing here.
        int state = this.panel.renderFrame();
        if (Input.isTapped()) {
            switch (state) {
                case 19:
                    GameState gameState = GameState.getInstance();
                    gameState.sound.play(0);
                    LoginScreen screen = new LoginScreen();
                    // The login screen's view 4 is loaded and created the same way this page loads
                    // view 17, and its size is copied into screenX and screenY before the
                    // animation reads them.
                    screen.height = 0;
                    screen.gameState.loadScreen(4, -1);
                    screen.window = screen.gameState.createView(4);
                    screen.window.resourceId = 4;
                    screen.window.hasPendingTasks();
                    screen.screenX = screen.window.width2;
                    screen.screenY = screen.window.height2;
                    BoundsAction bounds = new BoundsAction();
                    // slide in from above the screen to the centre
                    int x = (ScreenMetrics.getScaledWidth() - screen.screenX) / 2;
                    int y = (ScreenMetrics.getScaledHeight() - screen.screenY) / 2;
                    // The start rectangle sits at y = -screenY, fully above the top edge, and the
                    // end rectangle is centred. For example, a 480x800 scaled screen with a
                    // 300x200 window gives x = 90, so the window moves from (90, -200) to (90,
                    // 300) at constant size.
                    BoundsAction.start(bounds, screen, false, 6, x,
                        0 - screen.screenY, screen.screenX, screen.screenY, x, y,
                        screen.screenX, screen.screenY);
                    // The interaction area is the window's own size, anchored at 0,0.
                    Widget.beginInteraction(screen, bounds, 0, 0, screen.screenX, screen.screenY);
                    ((MainScene) this.container.container).showOverlay();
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
