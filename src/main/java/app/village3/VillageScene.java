/*
 * Mentor panel scene: it builds layout screen 147, fills it from the host MentorManager's mentor
 * record, and turns element activations into server requests or popups. enter must run first,
 * because it creates the ui node that draw, findById, runTasks and refreshUi all use; enter then
 * fades the panel in and calls refreshUi. runTasks drives a small width/height state machine, and
 * in state 1 dispatches on renderFrame's result. Depending on that result it sends chushi or
 * acceptChuangong requests, or opens a profile tip, a message window, an info dialog or a
 * confirmation leading to OpenMentorTask. Replies reach MentorResponseHandler, which calls back
 * refreshUi or showDialog.
 */
package app.village3;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.arena.page.ArenaPage;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.home.load.PmWindow;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.mentor.MentorManager;
import app.mentor.MentorShipRecord;
import app.model3.PlayerInfo;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

public final class VillageScene extends Group {

    // ---- Fields ----

    public LayoutNode ui;
    /**
     * While non-null, this listener runs once per update with a null actor; enter resets it to
     * null.
     */
    public Listener pending;
    /**
     * Rect and element of layout node 0x34, cached by refreshUi for sizing the closeness bar.
     */
    public Rect layout;
    public LayoutElement expBar;
    /**
     * Created from GameState in the constructor; enter loads screen 147 from it, and update clears
     * it on every call.
     */
    public UiCache manager;

    // ---- Constructor ----

    public VillageScene() {
        GameState state = GameState.getInstance();
        state.pakCache.pushLayer();
        UiCache uiManager = state.createUiCache();
        this.manager = uiManager;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        // Name lookups always miss; children are reached by numeric id through findById instead.
        return null;
    }

    @Override
    public final Rect findById(int id) {
        // Delegates to the layout node, so it throws if enter has not yet built ui.
        return this.ui.computeRect(id);
    }

