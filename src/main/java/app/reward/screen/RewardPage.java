/*
 * Shows the daily reward dialog. open loads screen 117 and builds a non-clickable scroll list of
 * RewardInfoPage cells over the shared rewardList. It then fades the page in and requests the
 * reward state from the server, whose reply makes RewardPageListener call refreshState. On the
 * claim result, runTasks shows a notice with the amount and the reward kind, advances days
 * locally, sends the getReward request and fades the page out. open must run before draw or
 * runTasks, because it creates the page layout.
 */
package app.reward.screen;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.payment2.PayManager;
import app.reward.data.RewardInfo;
import app.reward.data.RewardItem;
import app.reward.util.RewardUtil;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class RewardPage extends Group {
    public LayoutNode page;
    public UiCache resources;
    /**
     * When set, every update calls its onComplete with null. open resets it to null.
     */
    public Listener popup;

    public GroupElement rewardSprite;
    /**
     * Rect of layout element 6, taken in open. runTasks uses its x and y as the list's position.
     */
    public Rect timerLabel;

    public RewardPage() {
        this.rewardBackground = (ScrollList)none;
        this.rewardInfo = (Widget)none;
        this.resources = game.createUiCache();
    }

    public ScrollList rewardBackground;
    public Widget rewardInfo;

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        ScrollList list = this.rewardBackground;
        if(list != null) {
            list.update();
        }

        this.resources.clear();
        Group.updateChildren(this);
        if(this.popup != null) {
            this.popup.onComplete((Actor)null);
        }

    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int alpha = Canvas2.blend(opacity, pointerState);
        this.page.posX = (short)Widget.originX(this);
        this.page.posY = (short)Widget.originY(this);
        this.page.alpha = alpha;
        this.page.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // A renderFrame result of 1 claims the next reward; any other result does nothing here.
        switch(this.page.renderFrame()) {
            case 1: {
                // When manor data is stale, a different sound plays and the manor is refreshed
                // instead. days is left unchanged and no reward request is sent.
                if(game.isManorStale()) {
                    game.sound.play(13);
                    ManorRequests manor = game.session.buildingModule;
                    ManorRequests.refreshManor();
                    break;
                }

                game.sound.play(0);
                MatchScreen notice = new MatchScreen();
                RewardInfo info = game.rewardInfo;
                // days counts the rewards already claimed, so it is also the index of the one
                // being claimed now. With days 2, item 2 (the third day) is reported.
                RewardItem item = (RewardItem)info.rewardList.get(info.days);
                GameState state = GameState.getInstance();
                Text message = NameResolver.nameOf(22040);
                Text value = Text.valueOf(item.amount);
                // Text 22040 gets the amount in placeholder0 and the kind name in placeholder1.
                // For an unknown type, placeholder1 receives the amount text again.
                message = message.replace(state.placeholder0, value);
                switch(item.type) {
                    case 0:
                        value = NameResolver.nameOf(22044);
                        break;
                    case 1:
                        value = NameResolver.nameOf(22063);
                        break;
                    case 2:
                        value = NameResolver.nameOf(22058);
                        break;
                    default:
                        break;
                }

                notice.castSpell(message.replace(state.placeholder1, value), 6, 1, (Listener)null);
                // days is advanced before the request goes out, so refreshState and the cells
                // (through their days-versus-index check) show the claim at once. The request
                // passes no listener, so its reply is not handled here.
                game.rewardInfo.days = game.rewardInfo.days + 1;
                this.refreshState();
                RewardUtil rewardUtil = game.session.cityModule;
                GameState requestState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("wreward");
                Text command = new Text("getReward");
                JsonObject params = new JsonObject();
                AppState appState = AppState.getInstance();
                // Request id 9301 goes out with empty params; the call is identified only by the
                // module, controller and command names.
                requestState.session.send(appState.baseUrl, module, controller, command, 9301, params, true, true, true, null);
                FadeAction fadeOut = new FadeAction();
                // Fades from alpha 255 to 0 and hands the fade to DialogManager.show for this
                // page.
                FadeAction.start(fadeOut, this, true, 6, 255, 0);
                DialogManager.show(this, fadeOut);
                break;
            }
            default:
                break;
        }
        // On each frame the list is moved to timerLabel's x and y and sized to element 6's current
        // rect.
        Widget list = this.rewardInfo;
        if(list != null) {
            Rect listRect = this.page.computeRect(6);
            Widget.setBounds(list, this.timerLabel.x, this.timerLabel.y, listRect.width, listRect.height);
        }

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

    public final void open() {
        this.popup = null;
        // Screen 117 is loaded into the page's cache, and the template cell loads it again into
        // its own separate cache.
        this.resources.loadScreen(117, -1);
        this.page = this.resources.createView(117);
        this.page.width2 = (short)screenX;
        this.page.height2 = (short)screenY;
        this.rewardSprite = (GroupElement)this.page.findById(1);
        this.timerLabel = this.page.computeRect(6);
        // The list and its template cell are built only when rewardBackground is null; otherwise
        // the existing list is reused.
        if(this.rewardBackground == null) {
            RewardInfoPage cell = new RewardInfoPage();
            cell.resources = cell.game.createUiCache();
            cell.resources.loadScreen(117, -1);
            cell.setPage(cell.resources.createView(117));
            Rect listRect = this.page.computeRect(6);
            this.rewardBackground = new ScrollList();
            this.rewardBackground.clickable = false;
            // Not clickable and no listener, so the list only shows rewards; claiming goes through
            // the page's own result 1.
            ScrollList.init(this.rewardBackground, true, game.rewardInfo.rewardList, cell, (Listener)null);
            this.rewardBackground.scrollPos = 0;
            this.rewardBackground.spacing = 15;
            Widget.setBounds(this.rewardBackground, listRect.x, listRect.y, listRect.width, listRect.height);
        }

        this.rewardInfo = this.rewardBackground;
        Group.addChild(this, this.rewardInfo, (Action)null);
        FadeAction fadeIn = new FadeAction();
        FadeAction.start(fadeIn, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fadeIn, 0, 0, screenX, screenY);
        RewardPageListener listener = new RewardPageListener();
        listener.page = this;
        RewardUtil rewardUtil = game.session.cityModule;
        GameState state = GameState.getInstance();
        Text module = new Text("villagecp");
        Text controller = new Text("wreward");
        Text command = new Text("getInfo");
        JsonObject params = new JsonObject();
        AppState appState = AppState.getInstance();
        // getInfo uses request id 9300; the listener refreshes the claim sprite when the reply
        // arrives.
        state.session.send(appState.baseUrl, module, controller, command, 9300, params, false, true, true, listener);
        PayManager pay = game.session.itemModule;
        PayManager.startChannelPay();
    }

    public final void refreshState() {
        // Called after the getInfo reply and after a local claim. It needs rewardSprite, which
        // open assigns.
        if(game.rewardInfo.canClaim) {
            this.rewardSprite.hasStates = false;
        } else {
            this.rewardSprite.hasStates = true;
        }

    }
}
