/*
 * Runs the arena screen as a small state machine driven from runTasks. The first call loads layout
 * screen 163, hides the reward and period labels, and attaches the background effect. State 0
 * waits 30 frames and then sends a join request through an ArenaListener, whose reply sets
 * pendingState to 1. State 1 fills a scrolling list of round results drawn with PetScene cells,
 * totals the coin and glory won, fills the labels, and records the next show time. When the clock
 * reaches that time, and the fight has neither three losses nor a final entry, the scene drops
 * back to state 0 to ask again.
 */
package app.pet.arena;

import game.massfight.MassFight;
import game.massfight.MassFightReward;
import game.massfight.MassFightRoundResult;
import game.massfight.MassFightUtil;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Group;
import app.ui.Widget;

public final class ArenaScene extends Scene {
    // The state the next frame switches to (-1 none) and the current one.
    public int pendingState = 0;
    /**
     * pendingState starts at 0 and state at -1, so the first runTasks enters state 0 with
     * frameCount reset.
     */
    public int state = -1;

    /**
     * Background effect layer; it stays hidden until its stage has loaded, and draw then makes it
     * visible and scales it to the screen.
     */
    public NestedEffectLayer panel;
    /**
     * Frames since the last state switch; it is reset to 0 on every switch, and state 0 uses it to
     * delay the join request.
     */
    public int frameCount;
    /**
     * Clock time of the next expected show; state 1 compares the clock against it every frame.
     */
    public int lastWave;
    /**
     * Result list, built on the first entry to state 1 and reused by later entries, which only
     * refill its adapter.
     */
    public ScrollList battle;
    public LayoutNode battleScene;
    /**
     * When set, it is notified with null each time update runs.
     */
    public Listener callback;
    public UiCache scene;
    /**
     * Guards the one-time layout setup at the top of runTasks.
     */
    public boolean loaded;

    /**
     * The pak layer pushed here is popped in update, so the two calls pair up over the scene's
     * life.
     */
    public ArenaScene() {
        GameState gi = GameState.getInstance();
        gi.pakCache.pushLayer();
        this.scene = gi.createUiCache();
    }

