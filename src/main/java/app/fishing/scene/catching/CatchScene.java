/*
 * Runs the fast-catch screen. The player sets filters and a catch count, sends one request, then
 * watches the result groups appear in a scrolling list followed by a summary. The constructor
 * pushes a pak layer, opens a UiCache and switches to music 4; update restores the saved music,
 * clears the cache and pops the layer, so the two must pair. setConfig builds the layout and must
 * run before draw or runTasks. panel.resourceIndex holds the phase: 2 while choosing and 3 after
 * sending. In phase 3, CatchHandler supplies groups and battle, and runTasks reveals the groups
 * and then builds the summary. Filter settings are read from and written back to
 * game.catching.state.
 */
package app.fishing.scene.catching;

import app.anim.FadeAction;
import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dialog.PagedList;
import m.av.pet.PetTemplates;
import m.av.pet.data.PlayerState;
import m.av.pet.data.RadarLevel;
import app.scene.state.CityScreen;
import m.av.search.PetApi;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.village.screen.VillageMapScene;

public final class CatchScene extends Group
{
    public UiCache session;
    public LayoutNode root;

    public CityScreen config;

    public IndexedElement panel;

    public GroupElement catchNewNode;
    public GroupElement catchRareNode;
    public GroupElement catchStarNode;
    public GroupElement catchLevelNode;

    public TiledImageLayer rareText;
    public TiledImageLayer starText;
    public TiledImageLayer rareValueText;
    public TiledImageLayer levelText;

    public TiledImageLayer timesText;
    public TiledImageLayer villageText;

    public Text starFormat;
    public Text levelFormat;
    public Text timesFormat;

    /**
     * Number of catches the radar timing allows right now. It is recomputed on every phase-2 frame
     * and acts as the upper bound of catchCount.
     */
    public int spawnCount;
    /**
     * Requested number of catches. It starts at Integer.MAX_VALUE so the first phase-2 frame
     * clamps it to spawnCount, which makes the maximum allowed count the default.
     */
    public int catchCount;

    /**
     * Music that was playing before this scene; update restores it.
     */
    public int savedMode;

    public Listener pendingAction;

    /**
     * Set when a press starts inside element 3. While it is true, the result text scrolls forward
     * on every frame.
     */
    public boolean hitFlag;

    /**
     * Set by CatchHandler when the reply arrives, and null until then.
     */
    public GroupList groups;
    /**
     * Also created by CatchHandler. While it is null, the phase-3 block in runTasks does nothing,
     * so nothing runs while the request is pending.
     */
    public PagedList battle;
    /**
     * Calls waited since the last group was added to the list.
     */
    public int retryCount;

