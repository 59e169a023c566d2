/*
 * Hosts the city building list as a scene. The first runTasks loads layout screen 170 at full
 * screen size, and after that a state machine driven by nextState decides when the list is
 * rebuilt. State 0 creates the ScrollList once, with a CityPanel prototype whose tap listener is a
 * BuildingAction. It then refills the list with every building from the game's loader, sorted by
 * BuildingComparator. The constructor pushes a pak cache layer that update pops.
 */
package app.event.gift;

import engine.Actor;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.dragon.data.TextLookup;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.village.data.BuildingRequirements;

public final class CityScreen extends Scene {
    /**
     * With these starting values the first runTasks moves straight into state 0; -1 in nextState
     * means no pending change.
     */
    public int currentState = -1;
    public int nextState = 0;
    public UiCache view;
    public LayoutNode scene;
    public ScrollList dataLoader;
    public boolean initialized;

    public CityScreen() {
        GameState state = GameState.getInstance();
        state.pakCache.pushLayer();
        this.view = state.createUiCache();
    }

    @Override
    public Widget findChild(Text name, boolean onSubtree) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        return scene.computeRect(id);
    }

    @Override
    public void update() {
        view.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action onComplete) {
        Group.addChild(this, child, onComplete);
    }

    @Override
    public void draw(Canvas2 g) {
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.alpha = Canvas2.blend(opacity, pointerState);
        scene.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public void setContent(Actor item) {
    }

    @Override
    public void runTasks() {
        // Layout loading waits for the first runTasks, so draw and findById, which use scene,
        // depend on that call having happened.
        if (!initialized) {
            initialized = true;
            view.loadScreen(170, -1);
            scene = view.createView(170);
            scene.resourceId = 0;
            scene.setBounds(0, 0, screenX, screenY);
        }
        Group.layoutChildren(this);
        // A pending state is consumed once: nextState goes back to -1, so the switch runs only on
        // the frame the state changes.
        if (nextState != -1) {
            currentState = nextState;
            nextState = -1;
            switch (currentState) {
                case 0: {
                    // The list widget and its prototype cell are built only on the first entry
                    // into state 0; later entries only reload items.
                    if (dataLoader == null) {
                        BuildingAction listener = new BuildingAction();
                        listener.screen = this;
                        // Step 1 makes the listener send the request when a building's action
                        // command fires.
                        listener.step = 1;
                        Rect listBounds = scene.computeRect(22);
                        ObjectList emptyItems = new ObjectList();
                        CityPanel cell = new CityPanel();
                        cell.view = cell.game.createUiCache();
                        cell.view.loadScreen(170, -1);
                        LayoutNode cellScene = cell.view.createView(170);
                        cell.bind(cellScene, listener);
                        dataLoader = new ScrollList();
                        ScrollList.init(dataLoader, false, emptyItems, cell, null);
                        dataLoader.scrollPos = 0;
                        dataLoader.spacing = 2;
                        Widget.setBounds(dataLoader, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                        Group.addChild(this, dataLoader, null);
                    }
                    // Buildings are copied into a fresh list, so sorting for display leaves the
                    // loader's own order as loaded.
                    ObjectList buildings = new ObjectList();
                    int count = game.buildingLoader.buildings.size();
                    for (int i = 0; i < count; i++) {
                        BuildingRequirements req = (BuildingRequirements) game.buildingLoader.buildings.get(i);
                        buildings.add(req);
                    }
                    BuildingComparator comparator = new BuildingComparator();
                    ViewSorter.sort(buildings, comparator, true);
                    dataLoader.adapter.clear();
                    dataLoader.adapter.setItems(buildings);
                    break;
                }
            }
        }
        switch (currentState) {
            // State 1 schedules a reload: once nextState is set to 1, the next frame makes
            // currentState 1, this sets nextState to 0, and the frame after that refills and
            // re-sorts the list.
            case 1:
                nextState = 0;
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action onComplete) {
        Group.removeChild(this, child, onComplete);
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
        return true;
    }

    @Override
    public void createCopy() {
        // Shows a dialog with a title and a message looked up by text id, with no listener.
        Text title = TextLookup.getText(494053);
        Text message = TextLookup.getText(494064);
        GameDialog dialog = new GameDialog();
        dialog.showWithListener(title, message, 6, null);
    }

    @Override
    public int isEnabled() {
        return 67;
    }

    @Override
    public boolean isLocked() {
        return false;
    }
}
