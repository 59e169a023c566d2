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

/**
 * A single row in the message list. A row is redrawn only when its displayed item's fields change,
 * and newCell copies this layout for each extra row.
 */
public final class MentorPage extends TileCell {
    public UiCache loader;
    public LayoutNode layout;
    public PmItem request;
    public boolean pending;
    public int mode;
    public Text target;
    public int level;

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
        boolean local9;
        Group.drawChildren(this, p0);
        this.layout.posX = (short)Widget.originX(this);
        this.layout.posY = (short)Widget.originY(this);
        this.layout.width2 = (short)super.screenX;
        this.layout.height2 = (short)super.screenY;
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // The row is rebuilt if the unread flag, dateline or message differ from the values saved
        // by onShow. The message is compared by reference, so a new Text with the same content
        // still triggers a rebuild.
        boolean local3 = MathUtil.xor(this.pending, this.request.unread);
        if (!local3) {
            if (this.level != this.request.dateline) {
                local3 = true;
            }
        }
        if (!local3) {
            if (this.target == this.request.message) {
                local9 = false;
            } else {
                local9 = true;
            }
        } else {
            local9 = true;
        }
        if (local9) {
            this.onShow();
        }
        this.layout.draw(p0);
    }

    @Override
    public final void onLayout(Canvas2 p0, int p1, int p2) {
    }

    @Override
    public final void setItem(Actor p0) {
        this.request = (PmItem)p0;
    }

    public final void setLayout(LayoutNode p0) {
        this.layout = p0;
        // Resource 0 is the default look; onShow switches to 2 for show types 2 and 3.
        this.layout.resourceId = 0;
        this.layout.hasPendingTasks();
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
                // Results 52 and 54 add the request to pmList and save it right away; result 53
                // does so only after the server call for show type 2 or 3 completes.
                this.game.chat.pmList.items.add(this.request);
                this.game.chat.pmList.save();
                break;
            case 53:
                this.game.sound.play(0);
                switch (this.request.showType) {
                    case 2: {
                        MentorHandler local5 = new MentorHandler();
                        local5.configure(this, 0);
                        MentorListenerHolderB local6 = new MentorListenerHolderB();
                        int local7 = this.request.sId;
                        int local8 = this.request.uId;
                        GameState local9 = GameState.getInstance();
                        // If find(true) returns something, the agree request is skipped and the
                        // handler runs directly, so the item is still added and saved.
                        if (local9.mentorManager.findMentor(true) == null) {
                            local6.listener = local5;
                            MentorAcceptHandler local21 = new MentorAcceptHandler();
                            local21.mentorHolder = local6;
                            MentorActions local24 = local9.session.mentorActions;
                            GameState local27 = GameState.getInstance();
                            Text local29 = new Text("villagecp");
                            Text local30 = new Text("mentor");
                            Text local31 = new Text("agreeAsM");
                            JsonObject local32 = new JsonObject();
                            Text local33 = new Text();
                            local33.value = "sIdA";
                            local32.put(local33, local7);
                            local33.value = "uIdA";
                            local32.put(local33, local8);
                            AppState local38 = AppState.getInstance();
                            local27.session.send(local38.baseUrl, local29, local30, local31, 10009, local32, true, true, true, local21);
                            Group.dispatchInput(this);
                            // Each branch calls dispatchInput before returning early, since the
                            // shared call at the end of the method is skipped.
                            return;
                        }
                        local5.onComplete(null);
                        Group.dispatchInput(this);
                        return;
                    }
                    case 3: {
                        MentorHandler local5 = new MentorHandler();
                        local5.configure(this, 1);
                        MentorListenerHolderA local6 = new MentorListenerHolderA();
                        int local7 = this.request.sId;
                        int local8 = this.request.uId;
                        local6.listener = local5;
                        GameState local9 = GameState.getInstance();
                        MentorDeleteHandler local21 = new MentorDeleteHandler();
                        local21.mentorHolder = local6;
                        MentorActions local24 = local9.session.mentorActions;
                        GameState local27 = GameState.getInstance();
                        Text local28 = new Text("villagecp");
                        Text local30 = new Text("mentor");
                        Text local31 = new Text("agreeAsA");
                        JsonObject local32 = new JsonObject();
                        Text local33 = new Text();
                        local33.value = "sIdM";
                        local32.put(local33, local7);
                        local33.value = "uIdM";
                        local32.put(local33, local8);
                        AppState local38 = AppState.getInstance();
                        local27.session.send(local38.baseUrl, local28, local30, local31, 10010, local32, true, true, true, local21);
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
        return this.request;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode local1 = this.layout.createCopy();
        MentorPage local3 = new MentorPage();
        local3.setLayout(local1);
        return local3;
    }

    @Override
    public final void onHide() {
    }

    /**
     * Stores the fields used by draw's change check, then resizes the row so the wrapped message
     * fits. The height only ever grows.
     */
    @Override
    public final void onShow() {
        this.target = this.request.message;
        this.pending = this.request.unread;
        this.level = this.request.dateline;
        this.mode = this.request.showType;
        switch(this.request.showType) {
            case 0:
            case 1:
                this.layout.resourceId = 0;
                break;
            case 2:
            case 3:
                this.layout.resourceId = 2;
                break;
        }
        this.layout.width2 = (short)super.screenX;
        Rect local5 = this.layout.computeRect(3);
        AnimatedLayer local8 = (AnimatedLayer)this.layout.findById(3);
        TextPager local9 = new TextPager();
        local9.setSize(local5.width, local5.height);
        local9.setOptions(local8.speed, 0, 0, local8.frameWidth, local8.frameHeight, local8.frameCount, local8.direction, local8.lineSpacing);
        local9.layoutText(this.request.message);
        local9.updateViewHeight();
        // For example, if the text needs 50 units and rect 3 is 30 tall, the row grows by 20.
        if (local9.viewHeight > local5.height) {
            LayoutNode local23 = this.layout;
            local23.height2 = (short)(local23.height2 + (local9.viewHeight - local5.height));
        }
        super.screenY = this.layout.height2;
        local8.name = this.request.message;
        ((TiledImageLayer)this.layout.findById(4)).image = GameState.formatDateTime(this.request.dateline);
        ((CenteredImageElement)this.layout.findById(5)).visible = this.request.unread;
        PmList local28 = this.game.chat.pmList;
        this.request.unread = false;
        local28.countUnread();
    }
}
