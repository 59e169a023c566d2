/*
 * Map editor screen: it draws the editor layout mapState, hosts a grid list, an event list and a
 * toolbar, and turns layout events into editor commands. Each frame, runTasks syncs the preview
 * image and rebuilds the grid list when its size drifts. It then reads the id fired by the layout
 * and, when no tasks are pending, runs the matching command: open events, save the grid as
 * encrypted JSON, toggle the edit mode, delete an event, clear the grid or change scene. Finally
 * it rebuilds the toolbar from the event counts in mapManager.eventSink whenever the set of shown
 * tools changes.
 */
package mapEditor;

import app.battle.BattleStage;
import app.battle.BattleState;
import app.battle.EventHandler;
import app.battle.MapScene;
import app.map.event2.EventScene;
import app.map.event.tile.TileAction;
import app.map.event.EventScreen;
import app.grid.GridMap;
import app.grid.Pointer;
import app.at.event.BaseAction;
import app.texture.Encryptor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.sprite.Sprite;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;

public final class MapEditorScreen extends Group {

    public int selectedLayer;
    public int selectedIndex;
    public int lastValue;
    /**
     * Taken from currentParent at construction; grid and map access in this screen goes through
     * it.
     */
    public MapScene editorContext = (MapScene) currentParent;
    public ScrollList toolbar;
    public ScrollList gridPanel;
    public ScrollList eventPanel;
    public LayoutNode mapState;
    public Text archiveName;
    public IndexedElement mapView;
    public TiledImageLayer mapWidget;
    /**
     * Toolbar flags, one per tool group; a change in any of them rebuilds the toolbar in runTasks.
     */
    public boolean hasLayerOne;
    public boolean hasLayerTwo;
    public boolean hasLayerThree;
    public boolean hasLayerFour;
    public boolean hasLayerFive;
    public boolean hasLayerSix;
    public boolean hasLayerSeven;
    public GroupElement owner;
    public UiCache uiCache;

    public MapEditorScreen() {
        this.enabled = true;
        this.uiCache = game.createUiCache();
        this.bounds = game.screenBounds;
        // These three cache the last seen counts for events 604, 605 and 606. Starting at -1 makes
        // any first positive count differ from the cache.
        this.selectedLayer = -1;
        this.selectedIndex = -1;
        this.lastValue = -1;
    }

    @Override
    public final Widget findChild(Text name, boolean is_allowed) {
        return Group.findChildAt(this, name, is_allowed);
    }

    @Override
    public final Rect findById(int id) {
        // Rect lookups resolve against the root layout, so mapState must be set before any caller
        // asks.
        return this.mapState.computeRect(id);
    }

