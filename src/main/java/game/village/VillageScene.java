/*
 * Runs a paid spin screen. setupScene builds the layout, five digit reels in a ScrollList and a
 * PagedList of past results, and runTasks drives a state machine each tick. State 1 waits for
 * input. A valid spin charges coins, starts one SlotAnimator per reel and sends a getReward
 * request whose handler fills in the digits. State 2 waits for the animators, 3 pauses, 4 pays the
 * shown amount out step by step, and 5 announces the total and returns to 1.
 */
package game.village;

import app.anim.FadeAction;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.layout2.UiWindow;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.DialogManager;
import app.dialog.MatchScreen;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import app.model4.TextLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScene extends Group {
    public UiCache anim;
    public LayoutNode cityData;
    public TiledImageLayer sprite;
    public FillLayer button;
    /**
     * Filled with five DigitSlots by setupScene and null until then, so runTasks and RewardHandler
     * depend on setupScene having run.
     */
    public ObjectList slots = null;
    public Listener dialog;
    public Text title;
    /**
     * Ticks left in the pause of state 3; set to 30 when that state is entered.
     */
    public int waitTicks;
    // The requested state (-1: none) and the state whose per-tick work runs.
    public int kind;
    public int nextKind;
    /**
     * The total rebuilt from the slot digits on entering state 3, with slot 0 as the most
     * significant digit; state 5 announces it.
     */
    public int reward;
    public AnimatedLayer mapPanel;
    public Text subtitle;

    public VillageScene() {
        game.pakCache.pushLayer();
        anim = game.createUiCache();
        // Starting in state 1 means the first runTasks call performs state 1's entry work.
        kind = 1;
    }

    @Override
    public final void update() {
        anim.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (dialog != null) {
            dialog.onComplete(null);
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
        cityData.posX = (short) Widget.originX(this);
        cityData.posY = (short) Widget.originY(this);
        cityData.alpha = Canvas2.blend(pointerState, opacity);
        // Days left = registration day + durationDays - today, floored at 0. Registered on day 100
        // with 30 days, day 125 shows 5.
        int remaining = app.membercard.MonthCard.toDayIndex(game.clock.now());
        int cap = app.membercard.MonthCard.toDayIndex(game.player.registerDate) + game.fortune.durationDays;
        remaining = cap - remaining;
        if (remaining < 0) {
            remaining = 0;
        }
        var countdown = Text.formatTime(remaining, 1, 3);
        var text = subtitle.replace(game.placeholder0, countdown);

        var currencyData = game.fortune;
        // Draws left = maxDraws - drawsUsed, put in through placeholder1.
        var amount = Text.valueOf(currencyData.maxDraws - currencyData.drawsUsed);

        text = text.replace(game.placeholder1, amount);
        mapPanel.name = text;

        cityData.draw(canvas);
        Group.drawChildren(this, canvas);
        // Rect 8 is the frame the reel list is placed in, so window 3 is drawn over the reels
        // after the children.
        Rect frame = cityData.computeRect(8);
        var prop = (UiWindow) cityData.owner.screens.get(3);
        prop.draw(canvas, frame.x, frame.y, frame.width, frame.height, cityData.alpha);
    }

    @Override
    public final void addChild(Widget child, Action onComplete) {
        Group.addChild(this, child, onComplete);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final Widget findChild(Text key, boolean isDetached) {
        return Group.findChildAt(this, key, isDetached);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Setting kind requests a state. Its entry work runs once here, kind is reset to -1, and
        // nextKind keeps choosing the per-tick work below until the next request.
        if (kind >= 0) {
            nextKind = kind;
            kind = -1;
            switch (nextKind) {
            case 1:
                var manager = game.session;
                var inst = GameState.getInstance();

                Text path = new Text("villagecp");
                Text param = new Text("caishen");
                Text func = new Text("getHistory");
                JsonObject jsonBody = new JsonObject();
                AppState appState = AppState.getInstance();
                inst.session.send(appState.baseUrl, path, param, func, 7900, jsonBody, false, true, false, null);
                if (game.fortune.drawsUsed >= game.fortune.maxDraws) {
                    // With no draws left, the price image is emptied.
                    sprite.image = new Text();
                } else {
                    // The price cycles through the first four costTable entries by draws used, so
                    // the fifth draw (drawsUsed 4) costs the same as the first.
                    int idx = game.fortune.drawsUsed % 4;
                    Text imgg = Text.valueOf(game.fortune.costTable.values[idx]);
                    var img = title.replace(game.placeholder0, imgg);
                    sprite.image = img;
                }
                // Button and price image are visible only in state 1; entering any other state
                // hides them.
                button.visible = true;
                sprite.visible = true;
                break;
            case 2:
                button.visible = false;
                sprite.visible = false;
                break;
            case 3:
                waitTicks = 30;
                int reward;
                int j;
                reward = 0;
                // Digits are read from slot 0 upward, and each step multiplies the running total
                // by 10. Slots 1,0,5,0,0 give 10500.
                j = slots.size();
                for (int i = 0; i < j; i++) {
                    var o = (DigitSlot) slots.get(i);
                    var r = o.digit;
                    r += reward * 10;
                    reward = r;
                }
                this.reward = reward;
                button.visible = false;
                sprite.visible = false;
                break;
            case 4:
                button.visible = false;
                sprite.visible = false;
                break;
            case 5:
                var featuredRuneLabel = TextLookup.lookupText(123296);
                Text val = Text.valueOf(this.reward);
                var madStr = featuredRuneLabel.replace(game.placeholder0, val);
                new MatchScreen().attack(madStr, 1, null);
                button.visible = false;
                sprite.visible = false;
                break;
            default:
            }
        }
        // Per-tick work for the current state; it runs on the same call as the entry work above.
        switch (nextKind) {
        case 1:
            var state = cityData.renderFrame();

            // The renderFrame result chooses the reaction: 44 fades the scene out and passes it to
            // DialogManager, and 58 tries a spin.
            switch (state) {
            case 44:
                game.sound.play(0);
                var closing = new FadeAction();
                FadeAction.start(closing, this, true, 6, 255, 0);
                DialogManager.show(this, closing);
                break;
            case 58:
                int today = app.membercard.MonthCard.toDayIndex(game.clock.now());
                int cap = app.membercard.MonthCard.toDayIndex(game.player.registerDate) + game.fortune.durationDays;
                int remaining = cap - today;
                // The checks run in order: period over, no draws left, then too few coins. Each
                // one shows a message and leaves the state as it is.
                if (remaining <= 0) {
                    var amoutData = TextLookup.lookupText(123295);
                    new MatchScreen().castSpell(amoutData, 6, 1, null);
                    break;

                }

                if (game.fortune.drawsUsed >= game.fortune.maxDraws) {
                    var flushAllData = TextLookup.lookupText(123299);
                    new MatchScreen().castSpell(flushAllData, 6, 1, null);
                    break;

                }

                int idx = game.fortune.drawsUsed % 4;
                int cost = game.fortune.costTable.values[idx];
                if (game.player.getMoney() < cost) {
                    game.sound.play(13);
                    var require = NameResolver.nameOf(22050);
                    new MatchScreen().castSpell(require, 6, 1, null);
                    break;

                }

                game.sound.play(0);
                // A spin that passes every check asks for state 2 and takes the draw and the coins
                // before the request is sent.
                kind = 2;
                game.fortune.drawsUsed++;
                game.addCoins(0 - cost);
                int j;
                j = slots.size();
                // start every slot spinning; the digits arrive with the server reply
                for (int i = 0; i < j; i++) {
                    var slot = (DigitSlot) slots.get(i);
                    // A digit of -1 keeps each SlotAnimator spinning until RewardHandler writes
                    // the real digit.
                    slot.digit = -1;
                    var runnable = new SlotAnimator();

                    // target and delay come from the slot index, giving each reel its own start
                    // wait and minimum spin. delay is counted after the wait, because SlotAnimator
                    // resets tick when it enters phase 2.
                    remaining = MathUtil.scaleBetween(i, 0, j, j, 0);
                    int ticksA = 0 + 90;
                    ticksA = MathUtil.scaleBetween(i, 0, ticksA, j, 45);
                    int speed = game.random.nextInt(2000, 3800);
                    runnable.listener = null;
                    runnable.slot = slot;
                    runnable.target = remaining;
                    runnable.delay = ticksA - remaining;
                    runnable.step = speed;
                    runnable.phase = 1;
                    Widget.addTask(this, runnable);

                }

                var rewardHandler = new RewardHandler();
                rewardHandler.scene = this;
                var manager = game.session;
                var inst = GameState.getInstance();
                Text villagecpText = new Text("villagecp");
                Text caishenText = new Text("caishen");
                Text getReward = new Text("getReward");
                var jsonBody = new JsonObject();
                Text opdate = new Text("opdate");
                // The body carries today's day index under opdate and the user name under uname.
                jsonBody.put(opdate, today);
                opdate.value = "uname";
                jsonBody.put(opdate, inst.player.userName);
                var appState = AppState.getInstance();
                // This request, unlike the history request, passes RewardHandler, which fills the
                // slot digits from the 7901 reply.
                inst.session.send(appState.baseUrl, villagecpText, caishenText, getReward, 7901, jsonBody, true, true, false, rewardHandler);
                break;
            default:
            }
            break;
        case 2:
            // Moves on only once every queued task, including all SlotAnimators, has finished. The
            // reels keep spinning until their digits arrive.
            if (!Widget.hasPending(this)) {
                kind = 3;
            }
            break;
        case 3:
            // A 30-tick pause with the final digits shown before the payout begins.
            waitTicks--;
            if (waitTicks <= 0) {
                kind = 4;
            }
            break;
        case 4:
            // pay out the shown amount step by step while counting the digits down
            int x = slots.size();
            int ticksA = 0;
            for (int i = 0; i < x; i++) {
                var o = (DigitSlot) slots.get(i);
                var r = o.digit;
                r += ticksA * 10;
                ticksA = r;
            }

            // Each tick pays total - total*18/19 and leaves the rest on the reels: 12345 pays 650
            // and leaves 11695, and 1 pays 1 and leaves 0. A positive total always pays at least
            // 1, so it reaches 0, and 99999*18 fits in an int.
            int remaining = ticksA;
            ticksA = ticksA * 18;
            ticksA /= 19;
            remaining -= ticksA;
            game.addCoins(remaining);
            // When nothing is left, state 5 is requested; the loop below still runs and sets every
            // reel to 0.
            if (ticksA <= 0) {
                kind = 5;
            }
            // Writes the remaining total back as digits, last slot lowest as in RewardHandler, and
            // snaps each reel's value to its digit.
            for (int i = x - 1; i >= 0; i--) {
                DigitSlot slot;
                slot = (DigitSlot) slots.get(i);
                remaining = ticksA % 10;
                ticksA /= 10;
                slot.digit = remaining;
                slot.value = remaining * 10000;
            }
            break;
        case 5:
            // State 5's entry work announces the reward; its per-tick work goes straight back to
            // state 1, whose entry work runs again.
            kind = 1;
            break;
        default:
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action onComplete) {
        Group.removeChild(this, child, onComplete);
    }

    /**
     * Must run after construction and before the first draw or runTasks. It looks up layers 4, 7
     * and 3 and rects 8 and 5 in screen 112, then creates the slots and both lists.
     */
    public final void setupScene() {
        dialog = null;
        anim.loadScreen(112, -1);
        cityData = anim.createView(112);
        cityData.resourceId = 3;
        sprite = (TiledImageLayer) cityData.findById(4);
        title = TextLookup.lookupText(123297);
        button = (FillLayer) cityData.findById(7);
        cityData.resourceId = 0;
        cityData.width2 = (short) screenX;
        cityData.height2 = (short) screenY;
        mapPanel = (AnimatedLayer) cityData.findById(3);
        subtitle = TextLookup.lookupText(123298);
        Rect frame = cityData.computeRect(8);
        slots = new ObjectList();
        // Five slots give the counter five decimal places, the limit that RewardHandler and the
        // payout loop both work within.
        for (int i = 0; i < 5; i++) {
            DigitSlot slot = new DigitSlot();
            slots.add(slot);
        }

        // The ResultView, with its own UiCache and screen 112 view, is handed to the ScrollList as
        // the cell for the slots.
        var cell = new ResultView();
        cell.animation = game.createUiCache();
        cell.animation.loadScreen(112, -1);
        var node = cell.animation.createView(112);
        cell.bindLayout(node);
        ScrollList list = new ScrollList();
        ScrollList.init(list, true, slots, cell, null);
        list.scrollPos = 0;
        list.spacing = 0;
        Widget.setBounds(list, frame.x, frame.y, frame.width, frame.height);
        Group.addChild(this, list, null);
        var frm = cityData.computeRect(5);
        var historyCell = new VillageView();
        historyCell.animation = game.createUiCache();
        historyCell.animation.loadScreen(112, -1);
        node = historyCell.animation.createView(112);
        historyCell.bindLayout(node);
        PagedList pvl = new PagedList();
        // History entries come from game.fortune.history and use VillageView cells, which size
        // themselves to their text.
        PagedList.init(pvl, false, game.fortune.history, historyCell, null);
        pvl.scrollPos = 0;
        pvl.spacing = 2;
        Widget.setBounds(pvl, frm.x, frm.y, frm.width, frm.height);
        Group.addChild(this, pvl, null);
        var action = new FadeAction();
        FadeAction fade = action;
        // Opens with a FadeAction from 0 to 255, the reverse of the fade used when renderFrame
        // reports 44.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, screenX, screenY);
    }

}
