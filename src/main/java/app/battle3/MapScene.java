/*
 * Runs a chosen number of dungeon waves in one request, then shows the returned results one by one
 * in a paged list. The inherited width field is the current state, and height is a requested next
 * state that runTasks applies before any state logic runs. State 0 reacts to board touch ids, 3
 * idles until RecordLoader fills queue and sets height to 1, 1 moves results into actions on a
 * timer, and 2 waits on game.eventCode. Every wave change goes through setWave. The constructor
 * pushes a pakCache layer that update pops.
 */
package app.battle3;

import app.anim.FadeAction;
import app.dialog.MatchScreen;
import app.dialog.PagedList;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.team.DataUtil;
import app.res.loader.ResourceLoader;
import app.ui.Action;
import app.ui.Group;
import app.game.hud.GameHud;
import app.ui.Listener;
import app.ui.Widget;
import app.battle.hero.HeroStatsBase;
import game.dungeon.stage.DropItem;

public final class MapScene extends Group {
    /**
     * List widget for the result entries; updateTasks resizes it after each append, and draw sets
     * its bounds from bounds31 every frame.
     */
    public PagedList view;
    /**
     * Stage scene whose panels case 44 re-syncs and whose startStage case 10 calls; RecordLoader
     * also refreshes its status.
     */
    public StageScene battle;
    /**
     * Response handler created afresh for each request in case 9, pointing back at this scene.
     */
    public RecordLoader spawner;
    /**
     * PendingAction entries appended by updateTasks and cleared when a new request starts; their
     * count field numbers them from 1.
     */
    public ObjectList actions = null;
    /**
     * ResultData from the last response, read in order through spawnIndex in state 1; it must hold
     * at least wave entries when state 1 runs.
     */
    public ObjectList queue = null;

    /**
     * Notified with a null argument at the end of update, if set.
     */
    public Listener overlay;
    public ItemSlot pending;     // selected area slot
    public int wave;              // number of waves to run
    public int spawnIndex;        // next result to show
    public int pageSize;          // cost of one wave
    public int tickCounter;       // ticks counted while showing results

    // Results are shown one every SPAWN_INTERVAL ticks
    private static final int SPAWN_INTERVAL = 15;
    // From this player level on, all results are shown at once
    private static final int INSTANT_SPAWN_LEVEL = 80;

    /**
     * Reset to false whenever a new request is sent.
     */
    public boolean started;

    /**
     * Layout drawn behind the children; runTasks takes the touched id from it and looks up
     * elements 8, 9, 21 to 25 and 44 by id.
     */
    public LayoutNode board;
    public Rect bounds31;         // area the list is laid out in
    public UiCache context;
    /**
     * These two focused items change wave by one on a tap when the touched id matched no case.
     */
    public GroupElement advanceTrigger;
    public GroupElement retreatTrigger;

    /**
     * Pushes a pakCache layer that update pops again, so the two stay paired.
     */
    public MapScene() {
        game.pakCache.pushLayer();
        this.context = game.createUiCache();
    }

    /**
     * Wraps one result in a PendingAction numbered one past the current entry count: the first
     * shown result gets 1, and with two entries already present the next gets 3. The view is then
     * resized to fit, and the argument is returned unchanged.
     */
    private ResultData updateTasks(ResultData result) {
        PendingAction entry = new PendingAction();
        entry.action = result;
        entry.count = this.actions.size();
        entry.count++;
        this.actions.add(entry);
        this.view.resizeToContent();
        return result;
    }

    private static void showMessage(Text message) {
        new MatchScreen().castSpell(message, 6, 1, null);
    }

    private static void showNotice() {
        showMessage(ResourceLoader.loadSprite(150348));
    }

