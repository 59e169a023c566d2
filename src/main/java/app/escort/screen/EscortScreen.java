/*
 * Shows the escort map: a background sprite the player can zoom and drag, one icon per escort
 * procession, counters for the escort and rob cooldowns, and popups for a chosen procession or for
 * the reward list. runTasks drives the screen. Its first pass loads layout 92 and the background,
 * sets npcList to null, and requests the procession list and the player's own escort. update later
 * pops the cache layer and clears what that pass created. A two-step state moves the screen from
 * map-only (0) to procession view (1) once the background is loaded and npcList is filled, and
 * only then are icons built. Offsets are in hundredths of mapRegion units, so the full width is
 * width*100; zoom is in ten-thousandths, with 10000 as the base level.
 */
package app.escort.screen;

import engine.Actor;

import app.config.AppState;
import app.config.GameState;

import app.dialog.GameDialog;

import app.escort.command.EscortCommands;
import app.escort.data.EscortRecord;
import app.escort.data.NpcLookup;
import app.escort.data.NpcReward;
import app.escort.data.RefreshConfig;

import app.json.JsonObject;

import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

import app.manor.net.ManorRequests;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Platform2;
import app.mathutil.ObjectList;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.model2.MessageLookup;

import app.anim.FadeAction;

import app.scene.Scene;

import app.sprite.Sprite;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

import app.village.handler.VillageHandler;
import app.village.menu2.VillageMenu;

import m.av.pet.PetTemplates;

import app.stack.ViewSorter;

public final class EscortScreen extends Scene {
    /**
     * Background sprite named "escortBack", fetched on the first runTasks pass and drawn before
     * the icons and the panel.
     */
    public Sprite selectedEscort;
    public ObjectList escortProcession;
    public boolean loaded;
    public UiCache view;
    public LayoutNode panel;
    /**
     * Set once the background's stage has loaded. draw and the state-0 logic wait on it, and
     * mapRegionCopy is only read after it is set.
     */
    public boolean escortActive;
    public GroupElement backButton;
    public TiledImageLayer infoLabel;
    public TiledImageLayer hungerLabel;
    public TiledImageLayer thirstLabel;
    public TiledImageLayer fatigueLabel;
    public Text hungerText;
    public Text thirstText;
    public Text fatigueText;
    public Text moraleText;
    /**
     * Zoom in ten-thousandths, kept by clampZoom within 10000..20000; it also sets the visible
     * span used by every offset clamp.
     */
    public int zoomLevel;
    /**
     * Panel rect 11. Its width and height define the ranges of both offsets.
     */
    public Rect mapRegion;
    /**
     * Bounds of the background sprite, copied once it loads; draw divides by its height.
     */
    public Rect mapRegionCopy;
    /**
     * Center of the view on the map, in hundredths of mapRegion units; it starts at width*50, the
     * middle.
     */
    public int mapOffsetX;
    public int mapOffsetY;
    // the state shown (0: map, 1: processions listed) and the one to enter next pass (-1: none)
    public int state;
    public int pendingState = -1;

    public EscortScreen() {
        super();
        this.selectedEscort = null;
        this.escortProcession = null;
    }

