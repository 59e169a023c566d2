/*
 * Shows the stages of one door as a scrolling list and acts on buttons for the current floor. The
 * first runTasks call builds the screen, the list and its item template, then refreshStage fills
 * the list and the info label from game.floorData; every call lays out children and reacts to the
 * element id clip.renderFrame reports. draw keeps the list scrolled to the current floor while
 * layoutPending is set, which pressing element 0x34 clears. openVillage is a separate static entry
 * that either switches scene or builds a MenuScene listing reachable doors, and buildCountText
 * formats a reward's positive amounts.
 */
package app.scene.village;

import app.anim.FadeAction;
import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;
import game.dungeon.stage.Reward;
import game.floor.data.FloorData;
import game.floor.data.TextLookup;
import game.scene.factory.SceneFactory;
import m.cf.vip.VipPanel;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageScene extends Scene {

    /**
     * Set before the setup work, so the block in runTasks runs on the first call only.
     */
    public boolean initialized = false;
    public UiCache stage;
    public LayoutNode clip;
    public Rect origin;
    public TiledImageLayer background;
    public AnimatedLayer infoLabel;
    public GroupElement actionButton;
    public GroupElement panel;
    public ScrollList villageMap;
    public Text textFormat;
    /**
     * True from setup until element 0x34 is pressed; while true, runTasks dispatches input and
     * draw re-pins the list scroll on every frame.
     */
    public boolean layoutPending;
    /**
     * Set only in the 0x34 branch of runTasks: from VipPanel.hasPendingReward while a higher door
     * or floor remains, and false otherwise.
     */
    public boolean canUpgrade = false;

    public VillageScene() {
        super();
    }

    @Override
    public void runTasks() {
        if (!initialized) {
            initialized = true;
            // Pushes a pak cache layer; update pops one.
            game.pakCache.pushLayer();
            stage = game.createUiCache();
            layoutPending = true;
            stage.loadScreen(0x00000066, -1);
            clip = stage.createView(0x00000066);
            clip.width2 = (short) width;
            clip.height2 = (short) height;

            background = (TiledImageLayer) clip.findById(0x00000003);
            infoLabel = (AnimatedLayer) clip.findById(0x00000005);
            // Format text with three placeholders that refreshStage fills with the floor number,
            // the hero name and the reward text.
            textFormat = TextLookup.textById(187403);
            actionButton = (GroupElement) clip.findById(0x00000034);
            panel = (GroupElement) clip.findById(0x00000001);
            origin = clip.computeRect(0x00000007);
            // Same rectangle as origin; it gives the bounds of the stage list below.
            Rect layoutTemplate = clip.computeRect(0x00000007);

            ObjectList map = new ObjectList();

            // Item template for the list, with its own UI cache and a view of the same screen
            // 0x66.
            FloorScene mapItemScene = new FloorScene();
            mapItemScene.anim = mapItemScene.game.createUiCache();
            mapItemScene.anim.loadScreen(0x00000066, -1);
            mapItemScene.attach(mapItemScene.anim.createView(0x00000066));

            villageMap = new ScrollList();
            // The list starts with an empty adapter and no choice callback; refreshStage swaps in
            // the real stage list.
            ScrollList.init(villageMap, false, map, mapItemScene, null);
            villageMap.scrollPos = 0;
            villageMap.spacing = 0;
            villageMap.scrollbarWidth = 0;
            Widget.setBounds((Widget) villageMap, layoutTemplate.x,
                    layoutTemplate.y, layoutTemplate.width,
                    layoutTemplate.height);
            Group.addChild(this, (Widget) villageMap, null);
            // Must come after villageMap, background, infoLabel, actionButton, panel and
            // textFormat are assigned, since refreshStage uses them all.
            refreshStage();
        }
        // Runs on every call, including the first, after the optional setup.
        Group.layoutChildren(this);

        // Case values match element ids looked up above: 0x1 is the panel and 0x34 the action
        // button; any value without a case does nothing.
        switch (clip.renderFrame()) {
            case 0x00000001: {
                // The request goes out only when the current VIP item has autoFurn set; even then
                // a stale manor takes priority and triggers a refresh instead.
                if (game.vip.getCurrentItem().autoFurn) {
                    if (game.isManorStale()) {
                        game.sound.play(0x0000000D);
                        app.manor.net.ManorRequests.refreshManor();
                        break;
                    }

                    EventHandler handler = new EventHandler();
                    handler.owner = this;

                    SceneFactory requests = game.session.mailboxModule;

                    GameState.getInstance();
                    Text cpKey = new Text("villagecp");
                    Text furnaceKey = new Text("furnace");
                    Text autoFightKey = new Text("autoFight");
                    JsonObject extra = new JsonObject();
                    Text emptyStr = new Text();

                    GameState gameState = GameState.getInstance();
                    AppState config = AppState.getInstance();
                    // Sends the villagecp, furnace and autoFight keys with code 7201 and an empty
                    // JsonObject; handler receives the reply with this scene as owner.
                    gameState.session.send(config.baseUrl, cpKey, furnaceKey, autoFightKey,
                            7201, extra, true, true, true, handler);
                } else {
                    // Shown when the player's VIP level has no auto-fight.
                    Text titleText = NameResolver.nameOf(22119);
                    new MatchScreen().castSpell(titleText, 6, 1, null);
                }
                break;
            }
            case 0x00000034: {
                // Same stale-manor check as case 1: sound 0x0D, a manor refresh, and nothing else.
                if (game.isManorStale()) {
                    game.sound.play(0x0000000D);
                    app.manor.net.ManorRequests.refreshManor();
                    break;
                }

                game.sound.play(0);
                // VipPanel is asked only while doorId or floorId is still below its maximum; with
                // both at their maxima canUpgrade is false.
                if (game.floorData.doorId < game.floorData.doorIdMax) {
                    canUpgrade = VipPanel.hasPendingReward();
                } else if (game.floorData.floorId < game.floorData.floorIdMax) {
                    canUpgrade = VipPanel.hasPendingReward();
                } else {
                    canUpgrade = false;
                }
                // Clearing this before the enterVillage request stops input dispatch in runTasks
                // and the scroll pinning in draw.
                layoutPending = false;

                EventHandler handler = new EventHandler();
                handler.owner = this;

                SceneFactory requests = game.session.mailboxModule;
                requests.enterVillage(handler);
                break;
            }
            // the key/door grid (#20): its floors come with the seed tables (MapManager.loadLevel)
            case 0x00000035:
                game.sound.play(0);
                game.screens.setScene(20, 1, false);
                break;
            default:
                break;
        }
        // Children get input only while layoutPending is still true.
        if (layoutPending) {
            Group.dispatchInput(this);

        }
    }

    /**
     * Fills the stage list, background and info label from game.floorData, with separate branches
     * for a negative and a non-negative doorId. In both, the adapter is replaced before syncItems
     * and computeContentSize, so the content size that draw clamps against matches the new list.
     */
    public void refreshStage() {
        FloorData data = game.floorData;
        Text text = null;
        if (data.doorId < 0) {
            // The door number is the absolute value of doorId: doorId -3 looks up "3" in
            // furnaceDoors and shows name id 3.
            int doorId = (0 - data.doorId);
            Text doorKey = Text.valueOf(doorId);
            MapArea area = (MapArea) data.furnaceDoors.get(doorKey);
            ObjectList nodeList = area.allStages.values();
            ViewSorter.sort(nodeList, new FloorComparator(), true);
            villageMap.adapter = nodeList;
            villageMap.syncItems();
            villageMap.computeContentSize();
            background.image = game.nameTable.nameOf(doorId);
            text = TextLookup.textById(187402);
            infoLabel.name = text.replace(game.placeholder1, background.image);
            // With a negative doorId both the action button and the panel are hidden.
            actionButton.visible = false;
            panel.visible = false;
        } else {
            FloorData data1 = game.floorData;
            Text doorText = Text.valueOf(data1.doorId);
            // A missing door key gives a null area, and the list is then left empty.
            MapArea area = data1.furnaceDoors.hasKey(doorText)
                    ? (MapArea) data1.furnaceDoors.get(doorText)
                    : null;
            ObjectList nodeList = area != null ? area.allStages.values() : new ObjectList();
            ViewSorter.sort(nodeList, new FloorComparator(), true);
            villageMap.adapter = nodeList;
            villageMap.syncItems();
            villageMap.computeContentSize();
            background.image = game.nameTable.nameOf(game.floorData.doorId);
            data1 = game.floorData;
            Text lookupId = Text.valueOf(data1.floorId);

            DungeonStage dungeonStage;
            // Stage for the current floorId, or null when furnaces has no such key; null selects
            // the text 187404 branch below.
            if (data1.furnaces.hasKey(lookupId)) {
                dungeonStage = (DungeonStage) data1.furnaces.get(lookupId);
            } else {
                dungeonStage = null;
            }

            if (dungeonStage != null) {
                // The -1 and +1 cancel, so the shown number is floorId % 100; floorId 1207 shows
                // 7.
                Text floorNumber = Text.valueOf(
                        game.floorData.floorId % 100 - 1 + 1);
                {
                    Text composed = textFormat.replace(game.placeholder1, floorNumber);
                    Text refText = game.nameTable.nameOf(
                            dungeonStage.heroId);
                    Text nameText = composed.replace(game.placeholder2, refText);
                    // Reward line with the separator before each positive amount; false uses the
                    // shared separator text.
                    text = buildCountText(
                            dungeonStage.reward, false);
                    infoLabel.name = nameText.replace(game.placeholder3, text);
                }
                actionButton.visible = true;
                // The panel is shown only from savedFloorIdMax upward; below that this branch
                // leaves panel.visible as it was.
                if (game.floorData.floorId >= game.floorData.savedFloorIdMax) {
                    actionButton.visible = true;
                    panel.visible = true;
                    panel.hasStates = true;
                }
            } else {
                text = TextLookup.textById(187404);
                infoLabel.name = text.replace(game.placeholder1, background.image);
                actionButton.visible = false;
                panel.visible = false;
            }
        }
    }

    /**
     * Joins each positive reward amount with its unit name in the fixed order diamondRate, exp,
     * money, reputation, prestige, each preceded by the separator. Example: exp 50 and money 200
     * with the rest zero give sep + "50" + name 22122 + sep + "200" + name 22044. Zero or negative
     * amounts are left out, so an all-zero reward yields an empty Text.
     */
    public static Text buildCountText(Reward reward, boolean forMsrList) {
        Text result = new Text();

        Text sep;

        Text baseText = new Text("|        ");

        // forMsrList only decides whether the separator is a copy or the local text itself; the
        // appended characters are the same either way.
        sep = forMsrList ? baseText.copy() : baseText;

        if (reward.diamondRate > 0) {
            result = result.append(sep).append(reward.diamondRate)
                    .append(NameResolver.nameOf(22063));
        }
        if (reward.exp > 0) {
            result = result.append(sep).append(reward.exp)
                    .append(NameResolver.nameOf(22122));
        }
        if (reward.money > 0) {
            result = result.append(sep).append(reward.money)
                    .append(NameResolver.nameOf(22044));
        }
        if (reward.reputation > 0) {
            result = result.append(sep).append(reward.reputation)
                    .append(NameResolver.nameOf(22058));
        }
        if (reward.prestige > 0) {
            result = result.append(sep).append(reward.prestige)
                    .append(NameResolver.nameOf(22100));
        }

        return result;
    }

    @Override
    public Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public Rect findById(int id) {
        // Returns null for every id.
        return null;
    }

    @Override
    public void setContent(Actor texture) {
        // intentionally blank
    }

    @Override
    public void queueTask(Action callback) {
        Widget.addTask(this, callback);
    }

    @Override
    public void addChild(Widget child, Action callback) {
        Group.addChild(this, child, callback);
    }

    @Override
    public void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public Actor renderFrame() {
        return null;
    }

    /**
     * Positions and fades clip before the children are drawn, so the stage list is painted over
     * the screen.
     */
    @Override
    public void draw(Canvas2 dc) {

        clip.posX = (short) Widget.originX(this);
        clip.posY = (short) Widget.originY(this);
        clip.alpha = Canvas2.blend(opacity, pointerState);
        clip.draw(dc);
        if (layoutPending) {
            // centre the list on the last entry at or above the current floor
            int targetIndex = villageMap.adapter.size();
            int targetY = 0;
            targetIndex--;
            while (targetIndex >= 0) {
                if (Integer.parseInt(((DungeonStage) villageMap.adapter
                        .get(targetIndex)).dungeonId.value) >= game.floorData
                                .floorId) {
                    // Scroll positions here are scaled by 100: with height 400, itemSize 80 and
                    // index 3, (200 - 40 - 240) * 100 gives -8000. With no matching entry targetY
                    // stays 0.
                    targetY = (villageMap.height
                            / 2
                            - villageMap.itemSize / 2
                            - villageMap.itemSize
                            * targetIndex)
                            * 100;
                    break;
                }
                targetIndex--;
            }
            int maxY = 0;
            // Clamped to the range from (height - contentSize) * 100 up to 0; height 400 and
            // contentSize 1000 allow -60000 to 0, so -8000 stays.
            if (targetY > maxY) {
                targetY = maxY;
            } else {
                maxY = (villageMap.height - villageMap.contentSize)
                        * 100;
                if (targetY < maxY) {
                    targetY = maxY;
                }
            }
            villageMap.scrollPos = targetY;
            // Zeroing velocity keeps leftover scroll motion from moving the list away from the
            // position just set before layoutItems places the items.
            villageMap.scrollVelocity = 0;
            villageMap.layoutItems();
        }

        Group.drawChildren(this, dc);
    }

    @Override
    public void createCopy() {
        // intentionally blank
    }

    @Override
    public int isEnabled() {
        return -1;
    }

    @Override
    public boolean isLocked() {
        return false;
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
        return false;
    }

    /**
     * Switches to scene 0x31 when doorId is non-zero; otherwise builds a MenuScene whose list
     * holds the reachable doors plus the next one, fading it in.
     */
    public static void openVillage() {
        GameState h = GameState.getInstance();
        if (h.floorData.doorId != 0) {
            h.screens.setScene(0x00000031, 1, false);
            return;
        }
        MenuScene villageScene = new MenuScene();
        (villageScene).listener = null;
        (villageScene).stage.loadScreen(0x00000066, -1);
        (villageScene).view = (villageScene).stage
                .createView(0x00000066);
        (villageScene).view.resourceId = 1;
        (villageScene).view.width2 = (short) villageScene.width;
        (villageScene).view.height2 = (short) villageScene.height;
        {
            // This rectangle gives the bounds of the door list added below.
            Rect layoutTemplate = (villageScene).view.computeRect(0x0000000F);
            ObjectList group = (villageScene).game.floorData.furnaceDoors
                    .values();
            ObjectList nodeList = new ObjectList();
            {
                nodeList.addAll(group);
            }
            // The doors are sorted by ItemIdComparator in a separate list; group is then emptied
            // and refilled from it below.
            ViewSorter.sort(nodeList,
                    new ItemIdComparator(), false);
            group.clear();
            int count = nodeList.size();
            // Attribute 9 of the player is compared with each door's level.
            int playerLevel = (villageScene).game.player.attributes.get(9);
            int lastIndex = -1;

            // last door the player has reached and is high enough level for
            for (int i = count - 1; i >= 0; i--) {
                MapArea node = (MapArea) nodeList.get(i);
                {
                    int areaId = Integer.parseInt(node.areaId.value);
                    // Scanning downward, the first passing index sets lastIndex, and lastIndex >=
                    // i then skips every lower index, so lastIndex ends as the highest index whose
                    // areaId is within doorIdMax and whose level the player meets, or -1 if none.
                    if ((areaId > (villageScene).game.floorData.doorIdMax)
                            || (playerLevel < node.level)
                            || (lastIndex >= i)) {
                        continue;
                    }
                    lastIndex = i;
                }
            }

            // One entry past the last reachable door is included, capped at the end: count 5 and
            // lastIndex 2 add indexes 3, 2, 1, 0; lastIndex -1 adds only index 0; count 0 gives -1
            // and adds nothing.
            int firstIndex = lastIndex + 1;
            if (firstIndex >= count) {
                firstIndex = count - 1;
            }
            // Added from high to low index, so group holds the doors in reverse of the sorted
            // order.
            for (int i = firstIndex; i >= 0; i--) {
                MapArea record = (MapArea) nodeList.get(i);
                group.add(record);
            }

            // Choices from the door list go to villageScene with target value 0.
            ChoiceHandler choiceHandler = new ChoiceHandler();
            (choiceHandler).setTarget(villageScene, 0);
            // Item template for the door list, built the same way as the FloorScene template in
            // runTasks.
            FurnaceScene source = new FurnaceScene();
            (source).anim = (source).game.createUiCache();
            (source).anim.loadScreen(0x00000066, -1);
            (source).attach(
                    (source).anim.createView(0x00000066));
            {
                ScrollList list = new ScrollList();
                (villageScene).dialog = list;
                ScrollList.init(list, false, group, source,
                        choiceHandler);

                (villageScene).dialog.scrollPos = 0;
                (villageScene).dialog.spacing = 0;
                (villageScene).dialog.scrollbarWidth = 0;
                Widget.setBounds(
                        (Widget) (villageScene).dialog,
                        layoutTemplate.x,
                        layoutTemplate.y,
                        layoutTemplate.width,
                        layoutTemplate.height);
                Group.addChild(
                        (villageScene), (villageScene).dialog,
                        null);
                // The fade is started on the new scene and then handed to beginInteraction over
                // the scene's full width and height.
                FadeAction feedback = new FadeAction();
                FadeAction.start(feedback, villageScene,
                        false, 6, 0, 255);
                Widget.beginInteraction(
                        villageScene, feedback, 0,
                        0, (villageScene).width,
                        (villageScene).height);
            }
        }
    }

    /**
     * Clears the UI cache made in runTasks, updates the children, then pops a pak cache layer, the
     * counterpart of the pushLayer call made during the first runTasks.
     */
    @Override
    public void update() {
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }
}
