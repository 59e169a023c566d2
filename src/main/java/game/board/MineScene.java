/*
 * Mine action panel: a Group drawn from a LayoutNode sprite, whose renderFrame reports which
 * control fired. Control 8 checks that another dig is allowed and that gold covers the price,
 * which is charged only after the free resets are used up; it then sets period to 8 and fades the
 * panel out. Control 6 just fades it out. While period is 8, every update calls the listener's
 * onComplete. The constructor pushes one pak cache layer, and update pops a layer on every call.
 */
package game.board;

import app.anim.FadeAction;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import m.bd.mine.MineItemLookup;

public final class MineScene extends Group {

    public UiCache clock;

    public int period;

    public LayoutNode sprite;

    public Listener listener;

    public AnimatedLayer layer;

    public MineScene() {
        GameState game = GameState.getInstance();
        game.pakCache.pushLayer();
        clock = game.createUiCache();
        // −1 means no dig has been requested; only 8 triggers the listener.
        period = -1;
    }

    /**
     * Fades the panel from 255 to 0 and passes the fade to removeChild, so the panel leaves its
     * container through that action.
     */
    private void startDig() {
        FadeAction fa = new FadeAction();
        FadeAction.start(fa, this, true, 6, 255, 0);
        container.removeChild(this, fa);
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return this.sprite.computeRect(id);
    }

    @Override
    public final void update() {
        // a paid dig is pending: notify the listener
        if (this.period == 8 && this.listener != null) {
            this.listener.onComplete(null);
        }

        this.clock.clear();

        Group.updateChildren(this);
        this.host.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action widgetToRemove) {
        Group.addChild(this, widget, widgetToRemove);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout sprite follows the widget origin each frame, and its alpha mixes opacity with
        // pointer state before the children draw over it.
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.sprite.draw(canvas);

        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int id = this.sprite.renderFrame();
        switch (id) {
            case 8:
                if (host.mineData.canMineMore()) {
                    int unit = 0;
                    // Digs are free until getMineTimesUsed reaches freeResetMapTimes. With 2 free
                    // resets, uses 0 and 1 cost nothing and the third costs getResetMapFBPrice.
                    if (host.mineData.getMineTimesUsed() >= host.mineData.freeResetMapTimes)
                        unit = host.mineData.getResetMapFBPrice();
                    if (host.getGold() >= unit) {
                        this.period = 8;
                        startDig();
                    } else {
                        Text text = NameResolver.nameOf(22050);
                        MatchScreen h = new MatchScreen();
                        h.castSpell(text, 6, 1, null);
                    }
                } else {
                    Text text = MineItemLookup.get(399792);
                    MatchScreen h = new MatchScreen();
                    h.castSpell(text, 6, 1, null);
                }
                break;
            case 6:
                // Closes without setting period, so the listener is not called.
                startDig();
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget widget, Action widgetToRemove) {
        Group.removeChild(this, widget, widgetToRemove);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
