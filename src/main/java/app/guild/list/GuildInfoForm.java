/*
 * Renders one guild row of the guild list and turns its buttons into server requests.
 * GuildListForm.refresh builds one instance as the template cell, giving it a UiCache and calling
 * bindLayout, and newCell copies it for further rows; setItem then supplies the GuildInfo shown.
 * bindLayout must run before draw or runTasks, because it fills view and every layer field. Each
 * call to runTasks copies the guild's fields into the layers and reacts to the pressed element,
 * sending a join request or opening the other-guild view.
 */
package app.guild.list;

import engine.Actor;

import app.dialog.TileCell;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

import app.guild.GuildInfo;

import app.guild.other.OtherGuildForm;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.layout2.FillLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

public final class GuildInfoForm extends TileCell {

    /**
     * Set only on the template built by GuildListForm.refresh; cells made by newCell leave it
     * null, which is why update checks it before clearing.
     */
    public UiCache ui;
    public LayoutNode view;
    public GuildInfo guildInfo;
    public TiledImageLayer nameText;
    public TiledImageLayer levelText;
    public TiledImageLayer mottoText;
    public TiledImageLayer memberText;
    public TiledImageLayer rankText;
    public FillLayer openToggle;
    public FillLayer closedToggle;
    public GroupElement joinButton;
    /**
     * Handed to the join reply handler; newCell passes it on, so every copied row points at the
     * same list form.
     */
    public GuildListForm listForm = (GuildListForm) placeholder;

    @Override
    public final Widget findChild(Text name, boolean all) {
        return Group.findChildAt(this, name, all);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (ui != null) {
            ui.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Places the layout at this widget's origin and sizes it to screenX/screenY, which
        // bindLayout copied from the layout's own size.
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.width2 = (short) screenX;
        view.height2 = (short) screenY;
        view.alpha = Canvas2.blend(opacity, pointerState);
        view.draw(canvas);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int viewWidth, int viewHeight) {
        // no-op
    }

    @Override
    public final void setItem(Actor item) {
        // The cast requires the list to hold only GuildInfo items; any other Actor type throws
        // ClassCastException here.
        guildInfo = (GuildInfo) item;
    }

    public final void bindLayout(LayoutNode layout) {
        view = layout;
        view.resourceId = 10;
        view.hasPendingTasks();
        // Element ids are fixed by the bound layout; each cast fails if the layout has a different
        // layer type at that id.
        nameText = (TiledImageLayer) view.findById(2);
        levelText = (TiledImageLayer) view.findById(8);
        mottoText = (TiledImageLayer) view.findById(5);
        memberText = (TiledImageLayer) view.findById(7);
        rankText = (TiledImageLayer) view.findById(66);
        openToggle = (FillLayer) view.findById(9);
        closedToggle = (FillLayer) view.findById(51);
        joinButton = (GroupElement) view.findById(11);
        // The cell's size comes from the layout, and draw writes these values back into it each
        // time.
        screenX = view.width2;
        screenY = view.height2;
    }

    @Override
    public final void runTasks() {
        if (guildInfo != null) {
            int rank = guildInfo.rank;
            // The local rankText shadows the field, so the field is reached as this.rankText
            // below; nameText receives the rank number and rankText the guild level.
            Text rankText = Text.valueOf(rank);
            nameText.image = rankText;
            levelText.image = guildInfo.guildName;
            mottoText.image = guildInfo.ownerName;
            memberText.image = Text.valueOf(guildInfo.memCount);
            rankText = Text.valueOf(guildInfo.guildLevel);
            this.rankText.image = rankText;
            // The Apply button shows only while the player's own guild id is zero or below, that
            // is, while not yet in a guild.
            if (game.guild.guildInfo.guildId <= 0) {
                joinButton.visible = true;
            } else {
                joinButton.visible = false;
            }
            // Even capacity shows openToggle and odd shows closedToggle, e.g. 7 % 2 = 1 selects
            // closedToggle; a negative odd capacity gives -1 in Java, matching neither case and
            // leaving both toggles as they were.
            switch (guildInfo.capacity % 2) {
                case 0: {
                    openToggle.visible = true;
                    closedToggle.visible = false;
                    break;
                }
                case 1: {
                    openToggle.visible = false;
                    closedToggle.visible = true;
                    break;
                }
            }
        }
        // Handle button presses.
        switch (view.renderFrame()) {
            case 11: {
                // Apply
                if (guildInfo != null) {
                    // The reply, code 7004, is reported by GuildMessageHandler as a message; the
                    // handler carries listForm along.
                    GuildMessageHandler handler = new GuildMessageHandler();
                    handler.form = listForm;
                    game.session.guildRequests.requestJoin(guildInfo.guildId, handler);
                }
                break;
            }
            case 12: {
                // Show guild.
                if (guildInfo != null) {
                    // Opens a separate view for this row's guild by id; nothing here closes the
                    // list.
                    new OtherGuildForm().openOtherGuild(guildInfo.guildId);
                }
                break;
            }
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        // The row itself is not tappable; its presses are read from the layout's renderFrame in
        // runTasks instead.
        return false;
    }

    @Override
    public final Actor getItem() {
        return guildInfo;
    }

    @Override
    public final TileCell newCell() {
        // Builds the next row from view.createCopy() and the same listForm; ui is not set, so
        // update skips the cache clear on copies.
        LayoutNode layout = view.createCopy();
        GuildInfoForm tile = new GuildInfoForm();
        tile.listForm = listForm;
        tile.bindLayout(layout);
        return tile;
    }

    @Override
    public final void onHide() {
        // no-op
    }

    /**
     * Showing a row makes element 12, the Show guild button handled in runTasks, visible; onHide
     * leaves it as it is.
     */
    @Override
    public final void onShow() {
        ((GroupElement) view.findById(12)).visible = true;
    }
}
