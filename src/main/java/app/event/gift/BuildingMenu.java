/*
 * Pops up a detail card for one pet. showBuilding loads layout screen 170, places a breeding view
 * and a stats panel into the layout rectangles for ids 41 and 40, colours the name label by the
 * template's rank and fades the card in. Each frame runTasks renders the layout; on command 42 it
 * plays a sound and fades the card out through DialogManager. The pak cache layer pushed in the
 * constructor is popped in update.
 */
package app.event.gift;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.breeding.screen.BreedingScreen2;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.pet.feed.StatsPanel;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BuildingMenu extends Group {
    public Pet buildingInfo;
    public Listener listener;
    public UiCache view;
    public LayoutNode scene;

    public BuildingMenu() {
        game.pakCache.pushLayer();
        this.view = game.createUiCache();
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
        view.clear();
        Group.updateChildren(this);
        // Children are updated before the layer is popped, and the listener then gets a null item.
        game.pakCache.popLayer();
        if (listener != null) {
            listener.onComplete(null);
        }
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action onComplete) {
        Group.addChild(this, child, onComplete);
    }

    public void showBuilding(Pet buildingInfo) {
        this.buildingInfo = buildingInfo;
        // Clears any earlier listener, so a caller that wants the update notification must set it
        // after this call.
        this.listener = null;
        view.loadScreen(170, -1);
        scene = view.createView(170);
        scene.resourceId = 28;
        scene.width2 = (short) screenX;
        scene.height2 = (short) screenY;
        Rect breedBounds = scene.computeRect(41);
        BreedingScreen2 breedScreen = new BreedingScreen2();
        breedScreen.load();
        breedScreen.setItem(buildingInfo);
        Group.addChild(this, breedScreen, null);
        Widget.setBounds(breedScreen, breedBounds.x, breedBounds.y, breedBounds.width, breedBounds.height);
        Rect statBounds = scene.computeRect(40);
        StatsPanel statsPanel = new StatsPanel();
        statsPanel.applyStats(buildingInfo);
        Group.addChild(this, statsPanel, null);
        Widget.setBounds(statsPanel, statBounds.x, statBounds.y, statBounds.width, statBounds.height);
        TiledImageLayer nameLabel = (TiledImageLayer) scene.findById(39);
        nameLabel.image = game.nameTable.nameOf(buildingInfo.template.id);
        nameLabel.originX = game.mapView.getColor(buildingInfo.template.rank);
        int x = (screenX - scene.width2) / 2;
        int y = (screenY - scene.height2) / 2;
        scene.posX = (short) x;
        scene.posY = (short) y;
        FadeAction fade = new FadeAction();
        // Fades from 0 to 255 on opening; the closing fade in runTasks runs the reverse range.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, x, y, scene.width2, scene.height2);
    }

    @Override
    public void draw(Canvas2 g) {
        // The scene follows the widget origin every frame, so a change to the widget's position
        // shows without rebuilding the layout.
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.alpha = Canvas2.blend(opacity, pointerState);
        scene.draw(g);
        // Children draw after the scene, so the breeding view and stats panel appear on top of it.
        Group.drawChildren(this, g);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // Only command 42 is handled; any other value returned by renderFrame is ignored.
        int cmd = scene.renderFrame();
        switch (cmd) {
            case 42: {
                game.sound.play(0);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 6, 255, 0);
                DialogManager.show(this, fade);
                break;
            }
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
}
