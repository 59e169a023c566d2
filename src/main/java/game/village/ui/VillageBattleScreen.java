/*
 * Drives the village fight lobby screen as a small state machine that steps once per frame.
 * pendingAction starts at 0, so the first frame sends the join request. Its reply sets
 * pendingAction to 1, which fills the labels and builds a three-row reward list; from then on, a
 * tap on element 2 sends the enroll request. draw refreshes the countdown labels each frame and
 * scales the background effect once it has loaded, and update clears the UI cache and pops the pak
 * layer the constructor pushed.
 */
package game.village.ui;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.massfight.MassFightReward;
import game.massfight.MassFightUtil;
import game.village.fight.FightRequests;
import engine.Actor;
import app.json.JsonObject;

public final class VillageBattleScreen extends Scene {
    // The action the next frame runs (-1 none) and the current one.
    public int pendingAction = 0;
    public int currentAction = -1;


    public ScrollList battleSession;
    public LayoutNode battleScene;
    public UiCache stage;
    public Listener callback;
    public boolean initialized;
    public TiledImageLayer timeLabel;
    public TiledImageLayer countLabel;
    public NestedEffectLayer panel;

    @Override
    public Widget findChild(Text query, boolean deep) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        // This only works after the first runTasks call, which creates battleScene.
        return battleScene.computeRect(id);
    }

    public VillageBattleScreen() {
        GameState gameState = GameState.getInstance();
        // update pops this layer again after clearing the cache.
        gameState.pakCache.pushLayer();
        this.stage = gameState.createUiCache();
    }

    @Override public void runTasks() {
        // One-time setup on the first frame. It loads screen 0xa3, sizes it to the full screen,
        // and hides the background panel until draw sees that its effect has loaded.
        if(!initialized) {
            initialized = true;
            stage.loadScreen(0xa3, -1);
            battleScene = stage.createView(0xa3);
            battleScene.resourceId = 0;
            battleScene.setBounds(0, 0, screenX, screenY);

            panel = (NestedEffectLayer) battleScene.findById(0x21);
            panel.visible = false;
            panel.effect = game.pakCache.getPakByName(game.massFight.bgName, null);
        }
        int time = game.clock.now();
        int endTime = game.massFight.end;
        // Once the end time has passed, an enrolled player is sent to scene 0x36. A player who is
        // not enrolled stays here, but the frame then skips layout, actions and input.
        if(endTime - time < 0) {
            if(game.massFight.enrolled) {
                game.screens.setScene(0x36, 1, false);
                return;
            }
        } else {
            Group.layoutChildren(this);
            // Copying pendingAction and resetting it to -1 makes each scheduled action run once,
            // while currentAction keeps the per-frame branch below active.
            if(pendingAction != -1) {
                currentAction = pendingAction;
                pendingAction = -1;
                switch(currentAction) {
                    default:
                        break;
                    case 0:
                        // Action 0 is the starting state, so the join request goes out on the
                        // first live frame. Its 10300 reply sets pendingAction to 1.
                        FightReplyHandler handler = new FightReplyHandler();
                        handler.battle = this;
                        FightRequests.requestJoin(handler, true);
                        break;
                    case 1:
                        refreshHeader();
                        Text template = MassFightUtil.getShopItem(424856);
                        Text value = Text.valueOf(game.massFight.enrollNum);
                        Text result = template.replace(game.placeholder0, value);
                        AnimatedLayer guildLabel = (AnimatedLayer) battleScene.findById(1);
                        guildLabel.name = result;

                        Text startTemplate = MassFightUtil.getShopItem(424869);
                        Text startValue = GameState.formatMonthDayTime(endTime);
                        Text startResult = startTemplate.replace(game.placeholder0, startValue);
                        TiledImageLayer startLabel = (TiledImageLayer) battleScene.findById(5);
                        startLabel.image = startResult;
                        // Storing these two labels in fields is what lets draw start updating
                        // them. Until this action runs they are null, and draw skips them.
                        timeLabel = (TiledImageLayer) battleScene.findById(6);
                        countLabel = (TiledImageLayer) battleScene.findById(7);
                        Rect region = battleScene.computeRect(3);
                        ObjectList list = new ObjectList();
                        // This requires at least three entries in noGroups.views. Swapping indices
                        // 0 and 1 then orders the rows as entries 1, 0, 2.
                        for(int i=0; i < 3; i++) {
                            MassFightReward entry = (MassFightReward) game.massFight.noGroups.views.get(i);
                            list.add(entry);
                        }
                        list.swap(0, 1);
                        // This cell is the row prototype: it gets its own UI cache loaded with the
                        // same screen 0xa3, and its newCell copies that layout for further rows.
                        VillageScene cell = new VillageScene();

                        cell.sceneRoot = cell.game.createUiCache();
                        cell.sceneRoot.loadScreen(0xa3, -1);
                        cell.attachScene(cell.sceneRoot.createView(0xa3));

                        battleSession = new ScrollList();
                        ScrollList.init(battleSession, true, list, cell, null);
                        battleSession.scrollPos = 0;
                        battleSession.spacing = 0x17;
                        Widget.setBounds(battleSession, region.x, region.y, region.width, region.height);
                        Group.addChild(this, battleSession, null);
                        break;
                }
            }
            switch(currentAction) {
                case 1:
                    // renderFrame reports the element tapped this frame. Element 2 sends the
                    // enroll request, whose 10301 reply shows a message or a round confirmation.
                    int tapped = battleScene.renderFrame();
                    switch(tapped) {
                        case 2:
                            FightReplyHandler handler = new FightReplyHandler();
                            handler.battle = this;
                            GameState gameState = GameState.getInstance();
                            Text service = new Text("villagecp ");
                            Text method = new Text("newfight");
                            Text methodName = new Text("enroll");
                            JsonObject payload = new JsonObject();
                            AppState appState = AppState.getInstance();
                            gameState.session.send(appState.baseUrl, service, method, methodName, 10301, payload, true, true, true, handler);
                            break;
                        default:
                    }
                    break;
            }
            Group.dispatchInput(this);
        }
    }

    @Override public void draw(Canvas2 canvas) {
        battleScene.posX = (short) Widget.originX(this);
        battleScene.posY = (short) Widget.originY(this);
        battleScene.alpha = Canvas2.blend(opacity, pointerState);
        int time = game.clock.now();

        // The remaining time is clamped at zero, so the label never shows a negative countdown
        // after the end.
        if(timeLabel != null) {
            Text template = MassFightUtil.getShopItem(424853);
            Text value = Text.formatTime(MathUtil.max(0, game.massFight.end - time), 1, 3);
            Text output = template.replace(game.placeholder0, value);
            timeLabel.image = output;
        }
        if(countLabel != null) {
            GroupElement userLabel = (GroupElement) battleScene.findById(2);
            // Before massStart, the label counts down to it. Once massStart has passed, a fixed
            // text replaces the countdown and element 2's states are switched off.
            int mark = game.massFight.massStart - time;
            if(mark < 0) {
                Text output = MassFightUtil.getShopItem(424851);
                countLabel.image = output;
                userLabel.hasStates = false;
            } else {
                Text template = MassFightUtil.getShopItem(424865);
                Text value = Text.formatTime(mark, 1, 3);
                Text output = template.replace(game.placeholder0, value);
                countLabel.image = output;
                userLabel.hasStates = MathUtil.invert(game.massFight.enrolled);
            }
        }

        // This runs once, on the first frame the effect is loaded, because visible stays true
        // afterwards.
        if(!panel.visible && panel.effect.stage.isLoaded()) {
            panel.visible = true;

            // Scales are in units of 1/10000, where 10000 means the effect's own size. The larger
            // factor is used for both axes, so the effect covers the whole screen. For example, an
            // 800x480 screen and a 400x400 effect give 20000 and 12000; both axes become 20000,
            // and the height overflows.
            int scaleX = screenX * 10000 / panel.effect.bounds.width;
            int scaleY = screenY * 10000 / panel.effect.bounds.height;
            panel.effect.scaleX = MathUtil.max(scaleX, scaleY);
            panel.effect.scaleY = panel.effect.scaleX;
        }

        battleScene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    /**
     * Shows a fixed text when enrolled, and otherwise a template filled with the current round
     * number. It is called after the join reply and after a successful enroll.
     */
    public void refreshHeader() {
        TiledImageLayer nameLabel = (TiledImageLayer) battleScene.findById(0x4);
        if(game.massFight.enrolled) {
            Text output = MassFightUtil.getShopItem(424860);
            nameLabel.image = output;
        } else {
            Text template = MassFightUtil.getShopItem(424846);
            Text value = Text.valueOf(game.massFight.roundNo);
            Text result = template.replace(game.placeholder0, value);
            nameLabel.image = result;
        }
    }

    @Override
    public Actor renderFrame() { return null; }

    @Override public boolean canSkip() { return true; }

    @Override public boolean canGoBack() {
        return true;
    }
    @Override public boolean canGoForward() {
        return true;
    }

    @Override public void removeChild(Widget child, Action layout) {
        Group.removeChild(this, child, layout);
    }
    @Override public void queueTask(Action action) {
        Widget.addTask(this, action);
    }
    @Override public void addChild(Widget child, Action layout) {
        Group.addChild(this, child, layout);
    }
    @Override public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
    @Override public boolean isLocked() {
        return false;
    }
    @Override public int isEnabled() {
        return -1;
    }

    @Override public void setContent(Actor actor) {
    }

    @Override
    public void createCopy() {
        // Shows the event description in a dialog titled with a resolved name.
        Text title = NameResolver.nameOf(22006);
        Text body = game.massFight.description;
        GameDialog dialog = new GameDialog();
        dialog.showWithListener(title, body, 6, null);
    }

    @Override public void update() {
        // The callback is told first; then the cache and children are torn down and the pak layer
        // pushed in the constructor is popped.
        if(callback != null) {
            callback.onComplete(null);
        }
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }
}