    /**
     * Applies a new zoom kept within 10000..20000. It moves the offsets so the map point at the
     * region center stays put, then clamps them so the view stays within the map. For example, a
     * request of 9000 becomes 10000, and a value equal to the current zoom changes nothing.
     */
    private void clampZoom(int newZoom) {
        if (newZoom < 10000) {
            newZoom = 10000;
        } else if (newZoom > 20000) {
            newZoom = 20000;
        }

        if (newZoom != this.zoomLevel) {
            // Scales each offset's distance from the region center by newZoom/zoomLevel. With
            // width 400, offsetX 24000 (4000 right of center 20000) and zoom 10000→12000, the
            // result is 20000 + 4000*12000/10000 = 24800.
            int offsetX = (this.mapRegion.width * 50)
                    + (((this.mapOffsetX - (this.mapRegion.width * 50)) * newZoom) / this.zoomLevel);
            this.mapOffsetX = offsetX;
            int offsetY = (this.mapRegion.height * 50)
                    + (((this.mapOffsetY - (this.mapRegion.height * 50)) * newZoom) / this.zoomLevel);
            this.mapOffsetY = offsetY;
            this.zoomLevel = newZoom;
            // The left edge (offset minus half the visible span, width*zoom/200) goes to
            // MathUtil.clamp with width*100 minus the whole span, and 0, as its limits; the half
            // span is then added back. With width 400 and zoom 11000, the half span is 22000 and
            // offset 20000 gives edge -2000. The limits are -4000 and 0, so the offset stays
            // 20000.
            offsetX = MathUtil.clamp(
                    offsetX - ((this.mapRegion.width * this.zoomLevel) / 200),
                    (this.mapRegion.width * 100) - ((this.mapRegion.width * this.zoomLevel) / 100),
                    0)
                    + ((this.mapRegion.width * this.zoomLevel) / 200);
            this.mapOffsetX = offsetX;
            // Same clamp on the vertical axis, using the region height.
            offsetY = MathUtil.clamp(
                    offsetY - ((this.mapRegion.height * this.zoomLevel) / 200),
                    (this.mapRegion.height * 100) - ((this.mapRegion.height * this.zoomLevel) / 100),
                    0)
                    + ((this.mapRegion.height * this.zoomLevel) / 200);
            this.mapOffsetY = offsetY;
        }
    }

    @Override
    public final Widget findChild(Text text, boolean nested) {
        return Group.findChildAt(this, text, nested);
    }

    @Override
    public final Rect findById(int value) {
        return null;
    }

