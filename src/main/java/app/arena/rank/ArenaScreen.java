/*
 * Runs the arena scene as a small state machine that runTasks advances once per frame. State 0
 * hides the history slots and asks the server for the arena data (reply id 2002). onReply parses
 * that reply into a fresh ArenaData and requests state 1. State 1's entry step builds the opponent
 * list and up to four history lines, and its per-frame step refreshes labels and reacts to the
 * tapped element id. Paid actions open a GameDialog whose ArenaActionHandler calls back into
 * challenge or clearCooldown. draw places the layout and fits the map animation, and update pops
 * the pak layer pushed on the first runTasks.
 */
package app.arena.rank;

import engine.Actor;
import app.anim.FadeAction;
import game.arena.model.FightDataTexts;
import app.arena.ranking.NameLookup;
import app.game.battle.BattleSimulator;
import app.battle2.TimeSpan;
import m.av.pet.PetTemplates;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.match.screen.PlayerInfoScreen;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.session.Response;
import m.ad.fruit.FruitText;
import app.res.loader.ResourceLoader;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/** Arena screen: own ranking, fight history and opponents. */
public final class ArenaScreen extends Scene {
    // The state the next frame switches to (-1 none) and the current one.
    public int nextState = 0;
    /**
     * Starts at -1 while nextState is 0, so the first runTasks enters the loading state.
     */
    public int state = -1;


    public LayoutNode        scene;
    /**
     * Rect of layout element 3, read by draw to place and scale the map effect.
     */
    public Rect              mapCanvas;
    /**
     * Rect of layout element 17; draw reapplies it as fightPanel's bounds on every frame.
     */
    public Rect              headerNode;
    public UiCache           stage;
    public NestedEffectLayer mapView;
    public ScrollList        fightPanel;
    public ArenaData         arenaData;
    /**
     * Last opponent passed to challenge; its user id and ranking go into the "updateoutcome"
     * request.
     */
    public ServerReply       challenger;
    /**
     * Set only when a challenge is blocked by a running cooldown.
     */
    public ServerReply       pendingOpponent;
    /**
     * History record tapped in slots 60 to 63; it is passed to openChallengeDialog once it has a
     * fight file.
     */
    public ResourceInfo      selectedRecord;
    /**
     * Last getOverFightCount value seen by updateAwardLabel, used to skip rewriting the label on
     * frames where it is unchanged.
     */
    public int               lastFightCount;
    /**
     * Original text of element 18, saved on first use. The label's name is overwritten with the
     * filled-in ranking and would otherwise lose its placeholder.
     */
    public Text              cachedIcon;
    /**
     * Last price computed for a cooldown clear or an extra fight; ArenaActionHandler case 2
     * overwrites it with its own calculation.
     */
    public int               cost;
    /**
     * Guards the one-time setup at the top of runTasks.
     */
    public boolean           initialized;
    // The scene that was up when the arena opened.
    public Actor             parentScene;

    @Override
    public final void createCopy() {
    }

