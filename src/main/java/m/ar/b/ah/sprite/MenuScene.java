/*
 * Hosts a menu built from a layout plus list views chosen from a ViewStack. The constructor pushes
 * a layer on game.pakCache, and update pops it, so the two bracket the scene's lifetime. runTasks
 * watches the layout for element 29, which fades the scene out. SelectHandler sets selected before
 * calling openDialog too. When update runs it reports selected to handler if both are set.
 * refreshHighlight keeps at most one list view attached, the one matching the pending list's
 * selection.
 */
package m.ar.b.ah.sprite;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.game.session.ServerInfo;
import app.game.session.ServerSelectScene;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.ListView;
import app.dialog.ScrollList;
import app.stack.ViewStack;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MenuScene extends Group {

    public LayoutNode sprite;

    public UiCache  view;

    public ScrollList pending;

    public ScrollList cursor;

    public ListView active4;

    public ViewStack panel;

    public Listener handler;

    public ServerInfo selected;

    public ServerSelectScene sound;

    public MenuScene() {
        this.panel = null;
        // Starts from the shared placeholder cast to ServerSelectScene rather than null.
        this.sound = (ServerSelectScene) MenuScene.placeholder;

        // Paired with popLayer in update; an update without this push would pop a layer this scene
        // never added.
        game.pakCache.pushLayer();
        this.view = game.createUiCache();
    }

    @Override
    public final Widget findChild(Text tag, boolean recursive) {
        return Group.findChildAt(this, tag, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        this.view.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        // A menu closed through element 29 without a selection notifies nobody.
        if (handler != null && selected != null) {
            handler.onComplete(selected);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
        sprite.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int viewId = sprite.renderFrame();
        switch (viewId) {
            case 29:
                game.sound.play(0);
                openDialog();
                break;
            default:
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    // Shows the list view for the cursor's current entry, swapping out the previous one
    public final void refreshHighlight() {
        // The world list (pending, whose selection calls this) picks the panel; with no world
        // (the list's reply keys are "") there is no panel to show.
        if (pending.selectedIndex < 0 || pending.selectedIndex >= panel.views.size()) return;
        // For example, selectedIndex 2 shows panel view 2; the bounds check above keeps getView
        // from being asked for an index outside the stack.
        ListView next = (ListView) panel.getView(pending.selectedIndex);
        boolean remove = false;
        if (this.active4 != null) {
            if (this.active4 != next) {
                remove = true;
            }
        } else {
            remove = true;
        }
        // Nothing changes when the matching view is already attached, so repeated calls do not
        // re-add it.
        if (remove) {
            if (this.active4 != null) {
                // The old view is removed before the new one is added, keeping a single list view
                // in the scene.
                Group.removeChild(this, this.active4, null);
                this.active4 = null;
            }
            Group.addChild(this, next, null);
            this.active4 = next;
        }
    }

    /**
     * Same fade-out as a close button elsewhere: values 255 to 0, handed to DialogManager.show.
     */
    public final void openDialog() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        DialogManager.show(this, action);
    }
}