    @Override
    public final void update() {
        this.uiCache.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    /**
     * Same drawing order as BattleScene: the layout goes first at the origin, then the children on
     * top.
     */
    @Override
    public final void draw(Canvas2 canvas) {
        this.mapState.posX = (short) Widget.originX(this);
        this.mapState.posY = (short) Widget.originY(this);
        this.mapState.alpha = Canvas2.blend(opacity, pointerState);
        ((GroupElement) this.mapState.findById(86)).visible = game.giftCounter.collectNames(null, false);
        this.mapState.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // the preview is shown only while the grid has an image
        if (this.editorContext.map.game.mapManager.grid.selectedKey != null) {
            // The grid's selectedKey is copied into the preview only when the preview turns on. A
            // new key arriving while it is visible is not picked up until it is hidden and shown
            // again.
            if (!this.mapView.visible) {
                this.mapView.visible = true;
                this.mapWidget.image = this.editorContext.map.game.mapManager.grid.selectedKey;
            }
        } else if (this.mapView.visible) {
            this.mapView.visible = false;
        }

        if (Input.isActive()) {
            // Rebuilds the grid list whenever its item count no longer matches the number of cell
            // views.
            if (this.gridPanel != null && this.editorContext.map.game.mapManager.grid.cellRecords.views.size() != this.gridPanel.adapter.size()) {
                openGridPanel();
            }

            // A positive id means the layout reacted to input this frame. A focused item in the
            // layout's task result also counts, and either case marks the input consumed.
            int firedId = this.mapState.renderFrame();
            boolean consumed = firedId > 0;

            if (!consumed && this.mapState.runTasks().getFocusedItem() != null) {
                consumed = true;
            }

            if (consumed) {
                Input.consume();
            }

            // Commands only run when this screen has no pending tasks; otherwise this frame's id
            // is dropped.
            if (!Widget.hasPending(this)) {
                switch (firedId) {
                    case 46: {
                        // Mode 2 opens the full event screen; the side list uses mode 1 through
                        // openEventPanel.
                        EventHandler handler = new EventHandler();
                        handler.setup(this.editorContext, 2);
                        new EventScreen().setup(handler, null);
                        break;
                    }
                    case 49: {
                        // serialize the grid and its events, then store them encrypted
                        game.sound.play(0);
                        GridMap grid_1 = this.editorContext.map.game.mapManager.grid;
                        // The grid is treated as square: cells.size() serves as both counts and as
                        // both loop bounds.
                        int size = grid_1.cells.size();
                        Text key = new Text();
                        JsonObject obj = new JsonObject();
                        key.value = "gridCountV";
                        obj.put(key, size);
                        key.value = "gridCountH";
                        obj.put(key, size);
                        key.value = "gridWidth";
                        obj.put(key, grid_1.layout.gridWidth);
                        key.value = "gridHeight";
                        obj.put(key, grid_1.layout.gridHeight);
                        key.value = "styleID";
                        obj.put(key, grid_1.layout.styleId);
                        JsonArray cells_array = new JsonArray();

                        // Row-major order: cell (col, row) lands at index row * size + col, so
                        // with size 10 cell (3, 2) is entry 23.
                        for (int row = 0; row < size; row++) {
                            for (int col = 0; col < size; col++) {
                                // Each cell saves its own fields first, then gridType and roadType
                                // are added from actionId and arg.
                                BaseAction cell = grid_1.cellAt(col, row);
                                Text cellKey = new Text();
                                JsonObject cellJson = cell.save();
                                cellKey.value = "gridType";
                                cellJson.put(cellKey, cell.actionId);
                                cellKey.value = "roadType";
                                cellJson.put(cellKey, cell.arg);
                                cells_array.add((Object) cellJson);
                            }
                        }
                        key.value = "grids";
                        obj.put(key, cells_array);
                        int eventCount = grid_1.pendingEvents.size();
                        JsonArray elements_ = new JsonArray();

                        // Each pending event is wrapped in an object holding its serialized form
                        // under args, in list order.
                        for (int j = 0; j < eventCount; j++) {
                            TileAction event = (TileAction) grid_1.pendingEvents.get(j);
                            JsonObject eventJson = new JsonObject();
                            key.value = "args";
                            eventJson.put(key, event.serialize());
                            elements_.add((Object) eventJson);
                        }
                        key.value = "mapEvent";
                        obj.put(key, elements_);
                        // The whole JSON text is encrypted before layout.save stores it, and a
                        // confirmation message follows.
                        Text encrypted = Encryptor.encrypt(new Text(obj.toString()));
                        grid_1.layout.save(encrypted);
                        Text message = new Text("地图编辑存档OK～");
                        new MatchScreen().castSpell(message, 6, 1, null);
                        break;
                    }
                    case 50:
                        game.sound.play(0);
                        // Flips ready4 and relabels the owner element to match the new mode.
                        this.editorContext.map.ready4 = MathUtil.invert(this.editorContext.map.ready4);

                        if (this.editorContext.map.ready4) {
                            this.owner.imageRef = new Text("编辑地型");
                        } else {
                            this.owner.imageRef = new Text("编辑地貌");
                        }
                        break;
                    case 53:
                        // Needs a selected row; the event list is rebuilt afterwards so it matches
                        // the shortened pendingEvents.
                        if (this.eventPanel.selectedIndex >= 0) {
                            this.editorContext.map.battleState.pendingEvents.removeAt(this.eventPanel.selectedIndex);
                            openEventPanel();
                        }
                        break;
                    case 66: {
                        // replace the grid with an empty one of the same size
                        GridMap grid = this.editorContext.map.game.mapManager.grid;
                        int size = grid.cells.size();
                        ObjectList cells_ = new ObjectList();
                        cells_.setSize(size);

                        for (int layerIndex = 0; layerIndex < size; layerIndex++) {
                            ObjectList row = new ObjectList();
                            row.setSize(size);
                            cells_.set(layerIndex, (Object) row);

                            for (int col = 0; col < size; col++) {
                                // Every cell starts blank (id 0, arg 0) except (0, 0), which gets
                                // id 1 and arg 1.
                                int actionId = 0;
                                int arg = 0;
                                if (col == 0 && layerIndex == 0) {
                                    actionId = 1;
                                    arg = 1;
                                }
                                BaseAction action_1 = BaseAction.createAction(actionId, arg);
                                action_1.actionId = actionId;
                                action_1.arg = arg;
                                // delay and extra hold the column and row, which the cursor mirror
                                // in MapEditorListener relies on.
                                action_1.delay = col;
                                action_1.extra = layerIndex;
                                action_1.owner = grid;
                                // Each cell gets two sprites from the grid's pathFinder: target
                                // shows frame actionId, and pendingTarget shows the overlay frame
                                // below.
                                action_1.target = Sprite.create(grid.pathFinder);
                                action_1.target.setFrame(action_1.actionId, 0);
                                action_1.pendingTarget = Sprite.create(grid.pathFinder);
                                // The overlay frame is arg + 30: 30 for a blank cell, 31 for the
                                // origin cell.
                                int frame = action_1.arg + 29 + 1;
                                action_1.pendingTarget.setFrame(frame, 0);
                                row.set(col, action_1);
                            }
                        }
                        // The old cell list is replaced whole. The cursor is then recreated and
                        // pointed at findCurrentCell, and the tiles refresh to show the new grid.
                        grid.cells = cells_;
                        grid.cursor = new Pointer();
                        grid.cursor.action = grid.findCurrentCell();
                        this.editorContext.map.refreshTiles();
                        break;
                    }
                    case 86:
                        game.screens.setScene(35, 1, false);
                        break;
                    default:
                        break;
                }
            }

            // Toolbar upkeep only runs once the toolbar list reports ready; until then the flags
            // keep their values.
            if (this.toolbar.ready) {
                // rebuild the toolbar when a tool's availability changed
                MapEditorState state;
                boolean changed = false;
                boolean kind = false;
                // Groups 604 to 606 each track a count. A new positive count clears the flag
                // first, so the comparison below reports a change and the toolbar is rebuilt even
                // if the group was already shown. For example, with counts 3 then 5, selectedLayer
                // 3 differs from 5, the flag goes false, kind is true and changed is set.
                int value = game.mapManager.eventSink.getCount(604);

                if (value > 0) {
                    if (this.selectedLayer != value) {
                        this.hasLayerOne = false;
                        this.selectedLayer = value;
                    }
                    kind = true;
                }

                // With a count of zero or less, kind stays false and the group is hidden, while
                // selectedLayer keeps its old value.
                if (kind != this.hasLayerOne) {
                    this.hasLayerOne = kind;
                    changed = true;
                }

                kind = false;
                value = game.mapManager.eventSink.getCount(605);

                if (value > 0) {
                    if (this.selectedIndex != value) {
                        this.hasLayerTwo = false;
                        this.selectedIndex = value;
                    }
                    kind = true;
                }

                if (kind != this.hasLayerTwo) {
                    this.hasLayerTwo = kind;
                    changed = true;
                }

                kind = false;
                value = game.mapManager.eventSink.getCount(606);

                if (value > 0) {
                    if (this.lastValue != value) {
                        this.hasLayerThree = false;
                        this.lastValue = value;
                    }
                    kind = true;
                }

                if (kind != this.hasLayerThree) {
                    this.hasLayerThree = kind;
                    changed = true;
                }

                // Groups 607 to 610 carry no count: each one shows when its event count is above
                // zero or when mapManager.enabled is set.
                kind = MathUtil.greaterThan(game.mapManager.eventSink.getCount(607), 0);

                if (game.mapManager.enabled) {
                    kind = true;
                }

                if (kind != this.hasLayerFour) {
                    this.hasLayerFour = kind;
                    changed = true;
                }

                kind = MathUtil.greaterThan(game.mapManager.eventSink.getCount(608), 0);

                if (game.mapManager.enabled) {
                    kind = true;
                }

                if (kind != this.hasLayerFive) {
                    this.hasLayerFive = kind;
                    changed = true;
                }

                kind = MathUtil.greaterThan(game.mapManager.eventSink.getCount(609), 0);

                if (game.mapManager.enabled) {
                    kind = true;
                }

                if (kind != this.hasLayerSix) {
                    this.hasLayerSix = kind;
                    changed = true;
                }

                kind = MathUtil.greaterThan(game.mapManager.eventSink.getCount(610), 0);

                if (game.mapManager.enabled) {
                    kind = true;
                }

                if (kind != this.hasLayerSeven) {
                    this.hasLayerSeven = kind;
                    changed = true;
                }

                if (changed) {
                    // Entries are added in a fixed order. Only kinds 0 to 2 carry a count; the
                    // rest use -1, which MapEditorWidget shows without a number.
                    ObjectList elements_toolbar = new ObjectList();
                    if (this.hasLayerOne) {
                        state = new MapEditorState();
                        state.kind = 0;
                        state.value = game.mapManager.eventSink.getCount(604);
                        elements_toolbar.add(state);
                    }

                    if (this.hasLayerTwo) {
                        state = new MapEditorState();
                        state.kind = 1;
                        state.value = game.mapManager.eventSink.getCount(605);
                        elements_toolbar.add(state);
                    }

                    if (this.hasLayerThree) {
                        state = new MapEditorState();
                        state.kind = 2;
                        state.value = game.mapManager.eventSink.getCount(606);
                        elements_toolbar.add(state);
                    }

                    // One flag adds two entries, kinds 3 and 4, which MapEditorListener turns into
                    // warps down and up.
                    if (this.hasLayerFour) {
                        state = new MapEditorState();
                        state.kind = 3;
                        state.value = -1;
                        elements_toolbar.add(state);
                        state = new MapEditorState();
                        state.kind = 4;
                        state.value = -1;
                        elements_toolbar.add(state);
                    }

                    if (this.hasLayerFive) {
                        state = new MapEditorState();
                        state.kind = 5;
                        state.value = -1;
                        elements_toolbar.add(state);
                    }

                    if (this.hasLayerSix) {
                        state = new MapEditorState();
                        state.kind = 6;
                        state.value = -1;
                        elements_toolbar.add(state);
                    }

                    if (this.hasLayerSeven) {
                        state = new MapEditorState();
                        state.kind = 7;
                        state.value = -1;
                        elements_toolbar.add(state);
                    }

                    this.toolbar.adapter = elements_toolbar;
                    this.toolbar.computeContentSize();
                    Rect layer_toolbar = this.mapState.computeRect(82);
                    int width = layer_toolbar.width;

                    // The width is clamped to the list's content. For example, area x 100, width
                    // 300 and content 180 give width 180 and x 220.
                    if (width > this.toolbar.contentSize) {
                        width = this.toolbar.contentSize;
                    }

                    // keep the toolbar right-aligned in its area
                    int x = layer_toolbar.x + layer_toolbar.width - width;
                    // Height and y stay those of rect 82; only width and x follow the content.
                    Widget.setBounds(this.toolbar, x, layer_toolbar.y, width, layer_toolbar.height);
                }
            }
        }

        // Runs every frame after the editor logic, whether or not Input.isActive held.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Keeps at most one grid list: the old one is removed before a new list over the cell views is
     * built from template screen 106 and placed at rect 74.
     */
    public final void openGridPanel() {
        if (this.gridPanel != null) {
            Group.removeChild(this, this.gridPanel, null);
            this.gridPanel = null;
        }
        BattleState screen = new BattleState();
        screen.step = 41;
        Rect rect = this.mapState.computeRect(74);
        // The row template is a BattleStage whose own UI cache loads screen 106.
        BattleStage dialog = new BattleStage();
        dialog.bgm = game.createUiCache();
        dialog.bgm.loadScreen(106, -1);
        dialog.init(dialog.bgm.createView(106));
        this.gridPanel = new ScrollList();
        ScrollList.init(gridPanel, true, this.editorContext.map.game.mapManager.grid.cellRecords.views, dialog, screen);
        // A rebuilt list starts again at scroll position 0 with no spacing.
        this.gridPanel.scrollPos = 0;
        this.gridPanel.spacing = 0;
        Widget.setBounds(this.gridPanel, rect.x, rect.y, rect.width, rect.height);
        Group.addChild(this, this.gridPanel, null);
    }

    /**
     * Same pattern for the event list: the old list goes, and a new one over
     * battleState.pendingEvents uses template 134, handler mode 1, spacing 1 and rect 45.
     */
    public final void openEventPanel() {
        if (this.eventPanel != null) {
            Group.removeChild(this, this.eventPanel, null);
            this.eventPanel = null;
        }
        Rect rect = this.mapState.computeRect(45);
        EventHandler handler = new EventHandler();
        handler.setup(this.editorContext, 1);
        EventScene dialog = new EventScene();
        dialog.view = dialog.game.createUiCache();
        dialog.view.loadScreen(134, -1);
        dialog.setCanvas(dialog.view.createView(134));
        this.eventPanel = new ScrollList();
        // This is the list whose selectedIndex case 53 uses to delete from pendingEvents.
        ScrollList.init(eventPanel, false, this.editorContext.map.battleState.pendingEvents, dialog, handler);
        this.eventPanel.scrollPos = 0;
        this.eventPanel.spacing = 1;
        Widget.setBounds(this.eventPanel, rect.x, rect.y, rect.width, rect.height);
        Group.addChild(this, this.eventPanel, null);
    }

}
