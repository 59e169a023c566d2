/*
 * Scene for exchanging yellow points for money at the configured rate. The slider's handler writes
 * the chosen unit count into amount. Every frame, draw turns amount into points spent and money
 * received and writes both, with the current point balance, into labels. Confirming checks the
 * balance, then sends an exchange request; ExchangeResultHandler handles the reply and clamps
 * amount and the slider range.
 */
package app.village7;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.money.FbMoneyReward;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.widget.SliderView;

public final class ExchangeScene extends Group {
    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    public SliderView scrollBase;
    public Text totalFormat;
    /**
     * Units chosen on the slider; each unit costs exchangeRate.minAmt points.
     */
    public int amount;
    public LayoutNode view;
    public Listener listener;
    public TiledImageLayer totalLabel;
    public TiledImageLayer sceneLabel;
    public Text itemName;
    public UiCache scene;

    public ExchangeScene() {
        super();
        scrollBase = (SliderView) unset;
        scene = game.createUiCache();
    }

    @Override
    public final void update() {
        scene.clear();
        Group.layoutChildren(this);
        // The listener is called on every update with a null actor.
        if (listener != null)
            listener.onComplete(null);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        view.posX = ((short) Widget.originX(this));
        view.posY = ((short) Widget.originY(this));
        view.alpha = Canvas2.blend(opacity, pointerState);

        // Show the current point total
        Text total = Text.valueOf(game.getYellowPoints());
        // The balance is read anew each frame, so any change to it shows on the next frame.
        totalLabel.image = totalFormat.replace(game.placeholder0, total);

        // Points spent = amount × minimum exchange unit
        int totalCP = amount * game.exchangeRate.minAmt;
        // For example, amount 3 with minAmt 10 spends 30 points.
        Text value = Text.valueOf(totalCP);
        Text label = itemName.replace(game.placeholder0, value);

        // Amount received = points spent × rate / 100
        int moneyReceived = totalCP * game.exchangeRate.rate / 100;
        // With rate 150, 30 points give 30 × 150 / 100 = 45. Integer division drops fractions, so
        // 10 points at rate 15 give 1.
        Text money = Text.valueOf(moneyReceived);
        Text receivedText = label.replace(game.placeholder1, money);
        sceneLabel.image = receivedText;

        view.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // The value that renderFrame returns picks the action: 44 closes and 58 confirms.
        int action = view.renderFrame();
        switch (action) {
            // Close
            case 44: {
                game.sound.play(0);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 0x06, 255, 0);
                DialogManager.show(this, fade);
                break;
            }
            // Confirm exchange
            case 58: {
                int yellowPoints = game.getYellowPoints();
                int willNum = amount * game.exchangeRate.minAmt;
                // Checked before sending, so a request never asks for more points than the balance
                // holds; for example, 4 units of 10 points need at least 40.
                if (willNum <= yellowPoints) {
                    game.sound.play(0);
                    ExchangeResultHandler handler = new ExchangeResultHandler();
                    handler.scene = this;
                    FbMoneyReward reward = game.session.calendarModule;
                    GameState state = GameState.getInstance();
                    Text villagecp = new Text("villagecp");
                    Text yellow = new Text("yellow");
                    Text exchangeFb = new Text("exchangeFB");
                    JsonObject params = new JsonObject();
                    params.put(new Text("yellow"), willNum);
                    AppState app = AppState.getInstance();
                    // The points amount is the only parameter, and the handler gets the reply
                    // under request code 0x2008.
                    state.session.send(app.baseUrl, villagecp, yellow, exchangeFb, 0x2008, params, true, true, true, handler);
                } else {
                    // When the balance is short, sound 13 and a notice take the place of the
                    // request.
                    game.sound.play(13);
                    Text nameText = NameResolver.nameOf(22017);
                    MatchScreen screen = new MatchScreen();
                    screen.castSpell(nameText, 6, 1, null);
                }
                break;
            }
        }
        // Input is dispatched after the frame action has been handled.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