    /**
     * Starts a FadeAction on this scene and hands it to DialogManager.show; cases 10 and 44 call
     * this after updating the stage scene.
     */
    private void openDialog() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Clears the UI cache and updates children, then pops the pakCache layer pushed in the
        // constructor before notifying overlay.
        this.context.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (this.overlay != null) this.overlay.onComplete(null);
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
        // Alpha combines this widget's opacity with its pointer state; the board is drawn at the
        // widget origin before the children, so they appear on top of it.
        int alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.board.posX = (short) Widget.originX(this);
        this.board.posY = (short) Widget.originY(this);
        this.board.alpha = alpha;
        this.board.draw(canvas);
        // The list view is re-bounded to bounds31 each frame before the children draw, so it
        // follows the board's layout area.
        Widget.setBounds(this.view, this.bounds31.x, this.bounds31.y, this.bounds31.width, this.bounds31.height);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // When the guide is active it points at element 9 if the list is empty and attribute 4 is
        // at least five times wave. It points at element 44 if the list is empty otherwise, or if
        // the list is non-empty in state 0, and nowhere if the list is non-empty outside state 0.
        // For example, wave 3 with attribute 4 at 12 gives 12 < 15, so element 44.
        if (game.guideReady) {
            boolean show;

            if (this.view.adapter.size() <= 0) {
                if (game.player.attributes.get(4) >= this.wave * 5) {
                    Rect start = this.board.computeRect(9);
                    game.setPendingDialog(start, 16, null);
                    show = false;
                } else {
                    show = true;
                }
            } else if (this.width != 0) {
                show = false;
            } else {
                show = true;
            }

            if (show) {
                Rect target = this.board.computeRect(44);
                game.setPendingDialog(target, 16, null);
            }
        }

        // Used as the touched element id in state 0; ids without a case fall to the default
        // branch.
        int touchId = this.board.renderFrame();

        // A pending request (height >= 0) is applied before any state runs. Entering state 0
        // restores element 9's image, then width takes the new state and height returns to -1, so
        // the request applies only once.
        if (this.height >= 0) {
            switch (this.height) {
                case 0:
                    GroupElement ge = (GroupElement) this.board.findById(9);
                    ge.imageRef = new Text();
                    ge.imageRef = ResourceLoader.loadSprite(150365);
                    break;
                default:
                    break;
            }
            this.width = this.height;
            this.height = -1;
        }

