/*
 * Runs the sky door map as a state machine in runTasks. At the start of a tick, a pending
 * nextState becomes currentState and its entry work runs once. Then the branch for currentState
 * runs every tick. State 0 loads the layout, background and nine doors, then scales the background
 * and moves to 3. State 3 moves to 1 only on the first visit, before the intro is played. State 1
 * places the doors, state 2 fades them in, and state 4 handles taps, panels, clouds and door
 * scaling. draw renders the background, the sorted doors in states 2 and 4, the title, the layout
 * and the children. The pak cache layer pushed in the constructor is popped in update.
 */
package app.event.handlers;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.dragon.data.TextLookup;
import app.effect.sky.SkyCloudEffect;
import app.effect.sky.SkyCloudFade;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.IntList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.stack.ViewSorter;
import app.anim.FadeAction;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.ao.scene.battle.BattleScene;
import net.rentarex.RequestRouter;

public final class DoorWorldScreen extends Scene {
    /**
     * -1 until the first tick. nextState starts at 0, so the first runTasks enters state 0. A
     * nextState of -1 means no transition is pending.
     */
    public int currentState = -1;
    public int nextState = 0;
    public LayoutNode scene;
    public UiCache ui;
    public TiledImageLayer titleLabel;
    public Sprite mapSprite;
    /**
     * Per door: 0 means not yet placed over the background, 1 means placed.
     */
    public IntList doorStates;
    public ObjectList doorList;
    /**
     * Counts runTasks ticks. In state 4 a cloud is spawned when the counter is a multiple of 100.
     */
    public int frameCounter;
    /**
     * Index of the door whose panel is open, or -1 when none is.
     */
    public int selectedIndex;
    /**
     * At most one panel exists at a time; state 4 removes the old one before opening another.
     */
    public DoorDetailScreen detailScreen;

    public DoorWorldScreen() {
        this.mapSprite = null;
        this.doorList = null;
        GameState state = GameState.getInstance();
        // Matched by popLayer in update.
        state.pakCache.pushLayer();
        this.ui = state.createUiCache();
        this.selectedIndex = -1;
        this.bounds = DoorWorldScreen.createSubScreenId();
    }

    public static Text createSubScreenId() {
        return new Text("SubScreen_DoorWorld");
    }

