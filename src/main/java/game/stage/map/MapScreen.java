/*
 * Runs a screen that shows the role skills without a rig slot in one grid and five rig slots in a
 * second grid. runTasks drives a state machine. The first call loads layout screen 165, and later
 * calls, while no tasks are pending, apply any requested nextState. STATE_INIT schedules
 * STATE_DATA, and STATE_DATA removes and rebuilds both GridViews from game.skillData.
 * MapEventListener handles their clicks and long-presses. MapMessageListener sets nextState back
 * to STATE_DATA after a successful rig reply, so the grids are rebuilt with the new data.
 */
package game.stage.map;

import app.dialog.GameDialog;
import app.dialog.GridView;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillEntry;
import app.skill.SkillNames;
import app.scene.Scene;
import app.config.GameState;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MapScreen extends Scene {
    /**
     * -1 until the first transition is applied.
     */
    public int currentState = -1;
    /**
     * -1 means no transition is pending; any other value is consumed once by runTasks.
     */
    public int nextState = STATE_INIT;
    private static final int STATE_INIT = 0;
    private static final int STATE_DATA = 10;

    private static final int RES_DATA = 0;
    private static final int RES_ACTIVE = 2;

    private static final int ID_DETAIL = 34;
    private static final int ID_PET_SPRITE = 24;
    private static final int ID_SKILL_LIST = 2;

    /**
     * Codes passed to MapEventListener.configure, which switches on them.
     */
    static final int EVENT_LEVEL_CLICK = 19;
    static final int EVENT_RIG_CLICK = 20;
    static final int EVENT_LEVEL_LONG = 21;
    static final int EVENT_RIG_LONG = 22;
    static final int EVENT_RIG_COMPLETE = 23;

    public UiCache mapLayer;
    public LayoutNode scene;
    public GridView firstPanel;
    public GridView secondPanel;
    public boolean initialized;
    /**
     * Called with null on each update when set.
     */
    public Listener pendingAction;

    public MapScreen() {
        GameState state = GameState.getInstance();
        // Pushes a pak cache layer before this screen's UI cache is created.
        state.pakCache.pushLayer();
        this.mapLayer = state.createUiCache();
    }

    @Override
    public final boolean isLocked() {
        return true;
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
        return true;
    }

    @Override
    public final void createCopy() {
        Text title = game.texts.common.promptText;
        // The message text is fetched by skill name id.
        Text message = SkillNames.getSkillName(58184);
        new GameDialog().showWithListener(
                title, message, 6, null);
    }

    @Override
    public final int isEnabled() {
        return 4;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.alpha = Canvas2.blend(opacity, pointerState);
        scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final void update() {
        if (pendingAction != null) {
            pendingAction.onComplete(null);
        }
        mapLayer.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // The first call only builds the scene; the state machine starts on the next call.
        if (!initialized) {
            mapLayer.loadScreen(165, -1);
            scene = mapLayer.createView(165);
            scene.resourceId = RES_ACTIVE;
            scene.setBounds(0, 0, screenX, screenY);
            TextLayer detail = (TextLayer) scene.findById(ID_DETAIL);
            // For example, times 3 shows "2".
            detail.setShiftedText(Text.valueOf(game.skillData.times - 1), '0');
            initialized = true;
        } else {
            // Transitions and per-state work wait until this screen has no queued tasks, but input
            // is still dispatched every call.
            if (!Widget.hasPending(this)) {
                if (nextState != -1) {
                    currentState = nextState;
                    nextState = -1;
                    switch (currentState) {
                        case STATE_INIT:
                            scene.resourceId = RES_DATA;
                            break;
                        case STATE_DATA: {
                            scene.resourceId = RES_ACTIVE;
                            // The old panel is removed first, so a rebuild triggered by a rig
                            // reply replaces the grid rather than stacking a second one.
                            if (firstPanel != null) {
                                Group.removeChild(this, firstPanel, null);
                                firstPanel = null;
                            }
                            Rect slotBounds = scene.computeRect(ID_PET_SPRITE);
                            ObjectList levelList = game.skillData.copyRoleSkills();
                            // Iterating backward keeps removeAt from skipping entries; skills
                            // already in a rig slot (index above 0) are dropped from this list.
                            for (int i = levelList.size() - 1; i >= 0; i--) {
                                SkillEntry entry = (SkillEntry) levelList.get(i);
                                if (entry.index > 0) {
                                    levelList.removeAt(i);
                                }
                            }
                            MapEventListener levelListener = new MapEventListener();
                            levelListener.configure(this, EVENT_LEVEL_CLICK);
                            MapEventListener levelLongPress = new MapEventListener();
                            levelLongPress.configure(this, EVENT_LEVEL_LONG);
                            // Sample cell with its own UI cache and scene; its newCell gives each
                            // grid cell a copy of that scene.
                            LevelNode adapter = new LevelNode();
                            adapter.rootLayer = adapter.game.createUiCache();
                            adapter.rootLayer.loadScreen(165, -1);
                            adapter.setRoot(adapter.rootLayer.createView(165));
                            firstPanel = new GridView();
                            firstPanel.cellSpacingY = 0;
                            firstPanel.cellSpacingX = 0;
                            GridView.setup(firstPanel, true,
                                    levelList, adapter, levelListener);
                            GridView.setBounds(firstPanel, slotBounds.x, slotBounds.y,
                                    slotBounds.width, slotBounds.height);
                            firstPanel.longClickListener = levelLongPress;
                            Group.addChild(this, firstPanel, null);
                            if (secondPanel != null) {
                                Group.removeChild(this, secondPanel, null);
                                secondPanel = null;
                            }
                            Rect rigBounds = scene.computeRect(ID_SKILL_LIST);
                            ObjectList rigList = new ObjectList();
                            // One slot per rig level: the equipped skill, or an empty or locked placeholder
                            for (int i = 0; i < 5; i++) {
                                int count = game.skillData.roleSkillEntries.size();
                                boolean found = false;
                                for (int j = 0; j < count; j++) {
                                    SkillEntry entry = (SkillEntry) game.skillData
                                            .roleSkillEntries.getView(j);
                                    if (entry.index - 1 == i) {
                                        rigList.add(entry);
                                        // Marks the shared skill entry itself as equipped, which
                                        // BonusNode and MapEventListener read.
                                        entry.pending = 1;
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    SkillEntry entry = new SkillEntry();
                                    HeatList heat = (HeatList) game.skillData
                                            .rigLvEntries
                                            .getViewByKey(Text.valueOf(i + 1));
                                    if (GameState.getInstance()
                                            .getLevel() >= heat.value) {
                                        entry.pending = 2;
                                    } else {
                                        entry.pending = 3;
                                        entry.index = i + 1;
                                    }
                                    rigList.add(entry);
                                }
                            }
                            MapEventListener rigListener = new MapEventListener();
                            rigListener.configure(this, EVENT_RIG_CLICK);
                            MapEventListener rigLongPress = new MapEventListener();
                            rigLongPress.configure(this, EVENT_RIG_LONG);
                            BonusNode rigAdapter = new BonusNode();
                            rigAdapter.rootLayer = rigAdapter.game.createUiCache();
                            rigAdapter.rootLayer.loadScreen(165, -1);
                            rigAdapter.setRoot(rigAdapter.rootLayer.createView(165));
                            secondPanel = new GridView();
                            // Only horizontal spacing is set here, unlike the skill grid.
                            secondPanel.cellSpacingX = 0;
                            GridView.setup(secondPanel, true,
                                    rigList, rigAdapter, rigListener);
                            GridView.setBounds(secondPanel, rigBounds.x, rigBounds.y,
                                    rigBounds.width, rigBounds.height);
                            secondPanel.longClickListener = rigLongPress;
                            Group.addChild(this, secondPanel, null);
                            // Tag that BonusNode.onLayout checks.
                            secondPanel.bounds = game.rigPanelName;
                            break;
                        }
                    }
                }
                switch (currentState) {
                    case STATE_INIT: {
                        // INIT moves straight on, so the grids are built on the following call.
                        nextState = STATE_DATA;
                        break;
                    }
                    case STATE_DATA: {
                        int frameEvent = scene.renderFrame();
                        // Frame event 15 from the scene plays sound 59; other events are ignored.
                        switch (frameEvent) {
                            case 15: {
                                game.sound.play(59);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            Group.dispatchInput(this);
        }
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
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
    public final Widget findChild(Text findBy, boolean canExchange) {
        // Always null, so this screen does no child lookup by text.
        return null;
    }

    @Override
    public final Rect findById(int kind) {
        // Rectangle lookups go to the layout scene, which must already exist, so calls before the
        // first runTasks would fail.
        return scene.computeRect(kind);
    }

    @Override
    public final void setContent(Actor content) {
    }

}
