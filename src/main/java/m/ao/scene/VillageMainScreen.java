/*
 * Runs the ladder screen. runTasks loads layout 171 once, caches its labels and buttons by element
 * id, then drives a two-command machine held in nextCmd and currentCmd. Command 0 requests the
 * player's ladder when game.ladder.needsInit is set and waits for that flag to clear. Command 1
 * builds the scrolling list of FightRecord cells once, refills it from the ladder cache sorted by
 * dataLine, and then each frame refreshes the cooldown counters and reacts to clicked element ids.
 * draw only formats the current ladder and player values into the cached layers, so runTasks must
 * have run once before it.
 */
package m.ao.scene;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.layout.AnchorPanel;
import app.arena.ranking.NameLookup;
import app.ladder.data.FightRecord;
import app.ladder.data.LadderLevel;
import app.ladder.data.LadderTexts;
import village.request.VillageRequests;
import m.ao.scene.battle.BattleScene;
import m.av.pet.PetTemplates;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageMainScreen extends Scene {
    // The command the next frame runs (-1 none) and the current one.
    public int nextCmd = 0;
    public int currentCmd = -1;


    /**
     * Built from screen 171 in the first runTasks; null until then.
     */
    public LayoutNode scene;
    /**
     * Created in the constructor and cleared in update.
     */
    public UiCache stage;
    public TextLayer resourceLabel1;
    public TextLayer resourceLabel2;
    public TextLayer costLabel;
    public TextLayer timeLabel;
    public TextLayer countLabel;
    /**
     * Created on the first command 1 and kept afterwards; VillageActionCallback mode 2 reads its
     * selection.
     */
    public ScrollList ladderPage;
    public AnimatedLayer goldText;
    public TiledImageLayer countText;
    public GroupElement freeButton;
    public GroupElement countPanel;
    public AnimatedLayer reviveLabel;
    public LayoutElement reviveOverlay;
    /**
     * Remaining fight cooldown, cooldownEnd minus the clock's now, floored at zero by
     * refreshCounters; draw, startBattle and the callbacks read it.
     */
    public int pendingCount;
    /**
     * Remaining revenge cooldown, computed and floored the same way from revengeEnd.
     */
    public int revengeCount;
    /**
     * Guards the one-time layout load in runTasks.
     */
    public boolean loaded;

    public VillageMainScreen() {
        GameState state = GameState.getInstance();
        // This layer is popped again in update, so the two calls must stay paired.
        state.pakCache.pushLayer();
        this.stage = state.createUiCache();
    }

    @Override
    public final Widget findChild(Text textKey, boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return scene.computeRect(id);
    }

    @Override
    public final void update() {
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action a) {
        Widget.addTask(this, a);
    }

    @Override
    public final void addChild(Widget v, Action a) {
        Group.addChild(this, v, a);
    }

    @Override
    public final void draw(Canvas2 cx) {
        // Moves the layout to this widget's origin every frame, so it follows any repositioning of
        // the screen.
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.alpha = Canvas2.blend(opacity, pointerState);

        Text moneyText = GameState.formatNumberShortAlt(game.player.getMoney());
        resourceLabel1.setShiftedText(moneyText, '0');

        Text exText = GameState.formatNumberShortAlt(game.player.exStone);
        resourceLabel2.setShiftedText(exText, '0');

        Text costText = GameState.formatNumberShortAlt(game.ladder.cost);
        costLabel.setShiftedText(costText, '0');

        Text orangeText = GameState.formatNumberShortAlt(game.player.orangeValue);
        timeLabel.setShiftedText(orangeText, '0');

        LadderLevel level = game.ladder.currentLevel();
        // currentLevel can be null, and then the label keeps its old text.
        if (level != null) {
            Text maxText = GameState.formatNumberShortAlt(level.maxPoints);
            countLabel.setShiftedText(maxText, '0');
        }

        // The free button shows only when no tickets are left; it is element 38, which starts the
        // buy-times flow in runTasks.
        if (game.ladder.ticketCount == 0) {
            freeButton.visible = true;
        } else {
            freeButton.visible = false;
        }

        // Template text with game.placeholder0 replaced by the ticket count.
        Text ticketTemplate = NameLookup.getName(43159);
        Text ticketValue = Text.valueOf(game.ladder.ticketCount);
        Text ticketText = ticketTemplate.replace(game.placeholder0, ticketValue);
        goldText.name = ticketText;

        // A pendingCount of 0 hides both the cooldown time and its panel; the panel is element 42,
        // which opens the clear-cooldown dialog when clicked.
        if (pendingCount > 0) {
            countText.visible = true;
            countText.image = Text.formatTime(pendingCount, 2, 3);
            countPanel.visible = true;
        } else {
            countPanel.visible = false;
            countText.visible = false;
        }

        // The revive label and overlay appear only while a revenge cooldown runs.
        if (revengeCount > 0) {
            Text reviveTemplate = LadderTexts.getText(241555);
            Text reviveTime = Text.formatTime(revengeCount, 1, 3);
            Text reviveText = reviveTemplate.replace(game.placeholder0, reviveTime);
            reviveLabel.name = reviveText;
            reviveLabel.visible = true;
            reviveOverlay.visible = true;
        } else {
            reviveLabel.visible = false;
            reviveOverlay.visible = false;
        }

        // The layout is drawn before the child widgets, so the ladder list renders on top of it.
        scene.draw(cx);
        Group.drawChildren(this, cx);
    }

    @Override
    public final void setContent(Actor data) {
    }

    @Override
    public final void runTasks() {
        // Loads only once. The element ids looked up here are the same ids that renderFrame later
        // returns as clicks, e.g. 25 for the cost label.
        if (!loaded) {
            loaded = true;
            stage.loadScreen(171, -1);
            scene = stage.createView(171);
            scene.resourceId = 0;
            // Fills the whole screen.
            scene.setBounds(0, 0, this.screenX, screenY);

            resourceLabel1 = (TextLayer) scene.findById(27);
            resourceLabel2 = (TextLayer) scene.findById(28);
            costLabel = (TextLayer) scene.findById(25);
            timeLabel = (TextLayer) scene.findById(29);
            countLabel = (TextLayer) scene.findById(32);
            goldText = (AnimatedLayer) scene.findById(34);
            countText = (TiledImageLayer) scene.findById(41);
            freeButton = (GroupElement) scene.findById(38);
            countPanel = (GroupElement) scene.findById(42);
            reviveLabel = (AnimatedLayer) scene.findById(35);
            reviveOverlay = scene.findById(16);
        }

        Group.layoutChildren(this);

        // Command 0 loads the ladder, command 1 shows it
        if (nextCmd != -1) {
            // A queued command is consumed here once: its setup runs in the switch below, while
            // the later switch runs currentCmd every frame until another command is queued. The
            // first frame takes the initial nextCmd of 0.
            currentCmd = nextCmd;
            nextCmd = -1;

            switch (currentCmd) {
                case 0:
                    // Asks the server only when the ladder needs loading; if needsInit is already
                    // false, the wait below moves to command 1 on this same frame.
                    if (game.ladder.needsInit) {
                        ViewHandlerHolder handler = new ViewHandlerHolder();
                        handler.screen = this;
                        VillageRequests requests = game.session.lotteryModule;
                        GameState state = GameState.getInstance();
                        Text moduleName = new Text("villagecp");
                        Text serviceName = new Text("ladder");
                        Text actionName = new Text("getMyLadder");
                        AppState config = AppState.getInstance();
                        JsonObject body = new JsonObject();
                        // Code 11100 makes buildResult pass the reply to
                        // game.ladder.handleResponse.
                        state.session.send(config.baseUrl, moduleName, serviceName,
                                actionName, 11100, body, false, true, true, handler);
                    }
                    break;
                case 1: {
                    // The list and its cell template are built only on the first command 1; later
                    // runs just refill the list.
                    if (ladderPage == null) {
                        VillageActionCallback callback = new VillageActionCallback();
                        callback.configure(this, 1);

                        Rect pageBounds = scene.computeRect(26);
                        ObjectList emptyList = new ObjectList();

                        // The template cell gets its own UI cache and its own copy of layout 171;
                        // cells made later by newCell share its mode 1 callback.
                        VillageScreen cell = new VillageScreen();
                        cell.view = cell.game.createUiCache();
                        cell.view.loadScreen(171, -1);
                        LayoutNode cellScene = cell.view.createView(171);
                        cell.bind(cellScene, callback);

                        ladderPage = new ScrollList();
                        ScrollList.init(ladderPage, false, emptyList, cell,
                                null);
                        ladderPage.scrollPos = 0;
                        ladderPage.spacing = 2;
                        Widget.setBounds(ladderPage, pageBounds.x, pageBounds.y,
                                pageBounds.width, pageBounds.height);
                        Group.addChild(this, ladderPage, null);
                    }

                    // Copies the cache's records, sorts them by dataLine and stores each record's
                    // sorted position in extra, e.g. dataLine values 7, 3, 5 give extra 2, 0, 1.
                    ObjectList sortedList = new ObjectList();
                    int count = game.ladder.cache.size();
                    for (int i = 0; i < count; i++) {
                        FightRecord fr = (FightRecord) game.ladder.cache.getView(i);
                        sortedList.add(fr);
                    }

                    LadderOrderComparator sorter = new LadderOrderComparator();
                    ViewSorter.sort(sortedList, sorter, true);

                    for (int i = 0; i < count; i++) {
                        FightRecord fr = (FightRecord) sortedList.get(i);
                        fr.extra = i;
                    }

                    // Cleared before setting, so the list holds exactly the sorted records.
                    ladderPage.adapter.clear();
                    ladderPage.adapter.setItems(sortedList);
                    break;
                }
                default:
                    break;
            }
        }

        switch (currentCmd) {
            case 0:
                // Waits until needsInit is false, then queues command 1 and sets the flag again,
                // so a later command 0 requests fresh data.
                if (!game.ladder.needsInit) {
                    nextCmd = 1;
                    game.ladder.needsInit = true;
                }
                break;
            case 1:
                // Counters are refreshed before clicks are handled, so startBattle and the dialogs
                // see current times.
                refreshCounters();

                // Returns the id of the element clicked this frame; the cases match the ids looked
                // up in the first runTasks.
                int clickId = scene.renderFrame();

                switch (clickId) {
                    case 1: {
                        game.sound.play(0);

                        // A running revenge cooldown only raises a confirmation, whose mode 5
                        // callback calls startBattle.
                        if (revengeCount > 0) {
                            VillageActionCallback callback = new VillageActionCallback();
                            callback.configure(this, 5);

                            Text promptText = game.texts.common.promptText;
                            Text text = LadderTexts.getText(241556);

                            GameDialog dialog = new GameDialog();
                            dialog.showWithListeners(promptText, text, 6,
                                    callback, null);
                        } else {
                            startBattle();
                        }
                        break;
                    }
                    case 5:
                        game.sound.play(0);
                        BattleScene battle = new BattleScene();
                        battle.enter();
                        break;
                    // Elements 25, 27, 28 and 29 are the cost, money, ex stone and orange value
                    // labels. The labels show shortened numbers, so each click shows the full
                    // value in a panel anchored at the label's rectangle, with a closeCountdown of
                    // 90.
                    case 25: {
                        game.sound.play(0);

                        int cost = game.ladder.cost;
                        Rect bounds = scene.computeRect(25);
                        Text label = LadderTexts.getText(241543);
                        Text costStr = label.append(" ").append(cost);

                        AnchorPanel panel = new AnchorPanel();
                        panel.place(costStr, bounds.x, bounds.y, bounds.width,
                                bounds.height, 32, this.screenX);
                        panel.closeCountdown = 90;
                        break;
                    }
                    case 27: {
                        game.sound.play(0);

                        int money = game.player.getMoney();
                        Rect bounds = scene.computeRect(27);

                        Text moneyLabel = game.texts.common.kingdomText;
                        Text moneyStr = moneyLabel.append(money);

                        AnchorPanel panel = new AnchorPanel();
                        panel.place(moneyStr, bounds.x, bounds.y, bounds.width,
                                bounds.height, 32, this.screenX);
                        panel.closeCountdown = 90;
                        break;
                    }
                    case 28: {
                        game.sound.play(0);

                        int exStone = game.player.exStone;
                        Rect bounds = scene.computeRect(28);
                        Text name = NameResolver.nameOf(22076);
                        Text stoneStr = name.append(" ").append(exStone);

                        AnchorPanel panel = new AnchorPanel();
                        panel.place(stoneStr, bounds.x, bounds.y, bounds.width,
                                bounds.height, 32, this.screenX);
                        panel.closeCountdown = 90;
                        break;
                    }
                    case 29: {
                        game.sound.play(0);

                        int score = game.player.orangeValue;
                        Rect bounds = scene.computeRect(29);
                        Text name = NameResolver.nameOf(22147);
                        Text scoreStr = name.append(" ").append(score);

                        AnchorPanel panel = new AnchorPanel();
                        panel.place(scoreStr, bounds.x, bounds.y, bounds.width,
                                bounds.height, 32, this.screenX);
                        panel.closeCountdown = 90;
                        break;
                    }
                    case 38: {
                        game.sound.play(0);

                        // Buying is offered only while usedCount is below maxCount and the gold
                        // covers goldCost; the confirm dialog's mode 4 callback sends buyTimes.
                        if (game.ladder.usedCount < game.ladder.maxCount) {
                            int gold = game.getGold();

                            if (gold >= game.ladder.goldCost) {
                                VillageActionCallback callback = new VillageActionCallback();
                                callback.configure(this, 4);

                                Text dialogTitle = NameLookup.getName(43156);
                                Text textTemplate = LadderTexts.getText(241546);
                                Text costValue = Text.valueOf(game.ladder.goldCost);
                                Text text = textTemplate.replace(
                                        game.placeholder0, costValue);

                                GameDialog dialog = new GameDialog();
                                dialog.showWithListeners(dialogTitle, text, 6,
                                        callback, null);
                            } else {
                                Text msg = NameResolver.nameOf(22050);
                                MatchScreen match = new MatchScreen();
                                match.castSpell(msg, 6, 1,
                                        null);
                            }
                        } else {
                            Text text = NameResolver.nameOf(241554);
                            MatchScreen match = new MatchScreen();
                            match.castSpell(text, 6, 1, null);
                        }
                        break;
                    }
                    case 42:
                        game.sound.play(0);
                        clearCooldown();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Input goes to child widgets, such as the ladder list, after the screen's own click
        // handling.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget v, Action a) {
        Group.removeChild(this, v, a);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final void createCopy() {
        // Enters a new battle scene rather than copying this screen.
        BattleScene battle = new BattleScene();
        battle.enter();
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    /**
     * Checks tickets, then the fight cooldown, then ladder points, and only when all pass asks the
     * server to search for an opponent.
     */
    public final void startBattle() {
        if (game.ladder.ticketCount > 0) {
            if (pendingCount <= 0) {
                // currentLevel can be null here, as in draw, which checks it.
                LadderLevel level = game.ladder.currentLevel();
                // Searching needs currentPoints of at least the level's maxPoints, e.g. 120 points
                // against maxPoints 100 may search, while 90 gets a message instead.
                if (level != null && game.ladder.currentPoints >= level.maxPoints) {
                    ViewHandlerHolder handler = new ViewHandlerHolder();
                    handler.screen = this;
                    VillageRequests requests = game.session.lotteryModule;
                    VillageRequests.requestLadderSearch(handler);
                } else {
                    Text msg = NameResolver.nameOf(22066);
                    MatchScreen match = new MatchScreen();
                    match.castSpell(msg, 6, 1, null);
                }
            } else {
                // During a cooldown the request leads to the paid clear dialog instead.
                clearCooldown();
            }
        } else {
            Text msg = NameLookup.getName(43158);
            MatchScreen match = new MatchScreen();
            match.castSpell(msg, 6, 1, null);
        }
    }

    public final void refreshCounters() {
        // Remaining times, never below zero
        int serverDate = game.clock.now();
        // E.g. a cooldownEnd of 1000 and a now of 940 give 60; a now of 1010 gives -10, which the
        // max turns into 0.
        pendingCount = game.ladder.cooldownEnd - serverDate;
        pendingCount = MathUtil.max(0, pendingCount);
        revengeCount = game.ladder.revengeEnd - serverDate;
        revengeCount = MathUtil.max(0, revengeCount);
    }

    /**
     * Prices the dialog with game.ladder.getCost for the current pendingCount; the mode 3 callback
     * refreshes and checks again before paying.
     */
    public final void clearCooldown() {
        int cost = game.ladder.getCost(pendingCount);

        VillageActionCallback callback = new VillageActionCallback();
        callback.configure(this, 3);

        Text dialogTitle = PetTemplates.findPet(330622);
        Text textTemplate = PetTemplates.findPet(330630);
        Text costStr = Text.valueOf(cost);
        Text text = textTemplate.replace(game.placeholder0, costStr);

        GameDialog dialog = new GameDialog();
        dialog.showWithListeners(dialogTitle, text, 6, callback, null);
    }
}
