/*
 * Shows the current guild fight report as two name labels, arrow and glow markers chosen by the
 * sign of its win value, and a paged list of its steps drawn with VelraTorSlotPanel rows. The
 * layout and the list are built on the first runTasks call, and draw skips the layout until built
 * is set. VelraTorScreen sets pendingRefresh. The next runTasks copies the report's names, sets
 * the markers, and compares the report's id and win with lastState and lastSlot. That comparison
 * decides whether to show a result notice or to mark every step as already seen in the guild's
 * report cache.
 */
package app.velrator.ui;

import app.guild.ReportUser;
import app.guild.ItemNames;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.PagedList;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VelraTorEnrollPanel extends Group {
    public UiCache root;

    public LayoutNode layout;

    public VelraTorScreen owner;

    public Listener handler;

    /**
     * Set at the start of the first runTasks. Both draw and the refresh block read the layout and
     * labels only once it is true.
     */
    public boolean built;

    public TiledImageLayer titleLabel;

    public TiledImageLayer descLabel;

    public TiledImageLayer upArrow;

    public TiledImageLayer downArrow;

    public TiledImageLayer upGlow;

    public TiledImageLayer downGlow;

    public PagedList subscreen;

    /**
     * Set by VelraTorScreen when this panel becomes the active view; runTasks consumes it once and
     * clears it.
     */
    public boolean pendingRefresh;

    /**
     * Report id seen at the last refresh. A different id on the next refresh means another match.
     * VelraTorScreen saves it as retryCount and restores it from there.
     */
    public int lastState;

    /**
     * Win value seen at the last refresh, so a result is announced only when it changes within the
     * same match.
     */
    public int lastSlot;

    /**
     * Scroll position of the list. It is copied back after each layout pass so the screen can save
     * it and restore it when the panel is rebuilt.
     */
    public int slot;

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
        // root is null until the first runTasks, hence the check. The handler is then told with a
        // null argument.
        if (this.root != null) this.root.clear();
        Group.updateChildren(this);
        if (this.handler != null) {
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
            // The layout alpha combines the widget's opacity with its pointer state on every
            // frame.
            this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
            this.layout.draw(g);
        } 
        // Children, the paged list among them, draw after the layout so they appear above it.
        Group.drawChildren(this, g);
    }

    @Override
    public final void runTasks() {
        if(!this.built) {
            this.built = true;
            this.root = game.createUiCache();
            this.root.loadScreen(153, -1);
            this.layout = this.root.createView(153);
            this.layout.resourceId = 2;
            // The loaded view is sized to this panel's own size.
            this.layout.width2 = (short) this.screenX;
            this.layout.height2 = (short) this.screenY;
            this.titleLabel = (TiledImageLayer)this.layout.findById(79);
            this.descLabel = (TiledImageLayer)this.layout.findById(14);
            this.upArrow = (TiledImageLayer)this.layout.findById(80);
            this.downArrow = (TiledImageLayer)this.layout.findById(83);
            this.upGlow = (TiledImageLayer)this.layout.findById(81);
            this.downGlow = (TiledImageLayer)this.layout.findById(82);
            // The list's bounds come from a rect in the loaded layout, and the template cell below
            // takes its width.
            final Rect listRect = this.layout.computeRect(62);
            final VelraTorSlotPanel cell = new VelraTorSlotPanel();
            final int cellWidth = listRect.width;
            // Same template-cell pattern as the heat panel, using VelraTorSlotPanel rows.
            cell.rootNode = cell.game.createUiCache();
            cell.rootNode.loadScreen(153, -1);
            final LayoutNode cellLayout = cell.rootNode.createView(153);
            cell.slot = cellWidth;
            cell.init(cellLayout, cellWidth);
            final VelraTorMessageHandler listener = new VelraTorMessageHandler();
            // Slot 4 makes a tap on a row send the gFightGetUReport request for that row's
            // ReportUser.
            listener.init(this.owner, 4);
            this.subscreen = new PagedList();
            // The list reads game.guild.gReport.steps directly, so gReport must be non-null on the
            // first runTasks.
            PagedList.init(this.subscreen, false, game.guild.gReport.steps, cell, listener);
            this.subscreen.scrollPos = 0;
            this.subscreen.spacing = 2;
            Widget.setBounds(this.subscreen, listRect.x, listRect.y, listRect.width, listRect.height);
            Group.addChild(this, this.subscreen, null);
            // The saved scroll position is applied only after the list has been attached to this
            // panel.
            this.subscreen.scrollPos = this.slot;
        } 

        Group.layoutChildren(this);
        // Read back on every frame so that VelraTorScreen.renderFrame saves the position the user
        // scrolled to.
        this.slot = this.subscreen.scrollPos;
        this.layout.renderFrame();
        
        if(this.pendingRefresh && this.built) {
            this.titleLabel.image = game.guild.gReport.guildName1;
            this.descLabel.image = game.guild.gReport.guildName2;
            // Only the sign of win matters for the markers. For example, win 3 shows the up arrow
            // and the down glow, exactly as win 1 does.
            if(game.guild.gReport.win > 0) {
                this.upArrow.visible = true;
                this.downArrow.visible = false;
                this.upGlow.visible = false;
                this.downGlow.visible = true;
            }
            else if(game.guild.gReport.win < 0) {
                this.upArrow.visible = false;
                this.downArrow.visible = true;
                this.upGlow.visible = true;
                this.downGlow.visible = false;
            } else {
                this.upArrow.visible = false;
                this.downArrow.visible = false;
                this.upGlow.visible = false;
                this.downGlow.visible = false;
            } 
            if(this.lastState == game.guild.gReport.id) {
                // same match: announce a newly decided result
                if(this.lastSlot != game.guild.gReport.win) {
                    // Only exactly 1 or -1 produces a notice. If win goes from 0 to 1, text 212490
                    // is shown with guildName1 in its placeholder. A value such as 2 moves the
                    // markers but shows nothing.
                    switch(game.guild.gReport.win) {
                    case -1:
                        new GameDialog().showWithListener(game.texts.common.noticeTitle, ItemNames.lookup(212490).replace(game.placeholder0, game.guild.gReport.guildName2), 3, null);
                        break;
                    case 1:
                        new GameDialog().showWithListener(game.texts.common.noticeTitle, ItemNames.lookup(212490).replace(game.placeholder0, game.guild.gReport.guildName1), 3, null);
                        break;
                    default:
                        break;
                    }
                } 
            }
            else {
                // another match: its entries count as already seen
                final int count = game.guild.gReport.steps.size();
                for(int index = 0; index < count; ++index) {
                    final Text key = Text.valueOf(((ReportUser)game.guild.gReport.steps.get(index)).reportId);
                    // Each reportId is stored as both key and value, so VelraTorSlotPanel.setItem
                    // treats these rows as known and shows them at full height without the
                    // slide-in.
                    game.guild.reportCache.put(key, key);
                }
            } 
            // Stored only after the comparisons above, so those comparisons saw the values from
            // the previous refresh.
            this.lastState = game.guild.gReport.id;
            this.lastSlot = game.guild.gReport.win;
            this.pendingRefresh = false;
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

    public VelraTorEnrollPanel() {
        // The owner comes from the static pendingOwner at construction; VelraTorScreen overwrites
        // it right after creating the panel.
        this.owner = (VelraTorScreen) VelraTorEnrollPanel.pendingOwner;
    }
}
