/*
 * Runs a lottery board that shows nine randomly picked prize slots in a list, lets a slot be
 * picked or all remaining draws be taken at once, and reveals drawn prizes from the game's lottery
 * state. runTasks is a per-frame state machine. In it, height holds a requested phase (-1 when
 * none) and width holds the current phase; a request is applied once, at the start of the next
 * frame, by running that phase's setup. Slot taps arrive through ItemSelectHandler, which calls
 * startItem, and server replies arrive through ResultListener, which requests the lottery phase.
 * setUp must run before the first frame, because it creates the layout, view and position that
 * runTasks and draw use.
 */
package game.mission;

import app.anim.FadeAction;
import app.config.NameResolver;
import app.dialog.ListView;
import app.dialog.MatchScreen;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.lottery.model.LotteryEntry;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.tasks.TaskNames;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import m.cf.vip.VipRewardItem;
import app.lottery.net.LotteryHandler;
import app.manor.net.ManorRequests;

public final class TaskScene extends Group {
    // Task phases
    public static final int PHASE_START = 0;
    public static final int PHASE_LOTTERY = 1;
    public static final int PHASE_SHOW_RESULT = 2;
    public static final int PHASE_LOTTERY_ALL = 3;

    /**
     * List of slot cells, rebuilt each time the start phase is entered; any previous list is first
     * removed from its container.
     */
    public ListView subScene;
    public UiCache grid = game.createUiCache();

    /**
     * The nine ItemSlot objects shown in the list; the list view is set up with this same object
     * before it is cleared and refilled.
     */
    public ObjectList queue = null;
    /**
     * Slot that receives the next drawn prize in the lottery phase; it is set by startItem.
     */
    public ItemSlot currentItem;
    /**
     * Draws left, computed in setUp and lowered by one on each startItem call; draw shows it in
     * the header text.
     */
    public int remaining;
    /**
     * Draw count added to task progress when the scene closes.
     */
    public int earned;
    /**
     * Frame countdown for the timed phases: it drops below zero after interval + 1 decrements, so
     * the default of 10 gives 11 frames.
     */
    public int counter;
    public int interval;
    /**
     * True during a draw-all run. While it is set, startItem sends no single request, phases
     * advance on their own timers, and buttons 6 and 7 are ignored.
     */
    public boolean busy;
    public LayoutNode layout;
    /**
     * Original header text, still holding its placeholder, kept so the count can be substituted
     * again each frame.
     */
    public Text resource;
    public TiledImageLayer view;
    public Listener handler;
    public Rect position;

    /**
     * Requests the start phase, so the first runTasks builds the slot list.
     */
    public TaskScene() {
        queue = new ObjectList();
        interval = 10;
        height = PHASE_START;
    }

    /**
     * Clears the cached layout data and updates the children, then notifies handler with no actor.
     * setUp leaves handler null, so the call is skipped unless handler is assigned afterwards.
     */
    @Override
    public final void update() {
        grid.clear();
        updateChildren(this);
        if (handler != null) handler.onComplete(null);
    }

    @Override
    public final Widget findChild(Text text, boolean b) {
        return Group.findChildAt(this, text, b);
    }

