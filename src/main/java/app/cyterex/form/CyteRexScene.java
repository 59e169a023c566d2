/*
 * A Group builds the venation view on its first runTasks and afterwards only lays out and
 * dispatches input to its children. It draws a seeded random level for each venation of the
 * current kind and lists those records as CyteRexSkillPage cells in the left panel. Pairs of
 * neighbouring levels go to CyteRexSprite cells in the right panel, which draw them as one
 * connected line. Left-panel cells report taps to a step-0 CyteRexHandler, which stores its popup
 * in effect. playerMap, mode and a container must be set before the first tick.
 */
package app.cyterex.form;

import app.dialog.ScrollList;
import app.dragon.data.DragonPair;
import app.dragon.data.Venation;
import app.dragon.data.VenationRecord;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.LcgRandom;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CyteRexScene extends Group {
    public Listener listener;
    public ScrollList leftPanel;
    public ScrollList rightPanel;
    public int spacing;
    public Pet playerMap;
    public int mode;
    public CyteRexEffect effect;
    /**
     * Guards the one-time build in runTasks.
     */
    public boolean built;

    public CyteRexScene(){}

    @Override
    public boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public void runTasks() {
        if( this.built == false )
        {
            this.built = true;
            int a = playerMap.template.id * 100;
            int b = mode;
            // The seed combines the template id and the mode; for example, template 7 in mode 1
            // gives 701. So the same pet and mode always get the same levels.
            int seed = a + b;

            LcgRandom rnd = new LcgRandom();
            rnd.setSeed(seed);

            int len = this.game.dragonData.venations.size();
            ObjectList list = new ObjectList();
            for( int i=0; i<len; i++ )
            {
                Venation  v = (Venation) this.game.dragonData.venations.get(i);

                boolean isValid;
                // Mode 0 keeps ids below 1000 and any other mode keeps ids above 1000, so an id of
                // exactly 1000 is in neither list.
                if( this.mode == 0 )
                    isValid = v.id < 1000;
                else
                    isValid = v.id > 1000;

                if( isValid )
                {
                    VenationRecord r = new VenationRecord();
                    r.venation = (Venation) this.game.dragonData.venations.get(i);
                    // Levels share the 0..10000 scale that CyteRexSprite divides by.
                    r.level = rnd.nextInclusive(0, 10000);
                    list.add(r);
                }
            }

            ObjectList l = new ObjectList();
            len = list.size();
            // n records give n-1 pairs, each joining one level to the next. With fewer than two
            // records the right panel gets no items.
            for( int i=1; i<len; i++ )
            {
                VenationRecord last = (VenationRecord) list.get(i-1);
                VenationRecord cur  = (VenationRecord) list.get(i);
                DragonPair p = new DragonPair();
                p.first = last.level;
                p.second= cur.level;
                l.add(p);
            }


            this.spacing = 50;
            // Each record gets a column 50 wide, so 4 records give a width of 200.
            this.screenX = this.spacing * len;
            this.screenY = this.container.screenY;

            Rect r = new Rect();
            // The right panel is 50 narrower and centred at x = 25. Its span starts and ends half
            // a column in from the edges, between the centres of the first and last columns.
            r.width  = this.screenX - 50;
            r.height = this.screenY;
            r.x = (this.screenX - r.width) / 2;
            r.y = 0;

            CyteRexSprite tile = new CyteRexSprite();
            // This is the template tile for the pair list; its newCell copies this sprite to make
            // further cells.
            tile.animator = tile.game.createUiCache();
            tile.animator.loadScreen(174, -1);
            LayoutNode sprite = tile.animator.createView( 174);
            tile.init(sprite);

            this.rightPanel = new ScrollList();
            ScrollList.init(this.rightPanel, true, l, tile, null);
            this.rightPanel.scrollPos = 0;
            this.rightPanel.spacing = 0;

            Widget.setBounds(this.rightPanel, r.x, r.y, r.width, r.height);
            Group.addChild(this, this.rightPanel,null);

            this.rightPanel.enabled = true;

            // Step 0 handler; CyteRexSkillPage cells call it with the tapped VenationRecord.
            CyteRexHandler h = new CyteRexHandler();
            h.setup(this, 0);


            Rect r2 = new Rect();
            r2.width  = this.screenX;
            r2.height = this.screenY;
            r2.x = 0;
            r2.y = 0;



            CyteRexSkillPage tile2 = new CyteRexSkillPage();
            tile2.skillData = tile2.game.createUiCache();
            tile2.skillData.loadScreen(174, -1);

            LayoutNode sprite2 = tile2.skillData.createView( 174);
            tile2.init(sprite2, h);

            this.leftPanel = new ScrollList();
            ScrollList.init(this.leftPanel, true, list, tile2, null);
            this.leftPanel.scrollPos = 0;
            this.leftPanel.spacing = 0;

            Widget.setBounds(this.leftPanel, r2.x, r2.y, r2.width, r2.height);
            Group.addChild(this, this.leftPanel,null);

            this.leftPanel.enabled = true;
        }

        // Runs on every tick, including the build tick, after the panels are in place.
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);
    }

    @Override
    public void update() {
        // When a listener is set, it is called with null on every update, before the children
        // update.
        if( this.listener != null )
            this.listener.onComplete(null);
        Group.updateChildren(this);
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void addChild(Widget widget, Action action) {
        Group.addChild(this,widget,action);
    }

    @Override
    public void removeChild(Widget widget, Action action) {
        Group.removeChild(this,widget,action);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this,task);
    }
}
