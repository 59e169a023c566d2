/*
 * Shows an arena ranking screen. requestRanking loads layout screen 147 into frame, records the
 * list area and fades the page in. Each frame, runTasks lays out the children, moves pendingState
 * into currentState, renders the frame to learn which element was clicked, and dispatches input.
 * draw paints the frame and keeps the ScrollList in packet sized to that area. RankingLoader fills
 * rankList and packet and sets pendingState to RESPONSE_RANKING, after which a click on element 23
 * fades the page out through a dialog.
 */
package app.arena.page;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ArenaPage extends Group {
    // The state the next frame switches to (-1 none) and the current one.
    public int pendingState = REQUEST_RANKING;
    public int currentState = -1;


    public Listener listener;
    public LayoutNode frame;

    /**
     * Built by RankingLoader on its first successful response and null before that, so draw checks
     * it before setting bounds.
     */
    public ScrollList packet;
    /**
     * Rect of element 22, computed once in requestRanking; draw copies it onto packet on every
     * frame.
     */
    public Rect pos;

    /**
     * Sorted RankingEntry objects, replaced with a new list by RankingLoader on each successful
     * response.
     */
    public ObjectList rankList = null;

    public UiCache scene = game.createUiCache();

    @Override
    public Widget findChild(Text name, boolean includeDescendants) {
        return Group.findChildAt(this, name, includeDescendants);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        // The cache is cleared before the children update; if a listener is set, it is notified
        // with null on every update.
        scene.clear();

        Group.updateChildren(this);

        if (listener != null) {
            listener.onComplete(null);
        }
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // The frame is moved to the widget origin on each draw, so it follows the page; alpha
        // combines opacity and pointer state.
        int alpha = Canvas2.blend(opacity, pointerState);
        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.alpha = alpha;

        frame.draw(canvas);

        if (packet != null) {
            Widget.setBounds(packet, pos.x, pos.y, pos.width, pos.height);
        }

        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);

        // A pending state is consumed once: it becomes current and pendingState returns to -1, so
        // the setup switch runs once per transition.
        if (pendingState >= 0) {
            currentState = pendingState;
            pendingState = -1;

            switch(currentState) {
                case REQUEST_RANKING: {
                    RankingLoader listener = new RankingLoader();

                    listener.page = this;

                    break;
                }
            }
        }

        // renderFrame returns the id of the element clicked this frame, and it is evaluated in
        // every state.
        int clickedId = frame.renderFrame();

        switch (currentState) {
            case REQUEST_RANKING: {
                // REQUEST_RANKING lasts a single frame, because the next runTasks promotes this
                // pending value to current.
                this.pendingState = RESPONSE_RANKING;

                break;
            }

            case RESPONSE_RANKING: {
                switch (clickedId) {
                    case 23: {
                        FadeAction read = new FadeAction();

                        // The fade runs in the reverse direction of the one in requestRanking (255
                        // down to 0) and is handed to DialogManager. Input is still dispatched
                        // before the early return.
                        FadeAction.start(read, this, true, 6, 255, 0);
                        DialogManager.show(this, read);

                        Group.dispatchInput(this);

                        return;
                    }
                    default:  {

                        break;
                    }
                }

                break;
            }
        }

        Group.dispatchInput(this);
    }

    public void requestRanking() {
        this.listener = null;
        // Screen 147 is loaded before a view is created from it.
        this.scene.loadScreen(147, -1);

        LayoutNode view = scene.createView(147);

        this.frame = view;
        this.frame.resourceId = 9;

        // The frame takes the page's screenX and screenY, so those must be set before this call.
        this.frame.width2 = (short)this.screenX;
        this.frame.height2 = (short)this.screenY;
        this.pos = this.frame.computeRect(22);
        // Resetting this makes the next runTasks enter REQUEST_RANKING again, even after an
        // earlier response.
        this.pendingState = REQUEST_RANKING;

        FadeAction fade = new FadeAction();

        // Fades from 0 up to 255 while beginInteraction covers the whole page area.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, screenX, screenY);
    }


    @Override
    public void removeChild(Widget child, Action removalTask) {
        Group.removeChild(this, child, removalTask);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public static final int REQUEST_RANKING = 0;
    public static final int RESPONSE_RANKING = 1;

}
