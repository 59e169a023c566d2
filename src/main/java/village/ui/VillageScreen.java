/*
 * Shows a centered panel, built from layout 66, where the pool's mana income can be collected.
 * initLayout must run first: it creates the layout, finds elements by id, prepares the income and
 * slot labels, and fades the panel in. runTasks sets the collect group's visibility from the pool
 * and acts on the frame code from renderFrame, either fading out or crediting mana and reporting
 * it. draw picks the income label or a remaining-value label, and places the effect once it has
 * loaded.
 */
package village.ui;

import app.sprite.Margin;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.payment2.PayUtil;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScreen extends Widget
{
    public GameState gameData;
    public Listener listener;
    public Rect cityHandle;
    public UiCache resourceLoader;
    public NestedEffectLayer cityView;
    public Text tileImage;
    public AnimatedLayer mapObjects;
    public GroupElement cityInfo;
    public LayoutNode layout;

    public VillageScreen()
    {
        this.gameData = (GameState)VillageScreen.sharedState;
        // gameData ends up as the GameState singleton, which initLayout, draw and runTasks read.
        this.gameData = GameState.getInstance();
        this.resourceLoader = this.gameData.createUiCache();
    }

    @Override
    public final Widget findChild(Text label, boolean deep)
    {
        return null;
    }

    @Override
    public final Rect findById(int id)
    {
        // Delegates to the layout, so initLayout must have run first.
        return this.layout.computeRect(id);
    }

    @Override
    public final void update()
    {
        // Clears the UI cache, then signals the listener with null. initLayout resets listener to
        // null, so nothing is signalled unless the listener is set afterwards.
        this.resourceLoader.clear();

        if (this.listener != null)
            this.listener.onComplete(null);
    }

    @Override
    public final void queueTask(Action task)
    {
        addTask(this, task);
    }

    @Override
    public final void draw(Canvas2 g)
    {
        this.layout.posX = (short)originX(this);
        this.layout.posY = (short)originY(this);
        this.layout.alpha = Canvas2.blend(opacity, pointerState);

        // While the collect group is visible, the label shows the income text built in initLayout;
        // otherwise it shows the formatted remaining value.
        if (this.cityInfo.visible)
            this.mapObjects.name = this.tileImage;
        else
        {
            int used = this.gameData.clock.now();
            // Example: a limit of 1000 and a clock of 1200 give -200, which is clamped to 0 below.
            int free = this.gameData.buildingLimits.pool.limit - used;

            if (free < 0)
                free = 0;

            Text fmt = ResourceText.lookupText(92271);

            Text freeText = Text.formatTime(free, 1, 3);

            Text label = fmt.replace(this.gameData.placeholder0, freeText);

            this.mapObjects.name = label;
        }

        // position the effect once, as soon as it is loaded
        if (!this.cityView.visible)
        {
            if (this.cityView.effect.stage.isLoaded())
            {
                NestedEffectLayer nel = this.cityView;
                Rect handle = this.cityHandle;

                // The offset is applied only when scaleX is 10000; for example, a handle height of
                // 90 puts the effect at y 45.
                if (nel.effect.stage.isLoaded() && nel.effect.scaleX == 10000)
                {

                    int x0;
                    int y0;

                    x0 = ((Margin) nel.effect.frameList.get(0)).right;
                    y0 = ((Margin) nel.effect.frameList.get(0)).bottom;
                    int half = handle.height >> 1;
                    nel.effect.setScreenXY(0, half);
                }

                // This is set even when scaleX differs, so the block does not rerun until cityView
                // is hidden again, as initLayout does.
                this.cityView.visible = true;
            }
        }

        this.layout.draw(g);
    }

    @Override
    public final void runTasks()
    {
        GameState data = this.gameData;

        this.cityInfo.visible = data.buildingLimits.pool.isCollectable();

        int frame = this.layout.renderFrame();

        switch (frame)
        {
            // Frame code 9 closes the screen by handing a fade from 255 to 0 over 6 to
            // removeChild.
            case 9:
            {
                this.gameData.sound.play(0);

                FadeAction fx = new FadeAction();

                FadeAction.start(fx, this, true, 6, 255, 0);

                this.container.removeChild(this, fx);

                break;
            }
            // Frame code 8 credits the pool income locally, sends it with the same clock value
            // stored as manaLastReceiveDate, and records one collect.
            case 8:
            {
                data.sound.play(0);

                int cap = data.buildingLimits.pool.income;

                data.addMana(cap);

                int pending = data.clock.now();
                data.player.manaLastReceiveDate = pending;

                PayUtil pu = data.session.eventModule;

                GameState gs = GameState.getInstance();

                Text tName = new Text("villagecp");
                Text tMethod = new Text("user");
                Text tParam = new Text("manaReceive");

                JsonObject req2 = new JsonObject();

                Text k = new Text();

                k.value = "income";
                req2.put(k, cap);

                k.value = "opdate";
                req2.put(k, pending);

                AppState as = AppState.getInstance();

                gs.session.send(as.baseUrl, tName, tMethod, tParam, 6503, req2, true, true, true, null);

                data.stats.record(data.stats.collectCount, 1);

                break;
            }
        }
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    public final void initLayout()
    {
        GameState data = this.gameData;

        this.resourceLoader.loadScreen(66, -1);

        this.layout = this.resourceLoader.createView(66);

        this.layout.setBounds(0, 0, screenX, screenY);

        this.listener = null;

        this.cityInfo = (GroupElement)this.layout.findById(8);
        this.cityView = (NestedEffectLayer)this.layout.findById(10);
        this.cityHandle = this.layout.computeRect(10);

        NestedEffectLayer nel = this.cityView;

        nel.effect = data.pakCache.getPakById(501, null);
        // Stays hidden until draw finds the effect loaded and positions it.
        nel.visible = false;

        Text fmt = Text.valueOf(data.buildingLimits.pool.income);

        this.mapObjects = (AnimatedLayer)this.layout.findById(5);
        // tileImage is formatted only here, so later income changes do not reach this label.
        this.tileImage = this.mapObjects.name.replace(data.placeholder0, fmt);

        Text fmt2 = Text.valueOf(data.buildingLimits.pool.slots.entries.length);

        AnimatedLayer al = (AnimatedLayer)this.layout.findById(4);
        al.name = ResourceText.lookupText(92272).replace(data.placeholder0, fmt2);

        FadeAction fx = new FadeAction();

        FadeAction.start(fx, this, false, 6, 0, 255);

        // Centers the layout on screen; for example, screenX 800 and width2 600 give x 100.
        beginInteraction(this, fx, (screenX - this.layout.width2) / 2, (screenY - this.layout.height2) / 2, this.layout.width2, this.layout.height2);
    }
}
