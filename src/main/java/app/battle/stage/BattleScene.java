/*
 * Stage popup that draws a layout with a countdown to the exchange event's end and shows cost
 * labels coloured by whether the player can afford them. Each frame runTasks recomputes the
 * countdown, asks the view which element was hit, and either shows a message through MatchScreen,
 * starts the city ActionHandler for the stage, or fades the popup out. refreshLabels has to be
 * called after state changes, since drawing never rebuilds the labels itself. update notifies the
 * optional listener with this scene after the children have been updated.
 */
package app.battle.stage;

import app.anim.FadeAction;
import app.config.NameResolver;
import app.dialog.DialogManager;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.game.hud.GameHud;
import app.layout.AnchorPanel;
import app.layout2.LayoutNode;
import app.layout2.IndexedElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reward.RewardLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BattleScene extends Group {

    public LayoutNode view;
    public Listener listener;
    /**
     * Placed each frame into the view's rect 3, converted to coordinates local to this scene.
     */
    public ScrollList cursor;
    public AnchorPanel effect;
    public StageInfo state;
    public Text timeText;
    public Text costText;
    public Text rewardText;
    /**
     * Colour value applied to a cost label when the player has enough; otherwise the fixed
     * 0xFFFF0000 value is used.
     */
    public int okColor;
    public TiledImageLayer infoPanel;
    /**
     * Template for the countdown text; placeholder0 is replaced by the formatted secondsLeft.
     */
    public Text formatter;
    public int secondsLeft;
    public UiCache timer;

    public BattleScene() {
        // Pushes a pak cache layer; update pops one, and the UI cache created next is cleared at
        // the start of every update.
        game.pakCache.pushLayer();
        this.timer = game.createUiCache();
    }

    /**
     * Starts a fade on this scene and hands it to DialogManager; used both by the close button and
     * after a battle starts.
     */
    private void showPopup() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    @Override
    public final Rect findById(int id) {
        // Only ids below 1000 resolve to layout rects; any larger id yields null.
        if (id < 1000) {
            return view.computeRect(id);
        }
        return null;
    }

    @Override
    public final void update() {
        // The HUD is looked up by name in the screen tree each update, so it must exist whenever
        // this scene updates.
        GameHud hud = (GameHud) Group.findChildAt(game.screens, game.hudName, true);
        hud.checkEventWindow();
        this.timer.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (this.listener != null) {
            this.listener.onComplete(this);
        }
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 g) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        // Fields are set before view.draw because the layout reads position and alpha from the
        // node during drawing.
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        Text timeStr = Text.formatTime(secondsLeft, 1, 3);
        timeStr = formatter.replace(game.placeholder0, timeStr);
        this.infoPanel.image = timeStr;
        view.draw(g);
        // The cursor is positioned after the view draws, so computeRect reflects this frame's
        // layout, and before the children draw so it is drawn at the new place.
        if (this.cursor != null) {
            Rect r = this.view.computeRect(3);
            r.x -= this.left;
            r.y -= this.top;
            Widget.setBounds(this.cursor, r.x, r.y, r.width, r.height);
        }
        Group.drawChildren(this, g);
    }

    @Override
    public final void runTasks() {
        // Input is checked after layout; a press matching that key mask closes the open effect
        // panel and forgets it so it is closed only once.
        Group.layoutChildren(this);
        if (this.effect != null) {
            if (Input.isPressed(134217728)) {
                this.effect.close();
                this.effect = null;
            }
        }
        int tick = game.clock.now();
        // Remaining seconds are the event end time minus now, clamped at zero: end 500 and now 520
        // give -20, stored as 0, which the battle button treats as expired.
        this.secondsLeft = game.events.exchange.endTime - tick;
        if (this.secondsLeft < 0) {
            this.secondsLeft = 0;
        }
        // renderFrame returns the id of the element activated this frame; 44 is the close button
        // and 52 the battle button.
        switch (view.renderFrame()) {
            case 44:
                // Đóng
                game.sound.play(0);
                showPopup();
                break;
            case 52: {
                // Battle button
                if (secondsLeft == 0) {
                    MatchScreen screen = new MatchScreen();
                    screen.castSpell(RewardLookup.getItem(33149),
                            6, 1, null);
                    break;
                }
                if (state == null) {
                    break;
                }
                if (this.state.isActive == false) {
                    MatchScreen screen = new MatchScreen();
                    screen.castSpell(RewardLookup.getItem(33148),
                            6, 1, null);
                    break;
                }
                Text msg = new Text();
                game.player.attributes.get(4);
                // Only stages without a team are gated here, by comparing gold to the stage's
                // minLevel field; team stages pass straight through.
                if (!this.state.hasTeam()) {
                    int coins = game.getGold();
                    int minCoins = this.state.stageData.minLevel;
                    if (coins < minCoins) {
                        msg = NameResolver.nameOf(22050);
                    }
                }
                // A message of zero length counts as no error, so the battle may proceed.
                if (msg.length() <= 0) {
                    msg = null;
                }
                if (msg == null) {
                    game.sound.play(10);
                    // Without a team the stage data is handed to an ActionHandler bound to the
                    // city scene, then the popup fades out; with a team only the sound plays.
                    if (!this.state.hasTeam()) {
                        Widget field = Group.findChildAt(game.screens, game.cityTag, true);
                        ActionHandler handler = new ActionHandler();
                        handler.init((CityScene) field, 6);
                        handler.onComplete(this.state.stageData);
                        showPopup();
                    }
                    break;
                } else {
                    MatchScreen screen = new MatchScreen();
                    screen.castSpell(msg, 6, 1, null);
                }
            }
            break;
            default:
                break;
        }
        // Input dispatch to children runs last, after this scene has handled its own buttons.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Rebuilds the cost labels from state: team stages show stamina cost (element 9) and a fixed
     * 100000 money cost (element 12), other stages show minLevel against gold (element 11).
     */
    public final void refreshLabels() {
        IndexedElement sprite = (IndexedElement) view.findById(1);
        // With no state the sprite is hidden and nothing else changes; this method does not make
        // it visible again.
        if (this.state == null) {
            sprite.visible = false;
            return;
        }
        TiledImageLayer label;
        if (this.state.hasTeam()) {
            sprite.resourceIndex = 11;
            label = (TiledImageLayer) view.findById(9);
            // Each template is fetched once and kept in its field; later calls only redo the
            // substitution.
            if (this.timeText == null) {
                this.timeText = RewardLookup.getItem(33151);
            }
            Text costText = Text.valueOf(state.team.staminaCost);
            int stamina = game.player.attributes.get(4);
            // Affordable when the cost is at most the amount held: cost 5 with stamina 3 gets
            // 0xFFFF0000, cost 3 with stamina 5 gets okColor.
            if (state.team.staminaCost <= stamina) {
                label.originX = this.okColor;
            } else {
                label.originX = 0xFFFF0000;
            }
            Text cstStr = this.timeText.replace(game.placeholder0, costText);
            label.image = cstStr;
            label = (TiledImageLayer) view.findById(12);
            if (this.costText == null) {
                this.costText = RewardLookup.getItem(33150);
            }
            costText = Text.valueOf(100000);
            int coins = game.player.getMoney();
            if (100000 <= coins) {
                label.originX = this.okColor;
            } else {
                label.originX = 0xFFFF0000;
            }
            cstStr = this.costText.replace(game.placeholder0, costText);
            label.image = cstStr;
        } else {
            sprite.resourceIndex = 10;
            label = (TiledImageLayer) view.findById(11);
            if (this.rewardText == null) {
                this.rewardText = RewardLookup.getItem(33154);
            }
            Text costText = Text.valueOf(this.state.stageData.minLevel);
            int coins = game.getGold();
            if (this.state.stageData.minLevel <= coins) {
                label.originX = this.okColor;
            } else {
                label.originX = 0xFFFF0000;
            }
            Text cstStr = this.rewardText.replace(game.placeholder0, costText);
            label.image = cstStr;
        }

    }
}
