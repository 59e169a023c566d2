/*
 * Shows a full-screen message dialog built from view 161 of a UI cache, with buttons that call
 * listeners. The constructor pushes a pak-cache layer and creates the cache. configure must run
 * next: it loads the scene, starts a fade-in and hides the second button when there is no
 * secondary listener. Each runTasks call reads the event id from the scene, starts a fade-out
 * through DialogManager and calls the matching listener. update clears the cache, pops the layer
 * and notifies closeListener.
 */
package app.dialog2;

import app.anim.FadeAction;
import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.match.screen.BattleScreenBase;
import app.res.loader.ResourceLoader;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.dialog.DialogManager;

public final class MessageDialog extends Group {

    public UiCache assets;
    public LayoutNode scene;
    public DialogParams dialogData;
    public Listener primaryListener;
    public Listener secondaryListener;
    public Listener closeListener;

    /**
     * The layer pushed here is popped in update, so the push and the pop stay paired once per
     * dialog.
     */
    public MessageDialog() {
        game.pakCache.pushLayer();
        assets = game.createUiCache();
    }

    /**
     * Fades alpha from 255 down to 0 and registers the dialog with DialogManager together with
     * that fade. It runs before any button listener is called.
     */
    private void attachOverlay() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    /**
     * Returns null for every id, so element lookups go through scene.findById instead.
     */
    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Cached assets are cleared before the children update and before the layer from the
        // constructor is popped.
        assets.clear();

        Group.updateChildren(this);

        game.pakCache.popLayer();

        // Nothing in this class sets closeListener, so it is only called if it is assigned from
        // outside.
        if (closeListener != null) {
            closeListener.onComplete(null);
        }
    }

    /**
     * A non-zero rank switches the element ids to 39, 41 and 40. For example, rank 5 shows the
     * banner with sprite 150354, its placeholder replaced by "5". Rank -1 uses the alternate
     * layout but keeps the banner hidden.
     */
    public final void refreshIcons(int guildIconId, int rank) {
        AnimatedLayer icon = (AnimatedLayer)scene.findById(20);
        NestedEffectLayer bg = (NestedEffectLayer)scene.findById(38);
        // A non-zero rank switches to the alternate layout with a rank banner
        if (rank != 0) {
            scene.resourceId = 14;
            // Keeps the alternate layout at full screen size, matching the bounds set in
            // configure.
            scene.width2 = (short)screenX;
            scene.height2 = (short)screenY;
            bg = (NestedEffectLayer)scene.findById(39);
            icon = (AnimatedLayer)scene.findById(41);
            AnimatedLayer banner = (AnimatedLayer)scene.findById(40);
            banner.visible = false;
            if (rank > 0) {
                banner.visible = true;
                Text text = Text.valueOf(rank);
                banner.name = ResourceLoader.loadSprite(150354).replace(game.placeholder0, text);
            }
        }
        // The background is shown only when the renderBackground setting is on, and it then uses
        // the effect from the pak named "light".
        bg.visible = false;
        GameState gs = GameState.getInstance();
        if (gs.settings.renderBackground) {
            bg.visible = true;
            Text pal = new Text("light");
            bg.effect = gs.pakCache.getPakByName(pal, null);
        }
        // The icon stays hidden unless guildIconId is positive. For example, 7 replaces the
        // placeholder in sprite 150361 with "7".
        icon.visible = false;
        if (guildIconId > 0) {
            icon.visible = true;
            Text text = Text.valueOf(guildIconId);
            icon.name = ResourceLoader.loadSprite(150361).replace(gs.placeholder0, text);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    /**
     * Needs the assets from the constructor. Any non-null source that is not a DialogParams makes
     * the cast throw ClassCastException.
     */
    public final void configure(Listener primary, Listener secondary, BattleScreenBase source) {
        primaryListener = primary;
        secondaryListener = secondary;
        dialogData = (DialogParams)source;

        assets.loadScreen(161, -1);
        scene = assets.createView(161);

        scene.resourceId = 13;
        scene.setBounds(0, 0, screenX, screenY);

        FadeAction fade = new FadeAction();
        // Fades in from 0 to 255, with interaction covering the scene's current width2 and
        // height2.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, scene.width2, scene.height2);

        // Without a secondary listener the second button is hidden
        if (secondaryListener == null) {
            GroupElement btn2 = (GroupElement)scene.findById(37);
            btn2.visible = false;
        }

        // configure always passes rank 0, so layout 13 is kept and only the icon and the
        // background are set.
        if (dialogData != null) {
            refreshIcons(dialogData.iconIndex, 0);
        }
    }

    @Override
    public final void addChild(Widget child, Action onDone) {
        Group.addChild(this, child, onDone);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Blends opacity with pointer state into the scene alpha. The scene is moved to the widget
        // origin on every frame before it draws, and the children draw on top.
        int alpha = Canvas2.blend(opacity, pointerState);
        scene.posX = (short)Widget.originX(this);
        scene.posY = (short)Widget.originY(this);
        scene.alpha = alpha;
        scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // Elements 22 and 42 trigger the primary listener, 37 the secondary one
        int event = scene.renderFrame();
        switch (event) {
            case 22: {
                attachOverlay();
                if (primaryListener != null) {
                    primaryListener.onComplete(null);
                }
                break;
            }
            case 42: {
                attachOverlay();
                if (primaryListener != null) {
                    primaryListener.onComplete(null);
                }
                break;
            }
            case 37: {
                attachOverlay();
                if (secondaryListener != null) {
                    secondaryListener.onComplete(null);
                }
                break;
            }
        }

        // Input is dispatched after the switch, so it also runs on a frame where a listener was
        // called.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action onDone) {
        Group.removeChild(this, child, onDone);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
