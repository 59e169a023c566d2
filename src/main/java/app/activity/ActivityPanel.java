/*
 * Shows a screen where the player pays a cost taken from the VIP panel to receive 40 mana per
 * trade, with trades limited by a VIP reward item. initialize must run first: it builds the scene
 * from screen 70 and binds the label, effect layer and rect that draw and runTasks read. Each
 * frame, draw refreshes the label from player attributes 12 and 15, and runTasks sends the scene's
 * frame result to the trade or close handler. Trades made are counted and reported to the task
 * board when update runs.
 */
package app.activity;

import app.sprite.Margin;
import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.payment2.PayUtil;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;
import m.cf.vip.VipPanel;
import m.cf.vip.VipRewardItem;

public final class ActivityPanel extends Widget {
    public Listener dialog;
    /**
     * The constructor replaces this value with GameState.getInstance().
     */
    public GameState game = (GameState) ActivityPanel.sharedGame;
    public LayoutNode scene;
    public AnimatedLayer pageView;
    public Text labelKey;
    /**
     * Trades completed while the panel is open; update adds this total to the sendTrade task's
     * progress.
     */
    public int tradeCount;
    /**
     * Effect layer at scene id 10, hidden until its effect stage loads, then placed once in draw.
     */
    public NestedEffectLayer battle;
    /**
     * Bounds of scene element 10, used to place the effect vertically.
     */
    public Rect sprite;
    /**
     * UI cache created by the game; it loads screen 70 and is cleared in update.
     */
    public UiCache manager;

    public ActivityPanel() {
        this.game = GameState.getInstance();
        this.manager = this.game.createUiCache();
    }

