/*
 * Drives a purchase panel that offers three tiers of refine stones. runTasks reads the page's
 * frame result: 2, 4 and 5 pick tier 1, 2 or 3, which loads a price and count from game.artifacts.
 * If player attribute 0 covers the price, a confirm dialog opens with a BuyRefineRequest;
 * otherwise a message is shown. Result 44 plays a sound and hands a fade action to DialogManager.
 * Each frame, draw writes setting 900 into the marker label through the layout template.
 */
package app.view.action;

import app.anim.FadeAction;
import app.artifact.text.ArtifactText;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.dialog.DialogManager;

public final class StatUpgrade
    extends Group
{
    public LayoutNode page;
    
    public Listener listener;
    
    public TiledImageLayer marker;
    
    /**
     * Template whose placeholder0 receives setting 900 in draw; it must be set before the first
     * draw.
     */
    public Text layout;
    
    /**
     * Price of the most recently chosen tier, compared with player attribute 0.
     */
    public int statValue;
    
    /**
     * Count of the most recently chosen tier; BuyRefineRequest sends it and stores it under
     * setting 900.
     */
    public int statMax;
    
    public UiCache root;
    
    public StatUpgrade()
    {
        root = game.createUiCache();
    }
    
    private void applyStatTier(int tier)
    {
        switch (tier)
        {
        case 1: 
            statValue = game.artifacts.fbPrice0;
            statMax = game.artifacts.count0;
            break;
        case 2: 
            statValue = game.artifacts.fbPrice1;
            statMax = game.artifacts.count1;
            break;
        case 3: 
            statValue = game.artifacts.fbPrice2;
            statMax = game.artifacts.count2;
            break;
        // Any other tier keeps the previous price and count, but runTasks only ever passes 1, 2 or
        // 3.
        default: 
            break;
        }
        int owned = game.player.attributes.get(0);
        // A price equal to the amount owned is still accepted; only a higher price shows the
        // message, and that message has no listener.
        if (statValue > owned)
        {
            new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
        }
        else
        {
            BuyRefineRequest request = new BuyRefineRequest();
            // The request must point back here so that its mode 2 branch reads this panel's
            // statMax once confirmed.
            request.owner = this;
            request.mode = 2;
            Text template = ArtifactText.get(460984);
            Text valueText = Text.valueOf(statValue);
            // The prompt puts the price into placeholder0 and the count into placeholder1, for
            // example a price of 50 and a count of 10.
            Text withValue = template.replace(game.placeholder0, valueText);
            Text maxText = Text.valueOf(statMax);
            Text message = withValue.replace(game.placeholder1, maxText);
            new GameDialog().showWithListeners(ArtifactText.get(460979), message, 6, request, null);
        }
    }
    
    @Override
    public final Widget findChild(Text w, boolean back)
    {
        return Group.findChildAt(this, w, back);
    }
    
    @Override
    public final Rect findById(int id)
    {
        return null;
    }
    
    @Override
    public final void update()
    {
        root.clear();
        Group.updateChildren(this);
        Listener l = listener;
        if (l != null)
        {
            // When a listener is set, it is notified with null after every update, not just once.
            l.onComplete(null);
        }
    }
    
    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }
    
    @Override
    public final void addChild(Widget child, Action host)
    {
        Group.addChild(this, child, host);
    }
    
    @Override
    public final void draw(Canvas2 canvas)
    {
        page.posX = (short)Widget.originX(this);
        page.posY = (short)Widget.originY(this);
        page.alpha = Canvas2.blend(opacity, pointerState);
        int i = game.settings.get(900);
        Text t = Text.valueOf(i);
        Text c = game.placeholder0;
        Text sst = layout.replace(c, t);
        marker.image = sst;
        page.draw(canvas);
        // Here the children are drawn after the page, the reverse of the order used in the
        // artifact slots.
        Group.drawChildren(this, canvas);
    }
    
    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        switch (page.renderFrame())
        {
        case 2: 
            applyStatTier(1);
            break;
        case 4: 
            applyStatTier(2);
            break;
        case 5: 
            applyStatTier(3);
            break;
        case 44: 
            {
                game.sound.play(0);
                FadeAction fadeAction = new FadeAction();
                FadeAction.start(fadeAction, this, true, 6, 255, 0);
                DialogManager.show(this, fadeAction);
                break;
            }
        default: 
            break;
        }
        Group.dispatchInput(this);
    }
    
    @Override
    public final void removeChild(Widget child, Action host)
    {
        Group.removeChild(this, child, host);
    }
    
    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }
}
