/*
 * List cell that shows one PmItem in a row layout and handles taps inside it. setItem binds the
 * item, and draw compares it with a snapshot taken in onShow, re-running onShow when something
 * changed. onShow fills in the text, date and unread marker, grows the row for long text and marks
 * the item read. In runTasks, results 52 and 54 append the item to the PM list, and 53 on mentor
 * items (showType 2 or 3) sends a request whose MentorHandler completion does the same. newCell
 * clones the template so each row owns its own layout.
 */
package app.village.ui.mentor;

import app.mentor.actions.MentorActions;
import app.net.handler.MentorListenerHolderA;
import app.net.handler.MentorAcceptHandler;
import app.net.handler.MentorDeleteHandler;
import app.net.handler.MentorListenerHolderB;
import m.bc.a.pm.PmItem;
import m.bc.a.pm.PmList;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.dialog.TileCell;
import app.config.AppState;
import app.config.GameState;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MentorPage extends TileCell {
    /**
     * Cache holding this template's screen. The owning page sets it, and update clears it when
     * present.
     */
    public UiCache loader;
    public LayoutNode layout;
    public PmItem item;
    /**
     * The shown fields record the item as last rendered by onShow, and draw compares against them
     * to detect changes.
     */
    public boolean shownUnread;
    public int shownType;
    public Text shownMessage;
    public int shownDateline;

    public MentorPage() {
        super();
    }

    @Override
    public final Widget findChild(Text p0, boolean p1) {
        return Group.findChildAt(this, p0, p1);
    }

    @Override
    public final Rect findById(int p0) {
        return null;
    }

    @Override
    public final void update() {
        if (this.loader != null) {
            this.loader.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action p0) {
        Widget.addTask(this, p0);
    }

    @Override
    public final void addChild(Widget p0, Action p1) {
        Group.addChild(this, p0, p1);
    }

    @Override
    public final void draw(Canvas2 p0) {
        boolean changed;
        // Children are drawn before the layout here, the reverse of the order in VillagePage.draw.
        Group.drawChildren(this, p0);
        this.layout.posX = (short)Widget.originX(this);
        this.layout.posY = (short)Widget.originY(this);
        this.layout.width2 = (short)super.screenX;
        this.layout.height2 = (short)super.screenY;
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // A change is a differing unread flag, dateline or message. Because onShow clears
        // item.unread after recording it, an unread item runs onShow on two draws in a row: first
        // with element 5 visible, then with it hidden.
        boolean unreadOrDateChanged = MathUtil.xor(this.shownUnread, this.item.unread);
        if (!unreadOrDateChanged) {
            if (this.shownDateline != this.item.dateline) {
                unreadOrDateChanged = true;
            }
        }
        if (!unreadOrDateChanged) {
            // The message uses ==, so a new but equal Text object also counts as a change.
            if (this.shownMessage == this.item.message) {
                changed = false;
            } else {
                changed = true;
            }
        } else {
            changed = true;
        }
        if (changed) {
            this.onShow();
        }
        this.layout.draw(p0);
    }

    @Override
    public final void onLayout(Canvas2 p0, int p1, int p2) {
    }

    @Override
    public final void setItem(Actor p0) {
        this.item = (PmItem)p0;
    }

    public final void setLayout(LayoutNode p0) {
        this.layout = p0;
        // The template and its copies start on resource 0, and onShow switches mentor items to
        // resource 2.
        this.layout.resourceId = 0;
        this.layout.hasPendingTasks();
        // The cell takes its size from the loaded layout.
        super.screenX = this.layout.width2;
        super.screenY = this.layout.height2;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        switch (this.layout.renderFrame()) {
            case 52:
            case 54:
                this.game.sound.play(0);
                // Results 52 and 54 append this item to pmList.items and save it, with no server
                // request.
                this.game.chat.pmList.items.add(this.item);
                this.game.chat.pmList.save();
                break;
            case 53:
                this.game.sound.play(0);
                // Result 53 acts only for showType 2 and 3; other types go straight to input
                // dispatch.
                switch (this.item.showType) {
                    case 2: {
                        MentorHandler handler = new MentorHandler();
                        handler.configure(this, 0);
                        MentorListenerHolderB holder = new MentorListenerHolderB();
                        int sId = this.item.sId;
                        int uId = this.item.uId;
                        GameState gameState = GameState.getInstance();
                        // When findMentor(true) finds no mentor, an agreeAsM request is sent with
                        // sIdA and uIdA, and its completion chain ends in the step 0
                        // MentorHandler. Otherwise the handler runs at once and appends the item
                        // without any request.
                        if (gameState.mentorManager.findMentor(true) == null) {
                            holder.listener = handler;
                            MentorAcceptHandler acceptHandler = new MentorAcceptHandler();
                            acceptHandler.mentorHolder = holder;
                            MentorActions mentorActions = gameState.session.mentorActions;
                            GameState state = GameState.getInstance();
                            Text module = new Text("villagecp");
                            Text targetApp = new Text("mentor");
                            Text operation = new Text("agreeAsM");
                            JsonObject params = new JsonObject();
                            Text key = new Text();
                            key.value = "sIdA";
                            params.put(key, sId);
                            key.value = "uIdA";
                            params.put(key, uId);
                            AppState appState = AppState.getInstance();
                            state.session.send(appState.baseUrl, module, targetApp, operation, 10009, params, true, true, true, acceptHandler);
                            // Each early return still calls dispatchInput first, so input is
                            // dispatched once on every path.
                            Group.dispatchInput(this);
                            return;
                        }
                        handler.onComplete(null);
                        Group.dispatchInput(this);
                        return;
                    }
                    case 3: {
                        MentorHandler handler = new MentorHandler();
                        handler.configure(this, 1);
                        MentorListenerHolderA holder = new MentorListenerHolderA();
                        int sId = this.item.sId;
                        int uId = this.item.uId;
                        holder.listener = handler;
                        GameState gameState = GameState.getInstance();
                        MentorDeleteHandler deleteHandler = new MentorDeleteHandler();
                        deleteHandler.mentorHolder = holder;
                        MentorActions mentorActions = gameState.session.mentorActions;
                        GameState state = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text targetApp = new Text("mentor");
                        // Type 3 sends agreeAsA with no mentor check, passing the item's ids as
                        // sIdM and uIdM. Completion goes through MentorDeleteHandler to the step 1
                        // handler.
                        Text operation = new Text("agreeAsA");
                        JsonObject params = new JsonObject();
                        Text key = new Text();
                        key.value = "sIdM";
                        params.put(key, sId);
                        key.value = "uIdM";
                        params.put(key, uId);
                        AppState appState = AppState.getInstance();
                        state.session.send(appState.baseUrl, module, targetApp, operation, 10010, params, true, true, true, deleteHandler);
                        Group.dispatchInput(this);
                        return;
                    }
                    default:
                        break;
                }
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget p0, Action p1) {
        Group.removeChild(this, p0, p1);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.item;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the template layout, because onShow changes size,
        // resource and element contents for each row.
        LayoutNode copy = this.layout.createCopy();
        MentorPage cell = new MentorPage();
        cell.setLayout(copy);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        this.shownMessage = this.item.message;
        this.shownUnread = this.item.unread;
        this.shownDateline = this.item.dateline;
        this.shownType = this.item.showType;
        // showType 0 and 1 use resource 0, and 2 and 3 use resource 2. Any other type keeps the
        // current resource.
        switch(this.item.showType) {
            case 0:
            case 1:
                this.layout.resourceId = 0;
                break;
            case 2:
            case 3:
                this.layout.resourceId = 2;
                break;
        }
        // The width is applied first, so text rect 3 is measured at the cell's current width.
        this.layout.width2 = (short)super.screenX;
        Rect textRect = this.layout.computeRect(3);
        AnimatedLayer textLayer = (AnimatedLayer)this.layout.findById(3);
        TextPager pager = new TextPager();
        pager.setSize(textRect.width, textRect.height);
        // The pager is set up from layer 3's fields and measures the message within rect 3's size.
        pager.setOptions(textLayer.speed, 0, 0, textLayer.frameWidth, textLayer.frameHeight, textLayer.frameCount, textLayer.direction, textLayer.lineSpacing);
        pager.layoutText(this.item.message);
        pager.updateViewHeight();
        // The row grows by the overflow: with a rect height of 40 and a text height of 70, height2
        // gains 30. This method never shrinks it.
        if (pager.viewHeight > textRect.height) {
            LayoutNode row = this.layout;
            row.height2 = (short)(row.height2 + (pager.viewHeight - textRect.height));
        }
        // The cell height is copied back so the list lays out the taller row.
        super.screenY = this.layout.height2;
        textLayer.name = this.item.message;
        ((TiledImageLayer)this.layout.findById(4)).image = GameState.formatDateTime(this.item.dateline);
        ((CenteredImageElement)this.layout.findById(5)).visible = this.item.unread;
        PmList pmList = this.game.chat.pmList;
        // Every onShow marks the item read and recounts, which updates the unread count that
        // VillagePage shows on tab 3.
        this.item.unread = false;
        pmList.countUnread();
    }
}
