/*
 * Shows the login-reward overlay and handles its tap in runTasks, reading game.loginReward. A
 * frame result of 52 plays a sound, then grants the reward and reports it to the server if it has
 * not been claimed yet. It then fades the overlay out through DialogManager. Each update clears
 * the UI cache and calls the dismiss listener before updating children.
 */
package app.village2;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.config.AppState;
import app.config.GameState;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.json.JsonObject;
import app.rewards.TextLookup;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Action;
import app.ui.Widget;
import app.village.VillageData;
import app.payment2.PayUtil;

/**
 * Village login-reward overlay. On tap it grants the pending reward once,
 * reports it to the server and fades out.
 */
public final class VillageScene extends Group {

    /** Layout of the overlay. */
    public LayoutNode state;
    /** Callback to dismiss the overlay. */
    public Listener listener;
    /** The loaded scene root element. */
    public GroupElement scene;
    public UiCache manager;

    public VillageScene() {
        this.manager = game.createUiCache();
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        this.manager.clear();
        if (this.listener != null) {
            this.listener.onComplete(null);
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public void addChild(Widget child, Action callback) {
        Group.addChild(this, child, callback);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.state.posX = (short) Widget.originX(this);
        this.state.posY = (short) Widget.originY(this);
        this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.state.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        VillageData data = game.loginReward;
        // An already claimed reward switches the scene's image to text 456965 on every tick.
        if (data.initialized) {
            this.scene.imageRef = TextLookup.get(456965);
        }
        int frame = this.state.renderFrame();
        switch (frame) {
            case 52:
                game.sound.play(0);
                // The claim check guards only the grant and the report; the sound and the fade run
                // on every tap.
                if (!data.initialized) {
                    // The time is read before granting and is sent as opdate.
                    int now = game.clock.now();
                    // Reward fields feed differently named adders: diamonds go to addGoods, energy
                    // to addMana, keys to addExp and cards to addReputation.
                    game.addCoins(data.coins);
                    game.addGold(data.gold);
                    game.addGoods(data.diamonds);
                    game.addMana(data.energy);
                    game.addExp(data.keys);
                    game.addTicket(data.tickets);
                    game.addReputation(data.cards);
                    // The reward is marked claimed before the request is sent, so a later tap
                    // skips both the grant and the report.
                    data.initialized = true;
                    PayUtil call = game.session.eventModule;
                    // Report the claimed reward to the server
                    GameState _gs2 = GameState.getInstance();
                    Text path = new Text("villagecp");
                    Text method = new Text("user");
                    Text file = new Text("loginReward");
                    JsonObject form = new JsonObject();
                    Text key = new Text();
                    {
                        key.value = "opdate";
                    }
                    form.put(key, now);
                    AppState _as5 = AppState.getInstance();
                    // Only the claim time goes in the form; the granted amounts are not sent.
                    _gs2.session.send(_as5.baseUrl, path, method, file, 0x1968, form, true, true, true, null);
                }
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 6, 255, 0);
                DialogManager.show(this, fade);
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
