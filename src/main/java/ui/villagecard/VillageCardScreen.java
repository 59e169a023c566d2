/*
 * Lets the player pick a count, cardId, see its cost and rewards, and send it to the visited
 * target. draw rebuilds the title and stats text from cardId on every frame, so a change made by
 * CardLevelListener shows on the next frame. runTasks closes the screen on control 46. On control
 * 58 it checks gold against the cost, then posts request 9704 with a CardSendHandler, which
 * reports success and closes the screen.
 */
package ui.villagecard;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.widget.SliderView;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.api.NameCardHandler;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageCardScreen extends Group {

    public LayoutNode layoutNode;
    public TiledImageLayer titleView;
    public TiledImageLayer statsView;
    public UiCache resources;
    public Listener listener;

    public SliderView cardData = (SliderView) VillageCardScreen.NONE;

    /**
     * Title template in which placeholder0 becomes the count and placeholder1 the cost; it must be
     * set before the first draw.
     */
    public Text cardName;
    /**
     * Stats template in which placeholder0 becomes the mana reward and placeholder1 the reputation
     * reward.
     */
    public Text cardStats;
    /**
     * Count to send. It starts at 1, and sending is skipped while it is 0 or less.
     */
    public int cardId;
    public int savedIndex;
    public int pendingId;

    /**
     * Pushes a pak cache layer that update pops again.
     */
    public VillageCardScreen() {
        host.pakCache.pushLayer();
        resources = host.createUiCache();

        cardId = 1;
        pendingId = -999;
    }

    @Override
    public Widget findChild(Text name, boolean deep) {
        return findChildAt(this, name, deep);
    }

    @Override
    public Rect findById(int layoutId) {
        if (layoutId >= 1000) {
            return null;
        }
        return layoutNode.computeRect(layoutId);
    }

    @Override
    public void update() {
        // Clears the cache and updates the children, pops the layer pushed by the constructor,
        // then notifies the listener.
        resources.clear();
        updateChildren(this);

        host.pakCache.popLayer();

        if (listener != null) {
            listener.onComplete(this);
        }
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action listener) {
        addChild(this, child, listener);
    }

    @Override
    public void draw(Canvas2 canvas) {
        layoutNode.posX = (short) Widget.originX(this);
        layoutNode.posY = (short) Widget.originY(this);
        layoutNode.alpha = Canvas2.blend(opacity, pointerState);

        // Rewards scale linearly with the count: cardId 3 with a manaReward of 10 shows 30 mana.
        // The cost comes from sumMoney, not from a multiplication.
        Text names = Text.valueOf(cardId);
        Text prices = Text.valueOf(host.activity.sumMoney(cardId));
        Text titleText = cardName.replace(host.placeholder0, names).replace(host.placeholder1, prices);
        titleView.image = titleText;

        Text manaText = Text.valueOf(cardId * host.activity.manaReward);
        Text manaStats = cardStats.replace(host.placeholder0, manaText);

        Text reputationText = Text.valueOf(cardId * host.activity.reputationReward);
        Text statsText = manaStats.replace(host.placeholder1, reputationText);

        statsView.image = statsText;

        layoutNode.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        switch (layoutNode.renderFrame()) {
            case 46: {
                host.sound.play(0);
                showMenu();
                break;
            }

            case 58: {
                if (cardId > 0) {
                    int cost = host.activity.sumMoney(cardId);
                    // Gold strictly below the cost shows text 22050 and sends nothing; gold equal
                    // to the cost is enough.
                    if (host.getGold() < cost) {
                        Text insufficient = NameResolver.nameOf(22050);
                        new MatchScreen().castSpell(insufficient, 6, 1, null);
                    } else {
                        CardSendHandler sendHandler = new CardSendHandler();
                        sendHandler.owner = this;
                        host.sound.play(0);
                        NameCardHandler cardHandler = host.session.nameCard;
                        Text name = host.activity.target.userName;
                        int id = host.activity.target.userId;
                        int count = cardId;
                        GameState config = GameState.getInstance();
                        // The request carries the target's name and id, lastId set to
                        // Integer.MAX_VALUE, and the count. CardSendHandler matches code 9704 in
                        // the reply.
                        Text module = new Text("villagecp");
                        Text page = new Text("nameCard");
                        Text command = new Text("sendFlower");
                        JsonObject params = new JsonObject();
                        Text key = new Text("");
                        key.value = "";
                        params.put(key, name);
                        key.value = "";
                        params.put(key, id);
                        key.value = "lastId";
                        params.put(key, Integer.MAX_VALUE);
                        key.value = "count";
                        params.put(key, count);
                        AppState app = AppState.getInstance();
                        config.session.send(app.baseUrl, module, page, command, 9704, params, true, true, true, sendHandler);
                    }
                }
                break;
            }
        }

        // Children are laid out and input is dispatched after the control handling on every call.
        layoutChildren(this);
        dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action listener) {
        removeChild(this, child, listener);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Starts a FadeAction on this screen and passes it to DialogManager.show; used for control 46
     * and by CardSendHandler after a send.
     */
    public void showMenu() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        DialogManager.show(this, action);
    }
}
