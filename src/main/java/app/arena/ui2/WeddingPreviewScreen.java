/*
 * Shows a paged grid of the player's rings over a full-screen layout, with a page counter and
 * buttons for previous page, next page and close. The constructor pushes a pak cache layer and
 * creates the UI cache. setupScene must then run before any draw or tick, since it creates the
 * layout, grid, counter label and item list, and it fades the screen in. runTasks acts on the
 * value the layout reports each frame, and closing fades the screen out; update later pops the pak
 * layer and notifies connection when one is set.
 */
package app.arena.ui2;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.dialog.GridView;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class WeddingPreviewScreen extends Group {

    public UiCache canvas;
    public LayoutNode sprite;
    public TextLayer timerLabel;
    public Listener connection;
    public GridView scene;
    /**
     * Backing list of the grid, filled from collectMyRings in setupScene.
     */
    public ObjectList itemList = null;

    public WeddingPreviewScreen() {
        scene = (GridView) placeholder;
        init_primary();
    }

    private void init_primary() {
        host.pakCache.pushLayer();
        canvas = host.createUiCache();
    }

    @Override
    public final void removeChild(Widget x, Action cb) {
        Group.removeChild(this, x, cb);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int alpha = Canvas2.blend(opacity, pointerState);
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.alpha = alpha;
        sprite.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void queueTask(Action x) {
        Widget.addTask(this, x);
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        canvas.clear();
        Group.updateChildren(this);
        host.pakCache.popLayer();
        if (connection != null) {
            connection.onComplete(null);
        }
    }

    @Override
    public final void addChild(Widget x, Action cb) {
        Group.addChild(this, x, cb);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Text s = new Text("");
        {
            // Page counter is one-based: pageIndex 0 with pageCount 3 gives "1:=:3".
            s = s.append(scene.pageIndex + 1);
            s = s.append(":=:");
            s = s.append(scene.pageCount);
            timerLabel.setShiftedText(s, '0');
            timerLabel.visible = true;
        }
        // The value from renderFrame selects the action: 43 plays a sound and closes, 45 and 46
        // page back and forward, and any other value does nothing.
        switch (sprite.renderFrame()) {
            case 43:
                host.sound.play(0);
                sendUpdate();
                break;
            case 45:
                scene.prevPage();
                break;
            case 46:
                scene.nextPage();
                break;
            default:
                break;
        }
        Group.dispatchInput(this);
    }

    public final void sendUpdate() {
        FadeAction h = new FadeAction();
        // Reverse of the fade-in started in setupScene, from alpha 255 down to 0, handed to
        // DialogManager together with this screen.
        FadeAction.start(h, this, true, 6, 255, 0);
        DialogManager.show(this, h);
    }

    public final void setupScene() {
        {
            itemList = new ObjectList();
            // Cleared so that update notifies no one until a listener is assigned again.
            connection = null;
            canvas.loadScreen(159, -1);
            sprite = canvas.createView(159);
            sprite.resourceId = 7;
            sprite.width2 = (short) screenX; sprite.height2 = (short) screenY;
            // The area of layout element 26 becomes the grid's bounds.
            Rect bounds = sprite.computeRect(26);
            // Template cell for the grid, given its own UI cache and layout bound to this screen.
            ArenaMatchPage s = new ArenaMatchPage();
            {
                s.ticker = s.host.createUiCache();
                s.ticker.loadScreen(159, -1);
                LayoutNode n = s.ticker.createView(159);
                s.bindScene(this, n);
            }
            scene = new GridView();
            {
                GridView.setup(scene, true, itemList, s, null);
                scene.cellSpacingX = 0;
                scene.cellSpacingY = 0;
                Widget.setBounds(scene, bounds.x, bounds.y, bounds.width, bounds.height);
                Group.addChild(this, scene, null);
            }
            timerLabel = (TextLayer) sprite.findById(44);
            timerLabel.size = -1;
            FadeAction h = new FadeAction();
            // Fade-in from alpha 0 to 255; the input area covers the full layout size.
            FadeAction.start(h, this, false, 6, 0, 255);
            Widget.beginInteraction(this, h, 0, 0, sprite.width2, sprite.height2);
            ObjectList records = host.weddingManager.collectMyRings();
            itemList.clear();
            itemList.addAll(records);
        }
    }

}
