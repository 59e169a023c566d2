/*
 * Shows a guild build panel and sends build requests from it. setup must run first: it pushes a
 * pak layer, loads layout 167, binds the child layers by id, fades the panel in and calls refresh,
 * which fills the labels from the builds entries under mainKey and memKey. runTasks acts on the
 * frame's render result: one value fades the panel out, the other pays either directly through
 * requestFight(0) or after a confirmation held by a GuildBattleCallback. requestFight hands the
 * reply to a GuildJoinHandler, and update undoes setup by clearing the scene and popping the pak
 * layer.
 */
package app.ui.guild;

import app.anim.FadeAction;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.GuildInfo;
import app.guild.GuildMember;
import app.guild.ItemNames;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.guild.GuildRequests;

public final class GuildScreen extends Group {
    /**
     * UI cache created in setup and cleared in update.
     */
    public UiCache scene;
    /**
     * Root layout node; draw copies this panel's position and blended alpha into it every frame
     * before drawing it.
     */
    public LayoutNode frame;
    /**
     * setup sets this to null; update calls it with a null item after the children are updated.
     */
    public Listener closeListener;
    public TiledImageLayer nameLabel;
    /**
     * Templates looked up once in setup; refresh fills their placeholders each time it runs.
     */
    public Text costFormat;
    public TiledImageLayer descLabel;
    public Text rewardFormat;
    public TiledImageLayer fightCountLabel;
    public SpriteLayer slotList;
    /**
     * Rectangle of element 2, computed once in setup; refresh sizes slotList inside it.
     */
    public Rect progressRect;
    public GroupElement actionButton;
    public Text tipFormat;
    public AnimatedLayer tipLabel;
    /**
     * Its effect pak is requested in setup, and draw reveals the effect only after the pak has
     * loaded.
     */
    public NestedEffectLayer startButton;

    @Override
    public Widget findChild(Text key, boolean isNumeric) {
        return Group.findChildAt(this, key, isNumeric);
    }

    @Override
    public Rect findById(int n) {
        return null;
    }

