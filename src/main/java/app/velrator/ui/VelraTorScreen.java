/*
 * Top-level scene for the guild fight. Its first runTasks pushes a pak layer, loads the background
 * and the layout, sends the first data requests, and adds four child panels: main, heat, enroll
 * and fight, all not ready at first. After that, each frame it acts on layout button codes once
 * enrolled, polls the server every refreshInterval, and re-chooses which panel is ready whenever
 * pendingUpdate is set. The choice depends on which guild key matches velraTor.state, together
 * with hasGroup and hasGroupB. renderFrame and setContent carry those flags and the panels' scroll
 * and last-seen values through a PlaybackState.
 */
package app.velrator.ui;

import engine.Actor;
import app.config.GameState;
import app.config.AppState;
import app.guild.GuildDetail;
import app.guild.VelraTorState;
import app.guild.ItemNames;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.dialog.GameDialog;
import game.guild.GuildRequests;

public final class VelraTorScreen extends Scene {
    /**
     * Set on the first runTasks; draw shows nothing until it is true.
     */
    public boolean initialized;

    public UiCache root;

    public LayoutNode layout;

    public GroupElement bgIcon;

    public IndexedElement titleBar;

    /**
     * Becomes true the first time a pending update is applied. Before that, neither the background
     * nor the layout is drawn and button codes are ignored.
     */
    public boolean enrolled;

    /**
     * Makes the enroll panel replace the heat panel in the end-of-enrollment state. It is saved as
     * paused and cleared by the refresh button.
     */
    public boolean hasGroup;

    /**
     * Set by openEnroll. It makes the enroll panel replace the fight panel in the heats and finals
     * states, and it is saved as muted.
     */
    public boolean hasGroupB;

    public VelraTorEnrollPanel enrollPanel;

    public VelraTorHeatPanel heatPanel;

    public RouteTrack fightPanel;

    public PlaybackScreen mainPanel;

    public boolean pendingUpdate;

    /**
     * Clock time after which the next poll runs; scheduleRefresh sets it.
     */
    public int nextRefresh;

    /**
     * Poll spacing in game.clock.now() units, set to 10 on the first runTasks.
     */
    public int refreshInterval;

    /**
     * Values given to setContent. They are applied to the flags and panels only during the first
     * runTasks.
     */
    public PlaybackState savedState;

    public Sprite bgRenderer = null;

