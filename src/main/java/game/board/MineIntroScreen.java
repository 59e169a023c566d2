/*
 * Sets up the village mine view. On the first runTasks call it starts loading, pushes a pak cache
 * layer, creates and attaches a VillageScreen, scrolls it so the focused snapshot cell sits at the
 * screen centre, and reports loading as complete. Later calls only lay out children and dispatch
 * input, while update refreshes children and pops a pak cache layer on every call. createCopy
 * builds a separate MapScreen from layout 108 with four hidden help layers and opens it centred
 * with a fade. Drawing, child lookup and task queues go through the shared Group and Widget
 * helpers.
 */
package game.board;

import app.anim.FadeAction;
import engine.Actor;
import app.layout2.NestedEffectLayer;
import app.mathutil.Canvas2;
import app.mathutil.Platform2;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MineIntroScreen extends Scene {

    public boolean started;
    public VillageScreen gameView;

    public MineIntroScreen() {
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        // This scene has no id-based rectangle lookup, so callers always get null.
        return null;
    }

    @Override
    public final void update() {
        Group.updateChildren(this);
        this.host.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action widgetToRemove) {
        Group.addChild(this, widget, widgetToRemove);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);
    }

    @Override
    public void setContent(Actor content) {
    }

    @Override
    public final void runTasks() {
        // started limits setup to the first call; without it every frame would create another
        // VillageScreen and push another layer.
        if (!started) {
            Platform2.startLoading();
            started = true;
            this.host.pakCache.pushLayer();

            this.gameView = new VillageScreen();
            Group.addChild(this, gameView, null);

            {
                {
                    VillageScreen w2 = this.gameView;
                    Point2 pt = w2.cellPosition(
                            w2.village.snapshot.cell.row, w2.village.snapshot.cell.col);
                    {
                        // centre the view on the focused slot
                        w2.village.snapshot.rowIndex = pt.x;
                        w2.village.snapshot.colIndex = pt.y;
                        // The offset puts the cell at the centre. With a scaled width of 480 and a
                        // cell x of 300, the scroll x is 240 − 300 = −60.
                        w2.scrollTo(ScreenMetrics.getScaledWidth() / 2 - w2.village.snapshot.rowIndex,
                                ScreenMetrics.getScaledHeight() / 2 - w2.village.snapshot.colIndex);
                    }
                }
                // Progress is reported as complete only once the view exists and is positioned.
                Platform2.setProgress(100);
            }
        }
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget widget, Action widgetToRemove) {
        Group.removeChild(this, widget, widgetToRemove);
    }

    @Override
    public final boolean hasPendingTasks() {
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

        MapScreen w2 = new MapScreen();
        {
            w2.viewport.loadScreen(108, -1);
            w2.screenLayer = w2.viewport.createView(108);
            w2.screenLayer.resourceId = 1;
            w2.screenLayer.hasPendingTasks();
            // The layers at ids 9, 12, 13 and 14 each get their own lookup of the same help pak
            // and start hidden.
            w2.layerA = (NestedEffectLayer) w2.screenLayer.findById(9);
            Text uin = new Text("mineSyle_help");
            w2.layerA.effect = w2.host.pakCache.getPakByName(uin, null);
            w2.layerA.visible = false;
            w2.layerB = (NestedEffectLayer) w2.screenLayer.findById(12);
            w2.layerB.effect = w2.host.pakCache.getPakByName(uin, null);
            w2.layerB.visible = false;
            w2.layerC = (NestedEffectLayer) w2.screenLayer.findById(13);
            w2.layerC.effect = w2.host.pakCache.getPakByName(uin, null);
            w2.layerC.visible = false;
            w2.layerD = (NestedEffectLayer) w2.screenLayer.findById(14);
            w2.layerD.effect = w2.host.pakCache.getPakByName(uin, null);
            w2.layerD.visible = false;

            // centre the layer on the screen
            int ax = (w2.screenX - w2.screenLayer.width2) / 2;
            int ay = (w2.screenY - w2.screenLayer.height2) / 2;
            FadeAction ta = new FadeAction();
            // The fade runs from 0 to 255, the reverse of the 255-to-0 fade MineScene uses when it
            // closes.
            FadeAction.start(ta, w2, false, 6, 0, 255);
            beginInteraction(w2, ta, ax, ay, w2.screenLayer.width2, w2.screenLayer.height2);
        }
    }

    @Override
    public int isEnabled() {
        return 4;
    }

    @Override
    public boolean isLocked() {
        return true;
    }
}
