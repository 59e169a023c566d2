/*
 * Shows the heats list from game.guild.velraTor.heats with VelraTorHeatCell rows, and one label
 * whose text is chosen from velraTor.alive. The layout and the list are built on the first
 * runTasks call, using the same template-cell setup as the enroll panel. Tapping a row goes
 * through VelraTorMessageHandler with slot 3, which requests that row's fight report. When
 * VelraTorScreen sets pendingRefresh, the label is updated, and a notice is shown if alive differs
 * from lastLevel.
 */
package app.velrator.ui;

import app.guild.ItemNames;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.PagedList;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Action;
import app.ui.Widget;

public final class VelraTorHeatPanel extends Group {
    public UiCache root;

    public LayoutNode layout;

    public VelraTorScreen owner;

    public Listener handler;

    /**
     * Set on the first runTasks, before the layout exists; draw depends on it.
     */
    public boolean built;

    public TiledImageLayer iconLabel;

    public PagedList subscreen;

    public boolean pendingRefresh;

    /**
     * Scroll position of the heats list. VelraTorScreen saves it as currentIndex and restores it
     * from there.
     */
    public int slot;

    /**
     * The alive value seen at the last refresh, restored from the saved mode. Restoring it keeps a
     * notice from repeating when the screen is reopened.
     */
    public int lastLevel;

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.root != null) this.root.clear();
        Group.updateChildren(this);
        if (this.handler != null) {
            // The handler is told with a null argument after the children update.
            this.handler.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action t) {
        Widget.addTask(this, t);
    }

    @Override
    public final void addChild(Widget w, Action cb) {
        Group.addChild(this, w, cb);
    }

    @Override
    public final void draw(Canvas2 g) {
        if(this.built) {
            this.layout.posX = (short) Widget.originX(this);
            this.layout.posY = (short) Widget.originY(this);
            this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
            this.layout.draw(g);
        } 
        Group.drawChildren(this, g);
    }

    @Override
    public final void runTasks() {
        if(!this.built) {
            this.built = true;
            this.root = game.createUiCache();
            this.root.loadScreen(153, -1);
            this.layout = this.root.createView(153);
            this.layout.resourceId = 1;
            this.layout.width2 = (short) this.screenX;
            this.layout.height2 = (short) this.screenY;
            this.iconLabel = (TiledImageLayer)this.layout.findById(13);
            final Rect listRect = this.layout.computeRect(62);
            final VelraTorHeatCell cell = new VelraTorHeatCell();
            final int cellWidth = listRect.width;
            cell.rootNode = cell.game.createUiCache();
            cell.rootNode.loadScreen(153, -1);
            final LayoutNode cellLayout = cell.rootNode.createView(153);
            cell.slot = cellWidth;
            cell.init(cellLayout, cellWidth);
            final VelraTorMessageHandler listener = new VelraTorMessageHandler();
            // Slot 3 makes a tapped row, cast to FightStep, request the fight report for its
            // reportId.
            listener.init(this.owner, 3);
            this.subscreen = new PagedList();
            // The list binds to velraTor.heats when it is built, so game.guild.velraTor must
            // already be set at that point.
            PagedList.init(this.subscreen, false, game.guild.velraTor.heats, cell, listener);
            this.subscreen.scrollPos = 0;
            this.subscreen.spacing = 2;
            Widget.setBounds(this.subscreen, listRect.x, listRect.y, listRect.width, listRect.height);
            Group.addChild(this, this.subscreen, null);
            // The restored scroll position is applied after the list is attached.
            this.subscreen.scrollPos = this.slot;
        } 

        Group.layoutChildren(this);
        // Read back on every frame so the screen's saved state holds the current scroll position.
        this.slot = this.subscreen.scrollPos;
        this.layout.renderFrame();
        
        if(this.pendingRefresh) {
            // Cleared first, so the refresh runs once for each request from the screen.
            this.pendingRefresh = false;
            // An alive value outside 0 to 2 leaves the label's previous image in place.
            switch(game.guild.velraTor.alive) {
            case 0:
                this.iconLabel.image = ItemNames.lookup(212469);
                break;
            case 1:
                this.iconLabel.image = ItemNames.lookup(212446);
                break;
            case 2:
                this.iconLabel.image = ItemNames.lookup(212436);
            }
            
            // announce a round change once
            if(this.lastLevel != game.guild.velraTor.alive) {
                switch(game.guild.velraTor.alive) {
                case 0:
                    new GameDialog().showWithListener(game.texts.common.noticeTitle, ItemNames.lookup(212469), 3, null);
                    break;
                case 2:
                    new GameDialog().showWithListener(game.texts.common.noticeTitle, ItemNames.lookup(212436), 3, null);
                    break;
                default:
                    break;
                }
            } 
            // Remembered only after the comparison, so each change is announced just once.
            this.lastLevel = game.guild.velraTor.alive;
        } 
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public VelraTorHeatPanel() {
        // The static pendingOwner is the default; VelraTorScreen sets owner explicitly after
        // construction.
        this.owner = (VelraTorScreen) VelraTorHeatPanel.pendingOwner;
    }
}