    public CatchScene()
    {
        super();
        this.config = (CityScreen) CatchScene.outerInstance;
        // This pushLayer and the popLayer in update must stay paired.
        game.pakCache.pushLayer();
        this.session = game.createUiCache();
        this.savedMode = game.sound.currentMusic;
        game.sound.playMusic(4);
        this.catchCount = Integer.MAX_VALUE;
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final void update()
    {
        game.sound.playMusic(this.savedMode);
        this.session.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void removeChild(Widget child, Action action)
    {
        Group.removeChild(this, child, action);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive)
    {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final void addChild(Widget child, Action action)
    {
        Group.addChild(this, child, action);
    }

    public final void setConfig(CityScreen screen)
    {
        this.config = screen;
        this.pendingAction = null;
        // Screen 45 is also the screen CatchHandler loads for the result cells.
        this.session.loadScreen(45, -1);
        this.root = this.session.createView(45);
        this.root.width2 = (short)this.screenX;
        this.root.height2 = (short)this.screenY;
        this.panel = (IndexedElement)this.root.findById(7);
        // Phase 2: choosing filters and count.
        this.panel.resourceIndex = 2;
        this.catchNewNode = (GroupElement)this.root.findById(37);
        // Toggle nodes start in the saved filter states, and runTasks copies their new states back
        // when they are tapped.
        this.catchNewNode.altStateActive = game.catching.state.filterNew;
        this.catchRareNode = (GroupElement)this.root.findById(38);
        this.catchRareNode.altStateActive = game.catching.state.filterRare;
        this.catchStarNode = (GroupElement)this.root.findById(33);
        this.catchStarNode.altStateActive = game.catching.state.filterStar;
        this.catchLevelNode = (GroupElement)this.root.findById(19);
        this.catchLevelNode.altStateActive = game.catching.state.filterLevel;
        this.starText = (TiledImageLayer)this.root.findById(39);
        this.rareText = (TiledImageLayer)this.root.findById(6);
        this.starFormat = PetTemplates.findPet(330631);
        this.levelText = (TiledImageLayer)this.root.findById(34);
        this.rareValueText = (TiledImageLayer)this.root.findById(18);
        this.levelFormat = PetTemplates.findPet(330626);
        this.timesText = (TiledImageLayer)this.root.findById(27);
        this.villageText = (TiledImageLayer)this.root.findById(30);
        this.timesFormat = PetTemplates.findPet(330608);
        RadarLevel radarLevel = game.catching.state.radarRules.getRule(game.catching.state.radarIndex);
        // A saved minimum level below the radar level's range is reset to the middle of that
        // range: pLevelMin 10 and pLevelMax 30 give 20. A value above pLevelMax is not changed
        // here; only the increase button clamps it.
        if (game.catching.state.minLevel < radarLevel.pLevelMin) {
            PlayerState state = game.catching.state;
            state.minLevel = radarLevel.pLevelMin;
            state.minLevel = (radarLevel.pLevelMax + state.minLevel) / 2;
        }

        FadeAction fade = new FadeAction();
        // Fades the scene in from 0 to 255, while beginInteraction covers the whole scene
        // rectangle.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        this.root.posX = (short)Widget.originX(this);
        this.root.posY = (short)Widget.originY(this);
        this.root.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // The village count and the times value are shown only in phase 2.
        switch (this.panel.resourceIndex) {
            case 2: {
                Text villageCount = Text.valueOf(game.player.attributes.get(5));
                this.villageText.image = this.timesFormat.replace(game.placeholder0, villageCount);
                this.timesText.image = Text.valueOf(this.catchCount);
                break;
            }
            default:
                break;
        }

        // Star and level labels are rebuilt on every frame from game.catching.state, so changes
        // made in runTasks show on the next draw.
        Text star = Text.valueOf(game.catching.state.minStar);
        this.starText.image = star;
        this.rareText.image = this.starFormat.replace(game.placeholder0, star);
        Text level = Text.valueOf(game.catching.state.minLevel);
        this.levelText.image = level;
        this.rareValueText.image = this.levelFormat.replace(game.placeholder0, level);
        this.root.draw(canvas);
        // Children, including the result list, are drawn after the root layout so they appear
        // above it.
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        // The result is matched against element ids (19, 33, 37 and 38 are the toggle nodes found
        // in setConfig). Each handled id plays sound 0 before acting.
        switch (this.root.renderFrame()) {
            case 19:
                game.sound.play(0);
                // Toggle ids copy the node's new state into the filter flags.
                game.catching.state.filterLevel = this.catchLevelNode.altStateActive;
                break;
            case 28:
                game.sound.play(0);
                // 28 and 29 change the count without bounds; the phase-2 block below clamps it
                // into 0..spawnCount in the same call. For example, spawnCount 4 and catchCount 4
                // become 5 here, then 4 again below.
                ++this.catchCount;
                break;
            case 29:
                game.sound.play(0);
                --this.catchCount;
                break;
            case 31: {
                game.sound.play(0);
                VillageMapScene villageScene = new VillageMapScene();
                villageScene.setupLayer();
                break;
            }
            case 33:
                game.sound.play(0);
                game.catching.state.filterStar = this.catchStarNode.altStateActive;
                break;
            case 35: {
                game.sound.play(0);
                PlayerState state = game.catching.state;

                // The level can rise to the radar level's pLevelMax and fall to 1 (case 36); no
                // lower bound of pLevelMin is applied.
                ++state.minLevel;
                RadarLevel radarLevel = state.radarRules.getRule(state.radarIndex);
                if (state.minLevel > radarLevel.pLevelMax) {
                    state.minLevel = radarLevel.pLevelMax;
                }

                break;
            }
            case 36: {
                game.sound.play(0);
                PlayerState state = game.catching.state;
                --state.minLevel;
                if (state.minLevel <= 0) {
                    state.minLevel = 1;
                }

                break;
            }
            case 37:
                game.sound.play(0);
                game.catching.state.filterNew = this.catchNewNode.altStateActive;
                break;
            case 38:
                game.sound.play(0);
                game.catching.state.filterRare = this.catchRareNode.altStateActive;
                break;
            case 40: {
                game.sound.play(0);
                PlayerState state = game.catching.state;
                --state.minStar;
                if (state.minStar <= 0) {
                    state.minStar = 1;
                }

                break;
            }
            case 41: {
                game.sound.play(0);
                PlayerState state = game.catching.state;
                // Cases 40 and 41 keep the minimum star in the range 1..5.
                ++state.minStar;
                if (state.minStar > 5) {
                    state.minStar = 5;
                }

                break;
            }
            case 44: {
                game.sound.play(0);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 6, 255, 0);
                // The fade runs from 255 to 0 and is handed to removeChild together with this
                // scene.
                container.removeChild(this, fade);
                break;
            }
            case 52: {
                // Sending needs at least one catch; with catchCount 0 the tap does nothing.
                if (this.catchCount > 0) {
                    game.sound.play(0);
                    Input.reset();
                    CatchHandler handler = new CatchHandler();
                    handler.scene = this;
                    PetApi petApi = game.session.petApi;
                    int times = this.catchCount;
                    GameState state = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text action = new Text("catch2");
                    Text method = new Text("fastcatch");
                    JsonObject query = new JsonObject();
                    // A single Text key is reassigned before each put.
                    Text key = new Text("lat");
                    query.put(key, state.player.location.latitude);
                    key.value = "lng";
                    query.put(key, state.player.location.longitude);
                    key.value = "times";
                    query.put(key, times);
                    key.value = "catchNew";
                    // The new and rare filters are sent as 1 or 0. The star and level filters send
                    // their minimum value when enabled and 0 when not.
                    if (state.catching.state.filterNew) {
                        query.put(key, 1);
                    } else {
                        query.put(key, 0);
                    }

                    key.value = "catchRare";
                    if (state.catching.state.filterRare) {
                        query.put(key, 1);
                    } else {
                        query.put(key, 0);
                    }

                    key.value = "catchStar";
                    if (state.catching.state.filterStar) {
                        query.put(key, state.catching.state.minStar);
                    } else {
                        query.put(key, 0);
                    }

                    key.value = "catchLevel";
                    if (state.catching.state.filterLevel) {
                        query.put(key, state.catching.state.minLevel);
                    } else {
                        query.put(key, 0);
                    }

                    AppState appState = AppState.getInstance();
                    // The reply is routed to the CatchHandler created above, which fills groups
                    // and battle.
                    state.session.send(appState.baseUrl, module, action, method, 1506, query, true, true, true, handler);
                    // Task progress grows by the requested count at send time, not by the number
                    // of pets later caught.
                    game.taskBoard.addProgress(game.taskBoard.catchPetKey, this.catchCount);
                    // Switching to phase 3 stops the count clamping and the count display of phase
                    // 2.
                    this.panel.resourceIndex = 3;
                }

                break;
            }
            default:
                break;
        }

        switch (this.panel.resourceIndex) {
            case 2: {
                // count how many catches fit between the ready time and the allowed window
                this.spawnCount = 0;
                int now = game.clock.now();
                int readyTime = game.catching.state.radarTime;
                // A ready time already in the past counts as now.
                if (readyTime < now) {
                    readyTime = now;
                }

                // Each step adds one radar interval while the offset from now stays within
                // timeMax. For example, now 100, radarTime 90, time 20 and timeMax 60 start
                // readyTime at 100; offsets 0, 20, 40 and 60 pass and 80 stops the loop, so
                // spawnCount is 4.
                while ((readyTime - now) <= game.catching.state.radarRules.timeMax) {
                    readyTime += game.catching.state.radarRules.time;
                    ++this.spawnCount;
                }

                if (this.catchCount > this.spawnCount) {
                    this.catchCount = this.spawnCount;
                }

                if (this.catchCount < 0) {
                    this.catchCount = 0;
                }

                break;
            }
            case 3:
                if(this.battle != null)
                {
                    // Only a press that begins inside element 3 changes hitFlag, and it keeps that
                    // value until the next such press.
                    if(Input.isPressed(134217728))
                    {
                        Rect area = this.root.computeRect(3);
                        this.hitFlag = Input.isHeld(area.x, area.y, area.width, area.height);
                    }

                    if(this.hitFlag)
                    {
                        ((AnimatedLayer)this.root.findById(3)).animation.scrollForward();
                    }

                    // shown is the number of groups already in the list, so it is also the index
                    // of the next group to add.
                    int shown = this.battle.adapter.size();
                    int total = this.groups.items.size();
                    // reveal the result groups one by one, every 15 frames
                    if(shown < total)
                    {
                        // retryCount counts up to 15 and is reset after each add, so a new group
                        // appears on every 16th call: 15 waiting calls, then the add.
                        if(this.retryCount < 15)
                        {
                            ++this.retryCount;
                        }
                        else
                        {
                            Actor next = this.groups.items.get(shown);
                            this.battle.adapter.add(next);
                            this.battle.scrollToEnd();
                            this.retryCount = 0;

                            ++shown;
                            // Runs once, after the last group; from then on shown equals total and
                            // later calls skip the whole reveal.
                            if(shown == total)
                            {
                                new Text();
                                // The summary header uses groups.count, not the number of items in
                                // the list.
                                Text summary = PetTemplates.findPet(330625);
                                Text groupCount = Text.valueOf(this.groups.count);
                                summary = summary.replace(game.placeholder0, groupCount);

                                GroupList allGroups = this.groups;
                                ObjectList caught = new ObjectList();
                                int groupTotal = allGroups.items.size();
                                // Collects caught entries in group order, then in entry order
                                // within each group.
                                for(int groupIndex = 0; groupIndex < groupTotal; ++groupIndex)
                                {
                                    SpotGroup group = (SpotGroup)allGroups.items.get(groupIndex);
                                    ObjectList groupCaught = new ObjectList();
                                    int entryTotal = group.items.size();
                                    for(int entryIndex = 0; entryIndex < entryTotal; ++entryIndex)
                                    {
                                        CatchEntry entry = (CatchEntry)group.items.get(entryIndex);
                                        if(entry.caught)
                                        {
                                            groupCaught.add(entry);
                                        }
                                    }

                                    // caught holds the caught entries of all groups.
                                    for(int caughtIndex = 0; caughtIndex < groupCaught.size(); ++caughtIndex)
                                    {
                                        caught.add(groupCaught.get(caughtIndex));
                                    }
                                }

                                int caughtTotal = caught.size();
                                Text result;
                                // Each caught entry adds one line with its level, star level and
                                // name; with no caught entry, a single fallback text is appended
                                // instead.
                                if(caughtTotal > 0)
                                {
                                    result = summary.append(PetTemplates.findPet(330621));

                                    for(int index = 0; index < caughtTotal; ++index)
                                    {
                                        // Each element of caught is a CatchEntry.
                                        CatchEntry entry = (CatchEntry)caught.get(index);
                                        Text line = PetTemplates.findPet(330613);
                                        Text number = Text.valueOf(entry.info.pLevel);
                                        line = line.replace(game.placeholder0, number);
                                        number = Text.valueOf(entry.info.starLevel);
                                        result = result.append(line.replace(game.placeholder1, number).append(entry.getLabel()));
                                    }
                                }
                                else
                                {
                                    result = summary.append(PetTemplates.findPet(330615));
                                }

                                ((AnimatedLayer)this.root.findById(3)).name = result;
                                // Closes the batch opened in CatchHandler.onResponse.
                                game.session.endBatch();
                                Text message = PetTemplates.findPet(330619);
                                // A message pop-up marks that all results are shown.
                                new MatchScreen().issueOrder(false, message, 6, 1, 1, null);
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }

        // Input is dispatched to children last, after the phase handling.
        Group.dispatchInput(this);
    }
}
