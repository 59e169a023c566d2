/*
 * Shows the login reward packs as a scrollable list of exchange entries. setupLayer must run
 * before drawing: it builds the node from screen 64, creates a template VillageInfoPanel and a
 * step-1 VillageActionHandler, places a ScrollList over the rectangle of child 2, and fades the
 * scene in. Each draw fills the label template with player attribute 5 and puts the result in the
 * sprite. runTasks closes the scene with a fade-out when the frame code is 44, and update notifies
 * controller, which setupLayer clears.
 */
package app.village.screen;

import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Widget;
import app.village.state.StringTable;

public final class VillageMapScene extends app.ui.Group {
    public app.layout2.LayoutNode worldObject;
    public app.ui.Listener controller;
    public app.dialog.ScrollList battleLayer;
    public app.layout2.TiledImageLayer sprite;
    public Text label;

    public app.layout2.UiCache context;

    public VillageMapScene(){
        this.context = game.createUiCache();
    }

    @Override public final Widget findChild(Text name, boolean recursive) {
        return app.ui.Group.findChildAt(this, name, recursive);
    }

    @Override public final Rect findById(int id) { return null; }

    @Override public final void update() {
        this.context.clear();
        app.ui.Group.updateChildren(this);
        if (this.controller != null) this.controller.onComplete(null);
    }

    @Override public final void queueTask(app.ui.Action action) {
        app.ui.Widget.addTask(this, action);
    }

    @Override public final void addChild(Widget child, app.ui.Action action) {
        app.ui.Group.addChild(this, child, action);
    }

    @Override public final void draw(app.mathutil.Canvas2 canvas) {
        this.worldObject.posX       = (short) app.ui.Widget.originX(this);
        this.worldObject.posY       = (short) app.ui.Widget.originY(this);
        this.worldObject.alpha = app.mathutil.Canvas2.blend(opacity, this.pointerState);

        // Rebuilt on every frame so the text follows the current value of attribute 5.
        Text initValue = Text.valueOf(game.player.attributes.get(5));
        this.sprite.image = label.replace(game.placeholder0, initValue);

        this.worldObject.draw(canvas);
        app.ui.Group.drawChildren(this, canvas);
    }

    @Override public final void runTasks() {
        app.ui.Group.layoutChildren(this);

        // Only code 44 acts here; every other code just dispatches input.
        switch (this.worldObject.renderFrame()) {

        case 44: { game.sound.play(0);
            final app.anim.FadeAction fade = new app.anim.FadeAction();
            app.anim.FadeAction.start(fade, this,
                true, 6,
                255, 0);
            // Hands DialogManager a fade from 255 to 0 to close the scene.
            app.dialog.DialogManager.show(this, fade);


            break;
        }}
        app.ui.Group.dispatchInput(this);
    }

    @Override public final void removeChild(Widget child, app.ui.Action action) {
        app.ui.Group.removeChild(this, child, action);
    }

    @Override public final boolean hasPendingTasks() {
        return app.ui.Widget.hasPending(this);
    }

    public final void setupLayer() {
        // Cleared so that update notifies nobody unless a controller is set after setup.
        this.controller = null;
        {
            context.loadScreen(64, -1);
            worldObject = context.createView(64);

            // screenX and screenY must already be set, because the node takes its size from them.
            this.worldObject.width2   = (short) screenX;
            this.worldObject.height2  = (short) screenY;


            this.sprite = (app.layout2.TiledImageLayer) this.worldObject.findById(3);
            this.label  = StringTable.lookup(85265);


            // The rectangle of child 2 gives the list bounds set below.
            final app.mathutil.Rect tempRect = worldObject.computeRect(2);
            final app.mathutil.ObjectList items = game.loginRewards.packs;


            final VillageActionHandler actionHandler = new VillageActionHandler();
            actionHandler.configure(this, 1);

            // Template cell that the list copies for each entry
            final VillageInfoPanel cellRenderer = new VillageInfoPanel();
            {
                // The template uses its own UiCache loaded with the same screen 64, separate from
                // the scene's context.
                cellRenderer.context = cellRenderer.game.createUiCache();

                cellRenderer.context.loadScreen(64, -1);
                final app.layout2.LayoutNode layer = cellRenderer.context.createView(64);

                cellRenderer.bindLayer(layer);
            }

            this.battleLayer = new app.dialog.ScrollList();
            app.dialog.ScrollList.init(battleLayer, false, items,
                                                 cellRenderer, actionHandler);
            // The list starts at the top with a spacing of 1 between cells.
            this.battleLayer.scrollPos  = 0;
            this.battleLayer.spacing    = 1;
            app.ui.Widget.setBounds(battleLayer, tempRect.x, tempRect.y, tempRect.width, tempRect.height);

            app.ui.Group.addChild(this, this.battleLayer, null);
        }

        // Fades the scene in from 0 to 255 and starts interaction over the full screen rectangle.
        final app.anim.FadeAction fade = new app.anim.FadeAction();
        app.anim.FadeAction.start(fade, this,
            false, 6,
            0, 255);

        app.ui.Widget.beginInteraction(this, fade, 0, 0, screenX, screenY);
    }
}
