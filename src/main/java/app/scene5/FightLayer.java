/*
 * Runs the mass fight enrolment screen as a small command loop driven by runTasks. The first
 * runTasks call builds the layout and a hidden background banner. After that, while the mass start
 * time is still ahead, a command queued in nextCommand runs once: command 0 requests fight info,
 * and the reply handler queues command 1, which fills titles and labels and adds a scrolling list
 * of three shop cells. While command 1 is current, a layout result of 2 sends an enroll request.
 * draw refreshes both countdowns every frame from the shared clock and arena event, and update
 * releases what the constructor acquired.
 */
package app.scene5;

import app.arena.event.ArenaEvent;
import app.arena.event.ArenaTexts;
import app.arena.event.DayLevelInfo;
import app.arena.event.ShopData;
import app.request2.FightRequests;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class FightLayer extends Scene {
    // The command the next frame runs (-1 none) and the current one.
    public int nextCommand = 0;
    public int currentCommand = -1;

    public LayoutNode view;
    public UiCache resources;
    /**
     * Set only when command 1 runs, so draw skips this countdown until then.
     */
    public TiledImageLayer timeLabel;
    public TiledImageLayer countLabel;
    public ScrollList battle;
    /**
     * Invoked with null from update when the scene is torn down, if it has been set.
     */
    public Listener callback;
    public NestedEffectLayer banner;
    /**
     * Guards the one-time layout build at the top of runTasks.
     */
    public boolean started;

    public FightLayer() {
        GameState gs = GameState.getInstance();
        // Pushes a pak cache layer that update pops, so the two calls must stay paired.
        gs.pakCache.pushLayer();
        this.resources = gs.createUiCache();
    }

    @Override
    public Widget findChild(Text id, boolean deep) {
        return null;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public int isEnabled() {
        return -1;
    }

    @Override
    public Rect findById(int id) {
        // Rectangles come from the layout view, which exists only after the first runTasks call.
        return this.view.computeRect(id);
    }

    @Override
    public void setContent(Actor data) {}

    @Override
    public Actor renderFrame() {
        return null;
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void removeChild(Widget child, Action layout) {
        Group.removeChild(this, child, layout);
    }

    @Override
    public void addChild(Widget child, Action layout) {
        Group.addChild(this, child, layout);
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean canGoForward() {
        return true;
    }

    @Override
    public boolean canSkip() {
        return true;
    }

    @Override
    public void createCopy() {
        Text text = NameResolver.nameOf(22006);
        Text content = game.arenaEvent.desc;
        GameDialog dlg = new GameDialog();
        dlg.showWithListener(text, content, 6, null);
    }

    @Override
    public void update() {
        // Runs before the resources are cleared and before the pak layer is popped.
        if (this.callback != null)
            this.callback.onComplete(null);
        this.resources.clear();
        Group.updateChildren(this);
        // Balances the pushLayer done in the constructor.
        game.pakCache.popLayer();
    }

    @Override
    public void draw(Canvas2 g) {
        // Uses the view and banner created by the first runTasks call, so runTasks must have run
        // before the first draw.
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        int now = game.clock.now();
        if (this.timeLabel != null) {
            Text timeLabelText = ArenaTexts.getText(354703);
            // The remaining time is clamped at 0, so the label stays at zero after the start
            // passes instead of going negative.
            int remaining = game.arenaEvent.mfMassStart - now;
            Text x = Text.formatTime(MathUtil.max(0, remaining), 1, 3);
            timeLabelText = timeLabelText.replace(game.placeholder0, x);
            this.timeLabel.image = timeLabelText;
        }
        if (this.countLabel != null) {
            GroupElement countGroup = (GroupElement) this.view.findById(2);
            int left = game.arenaEvent.mfEnrollEnd - now;
            // After the enrolment deadline the label switches to fixed text and the group loses
            // its states; before it, hasStates is set from MathUtil.invert of the enrolled flag.
            if (left < 0) {
                this.countLabel.image = ArenaTexts.getText(354701);
                countGroup.hasStates = false;
            } else {
                Text ctText = ArenaTexts.getText(354715);
                Text x = Text.formatTime(left, 1, 3);
                ctText = ctText.replace(game.placeholder0, x);
                this.countLabel.image = ctText;
                countGroup.hasStates = MathUtil.invert(game.arenaEvent.enrolled);
            }
        }
        if (!this.banner.visible) {
            // Until the effect stage has loaded, the whole screen is filled instead of drawing the
            // banner.
            if (this.banner.effect.stage.isLoaded()) {
                // scale the banner so it covers the whole screen
                this.banner.visible = true;
                // Both ratios are scaled by 10000 and the larger one is used on both axes: for a
                // 1280x720 screen and a 640x480 banner, fx is 20000, fy is 15000 and scale is
                // 20000, so the height runs past the screen rather than leaving a gap.
                int fx = this.screenX * 10000 / this.banner.effect.bounds.width;
                int fy = this.screenY * 10000 / this.banner.effect.bounds.height;
                int scale = MathUtil.max(fx, fy);
                this.banner.effect.scaleX = scale;
                this.banner.effect.scaleY = this.banner.effect.scaleX;
            } else {
                g.fillRect(0, 0, this.screenX, this.screenY, -16777216);
            }
        }
        // Child widgets such as the scroll list are drawn after the layout.
        this.view.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void runTasks() {
        if (!this.started) {
            this.started = true;
            // Loads screen 168 and builds the view only once; the banner stays hidden until draw
            // sees its effect loaded.
            this.resources.loadScreen(168, -1);
            this.view = this.resources.createView(168);
            this.view.resourceId = 0;
            this.view.setBounds(0, 0, this.screenX, this.screenY);
            this.banner = (NestedEffectLayer) this.view.findById(33);
            this.banner.visible = false;
            // The background effect is looked up by the name held in the arena event.
            this.banner.effect = game.pakCache.getPakByName(game.arenaEvent.backgroundName, null);
        }
        int now = game.clock.now();
        int massStart = game.arenaEvent.mfMassStart;
        // Once the start time has passed, no layout, commands or input run here; an enrolled
        // player is moved to scene 63 and anyone else stays on this screen.
        if (massStart - now < 0) {
            // the mass fight has already started
            if (game.arenaEvent.enrolled)
                game.screens.setScene(63, 1, false);
        } else {
            Group.layoutChildren(this);
            // nextCommand is reset to -1 after being copied, so each queued command's setup runs
            // once while currentCommand keeps selecting the per-frame handling.
            if (this.nextCommand != -1) {
                this.currentCommand = this.nextCommand;
                this.nextCommand = -1;
                switch (this.currentCommand) {
                    case 0: {
                        // The reply for 10800 sets nextCommand to 1, which builds the screen on a
                        // later runTasks call.
                        VillageResponseHandler handler = new VillageResponseHandler();
                        handler.scene = this;
                        FightRequests.requestFightInfo(handler);
                        break;
                    }
                    case 1: {
                        updateTimeLabel();
                        ArenaEvent event = game.arenaEvent;
                        GameState state = GameState.getInstance();
                        int lvl = state.player.getLevel();
                        ObjectList mg = event.massGroups;
                        int n = mg.size();
                        // level group of the player, null if none fits
                        DayLevelInfo g = null;
                        // Takes the first group whose inclusive range holds the player level; with
                        // groups 30-39 and 40-49, a level 40 player gets the second, and a level
                        // outside every range leaves g null, so the title's level placeholders
                        // stay unreplaced.
                        for (int i = 0; i < n; i++) {
                            DayLevelInfo candidate = (DayLevelInfo) mg.get(i);
                            if (lvl >= candidate.minLv && lvl <= candidate.maxLv) {
                                g = candidate;
                                break;
                            }
                        }
                        Text titleText = ArenaTexts.getText(354706);
                        Text periodNo = Text.valueOf(game.arenaEvent.periodNo);
                        titleText = titleText.replace(game.placeholder0, periodNo);
                        if (g != null) {
                            periodNo = Text.valueOf(g.minLv);
                            titleText = titleText.replace(game.placeholder1, periodNo);
                            periodNo = Text.valueOf(g.maxLv);
                            titleText = titleText.replace(game.placeholder2, periodNo);
                        }
                        AnimatedLayer shape = (AnimatedLayer) this.view.findById(1);
                        shape.name = titleText;
                        titleText = ArenaTexts.getText(354719);
                        titleText = titleText.replace(game.placeholder0, GameState.formatMonthDayTime(massStart));
                        TiledImageLayer timeLabel = (TiledImageLayer) this.view.findById(5);
                        timeLabel.image = titleText;
                        // Once these fields are set, draw starts updating both countdowns.
                        this.timeLabel = (TiledImageLayer) this.view.findById(6);
                        this.countLabel = (TiledImageLayer) this.view.findById(7);
                        Rect bounds = this.view.computeRect(3);
                        ObjectList rds = new ObjectList();
                        // Takes the first three views of rounds and swaps the first two, so the
                        // list shows them in the order 1, 0, 2.
                        for (int i = 0; i < 3; i++)
                            rds.add((ShopData) game.arenaEvent.rounds.getView(i));
                        rds.swap(0, 1);
                        // Prototype cell with its own UI cache; its newCell builds further cells
                        // by copying this canvas.
                        VillageLayer villageCell = new VillageLayer();
                        villageCell.updater = villageCell.game.createUiCache();
                        villageCell.updater.loadScreen(168, -1);
                        villageCell.setCanvas(villageCell.updater.createView(168));
                        this.battle = new ScrollList();
                        ScrollList.init(this.battle, true, rds, villageCell, null);
                        this.battle.scrollPos = 0;
                        this.battle.spacing = 23;
                        // The list fills the rectangle of layout element 3.
                        Widget.setBounds(this.battle, bounds.x, bounds.y, bounds.width, bounds.height);
                        Group.addChild(this, this.battle, null);
                        break;
                    }
                    default:
                        break;
                }
            }
            switch (this.currentCommand) {
                case 1:
                    // renderFrame is polled on every pass while command 1 is current, and only a
                    // result of 2 acts.
                    switch (this.view.renderFrame()) {
                        case 2: {
                            // enroll button pressed
                            VillageResponseHandler enroll = new VillageResponseHandler();
                            enroll.scene = this;
                            GameState gs = GameState.getInstance();
                            Text nws = new Text("villagecp ");
                            Text mod = new Text("mfight");
                            Text act = new Text("enroll");
                            JsonObject params = new JsonObject();
                            AppState appState = AppState.getInstance();
                            // The enroll request carries no parameters; its 10801 reply refreshes
                            // the event record in buildCommand and then reaches
                            // VillageResponseHandler.
                            gs.session.send(appState.baseUrl, nws, mod, act, 10801, params, true, true, true, enroll);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Input is dispatched only while the mass start time is still ahead.
            Group.dispatchInput(this);
        }
    }

    /**
     * Called when command 1 builds the screen and again when an enroll reply returns code 0, so
     * the label follows the current enrolled flag.
     */
    public void updateTimeLabel() {
        TiledImageLayer timeLabel = (TiledImageLayer) this.view.findById(4);
        if (game.arenaEvent.enrolled) {
            timeLabel.image = ArenaTexts.getText(354710);
        } else {
            // Not yet enrolled: the template's first placeholder becomes the diamond reward.
            Text titleText = ArenaTexts.getText(354696);
            Text x = Text.valueOf(game.arenaEvent.diamondReward);
            titleText = titleText.replace(game.placeholder0, x);
            timeLabel.image = titleText;
        }
    }
}
