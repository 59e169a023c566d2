package app.arena.rank;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.ScrollList;
import app.fight.request.FightRequests;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Arena top-rank leaderboard screen.
 *
 * <p>Step 0 sends {@code "toprank"} to the server. On response, the
 * {@link TopRankingHandler} fills {@link #rankingList} with rank entries and
 * creates a {@link ScrollList} for display.
 */
public final class ArenaTopRankScreen extends Group {
    // The step the next frame switches to (-1 none; the opener sets 0) and the current one.
    public int nextStep = -1;
    public int step = -1;


    /** The animated layout of the screen. */
    public LayoutNode hero;

    /** Scrollable view of rank entries. */
    public ScrollList rankingView;

    /** Bounds applied to {@link #rankingView} on each draw. */
    public Rect rankingSource;

    /** Notified with null on each update, if set. */
    public Listener screenController;

    /** Server response — populated after the toprank request. */
    public ObjectList rankingList = null;

    public UiCache rankTimer = game.createUiCache();

    public ArenaTopRankScreen() {
    }

    @Override
    public final Rect findById(int id) { return null; }
    @Override
    public final Widget findChild(Text name, boolean deep) { return Group.findChildAt(this, name, deep); }

    @Override
    public final void update() {
        rankTimer.clear();
        Group.updateChildren(this);
        if (screenController != null) screenController.onComplete(null);
    }

    @Override
    public final void queueTask(Action action) { Widget.addTask(this, action); }
    @Override
    public final void addChild(Widget child, Action revInfo) { Group.addChild(this, child, revInfo); }

    // ---- render ------------------------------------------------------------

    @Override
    public final void draw(Canvas2 canvas) {
        int opacity = Canvas2.blend(this.opacity, this.pointerState);
        hero.posX = (short) Widget.originX(this);
        hero.posY = (short) Widget.originY(this);
        hero.alpha = opacity;

        hero.draw(canvas);

        if (rankingView != null) {
            Widget.setBounds(rankingView,
                rankingSource.x, rankingSource.y,
                rankingSource.width, rankingSource.height);
        }

        Group.drawChildren(this, canvas);
    }

    // ---- per-frame tasks ---------------------------------------------------

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        if (this.nextStep >= 0) {
            this.step = this.nextStep;
            this.nextStep = -1;

            // Hide layout element 21 whenever a new step begins.
            ((NestedEffectLayer) hero.findById((byte) 21)).visible = false;
            switch (this.step) {
            case 0:
                // Step 0 — request the top ranking; the handler fills the list.
                TopRankingHandler handler = new TopRankingHandler();
                handler.scene = this;
                FightRequests fightRequests = game.session.fightRequests;

                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text section = new Text("arena");
                Text action = new Text("toprank");
                JsonObject params = new JsonObject();
                AppState app = AppState.getInstance();
                gameState.session.send(
                        app.baseUrl,
                        module,
                        section,
                        action,
                        2003, params,
                        false, true, true, handler);
                break;
            }
        }

        int frame = hero.renderFrame();
        switch (this.step) {
        case 1:
            switch (frame) {
            case 44:
                // Step 1, state 44 — start the fade action, then dispatch input.
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 6, 255, 0);
                app.dialog.DialogManager.show(this, fade);
                Group.dispatchInput(this);
                return;
            default:
                Group.dispatchInput(this);
                return;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget w, Action revInfo) { Group.removeChild(this, w, revInfo); }
    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }
}
