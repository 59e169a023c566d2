/*
 * Shows a zone-specific layout for a short time and then switches to another scene. The first
 * runTasks loads the screen for game.zoneId, or for an unlisted zone queues step 1 at once; step 0
 * displays layout frame targetStep and, after more than 30 ticks, either moves to the next frame
 * or, once targetStep reaches maxStep, queues step 1, which opens scene 19 for zone 7 and scene 1
 * otherwise.
 */
package game.scene;

import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.SceneHooks;
import app.mathutil.Text;
import app.model3.SoundManager;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class StageScene extends Scene {
    public boolean started;
    public int currentStep;
    /**
     * Next step to enter, -1 for none; its default 0 starts step 0 on the first frame for
     * configured zones.
     */
    public int pendingStep;
    public LayoutNode view;
    public UiCache stage;
    public int tick;
    public int step;
    public int maxStep;
    public int targetStep;
    /**
     * True only once a zone layout is loaded; draw and setBounds both depend on it because view
     * stays null otherwise.
     */
    public boolean configured = false;

    @Override public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }
    /**
     * Clears the UI cache, updates the children and pops the pak layer pushed in the first
     * runTasks.
     */
    @Override public final void update() {
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }
    @Override public final Rect findById(int id) { return null; }
    @Override public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }
    @Override public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }
    @Override public final void draw(Canvas2 canvas) {
        if (started && configured) view.draw(canvas);
    }
    @Override public final Actor renderFrame() { return null; }
    @Override public final void runTasks() {
        if (!started) {
            SoundManager sound = game.sound;
            SceneHooks.onSceneStart();
            started = true;
            game.pakCache.pushLayer();
            stage = game.createUiCache();
            // Each mode has its own layout
            switch (game.zoneId) {
                // Every listed zone starts at frame 0 with maxStep 0, so step 0 shows a single
                // frame before leaving.
                case 7: stage.loadScreen(122, -1); view = stage.createView(122); step = 0; maxStep = 0; configured = true; break;
                case 22: stage.loadScreen(120, -1); view = stage.createView(120); step = 0; maxStep = 0; configured = true; break;
                case 19: stage.loadScreen(121, -1); view = stage.createView(121); step = 0; maxStep = 0; configured = true; break;
                case 8: case 9: case 27: stage.loadScreen(124, -1); view = stage.createView(124); step = 0; maxStep = 0; configured = true; break;
                case 31: stage.loadScreen(129, -1); view = stage.createView(129); step = 0; maxStep = 0; configured = true; break;
                case 4: stage.loadScreen(125, -1); view = stage.createView(125); step = 0; maxStep = 0; configured = true; break;
                case 21: stage.loadScreen(123, -1); view = stage.createView(123); step = 0; maxStep = 0; configured = true; break;
                case 24: stage.loadScreen(126, -1); view = stage.createView(126); step = 0; maxStep = 0; configured = true; break;
                case 25: stage.loadScreen(127, -1); view = stage.createView(127); step = 0; maxStep = 0; configured = true; break;
                case 28: case 29: stage.loadScreen(128, -1); view = stage.createView(128); step = 0; maxStep = 0; configured = true; break;
                case 30: stage.loadScreen(131, -1); view = stage.createView(131); step = 0; maxStep = 0; configured = true; break;
                case 32: stage.loadScreen(130, -1); view = stage.createView(130); step = 0; maxStep = 0; configured = true; break;
                // Unlisted zones overwrite the default pendingStep of 0 with 1, so step 0, which
                // uses view, never runs without a layout.
                default: pendingStep = 1; break;
            }
            targetStep = step;
            // With the default branch view is still null here, so bounds are only set once a
            // view exists.
            if (configured) view.setBounds(0, 0, screenX, screenY);
        }
        if (pendingStep != -1) {
            currentStep = pendingStep;
            pendingStep = -1;
            tick = 0;
            // Step 1 hands off to another scene; step 0 selects the layout frame to show.
            switch (currentStep) {
                case 1:
                    switch (game.zoneId) {
                        case 7: game.screens.setScene(19, 1, true); break;
                        default: game.screens.setScene(1, 1, true); break;
                    }
                    break;
                case 0: view.resourceId = (short) targetStep; break;
            }
        }
        switch (currentStep) {
            case 0:
                // Example: entering step 0 resets tick to 0 and each frame adds 1 after this
                // check, so tick > 30 first holds on the 32nd frame; with maxStep 0 that queues
                // step 1, applied on the next frame.
                if (tick > 30) {
                    if (targetStep < maxStep) {
                        ++targetStep; pendingStep = 0;
                    } else {
                        pendingStep = 1;
                    }
                }
                break;
        }
        ++tick;
    }
    @Override public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }
    @Override public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
    @Override public final boolean canGoBack() { return false; }
    @Override public final void createCopy() {}
    @Override public final boolean canGoForward() { return false; }
    @Override public final void setContent(Actor content) {}
    @Override public final boolean canSkip() { return false; }
    @Override public final int isEnabled() { return -1; }
    @Override public final boolean isLocked() { return false; }
}