    @Override
    public final void setContent(Actor content) {
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    // region ── Pending-state check ──────────────────

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    // endregion

    // region ── Server data ──────────────────

    public final void onReply(Response response) {
        // A fresh ArenaData replaces the shared one, so any field the reply lacks keeps the
        // constructor defaults: overFightTimes -1, an empty history and a null opponent list.
        game.arena.data = new ArenaData();
        arenaData = game.arena.data;
        ArenaData data = arenaData;
        // A null body still moves to state 1 below, which then shows those defaults.
        JsonObject body = ((app.holder.OwnerHolder) response).owner;
        if (body != null) {
            Text key = new Text();
            key.value = "myArena";
            // loadFromData returns early if "myArena" is absent, leaving the defaults in place.
            data.loadFromData(body.getObject(key));

            key.value = "myArenaHistory";
            JsonArray history = body.getArray(key);
            if (history != null) {
                // Records are kept in server order; state 1 shows the first four.
                data.opponents = new ObjectList();
                int size = history.items.size();
                for (int i = 0; i < size; i++) {
                    JsonObject item = history.getObject(i);
                    ResourceInfo rec = new ResourceInfo();
                    GameState gs = GameState.getInstance();
                    Text field = new Text();
                    field.value = "oppAvatar";
                    rec.opponentAvatar = item.getText(field);
                    // Statuses 1 and 2 mean the player attacked and won or lost, and 3 and 4 mean
                    // the player defended and won or lost. Any other value leaves both names unset
                    // and isAttacker at its default.
                    field.value = "status";
                    // the player's side and the outcome
                    switch (item.getInt(field)) {
                        case 1:
                            rec.attackerName = gs.player.userName;
                            rec.attackerId = gs.player.userId;
                            rec.won = true;
                            rec.isAttacker = true;
                            break;
                        case 2:
                            rec.attackerName = gs.player.userName;
                            rec.attackerId = gs.player.userId;
                            rec.won = false;
                            rec.isAttacker = true;
                            break;
                        case 3:
                            rec.defenderName = gs.player.userName;
                            rec.defenderId = gs.player.userId;
                            rec.won = true;
                            rec.isAttacker = false;
                            break;
                        case 4:
                            rec.defenderName = gs.player.userName;
                            rec.defenderId = gs.player.userId;
                            rec.won = false;
                            rec.isAttacker = false;
                            break;
                        default:
                            break;
                    }
                    field.value = "oppuId";
                    // A set attackerName means the player attacked, so the opponent fills the
                    // defender side. Otherwise, including for unknown statuses, the opponent fills
                    // the attacker side.
                    if (rec.attackerName != null) {
                        rec.defenderId = item.getInt(field);
                        field.value = "oppName";
                        rec.defenderName = item.getText(field);
                    } else {
                        rec.attackerId = item.getInt(field);
                        field.value = "oppName";
                        rec.attackerName = item.getText(field);
                    }
                    // "level" is the player's level and "oppLevel" is the opponent's; each is
                    // placed on whichever side that party took.
                    if (rec.isAttacker) {
                        field.value = "level";
                        rec.attackerLevel = item.getInt(field);
                        field.value = "oppLevel";
                        rec.defenderLevel = item.getInt(field);
                    } else {
                        field.value = "oppLevel";
                        rec.attackerLevel = item.getInt(field);
                        field.value = "level";
                        rec.defenderLevel = item.getInt(field);
                    }
                    field.value = "dateline";
                    rec.dateline = item.getInt(field);
                    field.value = "ranking";
                    rec.ranking = item.getInt(field);
                    field.value = "rankingOld";
                    rec.rankingOld = item.getInt(field);
                    field.value = "id";
                    rec.id = item.getInt(field);
                    data.opponents.add(rec);
                }
            }

            key.value = "myArenaOpp";
            JsonArray opps = body.getArray(key);
            if (opps != null) {
                data.fights = new ObjectList();
                // Walking from the end adds the opponents in reverse server order before the sort
                // below.
                for (int i = opps.items.size() - 1; i >= 0; i--) {
                    JsonObject item = opps.getObject(i);
                    ServerReply opp = new ServerReply();
                    Text field = new Text();
                    field.value = "arenaRanking";
                    // Without "arenaRanking" the opponent keeps ServerReply's initial ranking.
                    if (item.has(field)) {
                        opp.ranking = item.getInt(field);
                    }
                    field.value = "uId";
                    opp.userId = item.getInt(field);
                    field.value = "uName";
                    opp.userName = item.getText(field);
                    field.value = "level";
                    opp.level = item.getInt(field);
                    field.value = "uAvatar";
                    opp.avatar = item.getText(field);
                    data.fights.add(opp);
                }

                // highest ranking value first
                int count = data.fights.size();
                // Exchange sort: each later entry with a larger ranking swaps into slot i and
                // becomes the new comparand. For rankings 3, 7, 5: i=0 swaps 7 in, giving 7, 3, 5,
                // and keeps it; i=1 swaps 5 in, giving 7, 5, 3.
                for (int i = 0; i < count; i++) {
                    ServerReply current = (ServerReply) data.fights.get(i);
                    for (int k = i + 1; k < count; k++) {
                        ServerReply other = (ServerReply) data.fights.get(k);
                        if (current.ranking < other.ranking) {
                            data.fights.set(i, other);
                            data.fights.set(k, current);
                            current = other;
                        }
                    }
                }
            }
        }
        // Requests the state-1 entry step on the next frame, which rebuilds the panel from this
        // data.
        nextState = 1;
    }

    // endregion

    // region ── Setup and per-frame update ──────────────────

    @Override
    public final void runTasks() {
        // Setup runs on the first frame only; the pushLayer here pairs with the popLayer in
        // update.
        if (!initialized) {
            initialized = true;
            game.pakCache.pushLayer();
            parentScene = game.activeScene;
            stage = game.createUiCache();

            lastFightCount = -1;
            // Keeps arenaData non-null for drawing and labels before the first reply arrives.
            if (game.arena.data == null) {
                game.arena.data = new ArenaData();
            }
            arenaData = game.arena.data;

            // Layout 44 fills the screen; the same layout is loaded again later for the list
            // backdrop.
            stage.loadScreen(44, -1);
            scene = stage.createView(44);
            scene.setBounds(0, 0, screenX, screenY);

            // The map effect stays hidden until draw sees its stage loaded and fits it.
            mapView = (NestedEffectLayer) scene.findById(3);
            mapView.effect = game.pakCache.getPakById(522, null);
            mapView.visible = false;

            mapCanvas = scene.computeRect(3);
            headerNode = scene.computeRect(17);
        }

        Group.layoutChildren(this);

        // id of the tapped element
        int elapsed = scene.renderFrame();

        // Resetting nextState to -1 consumes the request, so each entry step runs once per
        // request, while state keeps the per-frame branch selected. Tapped ids with no case below
        // are ignored.
        if (nextState >= 0) {
            state = nextState;
            nextState = -1;

            // One-time entry transitions on state change
            switch (state) {
                case 0: { // loading arena data
                    // Hides the four history slots while the request is outstanding.
                    clearSlots();
                    VillageHandler h = new VillageHandler();
                    h.view = this;
                    GameState gs = GameState.getInstance();
                    JsonObject params = new JsonObject();
                    new Text();
                    params.put(new Text("opdate"), gs.clock.now());
                    // The reply, id 2002, goes to a VillageHandler pointing back at this screen.
                    gs.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("arena"),
                        new Text("getmyarena"),
                        2002,
                        params,
                        false, true, true, h);
                    break;
                }

                case 1: { // arena active
                    // false forces the award label to be rewritten on entry.
                    updateAwardLabel(false);

                    // Removing the previous panel keeps repeated entries into state 1 from
                    // stacking list widgets.
                    if (fightPanel != null) {
                        Group.removeChild(this, fightPanel, null);
                        fightPanel = null;
                    }

                    ObjectList fights = arenaData.fights;
                    // The backdrop gets its own UiCache with layout 44. It is handed to the list
                    // together with the opponents and a handler set to action 0, the challenge
                    // branch of ArenaActionHandler.
                    VillageScene backdrop = new VillageScene();
                    backdrop.timer = backdrop.game.createUiCache();
                    backdrop.timer.loadScreen(44, -1);
                    backdrop.attachLayout(backdrop.timer.createView(44));

                    ArenaActionHandler cb = new ArenaActionHandler();
                    cb.init(this, 0);

                    fightPanel = new ScrollList();
                    ScrollList.init(fightPanel, true, fights, backdrop, cb);
                    fightPanel.scrollPos = 0;
                    fightPanel.spacing = 0;
                    Group.addChild(this, fightPanel, null);

                    // refresh the fight counter and show the own ranking
                    updateCooldownUi();
                    // Element 18 shows awardRanking in place of placeholder0. The text is filled
                    // from cachedIcon, so repeated entries still find the placeholder.
                    AnimatedLayer subLabel = (AnimatedLayer) scene.findById(18);
                    if (cachedIcon == null) {
                        cachedIcon = subLabel.name;
                    }
                    subLabel.name = cachedIcon.replace(
                        game.placeholder0, Text.valueOf(arenaData.awardRanking));

                    // populate up to 4 history slots
                    clearSlots();
                    // Slot elements 60 to 63 match the tap cases 60 to 63 handled each frame.
                    int count = MathUtil.min(4, arenaData.opponents.size());
                    for (int i = 0; i < count; i++) {
                        ResourceInfo rec = (ResourceInfo) arenaData.opponents.get(i);
                        AnimatedLayer slotLabel =
                            (AnimatedLayer) scene.findById(i + 60);

                        // format relative time string
                        Text timeStr = new Text();
                        GameState gs = GameState.getInstance();
                        // The first positive unit wins: days, then hours, then minutes. Below a
                        // minute, seconds are shown only above 30, so a 45-second gap gives "45"
                        // plus text 43163 and a 20-second gap gives only text 43164.
                        TimeSpan gap = TimeSpan.between(gs.clock.now(), rec.dateline);
                        int days = gap.getDays();
                        if (days > 0) {
                            timeStr = timeStr.append(days).append(NameLookup.getName(43160));
                        } else {
                            int hours = gap.getHours();
                            if (hours > 0) {
                                timeStr = timeStr.append(hours).append(
                                    NameLookup.getName(43161));
                            } else {
                                int mins = gap.getMinutes();
                                if (mins > 0) {
                                    timeStr = timeStr.append(mins).append(
                                        NameLookup.getName(43162));
                                } else {
                                    int secs = gap.seconds % 60;
                                    if (secs > 30) {
                                        timeStr = timeStr.append(secs).append(
                                            NameLookup.getName(43163));
                                    } else {
                                        timeStr = timeStr.append(
                                            NameLookup.getName(43164));
                                    }
                                }
                            }
                        }

                        Text nameStr;
                        // Builds the time, the attacker, the separator and then the defender. The
                        // player's own side is replaced by text 22118, and the opponent's name is
                        // wrapped in the markup codes.
                        Text tierStr = (rec.isAttacker
                                ? timeStr.append(NameResolver.nameOf(22118))
                                : timeStr.append("`cea4d00").append(rec.attackerName).append("`C"))
                            .append(gs.texts.common.separator);

                        if (rec.isAttacker) {
                            nameStr = tierStr.append("`cea4d00")
                                .append(rec.defenderName).append("`C");
                        } else {
                            nameStr = tierStr.append(NameResolver.nameOf(22118));
                        }
                        // The outcome icon is sprite 150362 for a win and 150363 for a loss.
                        if (rec.won) {
                            nameStr = nameStr.append(
                                ResourceLoader.loadSprite(150362));
                        } else {
                            nameStr = nameStr.append(
                                ResourceLoader.loadSprite(150363));
                        }

                        // append rank-change indicator
                        if (rec.rankingOld > rec.ranking) {
                            // Reached when the ranking number dropped, for example 12 to 9 shows
                            // "9↑". A rise shows a down arrow, as in 9 to 12 giving "12↓", and an
                            // unchanged rank shows the bare number.
                            nameStr = nameStr.append(" `c00b208")
                                .append(rec.ranking).append("↑");
                        } else if (rec.rankingOld < rec.ranking) {
                            nameStr = nameStr.append(" `cff0000")
                                .append(rec.ranking).append("↓");
                        } else {
                            nameStr = nameStr.append(rec.ranking);
                        }

                        slotLabel.name = nameStr;
                        slotLabel.visible = true;
                    }

                    // Reads through game.arena.data, the same object that arenaData refers to.
                    game.rankBadge.show(game.arena.data.awardIndex);
                    break;
                }
            }
        }

        // ── per-frame update based on state ──────────────────────────────────

        switch (state) {
            case 1: // arena active (main loop)
                // true rewrites the award label only when getOverFightCount has changed since the
                // last frame.
                updateAwardLabel(true);

                Text timer = null;
                ArenaData ad = arenaData;
                int now = ad.gameState.clock.now();
                // Span from extAwardDate to now; its seconds are clamped to 0, and the countdown
                // text is appended only while passedDays is zero or less.
                TimeSpan ts = TimeSpan.between(ad.extAwardDate, now);
                int passedDays = ts.getDays();
                ts.seconds = MathUtil.max(0, ts.seconds);

                if (passedDays <= 0) {
                    timer = ts.format(true);
                }

                // build fight-count description
                TiledImageLayer descLabel =
                    (TiledImageLayer) scene.findById(25);
                // The description is rebuilt from its base text every frame, so appended parts
                // never accumulate.
                descLabel.image = FightDataTexts.textFor(236534);

                Text countText = new Text();
                ArenaData ad2 = arenaData;
                int remaining = ad2.getOverFightCount();
                if (remaining > 0) countText.value = "`c00ff00";
                // The count shown is capped at 3: a value of 5 shows "3" plus text 43165, 2 shows
                // text 43166, 1 shows text 43167, and zero or less adds nothing.
                if (remaining >= 3) {
                    countText = Text.valueOf(3).append(NameLookup.getName(43165));
                } else if (remaining >= 2) {
                    countText = NameLookup.getName(43166);
                } else if (remaining > 0) {
                    countText = NameLookup.getName(43167);
                } else {
                    countText.value = "";
                }

                descLabel.image = descLabel.image.append(countText);
                if (timer != null) {
                    descLabel.image = descLabel.image.append(timer);
                }

                // countdown-to-reset element
                Text cdText = arenaData.getAwardMessage();
                TiledImageLayer cdLabel =
                    (TiledImageLayer) scene.findById(35);
                GroupElement cdGroup =
                    (GroupElement) scene.findById(36);

                // A null message means the span is not positive, and elements 35 and 36 are then
                // hidden; 36 is also the id that case 36 below reacts to.
                if (cdText == null) {
                    cdLabel.visible = false;
                    cdGroup.visible = false;
                } else {
                    cdLabel.visible = true;
                    cdGroup.visible = true;
                    cdLabel.image = arenaData.getAwardMessage();
                }

                // handle the tapped element
                switch (elapsed) {
                    case 34: { // buy an extra fight
                        game.sound.play(0);
                        // Uses the same formula that ArenaActionHandler case 2 recomputes on
                        // confirmation: a price of 20 with addedFightTimes 1 costs 40.
                        cost = game.buildingLimits.extraFight.price * (arenaData.addedFightTimes + 1);
                        GameDialog dialog = new GameDialog();
                        ArenaActionHandler buyHandler = new ArenaActionHandler();
                        buyHandler.init(this, 2);

                        Text buyTitle = NameLookup.getName(43156);
                        Text buyBody =
                            FruitText.getText(183388).replace(
                                game.placeholder0, Text.valueOf(cost));

                        // Player attribute 0 is compared with the cost. When it is short, the
                        // dialog gets no listener and appends text 236532, so confirming buys
                        // nothing.
                        int budget = game.player.attributes.get(0);
                        if (cost > budget) {
                            dialog.showWithListener(buyTitle,
                                buyBody.append(FightDataTexts.textFor(236532)),
                                3, null);
                        } else {
                            dialog.showWithListeners(buyTitle,
                                buyBody.append("？"),
                                3, buyHandler, null);
                        }
                        break;
                    }

                    // Opens the cooldown-clear dialog with action 1, so clearCooldown receives
                    // false.
                    case 36: // clear the fight cooldown
                        startBattle(false);
                        break;

                    case 39: { // go to top-ranks screen
                        game.sound.play(0);
                        // The top-rank screen loads layout 46 sized to the screen and starts at
                        // step 0 behind a fade action.
                        ArenaTopRankScreen ranks = new ArenaTopRankScreen();
                        ranks.screenController = null;
                        ranks.rankTimer.loadScreen(46, -1);
                        ranks.hero = ranks.rankTimer.createView(46);
                        ranks.hero.width2 = (short) ranks.screenX;
                        ranks.hero.height2 = (short) ranks.screenY;
                        ranks.rankingSource = ranks.hero.computeRect(4);
                        ranks.nextStep = 0;
                        FadeAction fade = new FadeAction();
                        FadeAction.start(fade, ranks, false, 6, 0, 255);
                        Widget.beginInteraction(ranks, fade, 0, 0,
                            ranks.screenX, ranks.screenY);
                        break;
                    }

                    case 60:
                    case 61:
                    case 62:
                    case 63: { // open a history record (slots 0-3)
                        game.sound.play(0);
                        // The slot index selects the same record that the entry step drew into
                        // that slot.
                        int slot = elapsed - 60;
                        selectedRecord = (ResourceInfo) arenaData.opponents.get(slot);

                        // Without a fight file, the record's id is sent with a "getfile" request
                        // (reply id 2013); otherwise the record opens right away.
                        if (selectedRecord.fightFile == null) {
                            // fetch the fight file first
                            VillageHandler fetch = new VillageHandler();
                            fetch.view = this;
                            GameState gs = GameState.getInstance();
                            JsonObject params = new JsonObject();
                            Text idKey = new Text();
                            idKey.value = "id";
                            params.put(idKey, selectedRecord.id);
                            gs.session.send(
                                AppState.getInstance().baseUrl,
                                new Text("villagecp"),
                                new Text("arena"),
                                new Text("getfile"),
                                2013,
                                params,
                                true, true, true, fetch);
                        } else {
                            openChallengeDialog(selectedRecord);
                        }
                        break;
                    }
                }
                break;
        }

        Group.dispatchInput(this);
    }

