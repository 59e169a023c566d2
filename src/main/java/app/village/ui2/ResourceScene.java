/*
 * The main gem-slot screen, built over game.gemSlots. runTasks builds everything on its first
 * call, then each call either turns one pending GemRecord into a rising FadeEffect message or acts
 * on the button the layout reports, and last dispatches input. update drains the rest of the
 * pending records into the slots, clears the UI cache and pops a pak cache layer. draw eases the
 * shown gold and food counters toward their live values. Tapping a queue slot, a level button or
 * button 9 leads to server requests through MenuCallback, RecordHandler or collectProduce.
 */
package app.village.ui2;

import game.gem.Gem;
import game.gem.GemDefinition;
import game.gem.GemText;
import game.town.view.OrbitingEffect;
import game.town.view.PlotSprite;
import app.main.HomeScreen;
import app.screen.GameScreen;
import app.screen.GameSnapshot;
import game.gemfind.handler.RecordHandler;
import app.gem.slot.GemRecord;
import app.gem.slot.GemSlots;
import app.gem.slot.StringLookup;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.ListView;
import app.dialog.MatchScreen;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ResourceScene extends Scene {
    // The name the scene goes by (GameState.sceneTransition).
    public Text transition;
    public LayoutNode mainLayer;
    /**
     * False until the first runTasks builds the layout; draw shows nothing before that.
     */
    public boolean initialized;
    public UiCache world;
    public ListView queueView;
    /**
     * Shown gold, eased toward game.getGold() in draw.
     */
    public int gold;
    public TextLayer goldLabel;
    public TextLayer foodLabel;
    /**
     * Cost per level index 0 to 4, checked against player money.
     */
    public IntList2 levelCosts;
    /**
     * Shown food, eased toward player money in draw.
     */
    public int food;

    public ResourceScene() {
        queueView = (ListView) NONE;
    }

    /**
     * Marks level icon 200+i as stateful when count i is non-zero; counts must hold at least five
     * values.
     */
    private void updateLevelIcons() {
        for (int i = 0; i < 5; i++) {
            int cnt = game.gemSlots.counts.values[i];
            GroupElement icon = (GroupElement) mainLayer.findById(200 + i);
            if (cnt != 0) {
                icon.hasStates = true;
            } else {
                icon.hasStates = false;
            }
        }
    }

    @Override
    public final Widget findChild(Text text, boolean keep) {
        return Group.findChildAt(this, text, keep);
    }

    @Override
    public final Rect findById(int id) {
        // Ids under 1000 are layout rects; 1000+n is queue child n, so 1003 gives child 3, and n
        // past the last child gives null.
        if (id < 1000) return mainLayer.computeRect(id);
        id -= 1000;
        if (id <= queueView.children.size() - 1) return queueView.findById(id);
        return null;
    }

    @Override
    public final void setContent(Actor content) {
    }

    @Override
    public final void update() {

        // Every record drained here is added without the FadeEffect message that runTasks shows
        // for the one it takes.
        while (true) {
            int num = game.gemSlots.pending.size();
            if (num <= 0) break;

            GemRecord record = (GemRecord) game.gemSlots.pending.get(0);
            // Records go in queue order, index 0 first.
            game.gemSlots.pending.removeAt(0);
            game.gemSlots.addRecord(record);
        }

        world.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action followUp) {
        Group.addChild(this, child, followUp);
    }

    @Override
    public final void removeChild(Widget child, Action followUp) {
        Group.removeChild(this, child, followUp);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void draw(Canvas2 g) {
        // mainLayer and the labels exist only after the first runTasks.
        if (!initialized) {
            return;
        }
        mainLayer.posX = (short) originX(this);
        mainLayer.posY = (short) originY(this);
        mainLayer.alpha = Canvas2.blend(opacity, pointerState);

        // shown counters ease toward the current values
        gold = MathUtil.approach(gold, game.getGold(), Integer.MAX_VALUE, 3);
        Text goldText = Text.valueOf(gold);
        goldLabel.setShiftedText(goldText, '0');

        int target = game.player.getMoney();
        food = MathUtil.approach(food, target, Integer.MAX_VALUE, 3);
        // Food uses the short number format; gold above is shown in full.
        Text foodText = GameState.formatNumberShortAlt(food);
        foodLabel.setShiftedText(foodText, '0');

        mainLayer.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final void runTasks() {
        // One-time setup: push a pak cache layer, build the cache and layout, bind the labels and
        // the queue list.
        if (!initialized) {
            initialized = true;
            game.hud.dirty = true;
            transition = game.sceneTransition;
            game.pakCache.pushLayer();
            world = game.createUiCache();
            levelCosts = new IntList2();
            // Level costs by index: level 2 costs 20000, level 4 costs 60000.
            levelCosts.add(8000);
            levelCosts.add(10000);
            levelCosts.add(20000);
            levelCosts.add(40000);
            levelCosts.add(60000);
            world.loadScreen(48, -1);
            mainLayer = world.createView(48);
            mainLayer.width2 = (short) width;
            mainLayer.height2 = (short) height;
            goldLabel = (TextLayer) mainLayer.findById(10);
            goldLabel.size = -1;
            // Counters start at the live values so nothing eases on the first draw.
            gold = game.getGold();
            foodLabel = (TextLayer) mainLayer.findById(21);
            foodLabel.size = -1;
            food = game.player.getMoney();
            GroupElement statsGroup = (GroupElement) mainLayer.findById(14);
            // The toggle's alternate state mirrors gemSlots.loaded; button 14 writes it back.
            statsGroup.altStateActive = game.gemSlots.loaded;
            // Tapping a queue item runs MenuCallback code 1, which opens the gem popup.
            Listener listener = new MenuCallback();
            ((MenuCallback) listener).bind(this, 1);
            PlotSprite plotSprite = new PlotSprite();
            plotSprite.initNode();
            queueView = new ListView();
            // The list is set up over game.gemSlots.slots, the same list the slot-clearing code
            // writes to.
            ListView.setup(queueView, false, game.gemSlots.slots, plotSprite, listener);
            queueView.spacingX = 8;
            queueView.spacingY = 10;
            queueView.scrollOffset = 0;
            Rect queueRect = mainLayer.computeRect(19);
            // The queue list fills layout rect 19.
            Widget.setBounds(queueView, queueRect.x, queueRect.y, queueRect.width, queueRect.height);
            Group.addChild(this, queueView, null);
            TextLayer descTxt = (TextLayer) mainLayer.findById(18);
            descTxt.size = -1;
            TextLayer hintTxt = (TextLayer) mainLayer.findById(2);
            hintTxt.size = -1;
            TextLayer countTxt = (TextLayer) mainLayer.findById(3);
            countTxt.size = -1;
            TextLayer gradeTxt = (TextLayer) mainLayer.findById(5);
            gradeTxt.size = -1;
            TextLayer slotsTxt = (TextLayer) mainLayer.findById(20);
            slotsTxt.size = -1;
            // Icons show the counts at build time; each record added later refreshes them.
            updateLevelIcons();
        }
        Group.layoutChildren(this);

        int rec = game.gemSlots.pending.size();
        // From player level 80 every pending record is added at once with no message; rec ends at
        // 0, so the button branch runs in the same call.
        if (game.player.getLevel() >= 80) {

            while (true) {
                if (rec <= 0) break;

                GemRecord flushed = (GemRecord) game.gemSlots.pending.get(0);
                game.gemSlots.pending.removeAt(0);
                game.gemSlots.addRecord(flushed);
                updateLevelIcons();
                Input.flush();
                rec = game.gemSlots.pending.size();
            }
        }

        // Below level 80 only one record per call is shown; the rest wait for later calls or for
        // the drain in update.
        if (rec > 0) {
            GemRecord record = (GemRecord) game.gemSlots.pending.get(0);
            game.gemSlots.pending.removeAt(0);
            FadeEffect fade = new FadeEffect();
            // record.count picks the level icon: count 3 gives icon 203, and the message sits over
            // it.
            int levelIdx = record.count;
            int iconId = 200 + levelIdx;
            Rect iconRect = mainLayer.computeRect(iconId);
            // The message uses its own copy of the main layout, shown with resource id 1.
            LayoutNode layerCopy = mainLayer.createCopy();
            fade.sprite = GameState.getInstance();
            fade.layer = layerCopy;
            fade.layer.resourceId = 1;
            fade.layer.hasPendingTasks();
            // The box is 100 wider on each side of the icon: x 50 and width 40 give x -50 and
            // width 240.
            fade.layer.posX = (short) (iconRect.x - 100);
            fade.layer.posY = (short) (iconRect.y);
            fade.layer.width2 = (short) (iconRect.width + 200);
            fade.layer.height2 = (short) (iconRect.height);
            AnimatedLayer messageLayer = (AnimatedLayer) fade.layer.findById(4);
            // Message choice: a non-zero exp bonus, else a gem, else the record key, each filled
            // into its own template.
            if (record.expBonus != 0) {
                Text template = StringLookup.nameOf(166372);
                Text value = Text.valueOf(record.expBonus);
                messageLayer.name = template.replace(fade.sprite.placeholder0, value);
            } else if (record.gem != null) {
                Text template = StringLookup.nameOf(166378);
                GemDefinition def = record.gem.getDefinition();
                Text gemNameColored = template;
                // Qualities 1 to 3 each append their own colour code and 4 to 6 share one; any
                // other quality gets none before the name.
                switch (def.quality) {
                    case 1:
                        gemNameColored = template.append("`c00ff00");
                        break;
                    case 2:
                        gemNameColored = template.append("`c0000ff");
                        break;
                    case 3:
                        gemNameColored = template.append("`cff00ff");
                        break;
                    case 4:
                        gemNameColored = template.append("`cffff00");
                        break;
                    case 5:
                        gemNameColored = template.append("`cffff00");
                        break;
                    case 6:
                        gemNameColored = template.append("`cffff00");
                        break;
                }
                messageLayer.name = gemNameColored.append(def.getName());
            } else {
                Text template = StringLookup.nameOf(166376);
                Text value = Text.copy(record.key);
                messageLayer.name = template.replace(fade.sprite.placeholder0, value);
            }
            // The effect runs as a task of this scene while the record itself is added to the
            // slots at once.
            Widget.addTask(this, fade);

            game.gemSlots.addRecord(record);
            updateLevelIcons();
            Input.flush();
        } else {
            // No record to show, so the pressed element id from the layout picks the action.
            int btn = mainLayer.renderFrame();
            switch (btn) {
                case 200:
                case 201:
                case 202:
                case 203:
                case 204: {
                    game.sound.play(0);
                    // Level buttons 200 to 204 map to levels 0 to 4: button 203 needs a free slot
                    // and at least 40000 money.
                    int level = btn - 200;
                    // A full slot list is checked before cost.
                    if (game.gemSlots.isFull()) showMessage(StringLookup.nameOf(166375));
                    else if (levelCosts.get(level) > game.player.getMoney())
                        showMessage(NameResolver.nameOf(22066));
                    else {
                        RecordHandler handler = null;
                        // The request carries the level, false, and the toggle state; button 7
                        // sends level 0 with true.
                        RecordHandler.sendRequest(level, false, game.gemSlots.loaded);
                    }
                    break;
                }
                case 6:
                    game.sound.play(0);
                    if (HomeScreen.checkStartup()) {
                        // Opens scene 21 with a snapshot in mode 3, only when checkStartup passes.
                        GameScreen screen = (GameScreen) game.screens.setScene(21, 1, false);
                        GameSnapshot snapshot = new GameSnapshot();
                        snapshot.mode = 3;
                        screen.setContent(snapshot);
                    }
                    break;
                case 7: {
                    game.sound.play(0);
                    int food = game.player.getMoney();
                    int costIdx = 0;
                    GemSlots gems = game.gemSlots;
                    // highest level that has an entry, else the first
                    for (int i = gems.counts.values.length - 1; i >= 0; i--) {
                        if (gems.counts.values[i] > 0) {
                            costIdx = i;
                            break;
                        }
                    }
                    // Counts {2,0,1,0,0} give index 2, so 20000 money is needed; money is checked
                    // before slot space, unlike the level buttons.
                    if (food < levelCosts.get(costIdx)) showMessage(NameResolver.nameOf(22066));
                    else if (game.gemSlots.isFull()) showMessage(GemText.gemText(196415));
                    else {
                        RecordHandler handler = null;
                        RecordHandler.sendRequest(0, true, game.gemSlots.loaded);
                        game.sound.play(0);
                    }
                    break;
                }
                case 9: {

                    game.sound.play(0);
                    if (HomeScreen.checkStartup()) {
                        int maxGem = game.gemSlots.slots.size();
                        int levelBonus = 0;
                        boolean confirmShown = false;
                        // levelBonus counts gems seen; the first gem of quality 4 or more stops
                        // the loop and opens a confirmation whose MenuCallback code 4 runs
                        // collectProduce.
                        for (int i = 0; i < maxGem; i++) {

                            Gem gem = (Gem) game.gemSlots.slots.get(i);
                            if (gem == null) continue;

                            levelBonus++;
                            int lvl = gem.getDefinition().quality;
                            if (lvl < 4) continue;

                            GameDialog confirmDialog = new GameDialog();
                            Text title = NameResolver.nameOf(22005);
                            Text message = StringLookup.nameOf(166374);
                            Listener listener = new MenuCallback();
                            ((MenuCallback) listener).bind(this, 4);
                            confirmDialog.showWithListeners(title, message, 3, listener, null);
                            confirmShown = true;
                            break;
                        }
                        // with a high-grade gem the dialog decides
                        if (!confirmShown && levelBonus > 0) {
                            // With no gem in any slot nothing is collected and no request is sent.
                            collectProduce();
                        }
                    }
                    break;
                }
                case 14: {
                    GroupElement g = (GroupElement) mainLayer.findById(14);
                    // The toggle sticks only when module status holds key 11; otherwise it is
                    // forced off with a message.
                    boolean flag = game.player.moduleStatus.hasKey(Text.valueOf(11));
                    if (flag) {
                        // Saves the toggle's new state and reports which way it went.
                        game.gemSlots.loaded = g.altStateActive;
                        showMessage(g.altStateActive ? StringLookup.nameOf(166377) : StringLookup.nameOf(166373));
                    } else {
                        g.altStateActive = false;
                        showMessage(NameResolver.nameOf(22119));
                    }
                    break;
                }
            }
        }
        // Input goes to children after the screen's own handling.
        Group.dispatchInput(this);
    }

    /**
     * For each slot with a gem, plays five orbiting effects per exp character from the slot to
     * layout rect 26 and clears the slot; once past the last slot it sends a single quickSolution
     * request with an empty body.
     */
    public final void collectProduce() {
        int slotCount = game.gemSlots.slots.size();
        int res = 26;
        Rect targetRect = mainLayer.computeRect(res);
        Text path = new Text("baoshiposuixiaoguo");
        int j = 0;
        while (true) {
            // The request is sent even when no slot held a gem.
            if (j >= slotCount) {
                RecordHandler handler = null;
                GameState serverInstance = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("gem");
                Text actionName = new Text("quickSolution");
                JsonObject jsonObject = new JsonObject();
                AppState instance = AppState.getInstance();
                serverInstance.session.send(instance.baseUrl, module, controller, actionName, 9402, jsonObject, true, true, true, null);
                break;
            }
            ObjectList slotList = game.gemSlots.slots;
            Gem g = (Gem) slotList.get(j);
            if (g != null) {
                // The slot rect is read before the slot is cleared.
                Rect slotRect = queueView.findById(j);
                int jmax = Text.valueOf(g.exp).length() * 5;
                int i = 0;
                while (true) {
                    if (i >= jmax) {
                        // Cleared only after all of its effects are queued.
                        game.gemSlots.slots.set(j, null);
                        break;
                    }
                    OrbitingEffect orb = new OrbitingEffect();
                    orb.start(game.pakCache.getPakByName(path, null), slotRect, targetRect, i);
                    Widget.addTask(this, orb);
                    i++;
                }
            }
            j++;
        }
    }

    /**
     * Each call builds a new MatchScreen to show the text.
     */
    public static void showMessage(Text message) {
        MatchScreen screen = new MatchScreen();
        screen.castSpell(message, 6, 1, null);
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
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final void createCopy() {
    }
}