    @Override
    public void update() {
        // Tears down in the reverse order of setup, and popLayer here balances the pushLayer in
        // setup.
        this.scene.clear();
        Group.updateChildren(this);
        if (this.closeListener != null) {
            this.closeListener.onComplete(null);
        }
        this.host.pakCache.popLayer();
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public void draw(Canvas2 g) {
        this.frame.posX = (short) Widget.originX(this);
        this.frame.posY = (short) Widget.originY(this);
        this.frame.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // While the effect's pak is still loading, the button stays hidden and this check repeats
        // on every draw; the first draw after loading scales it, sets its frame and shows it.
        if (!this.startButton.visible) {
            if (this.startButton.effect.stage.isLoaded()) {
                this.startButton.effect.scaleX = 10000;
                this.startButton.effect.scaleY = 10000;
                this.startButton.effect.setFrame(6, 0);
                this.startButton.visible = true;
            } else {
                this.startButton.visible = false;
            }
        }
        this.frame.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // The value from frame.renderFrame picks the action: 29 plays a sound and fades the panel
        // out, 31 starts the payment flow below, and any other value does nothing.
        switch (this.frame.renderFrame()) {
            case 29:
                this.host.sound.play(0);
                showOverlay();
                break;
            case 31:
                this.host.sound.play(0);
                GuildMember member = this.host.guild.getSelfMember();
                // With leftExpTimes above zero the build is paid with player money against
                // info.cost and requestFight(0) is called directly; otherwise it costs buildFb,
                // checked against gold, and needs confirmation.
                if (member.leftExpTimes > 0) {
                    GuildInfo info = (GuildInfo) this.host.guild.guildInfo.builds.get(this.host.guild.memKey);
                    // With no builds entry under memKey nothing happens.
                    if (info != null) {
                        // Coins equal to the cost are enough.
                        if (this.host.player.getMoney() >= info.cost) {
                            requestFight(0);
                            break;
                        } else {
                            new MatchScreen().castSpell(NameResolver.nameOf(22066), 6, 1, null);
                            break;
                        }
                    }
                } else {
                    int coins = member.buildFb;
                    // Example: buildFb 50 with 40 gold shows the notice and sends nothing; with 50
                    // gold the test 50 > 50 is false, so the confirmation dialog opens.
                    if (coins > this.host.getGold()) {
                        new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
                        break;
                    } else {
                        GameDialog dialog = new GameDialog();
                        Text title = this.host.texts.common.defaultTitle;
                        new Text();
                        // GuildBattleCallback acts only when slotId is 3, and it passes level to
                        // requestFight, so confirming calls requestFight(coins) and the reply
                        // handler gets isLeader from the coin count.
                        GuildBattleCallback cb = new GuildBattleCallback();
                        cb.owner = this;
                        cb.slotId = 3;
                        cb.level = coins;
                        // The dialog text is template 212484 with placeholder0 replaced by the
                        // coin count.
                        dialog.showWithListeners(title, ItemNames.lookup(212484).replace(this.host.placeholder0, Text.valueOf(coins)), 3, cb, null);
                        break;
                    }
                }
                break;
        }
        Group.dispatchInput(this);
    }

    /**
     * Returns silently unless both the mainKey and memKey builds entries exist.
     */
    public void requestFight(int i) {
        if (this.host.guild.guildInfo.builds.get(this.host.guild.mainKey) == null || this.host.guild.guildInfo.builds.get(this.host.guild.memKey) == null) {
            return;
        }
        GuildInfo owner = (GuildInfo) this.host.guild.guildInfo.builds.get(this.host.guild.mainKey);
        GuildInfo target = (GuildInfo) this.host.guild.guildInfo.builds.get(this.host.guild.memKey);
        // Blocks the request when the target is at the same level as the own build and one more
        // would reach capacity. Example: capacity 10 and count 9 gives 10 >= 10, so only a notice
        // is shown; with count 8 the request is sent.
        if (target.level == owner.level && target.count + 1 >= target.capacity) {
            new MatchScreen().castSpell(ItemNames.lookup(212450), 6, 1, null);
            return;
        }
        // The handler keeps this screen so that the reply can refresh it or close it.
        GuildJoinHandler handler = new GuildJoinHandler();
        handler.screen = this;
        handler.isLeader = MathUtil.greaterThan(i, 0);
        GuildRequests requests = this.host.session.guildRequests;
        GuildRequests.requestBuild(this.host.guild.memKey, i, handler);
    }

    @Override
    public void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public void setup() {
        // Must be balanced by the popLayer in update.
        this.host.pakCache.pushLayer();
        this.scene = this.host.createUiCache();
        this.closeListener = null;
        this.scene.loadScreen(167, -1);
        this.frame = this.scene.createView(167);
        this.frame.resourceId = 1;
        // The frame covers the whole screen size.
        this.frame.width2 = (short) this.screenX;
        this.frame.height2 = (short) this.screenY;
        this.nameLabel = (TiledImageLayer) this.frame.findById(17);
        this.costFormat = ItemNames.lookup(212510);
        this.descLabel = (TiledImageLayer) this.frame.findById(15);
        this.rewardFormat = ItemNames.lookup(212480);
        this.fightCountLabel = (TiledImageLayer) this.frame.findById(3);
        this.slotList = (SpriteLayer) this.frame.findById(2);
        this.progressRect = this.frame.computeRect(2);
        this.actionButton = (GroupElement) this.frame.findById(31);
        this.tipLabel = (AnimatedLayer) this.frame.findById(5);
        this.tipFormat = ItemNames.lookup(212511);
        // The guild level is written into the tip once, here; refresh does not update it.
        this.tipLabel.name = this.tipFormat.replace(this.host.placeholder0, Text.valueOf(this.host.guild.guildInfo.guildLevel));
        this.startButton = (NestedEffectLayer) this.frame.findById(1);
        this.startButton.effect = this.host.pakCache.getPakByName(new Text("guild_new"), null);
        this.startButton.effect.setDirection(2);
        // Hidden until draw sees the effect's pak loaded.
        this.startButton.visible = false;
        FadeAction action = new FadeAction();
        // The fade runs with 0 then 255, the reverse of the order showOverlay uses.
        FadeAction.start(action, this, false, 6, 0, 255);
        Widget.beginInteraction(this, action, 0, 0, this.frame.width2, this.frame.height2);
        GuildRequests requests = this.host.session.guildRequests;
        GuildRequests.requestGuild(null, false);
        // refresh runs right away with whatever data host.guild already holds.
        refresh();
    }

    /**
     * Does nothing when there is no builds entry under memKey; own is read only to decide whether
     * actionButton is visible.
     */
    public void refresh() {
        GuildInfo own = (GuildInfo) this.host.guild.guildInfo.builds.get(this.host.guild.mainKey);
        GuildInfo target = (GuildInfo) this.host.guild.guildInfo.builds.get(this.host.guild.memKey);
        if (target != null) {
            this.nameLabel.image = this.costFormat.replace(this.host.placeholder0, Text.valueOf(target.level));
            this.descLabel.image = this.rewardFormat.replace(this.host.placeholder0, Text.valueOf(target.count)).replace(this.host.placeholder1, Text.valueOf(target.capacity));
            GuildMember myMember = this.host.guild.getSelfMember();
            Text fmt = ItemNames.lookup(212470);
            // The cost label shows money when leftExpTimes is above zero, otherwise buildFb with a
            // different unit name. Example: cost 25000 is over 10000, so it shows 25000 / 10000 =
            // 2 and the remainder is dropped by integer division.
            if (myMember.leftExpTimes > 0) {
                // large costs are shown in units of 10000
                if (target.cost > 10000) {
                    this.fightCountLabel.image = fmt.replace(this.host.placeholder0, Text.valueOf(target.cost / 10000)).replace(this.host.placeholder1, NameResolver.nameOf(22092).replace(this.host.placeholder0, NameResolver.nameOf(22044)));
                } else {
                    this.fightCountLabel.image = fmt.replace(this.host.placeholder0, Text.valueOf(target.cost)).replace(this.host.placeholder1, NameResolver.nameOf(22044));
                }
            } else {
                this.fightCountLabel.image = fmt.replace(this.host.placeholder0, Text.valueOf(myMember.buildFb)).replace(this.host.placeholder1, NameResolver.nameOf(22063));
            }
            this.actionButton.visible = MathUtil.lessOrEqual(this.host.guild.guildInfo.guildLevel, own.level);
            // A capacity of 0 gives a width of 0 without calling scaleBetween; otherwise the count
            // is scaled into progressRect's width.
            this.slotList.applyLayout(this.frame.width2, this.frame.height2, this.progressRect.x, this.progressRect.y, target.capacity > 0 ? MathUtil.scaleBetween(target.count, 0, 15, target.capacity, this.progressRect.width) : 0, this.progressRect.height);
            this.slotList.visible = MathUtil.notEqual(target.count, 0);
        }
    }

    /**
     * Fades the panel out and removes it from its container with that fade; runTasks and a failed
     * build reply both call it.
     */
    public void showOverlay() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        this.container.removeChild(this, action);
    }
}
