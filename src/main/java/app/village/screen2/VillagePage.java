/*
 * Shows the horn shop. build loads screen 137 and fills a scroll list with the shared hornPrices,
 * using a VillageInfoPage template and a VillageActionHandler in gold-check mode. It then fades
 * the page in. draw rewrites the horn count text on every frame. runTasks closes the page with a
 * fade-out when the layout reports element 10. build must run first, because it creates page,
 * background, owner and scene.
 */
package app.village.screen2;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import engine.Actor;
import app.dialog.ScrollList;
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
import village.chat.model.ChannelText;

public final class VillagePage extends Group {
    /**
     * Created with the page, so update can clear it even before build.
     */
    public UiCache resources = game.createUiCache();
    public LayoutNode page;
    /**
     * When set, every update calls its onComplete with null. build resets it to null.
     */
    public Listener closeListener;

    /**
     * VillageActionHandler with action 2 reads selectedIndex from this list to find the confirmed
     * entry.
     */
    public ScrollList scene;
    public TiledImageLayer background;
    /**
     * Template text 94276. draw fills its placeholder0 with the current hornCount and shows the
     * result on background.
     */
    public Text owner;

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
        this.resources.clear();
        Group.updateChildren(this);
        if(this.closeListener != null) {
            this.closeListener.onComplete((Actor)null);
        }

    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.page.posX = (short)Widget.originX(this);
        this.page.posY = (short)Widget.originY(this);
        this.page.alpha = Canvas2.blend(opacity, pointerState);
        Text count = Text.valueOf(game.chatState.hornCount);
        // Rebuilt on every draw, so any change to hornCount shows on the next frame.
        this.background.image = this.owner.replace(game.placeholder0, count);
        this.page.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        switch(this.page.renderFrame()) {
            case 10:
                // Button 10 closes the page with a fade-out
                game.sound.play(0);
                FadeAction fadeOut = new FadeAction();
                FadeAction.start(fadeOut, this, true, 6, 255, 0);
                DialogManager.show(this, fadeOut);
                break;
            default:
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void build() {
        this.closeListener = null;
        this.resources.loadScreen(137, -1);
        this.page = this.resources.createView(137);
        // The page uses layout 22 of screen 137; the rows use layout 26 of the same screen.
        this.page.resourceId = 22;
        this.page.setBounds(0, 0, screenX, screenY);
        this.background = (TiledImageLayer)this.page.findById(26);
        this.owner = ChannelText.lookupText(94276);
        Rect listRect = this.page.computeRect(25);
        ObjectList prices = game.chatState.hornPrices;
        VillageActionHandler handler = new VillageActionHandler();
        // Action 1 makes a tap on a price run the gold check and then the confirmation.
        handler.setPageAndAction(this, 1);
        VillageInfoPage cell = new VillageInfoPage();
        // The template cell gets its own cache and view; rows made later by newCell copy its
        // layout.
        cell.resources = cell.game.createUiCache();
        cell.resources.loadScreen(137, -1);
        cell.setPage(cell.resources.createView(137));
        this.scene = new ScrollList();
        ScrollList.init(this.scene, false, prices, cell, handler);
        this.scene.scrollPos = 0;
        this.scene.spacing = 1;
        Widget.setBounds(this.scene, listRect.x, listRect.y, listRect.width, listRect.height);
        this.addChild(this.scene, (Action)null);
        FadeAction fadeIn = new FadeAction();
        // Fades in from 0 to 255, and beginInteraction uses bounds from 0,0 to screenX by screenY.
        FadeAction.start(fadeIn, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fadeIn, 0, 0, screenX, screenY);
    }
}