    // endregion

    // region ── Award label ──

    private void updateAwardLabel(boolean onlyIfChanged) {
        // The change check uses getOverFightCount, but the text shows both coordinates of the
        // GridPosition for awardRanking in template 150371; lastFightCount is updated on every
        // call.
        int current = arenaData.getOverFightCount();
        boolean changed = !onlyIfChanged || current != lastFightCount;
        lastFightCount = current;
        if (changed) {
            AnimatedLayer awardLabel = (AnimatedLayer) scene.findById(21);
            new Text();
            Text template = ResourceLoader.loadSprite(150371);
            GridPosition award = GridPosition.getPosition(arenaData.awardRanking);
            awardLabel.name = template.replace(game.placeholder0, Text.valueOf(award.x))
                .replace(game.placeholder1, Text.valueOf(award.y));
        }
    }

    // endregion

    // region ── Hide the history slots ──

    private void clearSlots() {
        // Element ids 60 to 63 are the history slots.
        for (int i = 0; i < 4; i++) {
            ((AnimatedLayer) scene.findById(i + 60)).visible = false;
        }
    }

    // endregion

    // region ── Cooldown-clearing dialog ─────────────────────

    private void startBattle(boolean useItemAllowed) {
        // useItemAllowed picks action 3 for a cooldown met during a challenge and action 1 for a
        // direct request; ArenaActionHandler passes the choice on to clearCooldown.
        game.sound.play(0);
        GameDialog dialog = new GameDialog();
        ArenaActionHandler cb = new ArenaActionHandler();
        if (useItemAllowed) {
            cb.init(this, 3);
        } else {
            cb.init(this, 1);
        }

        Text title = PetTemplates.findPet(330622);
        // The price comes from cooldownPrices for the value getCurrentRank returns, the same input
        // clearCooldown uses when the purchase is confirmed.
        int rank = arenaData.getCurrentRank();
        cost = game.buildingLimits.cooldownPrices.priceFor(rank);

        Text body = PetTemplates.findPet(330630)
            .replace(game.placeholder0, Text.valueOf(cost));
        int budget = game.player.attributes.get(0);

        // When gold is short, the dialog has no listener and a MatchScreen message repeats the
        // text.
        if (cost > budget) {
            Text msg = body.append(FightDataTexts.textFor(236532));
            dialog.showWithListener(title, msg, 3, null);
            new MatchScreen().castSpell(msg, 6, 1, null);
        } else {
            dialog.showWithListeners(title, body, 3, cb, null);
        }
    }

