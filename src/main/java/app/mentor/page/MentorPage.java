/*
 * A list cell that shows one MentorShipRecord's apprentice: avatar, level, name and server name.
 * runTasks runs every frame. It picks frame resource 38, 39, 40 or 41 from the selected flag and
 * whether a record is bound, calls onShow when a record appears or its id changes, and opens a
 * player TipPopup when element 11 is clicked. onShow fills both resource 38 and 39 and then
 * restores the resource it found, so switching between selected and unselected looks keeps the
 * texts. newCell makes more rows by binding a copy of the frame.
 */
package app.mentor.page;

import app.config.AppState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.MentorShipRecord;
import app.model3.PlayerInfo;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

public final class MentorPage extends TileCell {

    public UiCache loader;
    public LayoutNode frame;

    public MentorShipRecord mentor;
    /**
     * Tracks whether a record was bound when runTasks last ran; a change in either direction
     * triggers onShow.
     */
    public boolean mentorLinked;

    /**
     * Id of the record last written by onShow. runTasks compares it each frame, so a cell given a
     * different record through setItem is refreshed.
     */
    public int lastMentorId;
    // Size of the bound layout root, written to the frame on every draw.
    public int frameWidth;
    public int frameHeight;

    public MentorPage() {

    }

    @Override
    public Widget findChild(Text name, boolean includeDescendants) {
        return Group.findChildAt(this, name, includeDescendants);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        if (loader != null) {
            loader.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public void draw(Canvas2 canvas) {
        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.width2 = (short) frameWidth;
        frame.height2 = (short) frameHeight;
        frame.alpha = Canvas2.blend(opacity, pointerState);

        frame.draw(canvas);
    }

    @Override
    public void onLayout(Canvas2 canvas, int parentX, int parentY) {

    }

    @Override
    public void setItem(Actor item) {
        mentor = (MentorShipRecord) item;
    }

    public void bindFrame(LayoutNode ui) {
        frame = ui;
        frame.resourceId = 38;
        LayoutNode root = ui;
        root.hasPendingTasks();
        // These are captured once here and written back to the frame on each draw.
        frameWidth = root.width2;
        frameHeight = root.height2;
    }

    @Override
    public void runTasks() {
        // Selected with a record gives 39 and selected without one gives 41; unselected without a
        // record gives 40 and unselected with one gives 38. Example: an unselected cell that gets
        // a record changes from 40 to 38.
        if (selected) {
            if (mentor == null) {
                frame.resourceId = 41;
            } else {
                frame.resourceId = 39;
            }
        } else {
            if (mentor == null) {
                frame.resourceId = 40;
            } else {
                frame.resourceId = 38;
            }
        }

        // When the record goes away, onShow runs but writes nothing because it does nothing on
        // null, so the old texts stay in the frame.
        if (mentorLinked) {
            if (mentor == null) {
                mentorLinked = false;
                onShow();
            }
        } else {
            if (mentor != null) {
                mentorLinked = true;
                onShow();
            }
        }

        // A record with a new id is refreshed even without a null transition. Because onShow
        // records lastMentorId, this check does not repeat the call made just above.
        if (mentor != null && lastMentorId != mentor.id) {
            onShow();
        }

        int click = frame.renderFrame();

        // A click on element 11 reads mentor.apprentice, so it relies on a bound record. The popup
        // is anchored to element 11's rect with argument 8 and gets no callback.
        switch (click) {
            case 11: {
                PlayerInfo info = new PlayerInfo();

                info.userId = mentor.apprentice.userId;
                info.userName = mentor.apprentice.userName;
                info.avatar = mentor.apprentice.avatar;
                info.serverId = Text.valueOf(mentor.apprentice.serverId);
                Rect triggerRect = frame.computeRect(11);

                TipPopup tip = new TipPopup();

                tip.showAt(info, triggerRect.x, triggerRect.y, triggerRect.width, triggerRect.height, 8);
                tip.callback = null;

                break;
            }
        }
    }

    @Override
    public void removeChild(Widget child, Action removalTask) {
        Group.removeChild(this, child, removalTask);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean isTappable() {
        // Unlike the other row cells in this document, this one is tappable, and selected drives
        // the resource choice in runTasks.
        return true;
    }

    @Override
    public Actor getItem() {
        return mentor;
    }

    @Override
    public TileCell newCell() {
        LayoutNode rootEl = frame.createCopy();
        MentorPage cell = new MentorPage();
        cell.bindFrame(rootEl);

        return cell;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        if (mentor != null) {
            lastMentorId = mentor.id;
            // The resource in use is saved so that writing to resources 38 and 39 below leaves the
            // current look unchanged.
            short savedResourceId = frame.resourceId;
            frame.resourceId = 38;
            ((TextureElement) (frame.findById(11))).image = game.loadAvatar(mentor.apprentice.avatar);

            TextLayer tvRank = ((TextLayer) (frame.findById(12)));
            tvRank.setShiftedText(new Text(">:").append(mentor.apprentice.level), '0');
            tvRank.size = -1;

            TiledImageLayer ivAvatar2 = ((TiledImageLayer) (frame.findById(20)));
            ivAvatar2.image = mentor.apprentice.userName;
            AppState state2 = AppState.getInstance();

            TiledImageLayer tvServerName2 = ((TiledImageLayer) (frame.findById(25)));
            // The server name comes from a lookup by the apprentice's server id, and the result's
            // name is used directly.
            tvServerName2.image = state2.dataStore.findServer(mentor.apprentice.serverId).name;

            // the same texts are set again for the second frame resource
            frame.resourceId = 39;
            TiledImageLayer el = ((TiledImageLayer) frame.findById(20));
            el.image = mentor.apprentice.userName;

            AppState state1 = AppState.getInstance();
            TiledImageLayer el2 = ((TiledImageLayer) frame.findById(25));
            el2.image = state1.dataStore.findServer(mentor.apprentice.serverId).name;
            frame.resourceId = savedResourceId;
        }
    }

}