    public Text title;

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
        // root is used here without a check, so update expects runTasks to have run.
        this.root.clear();
        Group.updateChildren(this);
        // Pops the pak layer pushed in the first runTasks, keeping the push and the pop paired.
        this.game.pakCache.popLayer();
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
        if(this.initialized) {
            if(this.enrolled) {
                if(this.bgRenderer != null && this.bgRenderer.stage.isLoaded()) {
                    // first draw: scale the background to the screen height
                    if(this.bgRenderer.scaleX == 10000) {
                        // For example, screenY 720 and bounds.height 1080 give 720 * 10000 / 1080
                        // = 6666 on both axes. The division truncates.
                        int scale = this.screenY * 10000 / this.bgRenderer.bounds.height;
                        this.bgRenderer.scaleX = scale;
                        this.bgRenderer.scaleY = scale;
                    }
                    int centerX = this.screenX / 2;
                    int centerY = this.screenY / 2;
                    // The background is drawn centred on the screen, before the layout, so the
                    // layout appears above it.
                    this.bgRenderer.draw(g, centerX, centerY);
                }
                this.layout.posX = (short) Widget.originX(this);
                this.layout.posY = (short) Widget.originY(this);
                this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
                this.layout.draw(g);
            }
            // Children draw even before enrolled, but each one appears only once it is made ready.
            Group.drawChildren(this, g);
        }

    }

    @Override
    public final void setContent(Actor item) {
        // Only the first runTasks reads this. A call made after that point changes nothing
        // visible.
        this.savedState = (PlaybackState)item;
    }

    @Override
    public final void runTasks() {
        if(!this.initialized) {
            this.initialized = true;
            this.refreshInterval = 10;
            // Pushed before the background is loaded, so that pak belongs to this layer and is
            // released by update's popLayer.
            this.game.pakCache.pushLayer();
            this.title = ItemNames.lookup(212503);
            Text bgName = new Text("bg_xinrenwang");
            this.bgRenderer = this.game.pakCache.getPakByName(bgName, null);
            this.root = game.createUiCache();
            this.root.loadScreen(153, -1);
            this.layout = this.root.createView(153);
            this.layout.resourceId = 0;
            this.layout.width2 = (short) this.screenX;
            this.layout.height2 = (short) this.screenY;

            new VelraTorHandler();
            this.titleBar = (IndexedElement)this.layout.findById(77);
            ((AnimatedLayer)this.layout.findById(61)).name = this.title;
            VelraTorHandler params = new VelraTorHandler();
            this.bgIcon = (GroupElement)this.layout.findById(28);
            // These calls start the first data load; their replies go to VelraTorHandler.
            GuildRequests.requestGuild(params, false);
            GuildRequests.requestEnrolledFight(params);
            GuildRequests.requestFightInfo(params, true);
            Rect mainRect = this.layout.computeRect(1);
            // Each panel starts with ready false; the pending-update block decides which one
            // shows.
            this.mainPanel = new PlaybackScreen();
            this.mainPanel.style = this;
            Widget.setBounds(this.mainPanel, mainRect.x, mainRect.y, mainRect.width, mainRect.height);
            Group.addChild(this, this.mainPanel, null);
            this.mainPanel.ready = false;
            Rect heatRect = this.layout.computeRect(10);
            this.heatPanel = new VelraTorHeatPanel();
            this.heatPanel.owner = this;
            Widget.setBounds(this.heatPanel, heatRect.x, heatRect.y, heatRect.width, heatRect.height);
            Group.addChild(this, this.heatPanel, null);
            this.heatPanel.ready = false;
            // The enroll panel takes the same layout rect as the heat panel. The pending-update
            // block never makes both ready at once.
            Rect enrollRect = this.layout.computeRect(10);
            this.enrollPanel = new VelraTorEnrollPanel();
            this.enrollPanel.owner = this;
            Widget.setBounds(this.enrollPanel, enrollRect.x, enrollRect.y, enrollRect.width, enrollRect.height);
            Group.addChild(this, this.enrollPanel, null);
            this.enrollPanel.ready = false;
            Rect fightRect = this.layout.computeRect(19);
            this.fightPanel = new RouteTrack();
            this.fightPanel.owner = this;
            Widget.setBounds(this.fightPanel, fightRect.x, fightRect.y, fightRect.width, fightRect.height);
            Group.addChild(this, this.fightPanel, null);
            this.fightPanel.ready = false;
            // Restores the flags and the panels' saved values, so scroll positions survive and
            // notices already shown are not repeated.
            if(this.savedState != null) {
                this.hasGroup = this.savedState.paused;
                this.hasGroupB = this.savedState.muted;
                VelraTorHeatPanel heat = this.heatPanel;
                int heatSlot = this.savedState.currentIndex;
                int heatLevel = this.savedState.mode;
                heat.slot = heatSlot;
                heat.lastLevel = heatLevel;
                VelraTorEnrollPanel enroll = this.enrollPanel;
                int enrollSlot = this.savedState.pageCount;
                int enrollState = this.savedState.retryCount;
                int enrollResult = this.savedState.maxRetries;
                enroll.slot = enrollSlot;
                enroll.lastState = enrollState;
                enroll.lastSlot = enrollResult;
            } 
        } 
        Group.layoutChildren(this);
        Group.dispatchInput(this);

        // Button codes are handled only when no screen has pending tasks and after the first state
        // update.
        if(!Widget.hasPending(this.game.screens) && this.enrolled) {
            switch(this.layout.renderFrame()) {
            case 28: {
                this.game.sound.play(0);
                this.hasGroup = false;
                this.hasGroupB = false;
                // pendingUpdate is handled later in this same call, so the panel choice is redone
                // on this frame.
                this.pendingUpdate = true;
                VelraTorHandler handler1 = new VelraTorHandler();
                GuildRequests.requestFightInfo(handler1, false);
                this.scheduleRefresh();
                break;
            }
            case 29:
                // A positive guildId opens that guild's screen. Otherwise the fallback scene call
                // runs, because the break sits inside the if.
                if(this.game.guild.guildInfo.guildId > 0) {
                    app.guild2.GuildNavigator.openGuildScreen(this.game.guild.guildInfo.guildId);
                    break;
                }
                this.game.screens.setScene(4, 1, true);
                break;
            case 102: {
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("guild");
                Text action = new Text("gFightDebugStartEnroll");
                JsonObject body = new JsonObject();
                AppState appState = AppState.getInstance();
                // These requests send an empty body and no reply handler.
                gameState.session.send(appState.baseUrl, module, controller, action, 7033, body, false, true, false, null);
                break;
            }
            case 103: {
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("guild");
                Text action = new Text("gFightDebugEndEnroll");
                JsonObject body = new JsonObject();
                AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, module, controller, action, 7034, body, false, true, false, null);
                break;
            }
            case 104: {
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("guild");
                Text action = new Text("gFightDebugStartHeats");
                JsonObject body = new JsonObject();
                AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, module, controller, action, 7035, body, false, true, false, null);
                break;
            }
            default:
                break;
            }

        } 

        // periodic refresh while the app is in front
        if(Input.isEnabled()) {
            int now = this.game.clock.now();
            // The test is strict. For example, with interval 10, a schedule at time 100 sets
            // nextRefresh to 110, and the next poll runs once now reaches 111.
            if(this.nextRefresh < now) {
                // While either flag is set, only the open report is polled, and only while its win
                // is still 0. The next poll is scheduled even when nothing was sent.
                if(this.hasGroup || this.hasGroupB) {
                    if(this.game.guild.gReport != null && this.game.guild.gReport.win == 0) {
                        VelraTorHandler handler2 = new VelraTorHandler();
                        GuildRequests.requestFightReport(this.game.guild.gReport.id, handler2, false);
                    } 
                    this.scheduleRefresh();
                } else {
                    VelraTorHandler handler3 = new VelraTorHandler();
                    GuildRequests.requestEnrolledFight(handler3);
                    VelraTorHandler handler4 = new VelraTorHandler();
                    GuildRequests.requestFightInfo(handler4, false);
                    this.scheduleRefresh();
                } 
            } 
        } 
        
        if(this.pendingUpdate) {
            this.enrolled = true;
            VelraTorState info = game.guild.velraTor;
            // The keys are checked in order and the first match wins. If none match, the panels
            // stay as they were, but enrolled is still set and the flag is cleared.
            if(game.guild.newKey.matches(info.state)) {
                this.mainPanel.ready = true;
                this.heatPanel.ready = false;
                this.enrollPanel.ready = false;
                this.bgIcon.visible = false;
                this.fightPanel.ready = false;
                this.mainPanel.needsRefresh = true;
                this.titleBar.visible = false;
            } else if(game.guild.enrollKey.matches(info.state)) {
                this.mainPanel.ready = true;
                this.heatPanel.ready = false;
                this.enrollPanel.ready = false;
                this.bgIcon.visible = false;
                this.fightPanel.ready = false;
                this.mainPanel.needsRefresh = true;
                this.titleBar.visible = false;
            } else if(game.guild.endEnrollKey.matches(info.state)) {
                this.mainPanel.ready = false;
                this.fightPanel.ready = false;
                this.titleBar.visible = false;
                // hasGroup chooses the enroll panel over the heat panel. pendingRefresh makes the
                // chosen panel reload its data on its next runTasks.
                if(this.hasGroup) {
                    this.enrollPanel.ready = true;
                    this.enrollPanel.pendingRefresh = true;
                    this.heatPanel.ready = false;
                    this.bgIcon.visible = true;
                } else {
                    this.enrollPanel.ready = false;
                    this.heatPanel.ready = true;
                    this.heatPanel.pendingRefresh = true;
                    this.bgIcon.visible = false;
                } 

            } else if(game.guild.heatsKey.matches(info.state)) {
                this.mainPanel.ready = false;
                this.heatPanel.ready = false;
                this.titleBar.visible = false;
                // hasGroupB chooses the enroll panel over the fight panel, which is told to redraw
                // through dirty3.
                if(this.hasGroupB) {
                    this.enrollPanel.ready = true;
                    this.enrollPanel.pendingRefresh = true;
                    this.bgIcon.visible = true;
                    this.fightPanel.ready = false;
                } else {
                    this.enrollPanel.ready = false;
                    this.bgIcon.visible = false;
                    this.fightPanel.ready = true;
                    this.fightPanel.dirty3 = true;
                } 

            } else if(game.guild.finalsKey.matches(info.state)) {
                this.mainPanel.ready = false;
                this.heatPanel.ready = false;
                this.titleBar.visible = false;
                if(this.hasGroupB) {
                    this.enrollPanel.ready = true;
                    this.enrollPanel.pendingRefresh = true;
                    this.bgIcon.visible = true;
                    this.fightPanel.ready = false;
                } else {
                    this.enrollPanel.ready = false;
                    this.bgIcon.visible = false;
                    this.fightPanel.ready = true;
                    this.fightPanel.dirty3 = true;
                } 

            } else if(game.guild.endKey.matches(info.state)) {
                this.mainPanel.ready = false;
                this.heatPanel.ready = false;
                this.enrollPanel.ready = false;
                this.bgIcon.visible = false;
                this.fightPanel.ready = false;
                this.titleBar.visible = true;
            } 

            this.pendingUpdate = false;
        } 
    }

    public final void openEnroll(int regionId) {
        // Setting hasGroupB makes the next state update show the enroll panel during heats or
        // finals, and restricts polling to the report.
        this.hasGroupB = true;
        VelraTorHandler handler = new VelraTorHandler();
        GuildRequests.requestFightReport(regionId, handler, true);
    }

    @Override
    public final void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        // Mirrors the mapping in the first runTasks, so a state saved here restores the same flags
        // and panel values.
        PlaybackState state = new PlaybackState();
        state.paused = this.hasGroup;
        state.muted = this.hasGroupB;
        state.currentIndex = this.heatPanel.slot;
        state.mode = this.heatPanel.lastLevel;
        state.pageCount = this.enrollPanel.slot;
        state.retryCount = this.enrollPanel.lastState;
        state.maxRetries = this.enrollPanel.lastSlot;
        return state;
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canGoForward() {
        return false;
    }

    @Override
    public final boolean canSkip() {
        return true;
    }

    @Override
    public final void createCopy() {
        Text helpTitle = this.game.texts.common.helpTitle;
        new GameDialog().showWithListener(helpTitle, this.title, 6, null);
    }

    @Override
    public final int isEnabled() {
        return 38;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    public final void scheduleRefresh() {
        // Called after each poll and after the refresh button.
        this.nextRefresh = this.game.clock.now() + this.refreshInterval;
    }

    public VelraTorScreen() {
        this.bounds = new Text("Subscreen_VelraTor");
    }
}