    @Override
    public final void update() {
        // Undoes the first runTasks pass: pops the pak cache layer it pushed, clears the UI cache,
        // and empties npcList rather than nulling it.
        Group.updateChildren(this);
        this.game.pakCache.popLayer();
        this.view.clear();
        if (this.game.escorts.npcList != null) {
            this.game.escorts.npcList.clear();
        }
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
        // The same alpha goes to the background and to the panel, so they fade together.
        int drawAlpha = Canvas2.blend(this.opacity, this.pointerState);
        if (this.escortActive) {
            this.selectedEscort.lastFrame = drawAlpha;
            if (this.mapRegion != null) {
                // background scale follows the zoom level
                int minScale = this.screenY * 10000 / this.mapRegionCopy.height;
                int maxScale = this.screenY * 15000 / this.mapRegionCopy.height;
                // scaleBetween gets zoom 10000 paired with minScale, the scale that fits the
                // background's height to the screen, and zoom 20000 paired with maxScale, one and
                // a half times that. For screenY 600 and a background height of 1200, these are
                // 5000 and 7500.
                this.selectedEscort.scaleX = MathUtil.scaleBetween(this.zoomLevel, 10000, minScale, 20000, maxScale);
                this.selectedEscort.scaleY = this.selectedEscort.scaleX;
                // Screen center plus half the offset's distance from the region center, converted
                // from hundredths. screenX 800 with the offset at center gives 400; 2000
                // hundredths right of center gives (40000+1000)/100 = 410.
                int centerX = (this.screenX * 50 + (this.mapOffsetX - this.mapRegion.width * 50) / 2) / 100;
                int centerY = (this.screenY * 50 + (this.mapOffsetY - this.mapRegion.height * 50) / 2) / 100;
                this.selectedEscort.setScreenXY(centerX, centerY);
            } else {
                // Without a region, the background is scaled to fit the screen height and
                // centered.
                this.selectedEscort.scaleX = this.screenY * 10000 / this.mapRegionCopy.height;
                this.selectedEscort.scaleY = this.selectedEscort.scaleX;
                int halfWidth = this.screenX / 2;
                int halfHeight = this.screenY / 2;
                this.selectedEscort.setScreenXY(halfWidth, halfHeight);
            }
            this.selectedEscort.draw(canvas, 0, 0);
        }
        // Icons are drawn over the background, and the panel over both.
        Group.drawChildren(this, canvas);
        this.panel.alpha = drawAlpha;
        this.panel.draw(canvas);
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final boolean isLocked() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final void createCopy() {}

    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final int isEnabled() {
        return 4;
    }

    @Override
    public final void setContent(Actor content) {}

    // time left until robbing is allowed again, never below zero
    public final int getTimeLeft(int now) {
        // robDateline plus the configured cooldown is when robbing opens again. With robDateline
        // 1000, cooldown 600 and now 1300, 300 remain.
        int remaining = this.game.escorts.robDateline + this.game.escorts.refreshConfig.cooldown - now;
        return remaining < 0 ? 0 : remaining;
    }

    @Override
    public final void runTasks() {
        // loaded makes this loading block run once per screen instance.
        if (!this.loaded) {
            Platform2.startLoading();
            this.loaded = true;
            this.game.pakCache.pushLayer();
            this.view = this.game.createUiCache();
            // Layout 92 is loaded and sized to the full screen before any of the findById lookups
            // below.
            this.view.loadScreen(92, -1);
            this.panel = this.view.createView(92);
            this.panel.width2 = (short) this.screenX;
            this.panel.height2 = (short) this.screenY;
            this.mapRegion = this.panel.computeRect(11);
            // Start centered: width*50 is half of the full span, width*100.
            this.mapOffsetX = this.mapRegion.width * 50;
            this.mapOffsetY = this.mapRegion.height * 50;
            this.backButton = (GroupElement) this.panel.findById(52);
            Text proctortag = new Text("escortBack");
            this.selectedEscort = this.game.pakCache.getPakByName(proctortag, null);
            EscortCommands net = this.game.session.escortCommands;
            GameState gameState = GameState.getInstance();
            // Cleared before the request, so the state-0 check waits for the 6603 reply, which
            // EscortCommands.handleCommand turns into a new non-null list.
            gameState.escorts.npcList = null;
            Text category = new Text("villagecp");
            Text type = new Text("escort");
            Text action = new Text("getProcession");
            JsonObject data = new JsonObject();
            AppState appState = AppState.getInstance();
            gameState.session.send(appState.baseUrl, category, type, action, 6603, data, false, true, true, null);
            EscortCommands net2 = this.game.session.escortCommands;
            // Requests the player's own escort as 6609, without a handler; that case reloads
            // escortState.
            EscortCommands.sendGetMyEscort(null);
            this.infoLabel = (TiledImageLayer) this.panel.findById(2);
            this.hungerLabel = (TiledImageLayer) this.panel.findById(9);
            this.thirstLabel = (TiledImageLayer) this.panel.findById(1);
            this.fatigueLabel = (TiledImageLayer) this.panel.findById(8);
            this.hungerText = NpcLookup.getNpcRecord(134316);
            this.thirstText = NpcLookup.getNpcRecord(134307);
            this.fatigueText = NpcLookup.getNpcRecord(134308);
            this.moraleText = NpcLookup.getNpcRecord(134310);
            this.zoomLevel = 10000;
            // State 0 is entered by the pending-state check that follows in this same pass.
            this.pendingState = 0;
            Platform2.setProgress(100);
        }

        Group.layoutChildren(this);
        // A pending state is applied once and then reset to -1, so entering state 1 builds the
        // procession icons only at that moment, not on every pass.
        if (this.pendingState >= 0) {
            this.state = this.pendingState;
            this.pendingState = -1;
            switch (this.state) {
                case 1:
                    this.showProcession();
                    break;
                default:
                    break;
            }
        }

        switch (this.state) {
            case 0:
                // State 0 waits first for the background and then for npcList. Only when both are
                // ready does it ask for state 1, which is entered on the next pass.
                if (this.escortActive) {
                    if (this.game.escorts.npcList != null) {
                        this.pendingState = 1;
                    }
                    break;
                }

                if (this.selectedEscort.stage.isLoaded()) {
                    // The bounds are copied before escortActive turns true, so draw, which checks
                    // escortActive first, finds them set.
                    this.mapRegionCopy = this.selectedEscort.bounds;
                    this.escortActive = true;
                }
                break;
            case 1: {
                int checkTime = this.game.clock.now();
                // While the player's escort is still running, its remaining time fills infoLabel
                // and group 4 is shown. Otherwise hungerLabel shows the robs left: the configured
                // robTimes minus the robTimes used.
                if (this.game.escorts.escortState.escortDateline > checkTime) {
                    Text displayText = Text.formatTime(this.game.escorts.escortState.getRemainingTime(checkTime), 1, 3);
                    this.infoLabel.image = this.hungerText.replace(this.game.placeholder0, displayText);
                    ((GroupElement) this.panel.findById(4)).visible = true;
                    this.infoLabel.visible = true;
                    this.hungerLabel.visible = false;
                } else {
                    int displayValue = this.game.escorts.refreshConfig.robTimes - this.game.escorts.robTimes;
                    Text remainingText = Text.valueOf(displayValue);
                    this.hungerLabel.image = this.thirstText.replace(this.game.placeholder0, remainingText);
                    ((GroupElement) this.panel.findById(4)).visible = false;
                    this.infoLabel.visible = false;
                    this.hungerLabel.visible = true;
                }

                // Escorts left is the configured escortTimes minus the escortTimes used. The
                // cooldown time shows only when some escorts are left and the cooldown is still
                // positive; otherwise the count is shown, and it can be 0.
                int manorId = this.game.escorts.refreshConfig.escortTimes - this.game.escorts.escortTimes;
                int tunnelCount = this.game.escorts.getRemainingCooldown(checkTime);
                boolean showBuff = manorId > 0 && tunnelCount > 0;
                if (showBuff) {
                    Text tunnelText = Text.formatTime(tunnelCount, 1, 3);
                    this.thirstLabel.image = this.fatigueText.replace(this.game.placeholder0, tunnelText);
                    ((GroupElement) this.panel.findById(3)).visible = true;
                    this.thirstLabel.visible = true;
                    this.fatigueLabel.visible = false;
                } else {
                    Text tunnelText = Text.valueOf(manorId);
                    this.fatigueLabel.image = this.moraleText.replace(this.game.placeholder0, tunnelText);
                    ((GroupElement) this.panel.findById(3)).visible = false;
                    this.thirstLabel.visible = false;
                    this.fatigueLabel.visible = true;
                }

                // Back-button visibility is recomputed only while no screen has pending tasks;
                // otherwise it keeps its last value.
                boolean drag = !this.game.screens.hasPendingTasks();
                if (drag) {
                    this.backButton.visible = true;
                    // Visible unless the escort is still running or all robs are used; for
                    // example, robTimes 3 with a limit of 3 hides it.
                    int recheckTime = this.game.clock.now();
                    if (this.game.escorts.escortState.escortDateline > recheckTime) {
                        this.backButton.visible = false;
                    }

                    if (this.game.escorts.robTimes >= this.game.escorts.refreshConfig.robTimes) {
                        this.backButton.visible = false;
                    }
                }

                // Holding input 16 zooms out by a tenth per pass, and input 64 zooms in by the
                // inverse; at 10000, the 9000 asked for is raised back to 10000.
                if (Input.isHeld(16)) {
                    this.clampZoom(this.zoomLevel * 9 / 10);
                }

                if (Input.isHeld(64)) {
                    this.clampZoom(this.zoomLevel * 10 / 9);
                }

                if (Input.hasZoom()) {
                    // zoomDelta is a factor in ten-thousandths of the current zoom, so 12000 at
                    // zoom 15000 asks for 18000. The break skips panel actions and dragging for
                    // this pass, but dispatchInput still runs.
                    this.clampZoom(Input.zoomDelta() * this.zoomLevel / 10000);
                    break;
                }

                // The value from renderFrame picks the action. 3 and 4 offer to pay off the rob
                // and escort cooldowns, and 52 opens the reward list. Any other value falls
                // through to map dragging and icon clicks.
                switch (this.panel.renderFrame()) {
                    case 3: {
                        // With stale manor data the manor is refreshed and the action dropped;
                        // each panel action starts with this same check.
                        if (this.game.isManorStale()) {
                            this.game.sound.play(13);
                            ManorRequests resetNet = this.game.session.buildingModule;
                            ManorRequests.refreshManor();
                            break;
                        }
                        this.game.sound.play(0);
                        // The dialog's listener is a mode-1 task, which checks time, price and
                        // gold again when it runs. The price shown here comes from getTimeLeft at
                        // this moment.
                        ClearCooldownTask clearTask = new ClearCooldownTask();
                        clearTask.setup(this, 1);
                        int timerText = this.getTimeLeft(this.game.clock.now());
                        int availableMoney = this.game.cooldownPrices.priceFor(timerText);
                        Text iconText = PetTemplates.findPet(330630);
                        Text costText = Text.valueOf(availableMoney);
                        Text msgText = iconText.replace(this.game.placeholder0, costText);
                        GameDialog dialog = new GameDialog();
                        Text clearTimeText = MessageLookup.getMessage(438918);
                        dialog.showWithListeners(clearTimeText, msgText, 6, clearTask, null);
                        break;
                    }
                    case 4: {
                        if (this.game.isManorStale()) {
                            this.game.sound.play(13);
                            ManorRequests resetNet = this.game.session.buildingModule;
                            ManorRequests.refreshManor();
                            break;
                        }
                        this.game.sound.play(0);
                        ClearCooldownTask clearTask = new ClearCooldownTask();
                        // Mode 0 pays off the player's own escort cooldown, priced from its
                        // remaining time.
                        clearTask.setup(this, 0);
                        int currentTime = this.game.clock.now();
                        int timerText = this.game.escorts.escortState.getRemainingTime(currentTime);
                        int availableMoney = this.game.cooldownPrices.priceFor(timerText);
                        Text iconText = PetTemplates.findPet(330630);
                        Text costText = Text.valueOf(availableMoney);
                        Text msgText = iconText.replace(this.game.placeholder0, costText);
                        GameDialog dialog = new GameDialog();
                        Text clearTimeText = MessageLookup.getMessage(438918);
                        dialog.showWithListeners(clearTimeText, msgText, 6, clearTask, null);
                        break;
                    }
                    case 52: {
                        if (this.game.isManorStale()) {
                            this.game.sound.play(13);
                            ManorRequests resetNet = this.game.session.buildingModule;
                            ManorRequests.refreshManor();
                            break;
                        }
                        this.game.sound.play(0);
                        // Hidden here; the state-1 code sets it again on passes where no screen
                        // has pending tasks.
                        this.backButton.visible = false;
                        ClearCooldownTask clearTask = new ClearCooldownTask();
                        clearTask.setup(this, 3);
                        VillageMenu menu = new VillageMenu();
                        menu.listener = clearTask;
                        menu.layers.loadScreen(95, -1);
                        menu.layout = menu.layers.createView(95);
                        menu.layout.width2 = (short) menu.screenX;
                        menu.layout.height2 = (short) menu.screenY;
                        menu.priceLabel = (TiledImageLayer) menu.layout.findById(12);
                        menu.totalLabel = (TiledImageLayer) menu.layout.findById(13);
                        menu.messageText = menu.priceLabel.image;
                        menu.costText = NpcLookup.getNpcRecord(134309);
                        // Each reward fills slot index+6 with its portrait and slot index+16 with
                        // its name, so layout 95 needs a pair of slots for every entry in
                        // npcRewards.
                        int itemCount = menu.game.escorts.npcRewards.size();

                        for (int index = 0; index < itemCount; index++) {
                            NestedEffectLayer iconView = (NestedEffectLayer) menu.layout.findById(index + 6);
                            NpcReward reward = (NpcReward) menu.game.escorts.npcRewards.get(index);
                            int iconOffset = reward.getPortraitOffset();
                            iconView.effect = menu.game.pakCache.getPakById(iconOffset, null);
                            // Portraits are drawn at 2500 out of the 10000 used as full scale in
                            // the hit-box math.
                            iconView.effect.scaleX = 2500;
                            iconView.effect.scaleY = 2500;
                            TiledImageLayer nameView = (TiledImageLayer) menu.layout.findById(index + 16);
                            Text nameText = reward.getNpcEntry();
                            nameView.image = nameText;
                        }

                        menu.layoutItems();
                        FadeAction fade = new FadeAction();
                        // The menu fades from alpha 0 to 255 and takes input over the whole
                        // screen.
                        FadeAction.start(fade, menu, false, 6, 0, 255);
                        Widget.beginInteraction(menu, fade, 0, 0, menu.screenX, menu.screenY);
                        break;
                    }
                    default:
                        // Dragging moves the offset by the drag in pixels times 100 and reuses
                        // clampZoom's edge clamp. The break means a dragging pass never tests for
                        // clicks.
                        if (Input.isDragging()) {
                            int dragX = Input.getDragDx();
                            int dragY = Input.getDragDy();
                            if (dragX != 0) {
                                this.mapOffsetX = MathUtil.clamp(
                                        dragX * 100 + (this.mapOffsetX - this.mapRegion.width * this.zoomLevel / 200),
                                        this.mapRegion.width * 100 - this.mapRegion.width * this.zoomLevel / 100,
                                        0)
                                        + this.mapRegion.width * this.zoomLevel / 200;
                            }

                            if (dragY != 0) {
                                this.mapOffsetY = MathUtil.clamp(
                                        this.mapOffsetY - this.mapRegion.height * this.zoomLevel / 200 + dragY * 100,
                                        this.mapRegion.height * 100 - this.mapRegion.height * this.zoomLevel / 100,
                                        0)
                                        + this.mapRegion.height * this.zoomLevel / 200;
                            }
                            break;
                        }

                        if (Input.wasClicked()) {
                            // topmost icon first
                            for (int index = this.children.size() - 1; index >= 0; index--) {
                                // showProcession adds only VillageView children, which this cast
                                // relies on.
                                VillageView icon = (VillageView) this.children.get(index);
                                Sprite iconSprite = icon.view;
                                Rect hitBox = new Rect();
                                int scaledX = iconSprite.bounds.x;
                                int scaleX = iconSprite.scaleX;
                                // The hit box is the sprite's bounds scaled by scale/10000 and
                                // moved to its screen position. bounds.x -20 at scale 5000 with
                                // screenX 300 gives x 290.
                                hitBox.x = (scaledX * scaleX) / 10000;
                                int scaledY = iconSprite.bounds.y;
                                int scaleY = iconSprite.scaleY;
                                hitBox.y = (scaledY * scaleY) / 10000;
                                hitBox.width = iconSprite.bounds.width * iconSprite.scaleX / 10000;
                                hitBox.height = iconSprite.bounds.height * iconSprite.scaleY / 10000;
                                hitBox.x += icon.view.screenX;
                                hitBox.y += icon.view.screenY;
                                // The first icon hit opens its popup and ends the search, so icons
                                // below it are ignored.
                                if (Input.isInside(hitBox.x, hitBox.y, hitBox.width, hitBox.height)) {
                                    VillageHandler villageHandler = new VillageHandler();
                                    EscortRecord targetRecord = icon.data;
                                    villageHandler.scene = targetRecord;
                                    villageHandler.ui.loadScreen(94, -1);
                                    villageHandler.config = villageHandler.ui.createView(94);
                                    villageHandler.config.width2 = (short) villageHandler.screenX;
                                    villageHandler.config.height2 = (short) villageHandler.screenY;
                                    villageHandler.session = (TextureElement) villageHandler.config.findById(15);
                                    TiledImageLayer skinGroupName = (TiledImageLayer) villageHandler.config.findById(3);
                                    Text entry = targetRecord.ownerName;
                                    Text formatName = skinGroupName.image.replace(villageHandler.game.placeholder0, entry);
                                    skinGroupName.image = formatName;
                                    // In the info text, placeholders 0..3 receive the owner's
                                    // level, the NPC entry, the times robbed and the configured
                                    // robbed limit.
                                    TextLayer villageInfo = (TextLayer) villageHandler.config.findById(1);
                                    Text constantProtectCount = Text.valueOf(targetRecord.ownerLevel);
                                    Text constantProtectText = NpcLookup.getNpcRecord(134313);
                                    Text formattedCount = constantProtectText.replace(villageHandler.game.placeholder0, constantProtectCount);
                                    Text currentProtectCount = targetRecord.npc.getNpcEntry();
                                    Text formattedCurrent = formattedCount.replace(villageHandler.game.placeholder1, currentProtectCount);
                                    Text constantDefenseCount = Text.valueOf(targetRecord.robbedTimes);
                                    Text formattedProtect = formattedCurrent.replace(villageHandler.game.placeholder2, constantDefenseCount);
                                    int constantAidCount = villageHandler.game.escorts.refreshConfig.robbedTimes;
                                    Text constantAidText = Text.valueOf(constantAidCount);
                                    Text formattedTitle = formattedProtect.replace(villageHandler.game.placeholder3, constantAidText);
                                    villageInfo.text = formattedTitle;
                                    TiledImageLayer appVersionLabel = (TiledImageLayer) villageHandler.config.findById(2);
                                    // For the player's own procession, placeholders 5 and 6 show
                                    // the actual reputation and money of escortState, and label 2
                                    // is hidden.
                                    if (targetRecord.ownerId == villageHandler.game.player.userId) {
                                        Text appVersionName = villageHandler.game.texts.strings.escortOwnerText;
                                        villageInfo.text = villageInfo.text.replace(villageHandler.game.placeholder4, appVersionName);
                                        Text hungerPoolValue = Text.valueOf(villageHandler.game.escorts.escortState.reputation);
                                        villageInfo.text = villageInfo.text.replace(villageHandler.game.placeholder5, hungerPoolValue);
                                        Text thirstPoolValue = Text.valueOf(villageHandler.game.escorts.escortState.money);
                                        villageInfo.text = villageInfo.text.replace(villageHandler.game.placeholder6, thirstPoolValue);
                                        appVersionLabel.visible = false;
                                    } else {
                                        // rewards shrink by a percentage for every levelSpan levels the player stands above the owner
                                        GameState gameState = GameState.getInstance();
                                        int coins = gameState.getLevel();
                                        RefreshConfig refreshConfig = gameState.escorts.refreshConfig;
                                        int loadedAt = targetRecord.ownerLevel;
                                        // Money reward: pool = money*baseProfitRate/100, steps =
                                        // (player level - owner level)/levelSpan, floored at 0,
                                        // and the result is pool minus
                                        // steps*pool*decreaseProfitRate/100, also floored at 0.
                                        // For money 1000, rate 50, levels 45 and 30, levelSpan 5
                                        // and a decrease rate of 10: pool 500, 3 steps, decay 150,
                                        // and 350 shown.
                                        int moneyPool = targetRecord.money * refreshConfig.baseProfitRate / 100;
                                        int elapsed = coins - loadedAt;
                                        // Integer division truncates, so 14 levels above with
                                        // levelSpan 5 counts as 2 steps; a levelSpan of 0 throws
                                        // an ArithmeticException here.
                                        elapsed /= refreshConfig.levelSpan;
                                        if (elapsed < 0) {
                                            elapsed = 0;
                                        }

                                        int hunger = elapsed;
                                        int decay = hunger * moneyPool * refreshConfig.decreaseProfitRate / 100;
                                        int hungerProjected = moneyPool - decay;
                                        if (hungerProjected < 0) {
                                            hungerProjected = 0;
                                        }

                                        GameState gameState2 = GameState.getInstance();
                                        int coins2 = gameState2.getLevel();
                                        RefreshConfig refreshConfig2 = gameState2.escorts.refreshConfig;
                                        int loadedAt2 = targetRecord.ownerLevel;
                                        // The same formula, applied to the owner's reputation.
                                        int moneyPool2 = targetRecord.reputation * refreshConfig2.baseProfitRate / 100;
                                        int elapsed2 = coins2 - loadedAt2;
                                        elapsed2 /= refreshConfig2.levelSpan;
                                        if (elapsed2 < 0) {
                                            elapsed2 = 0;
                                        }

                                        int thirst = elapsed2;
                                        int decay2 = thirst * moneyPool2 * refreshConfig2.decreaseProfitRate / 100;
                                        int thirstProjected = moneyPool2 - decay2;
                                        if (thirstProjected < 0) {
                                            thirstProjected = 0;
                                        }

                                        Text seedName = villageHandler.game.texts.strings.escortOtherText;
                                        villageInfo.text = villageInfo.text.replace(villageHandler.game.placeholder4, seedName);
                                        // Placeholder 5 gets the reputation projection and
                                        // placeholder 6 the money one, the same order as the
                                        // own-procession branch.
                                        Text hungerText = Text.valueOf(thirstProjected);
                                        villageInfo.text = villageInfo.text.replace(villageHandler.game.placeholder5, hungerText);
                                        Text thirstText = Text.valueOf(hungerProjected);
                                        villageInfo.text = villageInfo.text.replace(villageHandler.game.placeholder6, thirstText);
                                        appVersionLabel.visible = true;
                                    }

                                    GroupElement escortButton = (GroupElement) villageHandler.config.findById(52);
                                    // The escort button, id 52, is hidden on the player's own
                                    // procession.
                                    if (villageHandler.game.player.userId == targetRecord.ownerId) {
                                        escortButton.visible = false;
                                    } else {
                                        escortButton.visible = true;
                                    }

                                    // center the popup on the icon and keep it on screen
                                    int halfWidth = villageHandler.config.width2 >> 1;
                                    // The popup is centered on the hit box's top-left corner, not
                                    // on its middle, and each axis is pulled back inside the
                                    // screen. For example, width 200 with hitBox.x 50 gives -50,
                                    // which is moved to 0.
                                    int halfHeight = villageHandler.config.height2 >> 1;
                                    int newX = hitBox.x - halfWidth;
                                    int newY = hitBox.y - halfHeight;
                                    int right = villageHandler.config.width2 + newX;
                                    int bottom = villageHandler.config.height2 + newY;
                                    if (newX < 0) {
                                        newX = 0;
                                    } else if (right > villageHandler.screenX) {
                                        newX = villageHandler.screenX - villageHandler.config.width2;
                                    }

                                    if (newY < 0) {
                                        newY = 0;
                                    } else if (bottom > villageHandler.screenY) {
                                        newY = villageHandler.screenY - villageHandler.config.height2;
                                    }

                                    villageHandler.config.posX = (short) newX;
                                    villageHandler.config.posY = (short) newY;
                                    FadeAction fade = new FadeAction();
                                    FadeAction.start(fade, villageHandler, false, 6, 0, 255);
                                    Widget.beginInteraction(villageHandler, fade, 0, 0, villageHandler.screenX, villageHandler.screenY);
                                    break;
                                }
                            }
                        }
                        break;
                }
                break;
            }
            default:
                break;
        }

        // Input goes to the children on every pass, including passes that broke out early above.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return true;
    }

    /**
     * Rebuilds the icons from npcList, which must be non-null. It sorts the list with
     * ProcessionOrderComparator, removes the current children, recenters the view, and adds one
     * VillageView per record using the sprite for its NPC portrait.
     */
    public final void showProcession() {
        ProcessionOrderComparator comparator = new ProcessionOrderComparator();
        ViewSorter.sort(this.game.escorts.npcList, comparator, false);
        int childCount = this.children.size();

        int mapWidth;
        for (mapWidth = 0; mapWidth < childCount; ++mapWidth) {
            Widget child = (Widget) this.children.get(mapWidth);
            Group.removeChild(this, child, null);
        }

        // Recentering drops any drag offset, but zoomLevel is left unchanged.
        mapWidth = this.mapRegion.width * 100;
        this.mapOffsetX = mapWidth / 2;
        this.mapOffsetY = this.mapRegion.height * 100 / 2;
        int recordCount = this.game.escorts.npcList.size();

        for (childCount = 0; childCount < recordCount; ++childCount) {
            EscortRecord record = (EscortRecord) this.game.escorts.npcList.get(childCount);
            VillageView view = new VillageView();
            view.game = GameState.getInstance();
            view.data = record;
            int iconOffset = record.npc.getPortraitOffset();
            view.view = view.game.pakCache.getPakById(iconOffset, null);
            // Icons are added in list order, so the click loop in runTasks tests later records
            // first.
            Group.addChild(this, view, null);
        }
    }

}
