/*
 * Shows one gift counter as a tile: its name, a current/required label and a sprite loaded from
 * the pak cache by the counter's index. setItem only stores the counter, and onShow reads the live
 * count and fills the layout. runTasks calls onShow again whenever needsRefresh reports a change.
 * The sprite stays hidden until its pak stage has loaded; draw then fits the camera to layout rect
 * 2 and shows it. CityPanel makes its two panels with buildView, while newCell copies reuse a
 * copied scene.
 */
package app.event.gift;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import m.aj.gift.PetGiftCounter;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BuildingPanel extends TileCell {
    public UiCache view;
    public LayoutNode scene;
    public PetGiftCounter building;
    public NestedEffectLayer buildingSprite;
    public PetGiftCounter shownBuilding;
    public int shownLevel;

    /**
     * Adopts a layout and sizes the widget to it; both newCell and buildView go through here.
     */
    private void bindScene(LayoutNode scene) {
        this.scene = scene;
        this.scene.resourceId = 21;
        this.scene.hasPendingTasks();
        this.screenX = this.scene.width2;
        this.screenY = this.scene.height2;
    }

    @Override
    public Widget findChild(Text name, boolean onSubtree) {
        return Group.findChildAt(this, name, onSubtree);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        // Cells made by newCell get a scene but no view of their own, so view can be null.
        if (view != null) {
            view.clear();
        }
        Group.updateChildren(this);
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
        // Children are drawn first, so the scene is painted over them.
        Group.drawChildren(this, g);
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.width2 = (short) screenX;
        scene.height2 = (short) screenY;
        scene.alpha = Canvas2.blend(opacity, pointerState);
        // Runs once per sprite load: after visible is set, this check fails until onShow hides the
        // sprite again.
        if (buildingSprite != null && !buildingSprite.visible && buildingSprite.effect.stage.isLoaded()) {
            Rect bounds = scene.computeRect(2);
            GameState.adjustCamera(buildingSprite, bounds, 3);
            buildingSprite.visible = true;
        }
        scene.draw(g);
    }

    @Override
    public void onLayout(Canvas2 g, int dx, int dy) {
    }

    @Override
    public void setItem(Actor item) {
        building = (PetGiftCounter) item;
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        scene.renderFrame();
        if (needsRefresh()) {
            onShow();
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
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return building;
    }

    @Override
    public TileCell newCell() {
        LayoutNode scene = this.scene.createCopy();
        BuildingPanel cell = new BuildingPanel();
        cell.bindScene(scene);
        return cell;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        shownBuilding = building;
        if (building == null) {
            return;
        }
        // shownBuilding and shownLevel form the snapshot that needsRefresh compares against.
        shownLevel = game.giftCounter.getCount(building.index);
        scene.resourceId = 21;
        buildingSprite = (NestedEffectLayer) scene.findById(2);
        TiledImageLayer levelLabel = (TiledImageLayer) scene.findById(32);
        // Example: a live count of 3 and a counter whose own count is 5 give the label 3/5.
        levelLabel.image = Text.valueOf(shownLevel).append("/").append(building.getCount());
        TiledImageLayer nameLabel = (TiledImageLayer) scene.findById(25);
        nameLabel.image = game.nameTable.nameOf(building.index);
        Text key = Text.valueOf(building.index);
        // The pak is looked up by the counter index as text, so index 12 loads the pak named 12.
        buildingSprite.effect = game.pakCache.getPakByName(key, null);
        buildingSprite.visible = false;
    }

    public void buildView() {
        view = game.createUiCache();
        view.loadScreen(170, -1);
        bindScene(view.createView(170));
    }

    public boolean needsRefresh() {
        // Compares object identity, not content, so a new counter with equal values still triggers
        // a refresh.
        if (shownBuilding != building) {
            return true;
        }
        int level = game.giftCounter.getCount(building.index);
        return shownLevel != level;
    }
}