    @Override
    public Widget findChild(Text id, boolean recursive) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        switch (id) {
            case 0:
                // Requires state 0 to have run, since mapSprite is null before then.
                if (this.mapSprite.stage.isLoaded()) {
                    Margin frame = (Margin) this.mapSprite.frameList.get(0);
                    Rect rect = new Rect();
                    rect.x = this.screenX / 2 + frame.left;
                    rect.y = this.screenY / 2 + frame.top;
                    rect.width = frame.bottom;
                    rect.height = frame.offsetX;
                    return rect;
                }
                break;
            // Forwards to the open panel, which maps id 1 to its scene element 2.
            case 1:
                if (this.detailScreen != null) {
                    return this.detailScreen.findById(1);
                }
                break;
        }
        return null;
    }

    @Override
    public void update() {
        this.ui.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.scene.posX = (short) Widget.originX(this);
        this.scene.posY = (short) Widget.originY(this);
        this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // The background is centred on the screen midpoint and skipped until its data is loaded.
        if (this.mapSprite.stage.isLoaded()) {
            int midX = this.screenX / 2;
            int midY = this.screenY / 2;
            this.mapSprite.draw(canvas, midX, midY);
        }
        // A copy is sorted so that doorList keeps index order. runTasks relies on that order to
        // map index i to door id 49001 + i.
        switch (this.currentState) {
            case 2:
            case 4:
                ObjectList doors = new ObjectList();
                doors.addAll(this.doorList);
                ViewSorter.sort(doors, new DoorOrderComparator(), false);
                int count = doors.size();
                for (int i = 0; i < count; i++) {
                    Sprite door = (Sprite) doors.get(i);
                    door.draw(canvas, 0, 0);
                }
                break;
        }
        // The title is rebuilt every frame from template 494035, with placeholder0 replaced by the
        // current dunId.
        Text template = TextLookup.getText(494035);
        Text zoneText = Text.valueOf(game.dragonData.dunId);
        Text formatted = template.replace(game.placeholder0, zoneText);
        this.titleLabel.image = formatted;
        // The layout and child widgets, including an open detail panel, are drawn over the doors.
        this.scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void setContent(Actor data) {
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        Input.consume(512);
        // Entry work below runs only on the tick a state is entered. Clearing nextState keeps it
        // from repeating.
        if (this.nextState != -1) {
            this.currentState = this.nextState;
            this.nextState = -1;
            switch (this.currentState) {
                case 0:
                    // Layout 172 is loaded with resource 5; element 3 becomes the title label.
                    this.ui.loadScreen(172, -1);
                    this.scene = this.ui.createView(172);
                    this.scene.resourceId = 5;
                    this.scene.setBounds(0, 0, this.screenX, this.screenY);
                    this.titleLabel = (TiledImageLayer) this.scene.findById(3);
                    Text mapName = new Text();
                    mapName.value = "sky_background";
                    this.mapSprite = game.pakCache.getPakByName(mapName, null);
                    this.doorList = new ObjectList();
                    // Nine door sprites are requested, matching door ids 49001 to 49009 used for
                    // the panel and in DoorDetailScreen.onShow.
                    for (int i = 0; i < 9; i++) {
                        mapName.value = "sky_Door_Stage";
                        Sprite doorSprite = game.pakCache.getPakByName(mapName, null);
                        this.doorList.add(doorSprite);
                    }
                    // Every door starts unplaced, so state 1 positions each one once.
                    int doorCount = this.doorList.size();
                    this.doorStates = new IntList();
                    this.doorStates.resize(doorCount);
                    for (int i = 0; i < doorCount; i++) {
                        this.doorStates.values[i] = 0;
                    }
                    break;
                // Each door gets its own fade task. The second argument grows by 5 per index, so
                // door 0 gets 0 and door 8 gets 40. State 2 waits until all these tasks finish.
                case 2:
                    int count = this.doorList.size();
                    for (int i = 0; i < count; i++) {
                        Sprite door = (Sprite) this.doorList.get(i);
                        SkyCloudFade task = new SkyCloudFade();
                        task.start(door, i * 5, 8000);
                        Widget.addTask(this, task);
                    }
                    break;
                case 3:
                    // The gate info request is sent only when the intro has already been played.
                    // Its reply goes to a ReportEventHandler owned by this screen.
                    if (game.dragonData.introPlayed) {
                        ReportEventHandler handler = new ReportEventHandler();
                        handler.owner = this;
                        RequestRouter router = game.session.exchangeModule;
                        GameState state = GameState.getInstance();
                        Text service1 = new Text("villagecp");
                        Text service2 = new Text("dragon");
                        Text method = new Text("getGateInfo");
                        JsonObject params = new JsonObject();
                        AppState app = AppState.getInstance();
                        state.session.send(app.baseUrl, service1, service2, method,
                                11204, params, false, true, true, handler);
                    }
                    break;
                case 4:
                    // Three clouds start at random x positions drawn with bounds 10 and screenX.
                    for (int i = 0; i < 3; i++) {
                        SkyCloudEffect cloud = new SkyCloudEffect();
                        int startX = game.random.nextInt(10, this.screenX);
                        cloud.init(this, startX);
                        Widget.addTask(this, cloud);
                    }
                    // When the dragon is unlocked, a SkyScreen overlay is built with layout 172,
                    // resource 6. Its effect layers 7 and 8 stay hidden until SkyScreen.draw sees
                    // their sprites loaded.
                    if (game.dragonData.isUnlocked()) {
                        SkyScreen skyScreen = new SkyScreen();
                        skyScreen.ui.loadScreen(172, -1);
                        skyScreen.scene = skyScreen.ui.createView(172);
                        skyScreen.scene.resourceId = 6;
                        skyScreen.scene.setBounds(0, 0, skyScreen.screenX, skyScreen.screenY);
                        skyScreen.cloudSprite = (NestedEffectLayer) skyScreen.scene.findById(7);
                        skyScreen.cloudSprite.visible = false;
                        Text cloudName = new Text("light");
                        skyScreen.cloudSprite.effect = skyScreen.game.pakCache.getPakByName(cloudName, null);
                        skyScreen.lightSprite = (NestedEffectLayer) skyScreen.scene.findById(8);
                        skyScreen.lightSprite.visible = false;
                        Text lightName = new Text("sky_clound");
                        skyScreen.lightSprite.effect = skyScreen.game.pakCache.getPakByName(lightName, null);
                        TiledImageLayer title = (TiledImageLayer) skyScreen.scene.findById(4);
                        title.image = TextLookup.getText(494034);
                        FadeAction fadeAction = new FadeAction();
                        // The overlay fades from 0 to 255 and gets interaction over its whole
                        // layout size.
                        FadeAction.start(fadeAction, skyScreen, false, 6, 0, 255);
                        Widget.beginInteraction(skyScreen, fadeAction, 0, 0, skyScreen.scene.width2, skyScreen.scene.height2);
                    }
                    break;
            }
        }
        switch (this.currentState) {
            case 0:
                // Waits for the background to load. Scales use 10000 as 1:1, and the larger of the
                // two ratios makes the background cover the screen. Example: screen 800x480 and
                // sprite 400x300 give scaleX 20000 and scaleY 16000, so both become 20000.
                if (this.mapSprite.stage.isLoaded()) {
                    this.mapSprite.setFrame(1, 0);
                    int spriteHeight = this.mapSprite.bounds.height;
                    int spriteWidth = this.mapSprite.bounds.width;
                    int scaleY = this.screenY * 10000 / spriteHeight;
                    int scaleX = this.screenX * 10000 / spriteWidth;
                    this.mapSprite.scaleY = MathUtil.max(scaleY, scaleX);
                    this.mapSprite.scaleX = this.mapSprite.scaleY;
                    this.nextState = 3;
                }
                break;
            case 1: {
                // Door index of the current dungeon. Doors below it get setFrame second argument
                // 1; the others get 0.
                int currentDoor = game.dragonData.dunId - 49001;
                boolean allReady = true;
                int count = this.doorList.size();
                for (int i = 0; i < count; i++) {
                    int state = this.doorStates.values[i];
                    Sprite door = (Sprite) this.doorList.get(i);
                    // A door not yet loaded leaves allReady false and is retried next tick; placed
                    // doors are skipped.
                    if (state == 0) {
                        if (door.stage.isLoaded()) {
                            if (i < currentDoor) {
                                door.setFrame(i, 1);
                            } else {
                                door.setFrame(i, 0);
                            }
                            this.doorStates.values[i] = 1;
                            Margin mapFrame = (Margin) this.mapSprite.frameList.get(i);
                            Margin doorFrame = (Margin) door.frameList.get(0);
                            // Each door's centre goes to the centre of background frame i plus its
                            // own frame-0 centre offset. Margin.bottom and offsetX serve as width
                            // and height here. Example: screenX 800, left -100, bottom 60 gives
                            // baseX 330.
                            int baseX = this.screenX / 2 + mapFrame.left + mapFrame.bottom / 2;
                            int baseY = this.screenY / 2 + mapFrame.top + mapFrame.offsetX / 2;
                            int offsetX = doorFrame.left + doorFrame.bottom / 2;
                            int offsetY = doorFrame.top + doorFrame.offsetX / 2;
                            door.setScreenXY(baseX + offsetX, baseY + offsetY);
                        } else {
                            allReady = false;
                        }
                    }
                }
                // State 2 is entered only after all nine doors are placed.
                if (allReady) {
                    this.nextState = 2;
                }
                break;
            }
            case 2:
                // Leaves for state 4 once the fade tasks from state 2's entry are done.
                if (!Widget.hasPending(this)) {
                    this.nextState = 4;
                }
                break;
            case 3:
                // Marks the intro as played before going to 1, so a later entry into state 3 sends
                // the gate request instead.
                if (!game.dragonData.introPlayed) {
                    this.nextState = 1;
                    game.dragonData.introPlayed = true;
                }
                break;
            case 4: {
                // Ambient clouds from the left edge spawn only while no panel is open.
                if (this.detailScreen == null && this.frameCounter % 100 == 0) {
                    SkyCloudEffect cloud = new SkyCloudEffect();
                    cloud.init(this, 0);
                    Widget.addTask(this, cloud);
                }
                if (Input.isPressed()) {
                    boolean hit = false;
                    int count = this.doorList.size();
                    for (int i = 0; i < count; i++) {
                        Sprite door = (Sprite) this.doorList.get(i);
                        // Door hit areas are the sprite bounds offset by its screen position.
                        if (Input.isInside(door.screenX + door.bounds.x, door.screenY + door.bounds.y, door.bounds.width, door.bounds.height)) {
                            hit = true;
                            // A tap on the already selected door counts as a hit but opens nothing
                            // new.
                            if (this.selectedIndex != i) {
                                this.selectedIndex = i;
                                Margin doorFrame = (Margin) door.frameList.get(0);
                                // Panel geometry comes from door frame 0: width is bottom, height
                                // is offsetX plus 60, and the top edge sits 40 above the frame
                                // top.
                                int panelWidth = doorFrame.bottom;
                                int panelHeight = 60 + doorFrame.offsetX;
                                int panelX = door.screenX + doorFrame.left;
                                int panelY = door.screenY + doorFrame.top - 40;
                                if (this.detailScreen != null) {
                                    Group.removeChild(this, this.detailScreen, null);
                                    this.detailScreen = null;
                                }
                                this.detailScreen = new DoorDetailScreen();
                                HeatList doorData = new HeatList();
                                doorData.value = 49001 + i;
                                // setItem must precede setScene so that onShow sees the door id.
                                this.detailScreen.setItem(doorData);
                                DoorDetailScreen panel = this.detailScreen;
                                panel.ui = panel.game.createUiCache();
                                panel.ui.loadScreen(172, -1);
                                panel.setScene(panel.ui.createView(172));
                                Widget.setBounds(this.detailScreen, panelX, panelY, panelWidth, panelHeight);
                                // Action 1 makes the panel's selection send the fight request for
                                // that door.
                                DoorFightListener listener = new DoorFightListener();
                                listener.owner = this;
                                listener.action = 1;
                                this.detailScreen.onSelect = listener;
                                FadeAction fadeAction = new FadeAction();
                                FadeAction.start(fadeAction, this.detailScreen, false, 6, 0, 255);
                                Group.addChild(this, this.detailScreen, fadeAction);
                                // Stops scanning after opening a panel, so one tap opens at most
                                // one.
                                break;
                            }
                        }
                    }
                    // A touch that hits neither a door nor the open panel closes the panel and
                    // clears the selection.
                    if (!hit && this.detailScreen != null) {
                        // Recomputes the open panel's area with the same offsets used when it was
                        // opened, so taps on the panel keep it open. selectedIndex is valid
                        // whenever detailScreen is set.
                        Sprite openDoor = (Sprite) this.doorList.get(this.selectedIndex);
                        Margin openFrame = (Margin) openDoor.frameList.get(0);
                        hit = Input.isInside(openDoor.screenX + openFrame.left, openDoor.screenY + openFrame.top - 40, openFrame.bottom, 60 + openFrame.offsetX);
                    }
                    if (!hit && this.detailScreen != null) {
                        Group.removeChild(this, this.detailScreen, null);
                        this.detailScreen = null;
                        this.selectedIndex = -1;
                    }
                }
                // If dunId falls outside the nine doors, targetIndex matches no index, and every
                // door gets 8000, or 8600 when selected.
                int targetIndex = game.dragonData.dunId - 49001;
                int count = this.doorList.size();
                for (int i = 0; i < count; i++) {
                    Sprite door = (Sprite) this.doorList.get(i);
                    if (targetIndex != i) {
                        if (this.selectedIndex == i) {
                            door.scaleX = 8600;
                            door.scaleY = door.scaleX;
                        } else {
                            door.scaleX = 8000;
                            door.scaleY = door.scaleX;
                        }
                    } else {
                        // the current door pulses between scale 7000 and 9000
                        int idx = game.dragonData.dunId - 49001;
                        if (idx < this.doorList.size()) {
                            Sprite currentDoor = (Sprite) this.doorList.get(idx);
                            int scale = currentDoor.scaleX;
                            // extraValue is the pulse direction: 0 shrinks and 1 grows, by 200 per
                            // tick with clamping. Example: 7100 shrinking becomes 6900, is clamped
                            // to 7000, and flips to growing.
                            if (currentDoor.extraValue == 0) {
                                scale -= 200;
                                if (scale < 7000) {
                                    scale = 7000;
                                    currentDoor.extraValue = 1;
                                }
                            } else {
                                scale += 200;
                                if (scale > 9000) {
                                    scale = 9000;
                                    currentDoor.extraValue = 0;
                                }
                            }
                            currentDoor.scaleX = scale;
                            currentDoor.scaleY = currentDoor.scaleX;
                        }
                    }
                }
                break;
            }
        }
        // Counted after the state work, then input is passed to the children.
        this.frameCounter++;
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public Actor renderFrame() {
        return null;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return true;
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public void createCopy() {
        // Starts a new BattleScene instead of copying this scene.
        new BattleScene().enter();
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public int isEnabled() {
        return -1;
    }
}
