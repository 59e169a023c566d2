/*
 * A scene for a village fight season, driven by a small state machine. On its first runTasks it
 * loads screen 156 from a new UI cache, and each frame it moves currentState to pendingState when
 * one is set. State 0 disables element 28's states and sends getInfo. State 1 rebuilds the enemy
 * and report lists from csFight data, then refreshes the title, remaining time and cooldown every
 * frame and handles taps. setup, sendFight and requestClearCooldown show a message, ask for
 * confirmation through a VillageCommand listener with a numeric code, or send a villagecp/csfight
 * request whose handler points back at this scene.
 */
package app.fight;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.arena.model.CsFightInfo;
import app.arena.model.Enemy;
import game.arena.model.FightDataTexts;
import app.request.RequestSender;
import app.battle2.TimeSpan;
import m.village.CostTable;
import m.av.pet.PetTemplates;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageFightPage extends Scene {
    // The state the next frame switches to (-1 none), the current one, and the one reply handlers set.
    public int pendingState = 0;
    public int currentState = -1;
    public int state;


    public LayoutNode layout;
    public UiCache cache;
    public ScrollList enemyList;
    public ScrollList reportList;
    /**
     * Rectangles of layout elements 5 and 11. They are computed once in the first runTasks and
     * applied to the lists in every draw.
     */
    public Rect enemyBounds;
    public Rect reportBounds;
    public CsFightInfo info;
    // The enemy of the last fight2 reply, shown in the fight confirmation.
    public Enemy enemy;
    /**
     * The price last computed by sendFight. FightActionPage also reads it when checking whether a
     * watch can be paid for.
     */
    public int cost;
    public boolean initialized;

    private void sendFight(boolean challenge)
    {
        host.sound.play(0);
        GameDialog dialog = new GameDialog();
        VillageCommand listener = new VillageCommand();
        // challenge is true when called from setup, which attaches code 2. It is false when called
        // from the cooldown button, which attaches code 1.
        if (challenge) {
            listener.attach(this, 2);
        } else {
            listener.attach(this, 1);
        }
        Text title = PetTemplates.findPet(330622);
        new Text();
        int rank = info.rank();
        CostTable costTable = new CostTable();
        // The price depends on the rank and the csFight fbPrice. It is stored in cost before the
        // gold check, so cost changes even when only the toast appears.
        cost = CostTable.computeCost(rank, host.csFight.fbPrice);
        int available = host.getGold();
        // When the price is more than the gold, only a toast is shown and the listener is never
        // handed to a dialog. Otherwise the confirmation shows the price through placeholder0.
        if (cost > available) {
            new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
        } else {
            Text format = PetTemplates.findPet(330630);
            Text costText = Text.valueOf(cost);
            dialog.showWithListeners(title, format.replace(host.placeholder0, costText), 3, listener, null);
        }
    }

    private void updateTitle()
    {
        // Runs once on entering state 1 and again on every frame of state 1, so score changes show
        // without rebuilding the lists.
        AnimatedLayer titleLabel = (AnimatedLayer) layout.findById(6);
        Text format = FightDataTexts.textFor(236528);
        // The highlight template is filled once per score through placeholder0. The two results
        // then go into placeholder0 and placeholder1 of the title format.
        Text highlight = new Text("`cE6D9C0`b996633`sA$0`C`B`S");
        Text currentValue = Text.valueOf(info.currentScore);
        Text currentText = highlight.replace(host.placeholder0, currentValue);
        Text partial = format.replace(host.placeholder0, currentText);
        Text bestValue = Text.valueOf(info.bestScore);
        Text bestText = highlight.replace(host.placeholder0, bestValue);
        titleLabel.name = partial.replace(host.placeholder1, bestText);
    }

    @Override
    public final Widget findChild(Text text, boolean deep)
    {
        return Group.findChildAt(this, text, deep);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        // cache is created in the first runTasks, so update expects runTasks to have run before
        // it.
        cache.clear();
        Group.updateChildren(this);
        host.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action)
    {
        Group.addChild(this, child, action);
    }

    public final void setup(Enemy target)
    {
        // The target is stored on csFight before any branch, so it is set even when only the toast
        // appears.
        host.csFight.target = target;
        int rank = info.rank();
        // Order of checks: with no challenges left a toast is shown; with a positive rank a paid
        // confirmation is asked for; otherwise fight2 is sent with the enemy's index. Example: 2
        // challenges left and rank 0 sends fight2, while 0 challenges left gives the toast
        // whatever the rank.
        if (info.challengesLeft <= 0) {
            Text message = FightDataTexts.textFor(236529);
            new MatchScreen().castSpell(message, 6, 1, null);
        } else if (rank > 0) {
            sendFight(true);
        } else {
            FightResponseHandler handler = new FightResponseHandler();
            handler.scene = this;
            RequestSender sender = host.session.festivalModule;
            int index = host.csFight.target.index;
            GameState gameState = GameState.getInstance();
            Text module = new Text("villagecp");
            Text controllerName = new Text("csfight");
            Text action = new Text("fight2");
            JsonObject params = new JsonObject();
            Text key = new Text();
            key.value = "index";
            params.put(key, index);
            AppState appState = AppState.getInstance();
            gameState.session.send(appState.baseUrl, module, controllerName, action, 9511, params, true, true, true, handler);
        }
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        int color = Canvas2.blend(opacity, pointerState);
        layout.posX = (short) Widget.originX(this);
        layout.posY = (short) Widget.originY(this);
        layout.alpha = color;
        layout.draw(canvas);
        // The lists are placed from the stored rectangles before drawChildren, so they are drawn
        // over the layout. Until state 1 both lists are null and only the layout is drawn.
        if (enemyList != null) {
            Widget.setBounds(enemyList, enemyBounds.x, enemyBounds.y, enemyBounds.width, enemyBounds.height);
        }
        if (reportList != null) {
            Widget.setBounds(reportList, reportBounds.x, reportBounds.y, reportBounds.width, reportBounds.height);
        }
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void setContent(Actor item)
    {
    }

    @Override
    public final void runTasks()
    {
        // One-time setup on the first frame. info is read from csFight only here, and the view is
        // sized to the scene before elements 5 and 11 are measured, so the rectangles match the
        // scene size of that frame.
        if (!initialized) {
            initialized = true;
            host.pakCache.pushLayer();
            cache = host.createUiCache();
            info = host.csFight.info;
            cache.loadScreen(156, -1);
            layout = cache.createView(156);
            layout.width2 = (short) screenX;
            layout.height2 = (short) screenY;
            enemyBounds = layout.computeRect(5);
            reportBounds = layout.computeRect(11);
        }
        Group.layoutChildren(this);
        // id of the element tapped in this frame
        int clickedId = layout.renderFrame();
        // A pending state is consumed once: currentState takes it and pendingState goes back to
        // -1, so the entry work below runs on one frame per change.
        if (pendingState >= 0) {
            currentState = pendingState;
            pendingState = -1;
            switch (currentState) {
                // Element 28 has its states turned off while data loads, and state 1 turns them
                // back on.
                case 0: {
                    ((GroupElement) layout.findById(28)).hasStates = false;
                    FightResponseHandler handler = new FightResponseHandler();
                    handler.scene = this;
                    RequestSender sender = host.session.festivalModule;
                    GameState gameState = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text controllerName = new Text("csfight");
                    Text action = new Text("getInfo");
                    JsonObject params = new JsonObject();
                    AppState appState = AppState.getInstance();
                    gameState.session.send(appState.baseUrl, module, controllerName, action, 9502, params, false, true, true, handler);
                    break;
                }
                case 1: {
                    ((GroupElement) layout.findById(28)).hasStates = true;
                    updateTitle();
                    AnimatedLayer countLabel = (AnimatedLayer) layout.findById(13);
                    Text countFormat = FightDataTexts.textFor(236541);
                    Text challengesText = Text.valueOf(info.challengesLeft);
                    Text watchesText = Text.valueOf(info.watchesLeft);
                    countLabel.name = countFormat.replace(host.placeholder0, challengesText).replace(host.placeholder1, watchesText);
                    // Each old list is removed before its new one is built, so entering state 1
                    // again replaces the lists rather than stacking them.
                    if (enemyList != null) {
                        Group.removeChild(this, enemyList, null);
                        enemyList = null;
                    }
                    ObjectList enemies = info.enemies;
                    // The template cell gets its own UI cache loaded with screen 156, is bound to
                    // a view of it, and is given this scene as controller.
                    FightDetailPage detailCell = new FightDetailPage();
                    detailCell.timer = detailCell.host.createUiCache();
                    detailCell.timer.loadScreen(156, -1);
                    detailCell.bind(detailCell.timer.createView(156));
                    detailCell.controller = this;
                    enemyList = new ScrollList();
                    ScrollList.init(enemyList, false, enemies, detailCell, null);
                    enemyList.scrollPos = 0;
                    // Enemy rows use spacing 0 and report rows use spacing 2. Both lists start at
                    // scroll position 0.
                    enemyList.spacing = 0;
                    Group.addChild(this, enemyList, null);
                    if (reportList != null) {
                        Group.removeChild(this, reportList, null);
                        reportList = null;
                    }
                    ObjectList reports = host.csFight.reports;
                    FightActionPage actionCell = new FightActionPage();
                    actionCell.timer = actionCell.host.createUiCache();
                    actionCell.timer.loadScreen(156, -1);
                    actionCell.bind(actionCell.timer.createView(156));
                    actionCell.controller = this;
                    reportList = new ScrollList();
                    ScrollList.init(reportList, false, reports, actionCell, null);
                    reportList.scrollPos = 0;
                    reportList.spacing = 2;
                    Group.addChild(this, reportList, null);
                    CsFightInfo current = info;
                    int now = current.config.clock.now();
                    // When TimeSpan.between(endTime, now) gives no positive seconds (the same span
                    // the remaining-time label shows), a dialog with both scores opens once on
                    // entering state 1, with the listener on code 3. Example: a span of 0 or -5
                    // seconds opens it, 30 seconds does not.
                    if (TimeSpan.between(current.endTime, now).seconds <= 0) {
                        GameDialog dialog = new GameDialog();
                        VillageCommand listener = new VillageCommand();
                        listener.attach(this, 3);
                        Text title = FightDataTexts.textFor(236530);
                        Text format = FightDataTexts.textFor(236527);
                        Text currentValue = Text.valueOf(info.currentScore);
                        Text bestValue = Text.valueOf(info.bestScore);
                        dialog.showWithListener(title, format.replace(host.placeholder0, currentValue).replace(host.placeholder1, bestValue), 3, listener);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // This part runs every frame, not only on a state change. Taps are handled only in state
        // 1, so clicks on the layout in state 0 are ignored.
        switch (currentState) {
            case 1: {
                updateTitle();
                CsFightInfo current = info;
                int now = current.config.clock.now();
                TimeSpan remaining = TimeSpan.between(current.endTime, now);
                // A negative span is clamped to 0 before formatting. If format returns null, the
                // label keeps only its fixed prefix text.
                remaining.seconds = MathUtil.max(0, remaining.seconds);
                Text remainingText = remaining.format(true);
                TiledImageLayer remainingLabel = (TiledImageLayer) layout.findById(24);
                remainingLabel.image = FightDataTexts.textFor(236534);
                if (remainingText != null) {
                    remainingLabel.image = remainingLabel.image.append(remainingText);
                }
                CsFightInfo latest = info;
                int latestNow = latest.config.clock.now();
                TimeSpan cooldown = TimeSpan.between(latest.cooldownEnd, latestNow);
                Text cooldownText;
                // No positive cooldown gives null text, which hides the cooldown label and button
                // 18 together. Example: 90 seconds left shows both, with the formatted time in
                // placeholder0.
                if (cooldown.seconds > 0) {
                    cooldownText = cooldown.format(false);
                } else {
                    cooldownText = null;
                }
                TiledImageLayer cooldownLabel = (TiledImageLayer) layout.findById(14);
                GroupElement cooldownButton = (GroupElement) layout.findById(18);
                if (GameState.isNullOrEmpty(cooldownText)) {
                    cooldownLabel.visible = false;
                    cooldownButton.visible = false;
                } else {
                    cooldownLabel.visible = true;
                    cooldownButton.visible = true;
                    cooldownLabel.image = FightDataTexts.textFor(236531).replace(host.placeholder0, cooldownText);
                }
                // Every branch calls dispatchInput itself, because the return skips the call at
                // the end of the method.
                switch (clickedId) {
                    case 18:
                        // The cooldown button leads to the paid confirmation with code 1.
                        sendFight(false);
                        Group.dispatchInput(this);
                        return;
                    case 28:
                        host.sound.play(0);
                        openDialog();
                        Group.dispatchInput(this);
                        return;
                    default:
                        Group.dispatchInput(this);
                        return;
                }
            }
            default:
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action)
    {
        Group.removeChild(this, child, action);
    }

    /**
     * The retry flag travels on the handler. The request itself is clearcd with code 9504 and an
     * empty parameter object.
     */
    public final void requestClearCooldown(boolean retry)
    {
        FightResponseHandler handler = new FightResponseHandler();
        handler.scene = this;
        handler.retry = retry;
        RequestSender sender = host.session.festivalModule;
        GameState gameState = GameState.getInstance();
        Text module = new Text("villagecp");
        Text controllerName = new Text("csfight");
        Text action = new Text("clearcd");
        JsonObject params = new JsonObject();
        AppState appState = AppState.getInstance();
        gameState.session.send(appState.baseUrl, module, controllerName, action, 9504, params, true, true, true, handler);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame()
    {
        return null;
    }

    @Override
    public final boolean canGoBack()
    {
        return false;
    }

    @Override
    public final boolean canGoForward()
    {
        return false;
    }

    @Override
    public final boolean isLocked()
    {
        return false;
    }

    @Override
    public final void createCopy()
    {
    }

    @Override
    public final int isEnabled()
    {
        return -1;
    }

    @Override
    public final boolean canSkip()
    {
        return false;
    }

    public final void openDialog()
    {
        // runTasks plays the click sound before calling this for element 28.
        host.screens.setScene(4, 1, true);
    }

    /**
     * A request failed: the page leaves its waiting state and rebuilds its lists.
     */
    public final void dismissLoading()
    {
        // Setting 0 makes the next runTasks repeat the state 0 entry: element 28 loses its states
        // and getInfo is sent again. The current lists stay until state 1 rebuilds them.
        pendingState = 0;
    }
}
