/*
 * Tech-upgrade screen: it builds its layout lazily, lists the player's tech levels in a ListView
 * and shows details of the selected entry. The first runTasks call loads layout screen 78 and
 * captures the labels and format strings. It then adds level-0 entries for newly unlocked techs to
 * the shared TechTable, wires the list with a TechScene prototype and a VillageStage in phase 1,
 * and paints through refreshLabels. Later runTasks calls watch for the upgrade button and check
 * level, unlock and cost against the player. If all checks pass, they send an uptech request whose
 * UpgradeCallback sets the new level and calls refreshLabels again. draw does nothing before that
 * first runTasks.
 */
package m.by.village;

import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Response;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.GameState;
import app.config.NameResolver;
import app.config.AppState;
import app.dialog.ListView;
import app.dialog.MatchScreen;
import m.by.command.CommandHandler;
import m.by.tech.TechDef;
import m.by.tech.TechLevel;
import m.by.tech.TechStrings;
import m.by.tech.TechTable;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageScreen extends Scene
{
    /**
     * Replaced by a real ListView during the first runTasks; refreshLabels reads its selectedIndex
     * and adapter.
     */
    public ListView upgradeQueue = (ListView)VillageScreen.placeholder;
    public UiCache scene;
    public LayoutNode villageNode;
    public Rect template;

    /**
     * Set at the start of the first runTasks. draw checks it so it never touches villageNode or
     * the labels before they exist.
     */
    public boolean initialized;

    // Label widgets, looked up once in runTasks and repainted by refreshLabels().
    public TiledImageLayer levelLabel, nameLabel, currentLevelLabel, nextLevelLabel, costLabel;
    // Format templates for the labels above.
    public Text nameFormat, levelFormat, nextLevelFormat, costFormat;
    // Tech icon group; hidden until refreshLabels() runs.
    public GroupElement icon;

    public VillageScreen()
    {
        this.host = this.game;
    }

    @Override
    public final Widget findChild(final Text name, final boolean q)
    {
        return Group.findChildAt(this, name, q);
    }

    @Override
    public final Rect findById(final int id)
    {
        // Element rectangles come from the loaded layout, so this works only after the first
        // runTasks has created villageNode.
        return this.villageNode.computeRect(id);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final void update()
    {
        this.scene.clear();
        Group.updateChildren(this);
        this.game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(final Action t)
    {
        Widget.addTask(this, t);
    }

    @Override
    public final void addChild(final Widget child, final Action task)
    {
        Group.addChild(this, child, task);
    }

    @Override
    public final void removeChild(final Widget child, final Action task)
    {
        Group.removeChild(this, child, task);
    }

    @Override
    public final Actor renderFrame()
    {
        return null;
    }

    @Override
    public final boolean canGoBack()
    {
        return true;
    }

    @Override
    public final boolean canGoForward()
    {
        return true;
    }

    @Override
    public final boolean canSkip()
    {
        return false;
    }

    @Override
    public final int isEnabled()
    {
        return -1;
    }

    @Override
    public final boolean isLocked()
    {
        return false;
    }

    @Override
    public final void draw(final Canvas2 g)
    {
        if (!this.initialized) return;

        // Level label shows the live value of user stat slot 7.
        final int liveLevel = this.game.player.attributes.get(7);
        // This is set every frame as well as in refreshLabels, so the value follows changes to
        // slot 7 without a refresh.
        this.levelLabel.image = Text.valueOf(liveLevel);

        this.villageNode.posX = (short)Widget.originX(this);
        this.villageNode.posY = (short)Widget.originY(this);
        this.villageNode.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.villageNode.draw(g);
        // Children, including the list, are drawn after the node, so they paint over it.
        Group.drawChildren(this, g);
    }

    @Override
    public final void createCopy()
    {
    }

    @Override
    public final void setContent(final Actor extra)
    {
    }

    @Override
    public final void runTasks()
    {
        if (!this.initialized)
        {
            this.initialized = true;
            // height acts as a one-shot marker: it is 0 here, and on the first pass with no
            // pending tasks it is copied into width and set to -1.
            this.height = 0;

            // A pak cache layer is pushed before the screen is loaded, and update() pops one.
            this.game.pakCache.pushLayer();
            this.scene = this.game.createUiCache();
            this.scene.loadScreen(78, -1);
            this.villageNode = this.scene.createView(78);
            this.villageNode.width2 = (short)this.screenX;
            this.villageNode.height2 = (short)this.screenY;

            this.levelLabel        = (TiledImageLayer)this.villageNode.findById(12);
            this.nameLabel         = (TiledImageLayer)this.villageNode.findById(3);
            // These format strings are fetched once, and refreshLabels fills placeholder0 in them
            // on every refresh.
            this.nameFormat        = TechStrings.lookupString(520129);
            this.currentLevelLabel = (TiledImageLayer)this.villageNode.findById(5);
            this.levelFormat       = TechStrings.lookupString(520125);
            this.costLabel         = (TiledImageLayer)this.villageNode.findById(11);
            this.costFormat        = TechStrings.lookupString(520127);
            this.nextLevelLabel    = (TiledImageLayer)this.villageNode.findById(10);
            this.nextLevelFormat   = TechStrings.lookupString(520128);
            this.icon              = (GroupElement)this.villageNode.findById(13);

            // Hidden until the first refreshLabels() call.
            this.nameLabel.visible         = false;
            this.currentLevelLabel.visible = false;
            this.costLabel.visible         = false;
            this.nextLevelLabel.visible    = false;
            this.icon.visible              = false;

            this.template = this.villageNode.computeRect(14);

            // Cell prototype; the list clones it through newCell() for each row.
            final TechScene prototype = new TechScene();
            // The prototype gets its own UiCache and view of the same screen, separate from
            // villageNode. bindToScene captures its label template, and newCell copies that node
            // for each row.
            prototype.scene = prototype.game.createUiCache();
            prototype.scene.loadScreen(78, -1);
            prototype.sceneNode = prototype.scene.createView(78);
            prototype.bindToScene(prototype.sceneNode);

            final VillageStage stage = new VillageStage();
            stage.village = this;
            // Phase 1 makes the stage call refreshLabels when the list reports completion.
            stage.phase = 1;

            this.upgradeQueue = new ListView();

            // Add a level-0 entry for every tech whose required level is
            // reached and that has no entry yet.
            final TechTable t = this.game.techTable;
            // Example: with the player at level 3, a tech requiring 5 is skipped. A tech requiring
            // 2 gets an entry unless the loaded levels already contain one, whose level is then
            // kept.
            final int villageLevel = GameState.getInstance().player.getLevel();
            final int techCount = t.techDefs.views.size();
            int i = 0;
            for (; i < techCount; i++)
            {
                final TechDef def = (TechDef)t.techDefs.getView(i);
                if (def.requiredLevel > villageLevel) continue;
                final Text key = Text.valueOf(def.techId);
                if (!t.techLevels.contains(key))
                {
                    final TechLevel tl = new TechLevel();
                    tl.tech = def;
                    tl.setLevel(0);
                    // Entries are added before ListView.setup, so the list includes them.
                    t.techLevels.add(tl, key);
                }
            }
            final ObjectList techListSrc = t.techLevels.views;
            ListView.setup(this.upgradeQueue, false, techListSrc, prototype, stage);
            this.upgradeQueue.spacingX = 2;
            this.upgradeQueue.spacingY = 2;
            this.upgradeQueue.syncCells();
            // The list sits at element 14's rectangle from the layout.
            Widget.setBounds(this.upgradeQueue, this.template.x, this.template.y, this.template.width, this.template.height);
            // Select the first entry so the info labels are filled right away.
            if (this.upgradeQueue.adapter.size() > 0)
            {
                this.upgradeQueue.selectedIndex = 0;
            }
            Group.addChild(this, this.upgradeQueue, null);

            // Initial paint from the selected entry.
            this.refreshLabels();
        }

        // Layout runs on every call, but the button check below waits until no tasks are pending.
        Group.layoutChildren(this);
        if (!Widget.hasPending(this))
        {
            if (this.height >= 0)
            {
                this.width = this.height;
                this.height = -1;
            }
            // Only the result 13 is handled; any other value falls through to input dispatch.
            switch (this.villageNode.renderFrame())
            {
                // Upgrade button
                case 13:
                {
                    final int villageLevel = this.game.player.getLevel();
                    final int selIdx = this.upgradeQueue.selectedIndex;
                    // With no rows or no selection there is nothing to upgrade.
                    if (selIdx < 0 || selIdx >= this.upgradeQueue.adapter.size()) break;
                    final TechLevel tech = (TechLevel)this.upgradeQueue.adapter.get(selIdx);
                    final int techLevelValue = tech.getLevel();

                    // Checks run in order, and only the first failing one shows its message.
                    // Example: at village level 4, a tech at level 4 hits this branch. At level 3,
                    // with a cost of 200 against 150 in slot 7, it reaches the cost branch.
                    if (techLevelValue >= villageLevel)
                    {
                        // The tech level can't exceed the village level.
                        this.game.sound.play(13);
                        final Text msg1 = TechStrings.lookupString(520126);
                        new MatchScreen().castSpell(msg1, 6, 1, null);
                    }
                    else if (tech.tech.requiredLevel > villageLevel)
                    {
                        // The tech isn't unlocked at this village level yet.
                        this.game.sound.play(13);
                        final Text msgLocked = NameResolver.nameOf(22113);
                        new MatchScreen().castSpell(msgLocked, 6, 1, null);
                    }
                    else if (tech.tech.getCost(techLevelValue) > this.game.player.attributes.get(7))
                    {
                        // Not enough of stat slot 7 to pay the upgrade cost.
                        this.game.sound.play(13);
                        final Text msgTxt = NameResolver.nameOf(22032);
                        new MatchScreen().castSpell(msgTxt, 6, 1, null);
                    }
                    else
                    {
                        this.game.sound.play(0);
                        // Refreshes the labels once the server answers.
                        final UpgradeCallback cb = new UpgradeCallback();
                        cb.village = this;
                        final CommandHandler handler = this.game.session.petModule;
                        // The level is not changed locally; the new value arrives with the
                        // response.
                        final int techId = tech.tech.techId;
                        final GameState gameState = GameState.getInstance();
                        final Text module = new Text("villagecp");
                        final Text group = new Text("tech");
                        final Text action = new Text("uptech");
                        final JsonObject params = new JsonObject();
                        params.put(new Text("id"), techId);
                        final AppState server = AppState.getInstance();
                        // Command code 6200 is what CommandHandler and UpgradeCallback both switch
                        // on. The callback reads techCount and levelCount, so it relies on
                        // CommandHandler having stored them from this response first.
                        gameState.session.send(server.baseUrl, module, group, action, 6200, params, true, true, true, cb);
                        // Show the wait dialog while the request is running.
                        new app.dialog.MatchScreen().castSpell(this.game.texts.strings.requestMessage, 6, 1, null);
                    }
                    break;
                }
            }
        }
        // Input is dispatched after the button check on every call, including the first.
        Group.dispatchInput(this);
    }

    /**
     * Updates the icon, level, current-tech name, current-level, next-level
     * and cost labels from the selected entry. Does nothing when no entry
     * is selected.
     */
    public final void refreshLabels()
    {
        // Only a negative index is rejected. With nothing selected, the labels keep their earlier
        // contents and visibility.
        final int idx = this.upgradeQueue.selectedIndex;
        if (idx < 0) return;

        final TechLevel tech = (TechLevel)this.upgradeQueue.adapter.get(idx);

        // Icon frame = tech id offset from 9801, capped at the last frame.
        final ObjectList layer2Frames = this.villageNode.owner.getFrames(4);
        // Example: with 5 frames, an offset of 2 picks frame 2, and an offset of 7 is capped to
        // frame 4.
        final int rawFrame = tech.tech.techId - 9801;
        final int frameCount = layer2Frames.size();
        final int safeFrame = rawFrame >= frameCount ? frameCount - 1 : rawFrame;
        final CenteredImageElement elt = (CenteredImageElement)this.villageNode.findById(2);
        elt.image = (Response)layer2Frames.get(safeFrame);
        final int liveLevel = this.game.player.attributes.get(7);
        this.levelLabel.image = Text.valueOf(liveLevel);

        final Text nameArg = this.game.nameTable.nameOf(tech.tech.techId);
        // Each label is rebuilt from the template captured in runTasks rather than from its
        // current text.
        this.nameLabel.image = this.nameFormat.replace(this.game.placeholder0, nameArg);

        final int currentLevel = tech.getLevel();
        final Text curArg = Text.valueOf(currentLevel);
        this.currentLevelLabel.image = this.levelFormat.replace(this.game.placeholder0, curArg);

        // Example: at level 4 with the player at level 4, next level 5 exceeds the player level
        // and takes the warning value. The upgrade check's first branch rejects the same case.
        final int nextLevel = currentLevel + 1;
        final Text nxtArg = Text.valueOf(nextLevel);
        this.nextLevelLabel.image = this.nextLevelFormat.replace(this.game.placeholder0, nxtArg);
        // Red when the next level exceeds the village level.
        if (nextLevel > this.game.player.getLevel())
        {
            this.nextLevelLabel.originX = -59392;
        }
        else
        {
            this.nextLevelLabel.originX = -16341999;
        }

        // This uses getCost(currentLevel), so level 2 shows getCost(2), the same value the upgrade
        // button checks.
        final int cost = tech.tech.getCost(currentLevel);
        final Text costArg = Text.valueOf(cost);
        this.costLabel.image = this.costFormat.replace(this.game.placeholder0, costArg);
        // Red when the cost exceeds user stat slot 7.
        final int heldHp = this.game.player.attributes.get(7);
        if (cost > heldHp)
        {
            this.costLabel.originX = -59392;
        }
        else
        {
            this.costLabel.originX = -16341999;
        }

        final AnimatedLayer glowLayer = (AnimatedLayer)this.villageNode.findById(6);
        glowLayer.name = tech.tech.desc;
        // Show the labels and icon now that an entry is selected.
        this.icon.visible         = true;
        this.nameLabel.visible = true;
        this.currentLevelLabel.visible = true;
        this.costLabel.visible         = true;
        this.nextLevelLabel.visible    = true;
    }
}
