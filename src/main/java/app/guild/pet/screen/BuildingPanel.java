/*
 * Shows a detail view for one pet, made of a UnitPanel and a StatsPanel laid out inside layout
 * screen 152, resource 17. The constructor pushes a pak-cache layer and creates the UI cache.
 * showBuilding stores the pet and its listener, builds the scene and children, and starts a
 * fade-in. Each runTasks call renders the scene, and a result of 7 or 8 starts a fade-out through
 * DialogManager; 8 also reports the pet to the select listener. update clears the cache, updates
 * the children, pops the layer pushed by the constructor and then calls the close listener.
 */
package app.guild.pet.screen;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.pet.feed.StatsPanel;
import app.ui.Action;
import app.ui.Group;
import app.dialog.TileCell;
import app.ui.Listener;
import app.ui.Widget;

public final class BuildingPanel extends TileCell {
    public LayoutNode scene;
    public Pet selected;
    public UiCache view;
    public Listener selectListener;
    public Listener closeListener;

    public BuildingPanel() {
        // This push is balanced only by the popLayer in update, so each constructed panel is
        // expected to reach update exactly once.
        game.pakCache.pushLayer();
        this.view = game.createUiCache();
    }

    public final void showBuilding(Pet selected, Listener selectListener) {
        this.selected = selected;
        this.selectListener = selectListener;
        // The close listener is reset on every show, so update reports to one only if a caller
        // assigns it after this call.
        this.closeListener = null;
        view.loadScreen(152, -1);
        scene = view.createView(152);
        scene.resourceId = 17;
        scene.width2 = (short)this.screenX;
        scene.height2 = (short)this.screenY;
        // The child rectangles come from layout elements 10 and 17 and are applied with
        // Widget.setBounds after each child is added to this group.
        Rect unitRect = scene.computeRect(10);
        UnitPanel unit = new UnitPanel();
        unit.createScene();
        unit.setItem(selected);
        Group.addChild(this, unit, null);
        Widget.setBounds(unit, unitRect.x, unitRect.y, unitRect.width, unitRect.height);
        Rect statsRect = scene.computeRect(17);
        StatsPanel statsPanel = new StatsPanel();
        statsPanel.applyStats(selected);
        Group.addChild(this, statsPanel, null);
        Widget.setBounds(statsPanel, statsRect.x, statsRect.y, statsRect.width, statsRect.height);
        // The scene was just sized to the panel, so these offsets are 0 whenever screenX and
        // screenY fit in a short: e.g. screenX 480 gives width2 480 and centerX (480 - 480) / 2 =
        // 0.
        int centerX = (this.screenX - scene.width2) / 2;
        int centerY = (this.screenY - scene.height2) / 2;
        scene.posX = (short)centerX;
        scene.posY = (short)centerY;
        FadeAction fade = new FadeAction();
        // Fade-in runs alpha from 0 to 255; runTasks starts the reverse fade, with the boolean
        // flipped to true and the range 255 to 0.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, centerX, centerY, scene.width2, scene.height2);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // The scene follows the widget origin on every draw, replacing the centered position set
        // in showBuilding.
        scene.posX = (short)Widget.originX(this);
        scene.posY = (short)Widget.originY(this);
        scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void onLayout(Canvas2 canvas, int i, int i2) {
    }

    @Override
    public Widget findChild(Text id, boolean path) {
        return Group.findChildAt(this, id, path);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        view.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (closeListener != null) {
            closeListener.onComplete(null);
        }
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action parent) {
        Group.addChild(this, child, parent);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // Any result other than 7 or 8 only dispatches input and returns, so the panel stays open;
        // both 7 and 8 fall through to the fade-out below.
        switch (scene.renderFrame()) {
            default:
                Group.dispatchInput(this);
                return;

            case 7:
                game.sound.play(0);
                break;

            case 8:
                game.sound.play(0);
                if (selectListener != null) {
                    // The listener is optional; when it is null, result 8 behaves like 7 apart
                    // from this call.
                    selectListener.onComplete(selected);
                }
                break;
        }

        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        // The panel and its fade-out action are handed to DialogManager together; input is still
        // dispatched afterwards in the same frame.
        app.dialog.DialogManager.show(this, fade);
        Group.dispatchInput(this);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void removeChild(Widget child, Action parent) {
        Group.removeChild(this, child, parent);
    }
}