    @Override
    public final void update() {
        if (this.pending != null) {
            // The pending listener runs before the cache is cleared and the children are updated.
            this.pending.onComplete(null);
        }
        this.manager.clear();
        Group.updateChildren(this);
        this.host.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout node is moved to the widget's current origin every frame, so moving this
        // widget carries the whole screen with it.
        short originX = (short) Widget.originX(this);
        this.ui.posX = originX;
        short originY = (short) Widget.originY(this);
        this.ui.posY = originY;
        this.ui.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.ui.draw(canvas);
        // Children are drawn after the root node, so they appear on top of it.
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // Transition: shift height to width
        if (this.height != -1) {
            this.width = this.height;
            this.height = -1;
        }

        // width holds the current state and height the requested next one, with -1 meaning none. A
        // request made during this pass takes effect only at the start of the next runTasks call;
        // for example, state 0 sets height to 1, and the next pass runs state 1.
        int state = this.width;
        switch (state) {
            case 0: this.height = 1; break;
            case 1: {
                // Dispatches on the value renderFrame returns; case 11 anchors its popup on
                // element 0x0B, the same element refreshUi fills with the avatar.
                int frame = this.ui.renderFrame();
                switch (frame) {
                    case 11: {
                        // mentor portrait: tip popup
                        MentorShipRecord record = this.host.mentorManager.findMentor(true);
                        PlayerInfo playerInfo = new PlayerInfo();
                        Text id = record.mentor.avatar;
                        Text userName = record.mentor.userName;
                        // Builds a throwaway PlayerInfo for the tip popup from the mentor record's
                        // uid, name, avatar and server id.
                        playerInfo.userId = record.mentorUid;
                        playerInfo.userName = userName;
                        playerInfo.avatar = id;
                        Text str = Text.valueOf(record.mentor.serverId);
                        playerInfo.serverId = str;
                        Rect rect = this.ui.computeRect(0x0B);
                        int x = rect.x;
                        int y = rect.y;
                        int w = rect.width;
                        int h = rect.height;
                        TipPopup popup = new TipPopup();
                        popup.showAt(playerInfo, x, y, w, h, 4);
                        popup.callback = null;
                        break;
                    }
                    case 13: {
                        this.host.sound.play(0);
                        // There are three outcomes. When the level check passes, a chushi request
                        // goes out with code 10008. Otherwise, while the manager's endTime is
                        // after the clock's now, only config text 367753 is shown. In all other
                        // cases an acceptChuangong request goes out with code 10005, and that code
                        // tells MentorResponseHandler which branch to run.
                        if (MentorManager.isLevelUnlocked()) {
                            MentorResponseHandler handler = new MentorResponseHandler();
                            handler.owner = this;
                            MentorShipRecord record = this.host.mentorManager.findMentor(true);
                            int id = record.id;
                            GameState gameState = GameState.getInstance();
                            Text module = new Text("villagecp");
                            Text controller = new Text("mentor");
                            Text action = new Text("chushi");
                            JsonObject params = new JsonObject();
                            Text key = new Text();
                            key.value = "id";
                            // The request carries only the record id, under the key "id".
                            params.put(key, id);
                            AppState appState = AppState.getInstance();
                            // The scene is set on the handler before sending, so the reply can
                            // refresh or close this scene.
                            gameState.session.send(appState.baseUrl, module, controller, action, 10008, params, true, true, true, handler);
                            break;
                        }
                        if (this.host.mentorManager.endTime > this.host.clock.now()) {
                            Text msg = ConfigLookup.getConfigItem(367753);
                            new MatchScreen().castSpell(msg, 6, 1, null);
                            break;
                        }
                        MentorResponseHandler handler = new MentorResponseHandler();
                        handler.owner = this;
                        MentorShipRecord record = this.host.mentorManager.findMentor(true);
                        int id = record.id;
                        GameState gameState = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text controller = new Text("mentor");
                        Text action = new Text("acceptChuangong");
                        JsonObject params = new JsonObject();
                        Text key = new Text();
                        key.value = "id";
                        params.put(key, id);
                        AppState appState = AppState.getInstance();
                        gameState.session.send(appState.baseUrl, module, controller, action, 10005, params, true, true, true, handler);
                        break;
                    }
                    case 15:
                        this.host.sound.play(0);
                        new ArenaPage().requestRanking();
                        break;

                    case 30: {
                        // PM window
                        this.host.sound.play(0);
                        MentorShipRecord record = this.host.mentorManager.findMentor(true);
                        // The window is addressed to the mentor's uid taken from the current
                        // record.
                        new PmWindow().show(null, record.mentorUid, null, false);
                        break;
                    }
                    case 35: {
                        this.host.sound.play(0);
                        // The title comes from NameResolver and the body from config text; the
                        // dialog is shown with no listener.
                        Text bj = NameResolver.nameOf(22006);
                        Text msg = ConfigLookup.getConfigItem(367754);
                        new GameDialog().showWithListener(bj, msg, 6, null);
                        break;
                    }
                    case 47: {
                        this.host.sound.play(0);
                        Text sj = ConfigLookup.getConfigItem(367741);
                        Text msg = ConfigLookup.getConfigItem(367737);
                        MentorShipRecord mentorRec = this.host.mentorManager.findMentor(true);
                        // The mentor's user name fills placeholder0 of the message.
                        Text t = msg.replace(this.host.placeholder0, mentorRec.mentor.userName);
                        short style = 6;
                        // The dialog holds this task as a listener; when it calls onComplete, step
                        // 1 sends the disengage request.
                        OpenMentorTask task = new OpenMentorTask();
                        task.owner = this;
                        task.step = 1;
                        new GameDialog().showWithListeners(sj, t, style, task, null);
                        break;
                    }
                    case 50:
                        this.host.sound.play(0);
                        // Fades out and hands control to DialogManager, the same path taken by the
                        // 10006 and 10008 server replies.
                        this.showDialog();
                        break;
                }
                break;
            }
        }

        // Input is dispatched after state handling on every pass, whatever the state.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    // ---- UI refresh ----

    public final void refreshUi() {
        // Rebuilds every mentor-dependent field of screen 147 from the record that
        // findMentor(true) returns. enter calls it once, and MentorResponseHandler calls it after
        // a 10005 reply with code zero.
        GameState state = this.host;
        MentorShipRecord myRecord = state.mentorManager.findMentor(true);
        ((TextureElement) this.ui.findById(0x0B)).image = this.host.loadAvatar(myRecord.mentor.avatar);
        ((TiledImageLayer) this.ui.findById(0x08)).image = myRecord.mentor.userName;
        AppState appState = AppState.getInstance();
        ((TiledImageLayer) this.ui.findById(0x09)).image = appState.dataStore.findServer(myRecord.mentor.serverId).name;
        Text msgByIdx = ConfigLookup.getConfigItem(367735);
        Text nationStr = Text.valueOf(myRecord.mentor.nation);
        Text replaced = msgByIdx.replace(this.host.placeholder0, nationStr);
        ((TiledImageLayer) this.ui.findById(0x0A)).image = replaced;
        TextLayer layer = (TextLayer) this.ui.findById(0x0C);
        Text fightForceStr = myRecord.mentor.fightForce;
        Text prepend = new Text(">:");
        Text combined = prepend.append(fightForceStr);
        char padding = '0';
        layer.setShiftedText(combined, padding);
        layer.size = -1;
        boolean unlocked = MentorManager.isLevelUnlocked();
        // Before the level check passes, element 0x0D is active only for a ready record, and 0x2E
        // shows one of three config texts for ready, succeeded or any other state. Once the check
        // passes, 0x0D is always active with config image 367752 and 0x2E is hidden.
        if (!unlocked) {
            GroupElement scaleElement = (GroupElement) this.ui.findById(0x0D);
            scaleElement.hasStates = myRecord.isReady();
            TiledImageLayer imgLayer = (TiledImageLayer) this.ui.findById(0x2E);
            if (myRecord.isReady()) {
                Text cfg = ConfigLookup.getConfigItem(367769);
                imgLayer.image = cfg;
            } else if (myRecord.isSucceeded()) {
                Text cfg2 = ConfigLookup.getConfigItem(367756);
                imgLayer.image = cfg2;
            } else {
                Text cfg3 = ConfigLookup.getConfigItem(367744);
                imgLayer.image = cfg3;
            }
        } else {
            GroupElement img = (GroupElement) this.ui.findById(0x0D);
            img.hasStates = true;
            img.imageRef = ConfigLookup.getConfigItem(367752);
            ((TiledImageLayer) this.ui.findById(0x2E)).visible = false;
        }
        // The score is closeness minus the days since, clamped to 1..10. For example, closeness 7
        // with 2 days gives 5, and closeness 3 with 5 days gives 1, never 0 or less.
        int days = myRecord.getDaysSince();
        int expVal = myRecord.closeness;
        int remaining = expVal - days;
        int scoreVal = MathUtil.clamp(remaining, 1, 10);
        TextLayer scoreLayer = (TextLayer) this.ui.findById(0x33);
        Text scoreStr = Text.valueOf(scoreVal);
        Text total = Text.valueOf(10);
        Text formatted = new Text("$0=$1");
        // The template's two placeholders receive the score and the fixed total of 10.
        Text r1 = formatted.replace(this.host.placeholder0, scoreStr);
        Text r2 = r1.replace(this.host.placeholder1, total);
        scoreLayer.setShiftedText(r2, '0');
        this.layout = this.ui.computeRect(0x34);
        this.expBar = this.ui.findById(0x34);
        LayoutElement bar = this.expBar;
        Rect r = this.layout;
        int barWidth = scoreVal;
        int barMin = 0;
        int barMax = 6;
        int barLimit = 0x0A;
        int nW = r.width;
        // The width is computed by MathUtil.scaleBetween from the score, using 0, 6 and 10 against
        // the rect width. It is then clamped to at least 12 (6 << 1) and at most the full width.
        int scaledW = MathUtil.scaleBetween(barWidth, barMin, barMax, barLimit, nW);
        int clamped = MathUtil.clamp(scaledW, barMax << 1, nW);
        int cx = r.x;
        int cy = r.y;
        int ch = r.height;
        int totalW = this.ui.width2;
        int totalH = this.ui.height2;
        // Only the width is recomputed; x, y and height come from the cached rect.
        bar.applyLayout(totalW, totalH, cx, cy, clamped, ch);
        TiledImageLayer rewardLayer = (TiledImageLayer) this.ui.findById(0x13);
        // When days have passed, the notice shows the days and the closeness lost, with closeness
        // floored at 1. Closeness 7 with 2 days loses 2; closeness 3 with 5 days also loses only
        // 2, because 3 - 5 is raised to 1.
        if (days > 0) {
            rewardLayer.visible = true;
            Text msg = ConfigLookup.getConfigItem(367764);
            Text dayStr = Text.valueOf(days);
            Text filled = msg.replace(this.host.placeholder0, dayStr);
            int minCloseness = 1;
            int penaltyPerDay = 1;
            int penalty = days * penaltyPerDay;
            int newCloseness = expVal - penalty;
            newCloseness = MathUtil.max(minCloseness, newCloseness);
            int resetTo = expVal - newCloseness;
            Text resetStr = Text.valueOf(resetTo);
            Text final_ = filled.replace(this.host.placeholder1, resetStr);
            rewardLayer.image = final_;
        } else {
            // Zero or negative days hide the notice.
            rewardLayer.visible = false;
        }
    }

    // ---- Enter ----

    public final void enter() {
        // Drops any leftover listener before rebuilding, so update does not run a stale one.
        this.pending = null;

        this.manager.loadScreen(147, -1);
        // Loads, then instantiates, screen 147; ui stays null until this runs.
        this.ui = this.manager.createView(147);

        LayoutNode root = this.ui;
        root.resourceId = 2;
        int w = this.screenX;
        int h = this.screenY;
        root.setBounds(0, 0, w, h);

        FadeAction fadeIn = new FadeAction();
        boolean dir = false;
        int dur = 6;
        int start = 0;
        int end = 255;
        // Fades from 0 to 255 with duration 6 and direction false; showDialog runs the reverse
        // with direction true.
        FadeAction.start(fadeIn, this, dir, dur, start, end);
        Widget.beginInteraction(this, fadeIn, 0, 0, this.screenX, this.screenY);

        // Fills the new view from the current mentor record.
        this.refreshUi();
    }

    // ---- Dialog ----

    public final void showDialog() {
        // Fades from 255 to 0 with duration 6 and passes that fade to DialogManager along with
        // this scene. It is called from the state machine and from the server replies that clear
        // the mentor lists.
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }
}