    // endregion

    // region ── Challenge opponent (villagecp) ─────

    public final void challenge(ServerReply opponent) {
        // A running cooldown routes to the clear dialog with action 3 and keeps the opponent in
        // pendingOpponent. With no fights left, including the unloaded value -1, message 43158 is
        // shown. Otherwise the fight request goes out.
        challenger = opponent;

        if (arenaData.getCurrentRank() > 0) {
            pendingOpponent = opponent;
            startBattle(true);
            return;
        }

        if (arenaData.overFightTimes <= 0) {
            Text msg = NameLookup.getName(43158);
            new MatchScreen().castSpell(msg, 6, 1, null);
            return;
        }

        VillageHandler handler = new VillageHandler();
        handler.view = this;

        int now = game.clock.now();
        // A 600-second cooldown starts locally before the reply, so a second challenge made
        // meanwhile goes to the clear dialog.
        arenaData.cdEndTime = now + 600;
        Text cdStr = Text.valueOf(arenaData.cdEndTime);
        Text nowStr = Text.valueOf(game.clock.now());

        GameState gs = GameState.getInstance();
        JsonObject params = new JsonObject();
        params.put(new Text("myRanking"), arenaData.awardRanking);
        params.put(new Text("oppuId"),    challenger.userId);
        params.put(new Text("oppRanking"), challenger.ranking);
        // Sends the player's ranking with the opponent's id and ranking; the reply id is 2005.
        gs.session.send(
            AppState.getInstance().baseUrl,
            new Text("villagecp"),
            new Text("arena"),
            new Text("updateoutcome"),
            2005,
            params,
            true, true, true, handler);
    }