        // State 0 is selection, 1 shows results and 2 waits for a dialog; any other state, such as
        // 3 while a request is pending, does nothing here.
        switch (this.width) {
            case 0:
                switch (touchId) {
                    // Ids 6 and 7 step wave up or down by one; setWave clamps the result, so
                    // stepping past either end leaves wave unchanged.
                    case 6:
                        game.sound.play(0);
                        this.wave++;
                        this.setWave(this.wave);
                        break;
                    case 7:
                        game.sound.play(0);
                        this.wave--;
                        this.setWave(this.wave);
                        break;
                    case 8:
                        break;
                    case 9: {
                        // Collects every drop item id of the selected area; if
                        // giftCounter.collectNames returns true for them, the run is refused with
                        // sound 13 and a notice.
                        ItemSlot slot = this.pending;

                        IntList powers = new IntList();
                        int count = slot.item.reward.drops.size();

                        for (int i = 0; i < count; i++) {
                            DropItem item = (DropItem) slot.item.reward.drops.get(i);
                            powers.add(item.itemId);
                        }

                        if (game.giftCounter.collectNames(powers, true)) {
                            game.sound.play(13);
                            showNotice();
                            break;
                        }

                        // With at least one wave, elements 21 to 25 are hidden, counters and
                        // entries are reset and the runs are requested; height 3 keeps the scene
                        // idle until RecordLoader sets height to 1.
                        if (this.wave > 0) {
                            game.sound.play(0);
                            for (int i = 21; i <= 25; i++) {
                                this.board.findById(i).visible = false;
                            }
                            Input.flush();

                            this.tickCounter = 0;
                            this.height = 3;
                            this.spawnIndex = 0;
                            this.actions.clear();

                            this.started = false;
                            this.queue = new ObjectList();
                            this.spawner = new RecordLoader();
                            this.spawner.scene = this;
                            // The dungeon id text is parsed as an int here and below, so a
                            // non-numeric id throws NumberFormatException.
                            app.fight.request.FightRequests.requestDungeonUpdate(this.spawner, this.pending.item.dungeonId, this.wave, 1);
                            // The guide is cleared and focused on this dungeon, then gets one
                            // handleInput per non-null enemy hero with the wave count, and is
                            // saved.
                            ObjectList heroes = this.pending.item.buildEnemyList();
                            game.guide.clearLayersOfType40();
                            game.guide.setFocus(Integer.parseInt(this.pending.item.dungeonId.value), true);

                            int heroCount = heroes.size();
                            for (int i = 0; i < heroCount; i++) {
                                HeroStatsBase hero = (HeroStatsBase) heroes.get(i);
                                if (hero != null) {
                                    game.guide.handleInput(Integer.parseInt(this.pending.item.dungeonId.value), hero.configId, this.wave);
                                }
                            }
                            game.guide.saveState();
                            break;
                        }
                        // Reached only with wave 0, so nothing is requested.
                        game.sound.play(13);
                        break;
                    }
                    case 10: {
                        // Uses the same drop-item check as case 9, then requires attribute 4 to
                        // reach pageSize, the cost of one wave.
                        int maxMoney = game.player.attributes.get(4);
                        ItemSlot slot = this.pending;

                        IntList powers = new IntList();
                        int count = slot.item.reward.drops.size();

                        for (int i = 0; i < count; i++) {
                            DropItem item = (DropItem) slot.item.reward.drops.get(i);
                            powers.add(item.itemId);
                        }

                        if (game.giftCounter.collectNames(powers, true)) {
                            game.sound.play(13);
                            showNotice();
                            break;
                        }

                        if (maxMoney >= this.pageSize) {
                            game.sound.play(0);

                            this.battle.startStage(Integer.parseInt(this.pending.item.dungeonId.value), this.pending.item, this.pending.item.hard);
                            {
                                // After the stage starts, wave is reset. If gameRecord has
                                // positive targetTries for this same dungeon and wave is above 0,
                                // wave becomes targetTries - 1 (4 tries gives 3); otherwise the
                                // current wave is only re-clamped.
                                int max = this.wave;
                                if (game.gameRecord.targetTries > 0) {
                                    int gId = Integer.parseInt(this.pending.item.dungeonId.value);
                                    if (game.gameRecord.targetStage == gId && max > 0) {
                                        max = game.gameRecord.targetTries - 1;
                                    }
                                }
                                this.setWave(max);
                            }

                            this.openDialog();
                            break;
                        }

                        // Attribute 4 is below the cost of one wave, so only the error sound and
                        // message follow.
                        game.sound.play(13);
                        new MatchScreen().castSpell(ResourceLoader.loadSprite(150356), 6, 1, null);
                        break;
                    }
                    case 44: {
                        game.sound.play(0);

                        StageScene sc = this.battle;

                        // Panels are rebuilt only when either one has fewer entries than its tile
                        // map in stageData.
                        boolean rebuild = false;
                        int count = sc.mapPanel.adapter.size();
                        if (count < sc.stageData.normalTiles.map.size()) {
                            rebuild = true;
                        }

                        if (!rebuild) {
                            count = sc.sidePanel.adapter.size();
                            if (count < sc.stageData.bonusTiles.map.size()) {
                                rebuild = true;
                            }
                        }

                        if (rebuild) {
                            sc.rebuildPanels();
                        }

                        // Status 0 or 1 moves areaInfo.targetStage on through the guide. In status
                        // 1, losing a previously positive target sets targetTries to -1 and
                        // refreshes the HUD; other statuses keep the target.
                        int prev = sc.areaInfo.targetStage;
                        switch (sc.areaInfo.status) {
                            case 0:
                                sc.areaInfo.targetStage = sc.game.guide.findTargetStep(sc.areaInfo.targetStage);
                                break;
                            case 1:
                                sc.areaInfo.targetStage = sc.game.guide.findTargetStep(sc.areaInfo.targetStage);
                                if (prev > 0 && sc.areaInfo.targetStage <= 0) {
                                    sc.areaInfo.targetTries = -1;
                                    sc.areaInfo.targetTries = -1;
                                    sc.game.hud.refresh();
                                }
                                break;
                            default:
                                break;
                        }

                        // In both panels, exactly the slots whose dungeon id equals the target
                        // stage are marked unlocked and all others are locked, so with no matching
                        // id none is unlocked.
                        count = sc.mapPanel.adapter.size();
                        for (int i = 0; i < count; i++) {
                            ItemSlot slot = (ItemSlot) sc.mapPanel.adapter.get(i);
                            int mapId = Integer.parseInt(slot.item.dungeonId.value);
                            if (mapId == sc.areaInfo.targetStage) {
                                slot.unlocked = true;
                            } else {
                                slot.unlocked = false;
                            }
                        }

                        count = sc.sidePanel.adapter.size();
                        for (int i = 0; i < count; i++) {
                            ItemSlot slot = (ItemSlot) sc.sidePanel.adapter.get(i);
                            int mapId = Integer.parseInt(slot.item.dungeonId.value);
                            if (mapId == sc.areaInfo.targetStage) {
                                slot.unlocked = true;
                            } else {
                                slot.unlocked = false;
                            }
                        }

                        this.openDialog();
                        break;
                    }
                    default: {
                        // No case matched, so the board's focused item is checked; it changes wave
                        // only on a detected tap.
                        GroupElement touched = this.board.runTasks().getFocusedItem();

                        if (touched == this.advanceTrigger) {
                            if (Input.tapDetected) {
                                this.wave++;
                                this.setWave(this.wave);
                            }
                            break;
                        }

                        if (touched == this.retreatTrigger && Input.tapDetected) {
                            this.wave--;
                            this.setWave(this.wave);
                        }
                        break;
                    }
                }
                break;
            case 1:// show the loaded results, then return to selection
            {
                // From player level 80, every remaining result is appended in a single frame.
                if (game.player.getLevel() >= INSTANT_SPAWN_LEVEL) {
                    while (this.spawnIndex < this.wave) {
                        this.updateTasks((ResultData) this.queue.get(this.spawnIndex));
                        this.spawnIndex++;
                    }
                }

                // Otherwise one result is appended whenever tickCounter is a multiple of
                // SPAWN_INTERVAL, starting at tick 0. For wave 3 they appear at ticks 0, 15 and
                // 30, and completion runs on the frame after the third.
                if (this.spawnIndex < this.wave) {
                    if (this.tickCounter % SPAWN_INTERVAL == 0) {
                        this.updateTasks((ResultData) this.queue.get(this.spawnIndex));
                        this.spawnIndex++;
                    }
                    this.tickCounter++;
                    break;
                }

                new Text();
                ItemSlot slot = this.pending;
                // All results are shown, so the finish message appears and the next wave count is
                // chosen.
                showMessage(ResourceLoader.loadSprite(150366));

                {
                    int nextWave = this.wave;

                    // While gameRecord tracks tries for this dungeon, the waves just run are
                    // subtracted and a positive remainder becomes the next wave; otherwise
                    // tracking stops with -1 and wave stays. For example, 5 tries minus 3 waves
                    // leaves 2, while 3 minus 3 gives -1 and keeps wave 3, which setWave still
                    // clamps by the reloaded attribute 4.
                    if (game.gameRecord.targetTries != -1) {
                        int gId = Integer.parseInt(slot.item.dungeonId.value);
                        if (game.gameRecord.targetStage == gId) {
                            game.gameRecord.targetTries -= this.wave;
                            if (game.gameRecord.targetTries > 0) {
                                nextWave = game.gameRecord.targetTries;
                            } else {
                                game.gameRecord.targetTries = -1;
                            }
                        }
                    }

                    this.setWave(nextWave);
                }

                {
                    // Returns to selection on the next frame, with pending input flushed first.
                    this.height = 0;
                    Input.flush();
                }
                break;
            }
            case 2:// waiting for a dialog result
            {
                // Event 8 carries a text with a new wave count, applied only when non-empty; event
                // 9 just closes. Both return to state 0, but code 8 with empty text is left in
                // game.eventCode. Any other code keeps the scene waiting.
                switch (game.eventCode) {
                    case 8: {
                        Text gif = (Text) game.eventData;
                        if (!DataUtil.isEmptyText(gif)) {
                            game.eventCode = -1;
                            this.setWave(Integer.parseInt(gif.value));
                        }
                        this.height = 0;
                        break;
                    }
                    case 9:
                        game.eventCode = -1;
                        this.height = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }

        // Input goes to the children only after the state logic, every frame.
        Group.dispatchInput(this);
    }

    /**
     * Clamps the request between 0 and attribute 4 divided by pageSize, using integer division, so
     * pageSize must be non-zero; the result is shown on element 8. With attribute 4 at 47 and
     * pageSize 10, setWave(7) gives 4 and setWave(-1) gives 0.
     */
    public final void setWave(int stage) {
        this.wave = MathUtil.clamp(stage, 0, game.player.attributes.get(4) / this.pageSize);
        ((TiledImageLayer) this.board.findById(8)).image = Text.valueOf(this.wave);
    }

    @Override
    public final void removeChild(Widget child, Action a) {
        Group.removeChild(this, child, a);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

}