    @Override
    public final void addChild(Widget child, Action anim) {
        Group.addChild(this, child, anim);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void queueTask(Action anim) {
        Widget.addTask(this, anim);
    }

    /**
     * Runs one frame in three steps: apply a pending phase request, advance the current phase's
     * timer, then act on the button value returned by renderFrame.
     */
    @Override
    public final void runTasks() {
        layoutChildren(this);

        // The request is consumed here: width takes the new phase and height drops to -1, so the
        // setup below runs once per request.
        if (height >= 0) {
            width = height;
            height = -1;
            switch (width) {
                // Builds a fresh prototype cell from screen 80 and attaches an ItemSelectHandler
                // bound to this scene, so that slot taps reach startItem.
                case PHASE_START -> {
                    // Build item selection scene from queue
                    PreviewScene select = new PreviewScene();
                    select.layoutFactory = select.game.createUiCache();
                    select.layoutFactory.loadScreen(80, -1);
                    select.setTemplate(select.layoutFactory.createView(80));
                    ItemSelectHandler handler = new ItemSelectHandler();
                    handler.scene = this;
                    handler.kind = ItemSelectHandler.KIND_START;
                    // The old list is removed before it is replaced; without this, repeated start
                    // phases would stack lists in this group.
                    if (subScene != null) subScene.container.removeChild(subScene, null);
                    subScene = new ListView();
                    ListView.setup(subScene, false, queue, select, handler);
                    subScene.scrollOffset = 0;
                    subScene.spacingX = 4;
                    subScene.spacingY = 5;

                    Group.addChild(this, subScene, null);

                    // Pick 9 random items for display
                    queue.clear();
                    // Refills the queue with nine slots picked at random from the lottery entries,
                    // duplicates allowed. Each entry's prizeType becomes the slot's count and its
                    // count becomes the slot's cost.
                    int dataCount = game.lottery.entries.size();
                    for (int i = 0; i < 9; ++i) {
                        int randomIdx = game.random.nextInt(0, dataCount);
                        LotteryEntry entry = (LotteryEntry) game.lottery.entries.get(randomIdx);
                        ItemSlot item = new ItemSlot();
                        item.key = entry.influence;
                        item.count = entry.prizeType;
                        item.cost = entry.count;
                        queue.add(item);
                    }
                }
                // Moves the head of drawnItems into currentItem and marks it ready so its cell
                // shows the prize; drawnItems must hold at least one entry at this point.
                case PHASE_LOTTERY -> {
                    LotteryEntry head = (LotteryEntry) game.lottery.drawnItems.get(0);
                    currentItem.key = head.influence;
                    currentItem.cost = head.count;
                    currentItem.count = head.prizeType;
                    game.lottery.drawnItems.removeAt(0);
                    currentItem.ready = true;

                    Text money = new Text();
                    money = Text.valueOf(currentItem.cost);
                    MatchScreen popup = new MatchScreen();

                    Text resourceName;

                    // Each key is checked on its own. The matching key grants cost units of that
                    // resource and shows a popup with the amount put in place of the placeholder,
                    // using mode 0 during a draw-all run and 1 otherwise.
                    Text key1 = new Text("money");
                    if (currentItem.key.matches(key1)) {
                        game.addCoins(currentItem.cost);
                        resourceName = NameResolver.nameOf(22068).replace(game.placeholder0, money);
                        if (busy) {
                            popup.build(resourceName, 0, null);
                        } else {
                            popup.build(resourceName, 1, null);
                        }
                    }

                    Text key2 = new Text("goodsNum");
                    if (currentItem.key.matches(key2)) {
                        game.addGoods(currentItem.cost);
                        resourceName = NameResolver.nameOf(22010).replace(game.placeholder0, money);
                        if (busy) {
                            popup.harvest(resourceName, 0, null);
                        } else {
                            popup.harvest(resourceName, 1, null);
                        }
                    }

                    Text key3 = new Text("FBMoney");
                    if (currentItem.key.matches(key3)) {
                        game.addGold(currentItem.cost);
                        resourceName = NameResolver.nameOf(22083).replace(game.placeholder0, money);
                        if (busy) {
                            popup.attack(resourceName, 0, null);
                        } else {
                            popup.attack(resourceName, 1, null);
                        }
                    }

                    Text key4 = new Text("monBallNum");
                    if (currentItem.key.matches(key4)) {
                        game.addTicket(currentItem.cost);
                        resourceName = NameResolver.nameOf(22025).replace(game.placeholder0, money);
                        if (busy) {
                            popup.repair(resourceName, 0, null);
                        } else {
                            popup.repair(resourceName, 1, null);
                        }
                    }

                    Text key5 = new Text("reputation");
                    if (currentItem.key.matches(key5)) {
                        game.addReputation(currentItem.cost);
                        resourceName = NameResolver.nameOf(22077).replace(game.placeholder0, money);
                        if (busy) {
                            popup.retreat(resourceName, 0, null);
                        } else {
                            popup.retreat(resourceName, 1, null);
                        }
                    }

                    // Starts the reveal delay, which the per-frame step below counts down.
                    counter = interval;
                }
                // Reveals every slot; this relies on the nine slots added in the start phase.
                case PHASE_SHOW_RESULT -> {
                    for (int i = 0; i < 9; ++i) {
                        ((ItemSlot) queue.get(i)).ready = true;
                    }
                }
            }
        }

        // Per-frame timers: the lottery phase always waits interval + 1 frames and then requests
        // the result phase, while the start and result phases advance only during a draw-all run.
        switch (width) {
            case PHASE_START -> {
                // During a draw-all run, each wait ends by picking a random slot and requesting
                // the lottery phase, which consumes the next entry of drawnItems. When drawnItems
                // is empty, busy is cleared and the scene waits for input.
                if (busy) {
                    if (game.lottery.drawnItems.size() > 0) {
                        --counter;
                        if (counter < 0) {
                            int size = queue.size();
                            int idx = game.random.nextInt(0, size);
                            startItem((ItemSlot) queue.get(idx));
                            height = PHASE_LOTTERY;
                            counter = interval;
                        }
                    } else {
                        busy = false;
                    }
                }
            }
            case PHASE_LOTTERY -> {
                --counter;
                if (counter < 0) {
                    counter = interval;
                    height = PHASE_SHOW_RESULT;
                }
            }
            // Without busy, the result stays shown until button 7 is handled below.
            case PHASE_SHOW_RESULT -> {
                if (busy) {
                    --counter;
                    if (counter < 0) {
                        counter = interval;
                        height = PHASE_START;
                    }
                }
            }
        }

        // The value returned by renderFrame selects an action: 1 closes the scene, 6 starts a
        // draw-all run, and 7 returns to the start phase.
        switch (layout.renderFrame()) {
            // Applies any stored lotteryInfo to the player and adds earned to the task board under
            // dayLotteryKey, then fades this scene out and removes it.
            case 1 -> {
                game.sound.play(0);
                game.player.loadFrom(game.lottery.lotteryInfo, true);
                game.lottery.lotteryInfo = null;
                game.taskBoard.addProgress(game.taskBoard.dayLotteryKey, earned);
                FadeAction anim = new FadeAction();
                FadeAction.start(anim, this, true, 6, 255, 0);
                container.removeChild(this, anim);
            }
            // Allowed only in the start phase while idle, and only when the VIP entry selected by
            // attribute 12 has a non-zero counter 15.
            case 6 -> {
                if (width == PHASE_START && !busy) {
                    int vipLevel = game.player.attributes.get(12);
                    VipRewardItem vipData = (VipRewardItem) game.vip.vipItems.get(vipLevel);
                    int hasVip = vipData.counters.get(15) == 0 ? 0 : 1;

                    Text resourceName;

                    if (hasVip != 0) {
                        if (game.lottery.lotteryInfo != null) {
                            game.player.loadFrom(game.lottery.lotteryInfo, true);
                            game.lottery.lotteryInfo = null;
                        }
                        // leftCount is the getCount4 allowance minus attribute 16; for example, 10
                        // - 3 = 7 draws are requested in one batch and added to earned.
                        int used = game.player.attributes.get(16);
                        int leftCount = vipData.getCount4() - used;

                        if (remaining > 0) {
                            if (game.isManorStale()) {
                                ManorRequests.refreshManor();
                            } else {
                                game.sound.play(0);
                                // busy is set before startItem, so that call sends no single
                                // request; the batch request below takes its place.
                                busy = true;
                                earned += leftCount;
                                int size = queue.size();
                                int idx = game.random.nextInt(0, size);
                                startItem((ItemSlot) queue.get(idx));

                                ResultListener l = new ResultListener();
                                l.scene = this;
                                LotteryHandler.sendDayLottery(l, leftCount);

                                // Phase 3 has no setup or timer in runTasks, so the scene stays
                                // there until a reply with code 4000 requests the lottery phase.
                                height = PHASE_LOTTERY_ALL;
                            }
                        } else {
                            game.sound.play(13);
                            resourceName = TaskNames.getTaskName(112289);
                            new MatchScreen().castSpell(resourceName, 6, 1, null);
                        }
                    } else {
                        game.sound.play(13);
                        resourceName = NameResolver.nameOf(22119);
                        new MatchScreen().castSpell(resourceName, 6, 1, null);
                    }
                }
            }
            // Allowed only while a result is shown and no draw-all run is active. It returns to
            // the start phase, which refills the nine slots, as long as attribute 16 is below the
            // getCount4 allowance.
            case 7 -> {
                if (width == PHASE_SHOW_RESULT && !busy) {
                    if (game.isManorStale()) {
                        game.sound.play(13);
                        ManorRequests.refreshManor();
                    } else {
                        int vipLevel = game.player.attributes.get(12);
                        VipRewardItem vipData = (VipRewardItem) game.vip.vipItems.get(vipLevel);
                        int currentCount = game.player.attributes.get(16);
                        int targetCount = vipData.getCount4();

                        if (currentCount < targetCount) {
                            game.sound.play(0);
                            height = PHASE_START;
                        } else {
                            game.sound.play(13);
                            Text resourceName = TaskNames.getTaskName(112289);
                            new MatchScreen().castSpell(resourceName, 6, 1, null);
                        }
                    }
                }
            }
        }

        // Keeps the list inside the rect that setUp took from the layout.
        if (subScene != null) {
            Widget.setBounds(subScene, position.x, position.y, position.width, position.height);
        }

        dispatchInput(this);
    }

    /**
     * Puts the current remaining count into the saved header text, draws the layout at this
     * scene's origin with the blended alpha, then draws the children on top.
     */
    @Override
    public final void draw(Canvas2 c) {
        Text text = Text.valueOf(remaining);
        view.image = resource.replace(game.placeholder0, text);

        int alpha = Canvas2.blend(opacity, pointerState);

        layout.posX = (short) Widget.originX(this);
        layout.posY = (short) Widget.originY(this);
        layout.alpha = alpha;

        layout.draw(c);

        this.drawChildren(this, c);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    /**
     * Makes slot the target of the next reveal and uses up one draw. Outside a draw-all run it
     * also sends a single-draw request, whose reply through ResultListener requests the lottery
     * phase; if the manor data is stale, it refreshes that data instead of sending the request.
     */
    public final void startItem(ItemSlot slot) {
        game.sound.play(0);
        currentItem = slot;
        --remaining;

        if (!busy) {
            if (game.isManorStale()) {
                ManorRequests.refreshManor();
            } else {
                ResultListener l = new ResultListener();
                l.scene = this;
                LotteryHandler.sendDayLottery(l, 1);
            }
        }
    }

    @Override
    public final void removeChild(Widget child, Action anim) {
        Group.removeChild(this, child, anim);
    }

    /**
     * Must run after screenX and screenY are set and before the first runTasks or draw, since it
     * sizes the layout from them and creates the fields those methods use.
     */
    public final void setUp() {
        handler = null;

        grid.loadScreen(80, -1);
        layout = grid.createView(80);

        layout.width2 = (short) screenX;
        layout.height2 = (short) screenY;

        // Element 8 holds the header text; its original value is kept in resource before the first
        // substitution.
        view = (TiledImageLayer) this.layout.findById(8);
        resource = view.image;

        int vipLevel = game.player.attributes.get(12);
        VipRewardItem task = (VipRewardItem) game.vip.vipItems.get(vipLevel);

        int completed = game.player.attributes.get(16);
        // remaining is the getCount4 allowance minus attribute 16; for example, 10 - 4 = 6.
        remaining = task.getCount4() - completed;

        Text text = Text.valueOf(remaining);
        view.image = resource.replace(game.placeholder0, text);

        // The rect of element 2 is where subScene is placed on each frame.
        position = this.layout.computeRect(2);

        FadeAction transition = new FadeAction();
        // Fades the scene in from alpha 0 to 255 while interaction begins over its full size.
        FadeAction.start(transition, this, false, 6, 0, 255);
        beginInteraction(this, transition, 0, 0, screenX, screenY);
    }
}
