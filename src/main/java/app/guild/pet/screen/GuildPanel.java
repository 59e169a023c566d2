/*
 * Panel for building up the guild structure stored under game.guild.petKey. buildScene pushes a
 * pak-cache layer, binds layout screen 152, resource 3, loads the "guild_new" effect, fades in,
 * requests guild data and fills the labels through refreshInfo. In runTasks, a tap on element 19
 * tries a build and a tap on element 29 fades the panel out. A build either pays coins while exp
 * times remain, or asks to confirm spending buildFb of player attribute 0 through a
 * GuildActionCallback. joinGuild checks the level cap, then sends the build request, and
 * GuildResponseHandler reacts to the reply. update clears the cache, notifies doneListener and
 * pops the layer pushed in buildScene.
 */
package app.guild.pet.screen;

import app.anim.FadeAction;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.GuildInfo;
import app.guild.GuildMember;
import app.guild.ItemNames;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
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
import app.dialog.TileCell;
import app.ui.Listener;
import app.ui.Widget;
import game.guild.GuildRequests;

public final class GuildPanel extends TileCell {
    public UiCache view;
    public LayoutNode scene;
    public TiledImageLayer levelIcon;
    public TiledImageLayer rankIcon;
    public NestedEffectLayer joinButton;
    public Text costA;
    public Text costB;
    public Listener doneListener;
    public SpriteLayer listBox;
    /**
     * Full rectangle of element 13, captured once in buildScene; refreshInfo scales the progress
     * bar's width against it.
     */
    public Rect layoutInfo;
    public TiledImageLayer infoText;
    public AnimatedLayer actionLabel;
    public Text costTemplate;
    public GroupElement flag;

    @Override
    public final void draw(Canvas2 canvas) {
        scene.posX = (short)Widget.originX(this);
        scene.posY = (short)Widget.originY(this);
        scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    @Override
    public final Widget findChild(Text id, boolean path) { return Group.findChildAt(this, id, path); }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // The popLayer here balances the pushLayer in buildScene, and it runs after doneListener
        // is called.
        this.view.clear();
        Group.updateChildren(this);
        if (doneListener != null) {
            doneListener.onComplete(null);
        }
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action) { Widget.addTask(this, action); }

    @Override
    public final void addChild(Widget child, Action parent) { Group.addChild(this, child, parent); }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // The join effect stays hidden until its stage loads; direction and scale are then
        // applied, and the check stops once it is visible.
        if (!joinButton.visible) {
            if (joinButton.effect.stage.isLoaded()) {
                joinButton.effect.setDirection(3);
                joinButton.effect.scaleX = 10000;
                joinButton.effect.scaleY = 10000;
                joinButton.visible = true;
            }
            else {
                joinButton.visible = false;
            }
        }


        switch (scene.renderFrame()) {
            default:
                Group.dispatchInput(this);
                return;

            case 19:
                game.sound.play(0);
                GuildMember member = game.guild.getSelfMember();
                // While exp times remain, a build costs coins. If the petKey entry is missing from
                // the cache, the tap only plays the sound.
                if (member.leftExpTimes > 0) {
                    GuildInfo guildInfo = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.petKey);
                    if (guildInfo != null) {
                        // Coins equal to the cost are enough.
                        if (game.player.getMoney() >= guildInfo.cost) {
                            // Type 0 marks a paid build, so GuildResponseHandler sees isFree as
                            // false.
                            joinGuild(0);
                        }
                        else {
                            MatchScreen screen = new MatchScreen();
                            Text msg = NameResolver.nameOf(22066);
                            screen.castSpell(msg, 6, 1, null);
                        }
                    }
                }
                else {
                    // With no exp times left, the cost is buildFb, checked against player
                    // attribute 0; a shortfall shows the same message 22050 that CastlePanel uses.
                    int consumeFb = member.buildFb;
                    if (consumeFb > game.player.attributes.get(0)) {
                        MatchScreen screen = new MatchScreen();
                        Text msg = NameResolver.nameOf(22050);
                        screen.castSpell(msg, 6, 1, null);
                    }
                    else {
                        GameDialog dialog = new GameDialog();
                        Text title = game.texts.common.confirmTitle;
                        Text temp = new Text();
                        GuildActionCallback callback = new GuildActionCallback();
                        callback.panel = this;
                        callback.actionId = 12;
                        callback.amount = consumeFb;
                        Text prompt = ItemNames.lookup(212484);
                        Text amountText = Text.valueOf(consumeFb);
                        // On confirm, the callback runs joinGuild(consumeFb). For example, buildFb
                        // 5 gives type 5, so isFree is true and the success message uses 3.
                        dialog.showWithListeners(title, prompt.replace(game.placeholder0, amountText), 3, callback, null);
                    }
                }
                break;

