/*
 * Shows the crafting screen: a layout from screen 107 with a soul counter and a scrolling list of
 * recipe rows built from game.craftRecipes.skills. openDialog must run before draw or runTasks,
 * since it creates the tree, the label template and the list, then centers the panel and fades it
 * in. The constructor pushes a pak cache layer that update pops. runTasks closes the screen on
 * action 1 with a fade out.
 */
package app.craft.view;

import app.anim.FadeAction;
import app.dialog.ListView;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.dialog.DialogManager;

public final class CraftScreen extends Group {
    public Listener panel;
    /**
     * Unfilled image of label 9; each frame, draw replaces its placeholder with the current soul
     * value.
     */
    public Text labelText;
    public UiCache window;
    public LayoutNode state;
    public TiledImageLayer nameLabel;

    public CraftScreen() {
        game.pakCache.pushLayer();
        this.window = game.createUiCache();
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        this.window.clear();
        updateChildren(this);
        // Pops the layer pushed in the constructor, keeping push and pop paired.
        game.pakCache.popLayer();

        // When a listener is set, it is notified with null after cleanup.
        if (this.panel != null)
            this.panel.onComplete(null);
    }

    @Override
    public final void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 ctx) {
        this.state.posX = (short)originX(this);
        this.state.posY = (short)originY(this);
        this.state.alpha = Canvas2.blend(opacity, pointerState);

        Text soulCount = Text.valueOf(game.player.attributes.get(8));
        this.nameLabel.image = this.labelText.replace(game.placeholder0, soulCount);
        this.state.draw(ctx);
        drawChildren(this, ctx);
    }

    @Override
    public final void runTasks() {
        // Children are laid out before the tree handles its frame, and dispatchInput runs after
        // the close check.
        layoutChildren(this);
        int action = this.state.renderFrame();
        switch (action) {
        case 1:
            game.sound.play(0);
            FadeAction fade = new FadeAction();
            FadeAction.start(fade, this, true, 6, 255, 0);
            DialogManager.show(this, fade);
            break;
        }
        dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    public final void openDialog() {
        this.panel = null;
        this.window.loadScreen(107, -1);

        LayoutNode tree = this.window.createView(107);
        this.state = tree;
        tree.hasPendingTasks();

        this.nameLabel = (TiledImageLayer)this.state.findById(9);
        this.labelText = this.nameLabel.image;

        Rect hitRect = this.state.computeRect(3);
        ObjectList recipes = game.craftRecipes.skills;

        // This prototype cell gets its own window and a view of screen 107. The list receives it
        // as the adapter, and CraftDialog.newCell copies its tree for further cells.
        CraftDialog adapter = new CraftDialog();
        adapter.window = adapter.game.createUiCache();
        adapter.window.loadScreen(107, -1);
        adapter.bindState(adapter.window.createView(107));

        ListView list = new ListView();
        ListView.setup(list, false, recipes, adapter, null);
        list.spacingX = 12;
        list.spacingY = 4;
        Widget.setBounds(list, hitRect.x, hitRect.y, hitRect.width, hitRect.height);
        Group.addChild(this, list, null);

        // Center the panel but keep its top at 28 or more; for example, a 480x320 screen and a
        // 400x300 panel give x 40 and y 10, which is raised to 28.
        int originX = (this.screenX - this.state.width2) / 2;
        int originY = (this.screenY - this.state.height2) / 2;
        int laneTop = 28;
        if (originY < laneTop)
            originY = laneTop;

        this.state.posX = (short)originX;
        this.state.posY = (short)originY;

        FadeAction entryFade = new FadeAction();
        // Fades in from 0 to 255 while beginInteraction places the screen at the computed origin
        // and size.
        FadeAction.start(entryFade, this, false, 6, 0, 255);
        beginInteraction(this, entryFade, originX, originY, this.state.width2, this.state.height2);
    }
}
