package app.arena.reward;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.arena.rank.ArenaData;
import app.config.AppState;
import app.config.GameState;
import app.fight.request.FightRequests;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Arena reward claim screen.
 *
 * <p>When the layout reports state 8, the pending arena award is granted,
 * the {@code "awardarena"} request is sent to the server and a fade action
 * is started.
 */
public final class ArenaRewardScreen extends Widget {

    /** The animated layout of the screen. */
    public LayoutNode stage;

    /** Effect element that is shown once its effect is ready. */
    public NestedEffectLayer battleField;

    /** Notified with null on each update, if set. */
    public Listener pendingDialog;

    /** Bounds used to offset the effect. */
    public Rect currentUnit;

    public GameState gameRoot = game;

    public UiCache timer;

    public ArenaRewardScreen() {
        gameRoot = GameState.getInstance();
        timer = gameRoot.createUiCache();
    }

    @Override
    public final Rect findById(int id) { return stage.computeRect(id); }
    @Override
    public final Widget findChild(Text name, boolean deep) { return null; }

    @Override
    public final void update() {
        timer.clear();
        if (pendingDialog != null) pendingDialog.onComplete(null);
    }

    @Override
    public final void queueTask(Action action) { Widget.addTask(this, action); }

    // ---- render ------------------------------------------------------------

    @Override
    public final void draw(Canvas2 canvas) {
        stage.posX = (short) Widget.originX(this);
        stage.posY = (short) Widget.originY(this);
        stage.alpha = Canvas2.blend(this.opacity, this.pointerState);

        if (!battleField.visible && battleField.effect.stage.isLoaded()) {
            battleField.visible = true;
            NestedEffectLayer pw = battleField;
            Rect hs = currentUnit;
            if (pw.effect.stage.isLoaded() && pw.effect.scaleX == 10000) {
                int height = pw.effect.bounds.height;
                int y = pw.effect.bounds.y;
                int halfH = hs.height >> 1;
                // Offset the effect by half the unit's height.
                pw.effect.setScreenXY(0, halfH);
            }
        }

        stage.draw(canvas);
    }

    // ---- per-frame tasks ---------------------------------------------------

    @Override
    public final void runTasks() {
        int frame = stage.renderFrame();
        switch (frame) {
        case 8:
            // State 8 — claim arena reward: send "awardarena" to the server.
            gameRoot.sound.play(0);
            int addAmt = gameRoot.arena.data.getAwardRank();
            int addReputation = gameRoot.arena.data.getAwardCount();

            ArenaData data = gameRoot.arena.data;
            data.game.addReputation(addReputation);
            data.game.addCoins(addAmt);
            data.game.rankBadge.show(0);

            data.isAward = 0;
            data.awardRanking = data.awardIndex;
            FightRequests fightRequests = data.game.session.fightRequests;

            int awardIdx = data.awardIndex;
            GameState gameState = GameState.getInstance();
            Text module = new Text("villagecp");
            Text section = new Text("arena");
            Text action = new Text("awardarena");
            JsonObject params = new JsonObject();
            Text k = new Text("addAmt");
            params.put(k, addAmt);
            k.value = "addReputation";
            params.put(k, addReputation);
            k.value = "awardRanking";
            params.put(k, awardIdx);
            params.put(new Text("opdate"), gameState.clock.now());
            AppState app = AppState.getInstance();

            gameState.session.send(
                    app.baseUrl,
                    module,
                    section,
                    action,
                    2009, params,
                    true, true, true, null);

            // Start the fade action on this screen.
            FadeAction fade = new FadeAction();
            FadeAction.start(fade, this, true, 6, 255, 0);
            DialogManager.show(this, fade);
            break;
        default:
            break;
        }
    }

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }
}