    // endregion

    // region ── Cooldown clear ─────────────────────────

    public final void clearCooldown(boolean useItemAllowed) {
        VillageHandler handler = new VillageHandler();
        handler.view = this;
        // pending carries the flag through to the reply handler.
        handler.pending = useItemAllowed;

        int rank = arenaData.getCurrentRank();
        // The price is read before cdEndTime is reset below. The reset makes getCurrentRank return
        // 0, so reading afterwards would price a zero cooldown.
        cost = game.buildingLimits.cooldownPrices.priceFor(rank);
        // Gold is taken locally before the request is sent.
        game.addGold(-cost);

        GameState gs = GameState.getInstance();
        JsonObject params = new JsonObject();
        params.put(new Text("opdate"), gs.clock.now());
        gs.session.send(
            AppState.getInstance().baseUrl,
            new Text("villagecp"),
            new Text("arena"),
            new Text("clearcd"),
            2004,
            params,
            true, true, true, handler);

        // Ending the cooldown locally at once makes getCurrentRank return 0 without waiting for
        // the reply.
        arenaData.cdEndTime = game.clock.now();
    }

    // endregion

    // region ── Fight counter display ──────────────────────

    public final void updateCooldownUi() {
        // Element 33 shows overFightTimes, which reads -1 before the counters load.
        AnimatedLayer slotLabel = (AnimatedLayer) scene.findById(33);
        Text lockText = NameLookup.getName(43159);
        slotLabel.name = lockText.replace(game.placeholder0, Text.valueOf(arenaData.overFightTimes));

        GroupElement group = (GroupElement) scene.findById(34);
        int lockState = arenaData.getCurrentRank();
        // Group 34 is shown while getCurrentRank is nonzero, whether positive or negative.
        if (lockState != 0) {
            group.visible = true;
        } else {
            group.visible = false;
        }
    }

