/*
 * A full-screen detail view for one pet. The constructor pushes a pak-cache layer and creates a UI
 * cache. show loads screen 79, places an ItemPanel and a StatsPanel at the node's rects 10 and 17,
 * sets layer 6 to the pet template's name and rank color, and fades the view in. runTasks fades it
 * out and removes it when the node reports 7 or 8. update clears the cache, updates the children,
 * pops the pak layer and calls the listener with null.
 */
package m.bx.requirement;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.feed.StatsPanel;
import app.model2.Pet;
import app.view.scene.ItemPanel;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class QuestDetailScene extends Group
{
    public UiCache uiCache;
    public Pet pet;
    public Listener listener;
    public LayoutNode node;

    public QuestDetailScene()
    {
        // This pushLayer is matched by the popLayer call in update.
        game.pakCache.pushLayer();
        this.uiCache = game.createUiCache();
    }

    @Override
    public final Widget findChild(Text name, boolean recursive)
    {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        this.uiCache.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (this.listener != null)
        {
            this.listener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action anim)
    {
        Group.addChild(this, child, anim);
    }

    public final void show(Pet targetPet, Listener callback)
    {
        this.pet = targetPet;
        this.listener = callback;
        // show must run before draw or runTasks, because node is only created here.
        this.uiCache.loadScreen(79, -1);
        this.node = this.uiCache.createView(79);
        this.node.resourceId = 4;
        // The node is sized to the widget's current screenX/screenY, so those must already hold
        // the screen size when show is called.
        this.node.setBounds(0, 0, this.screenX, this.screenY);
        Rect displayRect = this.node.computeRect(10);
        ItemPanel headerPanel = new ItemPanel();
        headerPanel.createSprite();
        headerPanel.setItem(targetPet);
        Group.addChild(this, headerPanel, null);
        // Each panel is added first and then placed at a rect computed from the freshly sized
        // node.
        Widget.setBounds(headerPanel, displayRect.x, displayRect.y, displayRect.width, displayRect.height);
        Rect statsRect = this.node.computeRect(17);
        StatsPanel statsView = new StatsPanel();
        statsView.applyStats(targetPet);
        Group.addChild(this, statsView, null);
        Widget.setBounds(statsView, statsRect.x, statsRect.y, statsRect.width, statsRect.height);
        TiledImageLayer featuredLayer = (TiledImageLayer)this.node.findById(6);
        featuredLayer.image = game.nameTable.nameOf(targetPet.template.id);
        // Layer 6 takes its originX from the color that mapView returns for the template's rank.
        featuredLayer.originX = game.mapView.getColor(targetPet.template.rank);
        FadeAction fadeIn = new FadeAction();
        FadeAction.start(fadeIn, this, false, 6, 0, 255);
        // The interaction area covers the whole widget, from 0,0 to screenX by screenY, and uses
        // the fade-in as its animation.
        Widget.beginInteraction(this, fadeIn, 0, 0, this.screenX, this.screenY);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        this.node.posX = (short) Widget.originX(this);
        this.node.posY = (short) Widget.originY(this);
        int alpha = Canvas2.blend(opacity, pointerState);
        this.node.alpha = alpha;
        this.node.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        switch (this.node.renderFrame())
        {
            // Values 7 and 8 close the view the same way.
            case 7:
            case 8:
                game.sound.play(0);
                FadeAction fadeOut = new FadeAction();
                FadeAction.start(fadeOut, this, true, 6, 255, 0);
                container.removeChild(this, fadeOut);
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action anim)
    {
        Group.removeChild(this, child, anim);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }
}
