/*
 * Renders one row of the fight reward list. Each row owns a copy of the screen-0xa3 layout and
 * fills it from the MassFightReward set through setItem. The prototype built by the battle screen
 * holds the UI cache, and newCell makes further rows by copying its layout. onShow writes the
 * reward's description, gold, reputation and rank into the row's labels.
 */
package game.village.ui;

import app.dialog.TileCell;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.massfight.MassFightReward;
import game.massfight.MassFightUtil;
import engine.Actor;

public final class VillageScene extends TileCell {
    public UiCache sceneRoot;
    public LayoutNode scene;
    public MassFightReward dataHolder;

    @Override public boolean isTappable() {
        return false;
    }

    @Override
    public TileCell newCell() {
        VillageScene copy = new VillageScene();
        // Copies get only the layout, not sceneRoot, so their update skips clearing the cache.
        LayoutNode sceneCopy = scene.createCopy();
        copy.attachScene(sceneCopy);
        return copy;
    }

    @Override
    public Widget findChild(Text query, boolean deep) {
        return Group.findChildAt(this, query, deep);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    public void attachScene(LayoutNode root) {
        scene = root;
        // The row takes its size from the layout's width2 and height2, and draw writes that size
        // back each frame.
        scene.resourceId = 6;
        root.hasPendingTasks();
        screenX = root.width2;
        screenY = root.height2;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        // dataHolder must already be set through setItem.
        TiledImageLayer shopImage = (TiledImageLayer) scene.findById(10);
        shopImage.image = dataHolder.shopDesc;

        TiledImageLayer goldLabel = (TiledImageLayer) scene.findById(9);
        Text goldTemplate = MassFightUtil.getShopItem(424863);
        Text goldValue = Text.valueOf(dataHolder.gold);
        goldLabel.image = goldTemplate.replace(game.placeholder0, goldValue);

        TiledImageLayer reputationLabel = (TiledImageLayer) scene.findById(8);
        Text reputationTemplate = MassFightUtil.getShopItem(424848);
        Text reputationValue = Text.valueOf(dataHolder.reputation);
        reputationLabel.image = reputationTemplate.replace(game.placeholder0, reputationValue);

        LabelLayer rankLabel = (LabelLayer) scene.findById(51);
        // The rank is shown one lower than the stored number, so a no of 3 is displayed as 2.
        rankLabel.setText(Text.valueOf(dataHolder.no - 1));
    }

    @Override public void runTasks() { scene.renderFrame(); }
    @Override public void draw(Canvas2 canvas) {
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.width2 = (short) screenX;
        scene.height2 = (short) screenY;
        scene.alpha = Canvas2.blend(opacity, pointerState);
        scene.draw(canvas);
    }

    @Override public void update() {
        // Only the prototype holds a cache; rows made by newCell have null here.
        if (sceneRoot != null) sceneRoot.clear();
        Group.updateChildren(this);
    }

    @Override public void addChild(Widget child, Action layout) {
        Group.addChild(this, child, layout);
    }
    @Override public void removeChild(Widget child, Action layout) {
        Group.removeChild(this, child, layout);
    }
    @Override public void queueTask(Action action) {
        Widget.addTask(this, action);
    }
    @Override public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override public Actor getItem() { return dataHolder; }
    @Override public void setItem(Actor actor) { dataHolder = (MassFightReward) actor; }

    @Override public void onLayout(Canvas2 canvas, int width, int height) {
    }
}