            case 29:
                game.sound.play(0);
                showDialog();
                break;
        }

        Group.dispatchInput(this);
    }

    public final void joinGuild(int type) {
        GuildInfo limit = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.mainKey);
        GuildInfo current = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.petKey);

        // At the level limit, the build is refused when one more point would fill the bar. Without
        // both cache entries the request is sent and the server decides.
        if (limit != null && current != null && current.level == limit.level && current.count + 1 >= current.capacity) {
            // For example, current level 5 equal to limit level 5 with count 9 and capacity 10
            // gives 9 + 1 >= 10, so the build is refused and message 212450 is shown.
            MatchScreen evt = new MatchScreen();
            Text text = ItemNames.lookup(212450);
            evt.castSpell(text, 6, 1, null);
        }
        else {
            GuildResponseHandler handler = new GuildResponseHandler();
            handler.panel = this;
            // Any positive type counts as free; GuildResponseHandler chooses the number in its
            // success message from this flag.
            handler.isFree = MathUtil.greaterThan(type, 0);
            GuildRequests requests = game.session.guildRequests;
            // The reply arrives later in GuildResponseHandler, which refreshes this panel or fades
            // it out.
            GuildRequests.requestBuild(game.guild.petKey, type, handler);
        }
    }

    @Override
    public final void removeChild(Widget child, Action parent) { Group.removeChild(this, child, parent); }

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }



    public final void buildScene() {
        game.pakCache.pushLayer();
        view = game.createUiCache();
        doneListener = null;
        view.loadScreen(152, -1);
        LayoutNode createdView = view.createView(152);
        scene = createdView;
        scene.resourceId = 3;
        // The layout is sized to the panel before its elements are looked up.
        scene.width2 = (short)this.screenX;
        scene.height2 = (short)this.screenY;
        levelIcon = (TiledImageLayer)scene.findById(1);
        costA = ItemNames.lookup(212508);
        rankIcon = (TiledImageLayer)scene.findById(3);
        costB = ItemNames.lookup(212480);
        infoText = (TiledImageLayer)scene.findById(18);
        listBox = (SpriteLayer)scene.findById(13);
        layoutInfo = scene.computeRect(13);
        flag = (GroupElement)scene.findById(19);
        actionLabel = (AnimatedLayer)scene.findById(22);
        costTemplate = ItemNames.lookup(212451);
        // The label uses game.guild.guildInfo.guildLevel. This may differ from the cached current entry used
        // by refreshInfo.
        Text levelString = Text.valueOf(game.guild.guildInfo.guildLevel);
        Text levelText = costTemplate.replace(game.placeholder0, levelString);
        actionLabel.name = levelText;
        joinButton = (NestedEffectLayer)scene.findById(16);
        Text effectId = new Text("guild_new");
        // The join effect is loaded by name, not by a pet template id as in the cells.
        joinButton.effect = game.pakCache.getPakByName(effectId, null);
        joinButton.effect.setDirection(3);
        joinButton.visible = false;
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, false, 6, 0, 255);
        // Interaction covers the whole panel from the origin, unlike BuildingPanel, which centers
        // its area.
        Widget.beginInteraction(this, fade, 0, 0, scene.width2, scene.height2);
        GuildRequests requests = game.session.guildRequests;
        // refreshInfo runs right after the request is sent, so it shows whatever guild data is
        // already cached.
        GuildRequests.requestGuild(null, false);
        refreshInfo();
    }

    public final void refreshInfo() {
        GuildInfo limit = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.mainKey);
        GuildInfo current = (GuildInfo)game.guild.guildInfo.builds.get(game.guild.petKey);
        // Without a cached entry for petKey, nothing is updated and the labels keep their layout
        // defaults.
        if (current != null) {
            Text guildIdText = Text.valueOf(current.level);
            levelIcon.image = costA.append(guildIdText);
            Text rankValue = Text.valueOf(current.count);
            Text rankMax = Text.valueOf(current.capacity);
            Text rankText = costB.replace(game.placeholder0, rankValue).replace(game.placeholder1, rankMax);
            rankIcon.image = rankText;
            GuildMember member = game.guild.getSelfMember();
            Text labelTemplate = ItemNames.lookup(212470);
            if (member.leftExpTimes > 0) {
                Text value;
                // Costs above 10000 are shown in units of 10000 with the extra unit name 22092 in
                // front. For example, 35000 shows 3, since integer division drops the remainder,
                // while exactly 10000 takes the else branch and shows 10000.
                if (current.cost > 10000) {
                    Text amount = Text.valueOf(current.cost / 10000);
                    Text unit = NameResolver.nameOf(22092).append(NameResolver.nameOf(22044));
                    value = labelTemplate.replace(game.placeholder0, amount).replace(game.placeholder1, unit);
                }
                else {
                    Text amount = Text.valueOf(current.cost);
                    Text unit = NameResolver.nameOf(22044);
                    value = labelTemplate.replace(game.placeholder0, amount).replace(game.placeholder1, unit);
                }
                infoText.image = value;
            }
            else {
                // With no exp times left, the label shows buildFb with unit 22063 instead of a
                // coin cost.
                Text amount = Text.valueOf(member.buildFb);
                Text unit = NameResolver.nameOf(22063);
                Text value = labelTemplate.replace(game.placeholder0, amount).replace(game.placeholder1, unit);
                infoText.image = value;
            }
            // limit is dereferenced here, so once current exists the mainKey entry must be cached
            // too, or this throws NullPointerException.
            flag.visible = MathUtil.lessOrEqual(game.guild.guildInfo.guildLevel, limit.level);
            LayoutElement layoutElement = listBox;
            Rect rect = layoutInfo;
            int curCount = current.count;
            int maxCount = current.capacity;
            // The bar width is scaled from count and capacity against the captured rectangle; a
            // capacity of zero or less skips the scaling and gives width 0.
            int barWidth = maxCount > 0 ? MathUtil.scaleBetween(curCount, 0, 15, maxCount, rect.width) : 0;
            layoutElement.applyLayout(scene.width2, scene.height2, rect.x, rect.y, barWidth, rect.height);
            // An empty count hides the bar completely rather than drawing it with zero width.
            layoutElement.visible = MathUtil.notEqual(curCount, 0);
        }
    }

    /**
     * Fades from 255 to 0 and hands the panel to DialogManager; it is used for the close tap and
     * for a failed build reply.
     */
    public final void showDialog() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
    }

    public GuildPanel()
    {
    }
}