    @Override
    public final void update() {
        if (this.callback != null) {
            this.callback.onComplete(null);
        }

        // Clears the UI cache built in the constructor, then updates children, then pops the pak
        // layer pushed at construction.
        this.scene.clear();
        Group.updateChildren(this);
        this.game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final void setContent(Actor data) {
    }

    @Override
    public final Rect findById(int id) {
        // Delegates to battleScene, which is only set once runTasks has run its first-time setup.
        return this.battleScene.computeRect(id);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final Widget findChild(Text name, boolean search) {
        return null;
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout follows this widget's origin and blended opacity every frame.
        this.battleScene.posX = (short)Widget.originX(this);
        this.battleScene.posY = (short)Widget.originY(this);
        this.battleScene.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // Scale the background effect to cover the screen once it has loaded
        if (!this.panel.visible && this.panel.effect.stage.isLoaded()) {
            this.panel.visible = true;
            // Scale is in ten-thousandths, and the larger ratio is used so the effect covers both
            // axes. For example, an 800x480 screen and a 400x320 effect give 20000 and 15000, so
            // both scales become 20000 (2x) and the extra height is cropped.
            int ratioX = this.screenX * 10000 / this.panel.effect.bounds.width;
            int ratioY = this.screenY * 10000 / this.panel.effect.bounds.height;
            this.panel.effect.scaleX = MathUtil.max(ratioX, ratioY);
            this.panel.effect.scaleY = this.panel.effect.scaleX;
        }

        // The layout is drawn first so that child widgets such as the result list appear on top.
        this.battleScene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final boolean canSkip() {
        return true;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final void runTasks() {
        if (!this.loaded) {
            this.loaded = true;
            this.scene.loadScreen(163, -1);
            this.battleScene = this.scene.createView(163);
            this.battleScene.resourceId = 1;
            this.battleScene.setBounds(0, 0, this.screenX, this.screenY);
            // The reward label (11) and period label (13) stay hidden until state 1 fills them.
            AnimatedLayer anim = (AnimatedLayer)this.battleScene.findById(13);
            anim.visible = false;
            TiledImageLayer till = (TiledImageLayer)this.battleScene.findById(11);
            till.visible = false;
            this.panel = (NestedEffectLayer)this.battleScene.findById(33);
            this.panel.visible = false;
            // The background effect is chosen by the mass fight's bgName.
            this.panel.effect = this.game.pakCache.getPakByName(this.game.massFight.bgName, null);
        }

        Group.layoutChildren(this);
        // Consumes a state request, including one set by ArenaListener, exactly once, and restarts
        // the frame count for the new state.
        if (this.pendingState != -1) {
            this.state = this.pendingState;
            this.pendingState = -1;
            this.frameCount = 0;

            switch(this.state) {
                case 1: {
                    if (this.battle == null) {
                        Rect pos = this.battleScene.computeRect(3);
                        // The list starts empty; the results are added further down on every entry
                        // to state 1.
                        ObjectList list = new ObjectList();
                        // Template cell with its own UI cache and its own view of screen 163,
                        // handed to ScrollList.init.
                        PetScene c = new PetScene();
                        c.scene = c.game.createUiCache();
                        c.scene.loadScreen(163, -1);
                        c.setSceneData(c.scene.createView(163));
                        this.battle = new ScrollList();
                        ScrollList.init(this.battle, false, list, c, null);
                        this.battle.scrollPos = 0;
                        this.battle.spacing = 4;
                        Widget.setBounds(this.battle, pos.x, pos.y, pos.width, pos.height);
                        Group.addChild(this, this.battle, null);
                    }

                    // Rebuilt from reportList on each entry, so the list always mirrors the
                    // current report.
                    ObjectList list = new ObjectList();
                    int count = this.game.massFight.reportList.size();

                    for(int j = 0; j < count; ++j) {
                        MassFightRoundResult res = (MassFightRoundResult)this.game.massFight.reportList.get(j);
                        list.add(res);
                    }

                    // The trailing null item becomes a PetScene with no result, which shows the
                    // countdown, three-loss or final status.
                    list.add((Object)null);
                    this.battle.adapter.clear();
                    this.battle.adapter.addAll(list);
                    // Scrolling to the end keeps that trailing status cell in view.
                    this.battle.scrollToEnd();
                    MassFight mf = this.game.massFight;
                    IntList coinPair = new IntList();
                    coinPair.resize(2);
                    Text npcId = new Text("NoN");
                    // The reward row is found under the key "NoN", the same lookup PetScene.onShow
                    // uses for each round.
                    MassFightReward r = (MassFightReward)mf.noGroups.getViewByKey(npcId);
                    int total = mf.reportList.size();
                    int coin = 0;
                    int glory = 0;

                    // Round n pays n times the base reward for every won round
                    for(int round = 1; round <= total; ++round) {
                        if (((MassFightRoundResult)mf.reportList.get(round - 1)).won) {
                            // For example, with gold 10 and reputation 5, winning rounds 1 and 3
                            // of 3 gives coin 10+30=40 and glory 5+15=20.
                            coin += r.gold * round;
                            glory = r.reputation * round + glory;
                        }
                    }

                    // coinPair only holds the two totals; they are read back straight away.
                    coinPair.values[0] = coin;
                    coinPair.values[1] = glory;
                    int coinTotal = coinPair.values[0];
                    int gloryTotal = coinPair.values[1];
                    TiledImageLayer cl = (TiledImageLayer)this.battleScene.findById(11);
                    // Text template 424870 gets the coin total in placeholder0 and the glory total
                    // in placeholder1.
                    npcId = MassFightUtil.getShopItem(424870);
                    Text prefix = Text.valueOf(coinTotal);
                    npcId = npcId.replace(this.game.placeholder0, prefix);
                    prefix = Text.valueOf(gloryTotal);
                    npcId = npcId.replace(this.game.placeholder1, prefix);
                    cl.image = npcId;
                    cl.visible = true;
                    AnimatedLayer pl = (AnimatedLayer)this.battleScene.findById(13);
                    // The period label shows mf.periodNo through template 424872.
                    npcId = MassFightUtil.getShopItem(424872);
                    prefix = Text.valueOf(mf.periodNo);
                    npcId = npcId.replace(this.game.placeholder0, prefix);
                    pl.name = npcId;
                    pl.visible = true;
                    this.lastWave = mf.computeNextShowTime();
                    break;
                }
                default:
                    break;
            }
        }

        switch(this.state) {
            case 0:
                // The join request is sent once, on the 30th frame after entering state 0. Without
                // a 10300 reply the scene stays in state 0 and does not resend, because frameCount
                // passes 30 only once.
                if (this.frameCount == 30) {
                    ArenaListener c = new ArenaListener();
                    // Points the listener at this scene so its reply sets this scene's
                    // pendingState.
                    c.scene = this;
                    this.game.session.gearModule.requestJoin(c, true);
                }
                break;
            case 1:
                int currentTime = this.game.clock.now();
                // The reload fires on the first frame whose clock has reached the show time.
                if (currentTime >= this.lastWave && !this.game.massFight.hasThreeLosses() && !this.game.massFight.canEnterFinal()) {
                    // lastWave moves forward before the switch, and state 0 then asks for results
                    // again. While switching, that frame skips renderFrame.
                    this.lastWave = this.game.massFight.computeNextShowTime();
                    this.pendingState = 0;
                } else {
                    this.battleScene.renderFrame();
                }
                break;
            default:
                break;
        }

        // Counted after the state handling, so the first frame in a new state sees frameCount 0.
        ++this.frameCount;
        Group.dispatchInput(this);
    }

    @Override
    public final void createCopy() {
        // Shows a dialog titled with name 22006 and containing the mass fight description.
        Text title = NameResolver.nameOf(22006);
        Text msg = this.game.massFight.description;
        new GameDialog().showWithListener(title, msg, 6, null);
    }
}