    @Override
    public final void update() {
        // Progress is reported only when at least one trade happened, so a panel closed without
        // trading leaves the task untouched.
        if (this.tradeCount > 0) {
            this.game.taskBoard.addProgress(this.game.taskBoard.sendTradeKey, this.tradeCount);
        }
        this.manager.clear();
        if (this.dialog != null) {
            // Notifies the listener with no result; initialize sets dialog to null, so this fires
            // only if a caller assigns one afterwards.
            this.dialog.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The scene is repositioned and re-blended every frame so it follows the widget's origin
        // and fade.
        this.scene.posX = (short) Widget.originX(this);
        this.scene.posY = (short) Widget.originY(this);
        this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        VipPanel vipPanel = this.game.vip;
        int bonusLimit = VipPanel.getBonusLimit();
        VipPanel vipPanel1 = this.game.vip;
        // Attribute 12 selects the VIP reward item; its third count minus the used trades in
        // attribute 15 gives trades left, e.g. 5 - 2 = 3.
        int rewardIndex = this.game.player.attributes.get(12);
        VipRewardItem item = (VipRewardItem) this.game.vip.vipItems.get(rewardIndex);
        int usedCount = this.game.player.attributes.get(15);
        int remaining = item.getCount3() - usedCount;
        // label text is filled with the cost, the income and the trades left
        Text text1 = Text.valueOf(bonusLimit);
        Text text2 = this.labelKey.replace(this.game.placeholder0, text1);
        // 40 is the fixed income per trade, the same amount runTasks credits through addMana and
        // reports as "income".
        Text text3 = Text.valueOf(40);
        Text text4 = text2.replace(this.game.placeholder1, text3);
        Text text5 = Text.valueOf(remaining);
        Text text6 = text4.replace(this.game.placeholder2, text5);
        this.pageView.name = text6;
        // Runs once: visible is set at the end, so later frames skip this block. At effect scale
        // 10000 the effect is placed at half the rect's height, e.g. a rect 120 high gives y 60.
        if (!this.battle.visible && this.battle.effect.stage.isLoaded()) {
            NestedEffectLayer h = this.battle;
            Rect rect = this.sprite;
            if (h.effect.stage.isLoaded() && h.effect.scaleX == 10000) {
                int right = ((Margin) h.effect.frameList.get(0)).right;
                int bottom = ((Margin) h.effect.frameList.get(0)).bottom;
                int halfHeight = rect.height >> 1;
                h.effect.setScreenXY(0, halfHeight);
            }
            this.battle.visible = true;
        }
        this.scene.draw(canvas);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void runTasks() {
        // The value from renderFrame selects the handler; any value other than 8 or 9 does
        // nothing.
        switch (this.scene.renderFrame()) {
            // trade button
            case 8: {
                // A stale manor is refreshed instead of trading, so no local state changes before
                // the client is current.
                if (this.game.isManorStale()) {
                    this.game.sound.play(13);
                    ManorRequests manor = this.game.session.buildingModule;
                    ManorRequests.refreshManor();
                    break;
                }
                int rewardIndex = this.game.player.attributes.get(12);
                VipRewardItem item = (VipRewardItem) this.game.vip.vipItems.get(rewardIndex);
                int usedCount = this.game.player.attributes.get(15);
                // With no trades left, plays sound 13, shows message text 22073 and changes
                // nothing.
                if (item.getCount3() - usedCount <= 0) {
                    this.game.sound.play(13);
                    new MatchScreen().castSpell(NameResolver.nameOf(22073), 6, 1, null);
                    break;
                }
                VipPanel vipPanel = this.game.vip;
                int bonusLimit = VipPanel.getBonusLimit();
                // The cost must not exceed player attribute 0; otherwise message 22050 is shown
                // and nothing is spent.
                if (bonusLimit > this.game.player.attributes.get(0)) {
                    this.game.sound.play(13);
                    new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
                    break;
                }
                // Local state changes before the request is sent: the used count goes back into
                // attribute 15, 40 mana is added and the cost is subtracted through addGold.
                this.game.sound.play(0);
                VipPanel vipPanel1 = this.game.vip;
                usedCount++;
                this.game.player.attributes.set(15, usedCount);
                this.game.addMana(40);
                this.game.addGold(0 - bonusLimit);
                PayUtil payUtil = this.game.session.eventModule;
                GameState game1 = GameState.getInstance();
                Text villageKey = new Text("villagecp");
                Text userKey = new Text("user");
                Text manaTradeKey = new Text("manaTrade");
                // The request body carries income 40 and FBAmt equal to the cost, sent as a
                // villagecp/user/manaTrade call with id 6501.
                JsonObject params = new JsonObject();
                Text textKey = new Text();
                textKey.value = "income";
                params.put(textKey, 40);
                textKey.value = "FBAmt";
                params.put(textKey, bonusLimit);
                AppState appState = AppState.getInstance();
                game1.session.send(appState.baseUrl, villageKey, userKey, manaTradeKey, 6501, params, true, true, true, null);
                // Counted for update, which reports the total to the task board.
                this.tradeCount++;
                break;
            }
            // close button
            case 9: {
                this.game.sound.play(0);
                // Fades out from 255 to 0 over 6 steps while the dialog manager handles the close.
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 6, 255, 0);
                DialogManager.show(this, fade);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final Widget findChild(Text text, boolean flag) {
        // No child lookup by text is done here; the result is always null.
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return this.scene.computeRect(id);
    }

    /**
     * Must run before draw or runTasks, since it assigns scene, battle, sprite, pageView and
     * labelKey.
     */
    public final void initialize() {
        this.manager.loadScreen(70, -1);
        this.scene = this.manager.createView(70);
        this.scene.setBounds(0, 0, this.screenX, this.screenY);
        this.dialog = null;
        this.battle = (NestedEffectLayer) this.scene.findById(10);
        this.sprite = this.scene.computeRect(10);
        // Effect data comes from pak 501; the layer stays hidden until draw sees its stage loaded.
        this.battle.effect = this.game.pakCache.getPakById(501, null);
        this.battle.visible = false;
        this.pageView = (AnimatedLayer) this.scene.findById(4);
        // Template text 108282 holds the three placeholders that draw fills.
        this.labelKey = GameState.getInstance().nameTable.nameOf(108282);
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, false, 6, 0, 255);
        // Fades in from 0 to 255 and starts interaction with the scene centered, e.g. a 400-wide
        // scene on an 800-wide screen starts at x 200.
        Widget.beginInteraction(this, fade, (this.screenX - this.scene.width2) / 2, (this.screenY - this.scene.height2) / 2, this.scene.width2, this.scene.height2);
    }
}