    // endregion

    // region ── Fight record dialog ──────

    public static void openChallengeDialog(ResourceInfo opponent) {
        // Works only from the given record. It loads the stored fight file into a
        // PlayerInfoScreen, sets its economy to 1200 and 10 for a won record or 500 and 5 for a
        // lost one, and dispatches it through BattleSimulator.
        PlayerInfoScreen panel = new PlayerInfoScreen();
        panel.loadPlayerInfo(opponent.fightFile);

        int tier = opponent.ranking;

        GridPosition pt = new GridPosition();
        if (opponent.won) {
            pt.x = 1200;
            pt.y = 10;
        } else {
            pt.x = 500;
            pt.y = 5;
        }
        panel.economy = pt;

        BattleSimulator.dispatchEvent(panel, null, true);
    }

    // endregion

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final Widget findChild(Text tag, boolean recursive) {
        return Group.findChildAt(this, tag, recursive);
    }

    @Override
    public final void update() {
        // The pak layer pushed on the first runTasks is popped here, after the UI cache is cleared
        // and the children are updated.
        game.rankBadge.show(game.arena.data.awardIndex);
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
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
    public final void draw(Canvas2 canvas) {
        // The layout is moved to this widget's origin and drawn with its opacity blended with the
        // pointer state.
        int alpha = Canvas2.blend(opacity, pointerState);

        scene.posX  = (short) Widget.originX(this);
        scene.posY  = (short) Widget.originY(this);
        scene.alpha = alpha;
        scene.draw(canvas);

        if (fightPanel != null) {
            // The list is placed over element 17's rect again on every draw.
            Widget.setBounds(fightPanel,
                headerNode.x, headerNode.y,
                headerNode.width, headerNode.height);
        }

        // fit the map animation once it has loaded
        if (!mapView.visible && mapView.effect.stage.isLoaded()) {
            // Runs once, since setting visible stops later frames from re-fitting. The effect is
            // offset by minus one eighth of the canvas width and by half its height. It is then
            // scaled uniformly by the smaller ratio ×10000, where 10000 means the canvas matches
            // the effect bounds. A 400×300 canvas with 800×400 bounds gives offsets -50 and 150,
            // ratios 7500 and 5000, and a scale of 5000.
            mapView.visible = true;
            int offsetX = 0 - (mapCanvas.width / 8);
            int offsetY = mapCanvas.height / 2;
            mapView.effect.setScreenXY(offsetX, offsetY);

            int signalRatio = 10000 * mapCanvas.height
                / mapView.effect.bounds.height;
            int widthRatio  = 10000 * mapCanvas.width
                / mapView.effect.bounds.width;
            mapView.effect.scaleX = MathUtil.min(signalRatio, widthRatio);
            mapView.effect.scaleY = mapView.effect.scaleX;
        }

        Group.drawChildren(this, canvas);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }
}
