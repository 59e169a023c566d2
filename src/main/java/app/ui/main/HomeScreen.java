/*
 * Full-screen group hosting the home list; it fades out and reports to connection when closed. The
 * constructor pushes a pak cache layer and creates the UI cache, and update pops the layer and
 * notifies connection with null. sprite and view must be set before the first frame, since draw,
 * runTasks and the 9808 handler use them.
 */
package app.ui.main;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.dialog.ListView;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.session2.WeddingDay;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class HomeScreen extends Group {

    public WeddingDay panel;
    public ListView scene;
    public UiCache canvas;
    public Listener connection;
    public LayoutNode sprite;
    public Rect view;
    /**
     * Selected list index, kept across list rebuilds and sent in the close packet.
     */
    public int state;

    public HomeScreen() {
        init_primary();
    }

    private void init_primary() {
        host.pakCache.pushLayer();
        canvas = host.createUiCache();
    }

    @Override
    public final void update() {
        canvas.clear();
        Group.updateChildren(this);
        host.pakCache.popLayer();
        if (connection != null) {
            connection.onComplete(null);
        }
    }

    @Override
    public final void addChild(Widget x, Action cb) {
        Group.addChild(this, x, cb);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int alpha = Canvas2.blend(opacity, pointerState);
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.alpha = alpha;
        sprite.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void queueTask(Action x) {
        Widget.addTask(this, x);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int frame = sprite.renderFrame();
        // Element 5 closes the screen only for players above level 0.
        if (host.player.getLevel() > 0) {
            switch (frame) {
                case 5:
                    host.sound.play(0);
                    sendPacket(null);
                    break;
                default:
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    public final void sendPacket(HeatList packet) {
        FadeAction h = new FadeAction();
        // Fades alpha from 255 to 0 over 6 and hands the fade to DialogManager, then passes the
        // packet, which may be null, to connection.
        FadeAction.start(h, this, true, 6, 255, 0);
        DialogManager.show(this, h);
        if (connection != null) {
            connection.onComplete(packet);
        }
    }

    @Override
    public final void removeChild(Widget x, Action cb) {
        Group.removeChild(this, x, cb);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

}
