/*
 * Drives the forge scene. On the first runTasks it builds the screen layout, caches the four
 * material slots and creates the recipe ScrollList over game.artifacts.forgeList. After that, each
 * frame reads the clicked element id to go back, forge or offer a diamond forge. refresh shows the
 * selected recipe and rebuilds the shared allowed and totalCost fields through updateSlot. The
 * click cases then read those fields, after checkRequirements has checked gold, level and the
 * artifact count. draw does nothing until loaded is set.
 */
package app.village.forge;

import app.main.HomeScreen;
import app.screen.GameScreen;
import app.screen.GameSnapshot;
import app.village.artifact.ArtifactRequests;
import com.game.artifact.AttributeEntry;
import com.game.artifact.ForgeRecipe;
import com.game.artifact.LabelLookup;
import m.cf.vip.VipRewardItem;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import engine.Actor;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Widget;
import app.ui.Group;

/**
 * Forge screen: lists forge recipes and shows the selected recipe's cost,
 * level requirement and materials.
 *
 * Layout screen 87. Clicks: 21 back, 22 forge, 23 forge paying diamonds
 * for the missing materials.
 */
public final class ForgeScreen extends Scene {
    // === Fields ===
    public ForgeRecipe selected;
    /**
     * This UI cache holds screen 87 and is cleared on every update.
     */
    public UiCache screen;
    /**
     * Rect of layout element 2; draw uses it each frame as the recipe list's bounds.
     */
    public Rect title;
    /**
     * True only when every shown material is fully owned; refresh resets it and updateSlot clears
     * it.
     */
    public boolean allowed;
    /**
     * The effect layers of elements 6 to 9, one per material slot, are passed to updateSlot and to
     * the camera adjustment in draw.
     */
    public NestedEffectLayer slot1Button;
    public NestedEffectLayer slot2Button;
    public NestedEffectLayer slot3Button;
    public NestedEffectLayer slot4Button;
    public Rect slot1Label;
    public Rect slot2Label;
    public Rect slot3Label;
    public Rect slot4Label;
    public ScrollList forgeTree;
    /**
     * Set on the first runTasks; it guards the one-time setup and keeps draw from touching the
     * fields before they exist.
     */
    public boolean loaded;
    /**
     * Sum of the missing material units across the slots. The diamond price is totalCost times
     * stuffPrice: missing 2 and 1 units at a price of 5 gives 15.
     */
    public int totalCost;
    public LayoutNode layout;

    @Override
    public final Widget findChild(Text name, boolean dig) { return Group.findChildAt(this, name, dig); }
    @Override
    public final Rect findById(int index) {
        return null;
    }
    @Override
    public final Actor renderFrame() {
        return null;
    }
    @Override
    public final void runTasks() {
        if (!loaded) {
            // First time init
            loaded = true;
            game.pakCache.pushLayer();
            // Setup order matters: the cache and view come first, then the rects and slots, then
            // the list, and refresh runs last, because refresh reads the list and the layout.
            UiCache cache = game.createUiCache();
            screen = cache;
            cache.loadScreen(87, -1); // screen 87
            layout = screen.createView(87);
            // The layout is sized to the whole scene.
            layout.width2 = (short)screenX;
            layout.height2 = (short)screenY;
            title = layout.computeRect(2); // list area

            // Cache slot effect layers
            slot1Button = (NestedEffectLayer)layout.findById(6);
            slot2Button = (NestedEffectLayer)layout.findById(7);
            slot3Button = (NestedEffectLayer)layout.findById(8);
            slot4Button = (NestedEffectLayer)layout.findById(9);
            // Cache slot rects
            slot1Label = layout.computeRect(6);
            slot2Label = layout.computeRect(7);
            slot3Label = layout.computeRect(8);
            slot4Label = layout.computeRect(9);

            // A prototype cell gets its own cache and view of screen 87; the list creates its
            // other cells by copying this one through newCell.
            ArtifactScene inner = new ArtifactScene();
            UiCache elemCache = inner.game.createUiCache();
            inner.cache = elemCache;
            elemCache.loadScreen(87, -1);
            LayoutNode node = inner.cache.createView(87);
            inner.layout = node;
            inner.setLayout(node);
            ForgeClickHandler fc = new ForgeClickHandler();
            // Action 1 makes the list's listener call refresh when it completes.
            fc.setTarget(this, 1);
            ScrollList list = new ScrollList();
            forgeTree = list;
            ScrollList.init(list, false, game.artifacts.forgeList, inner, fc);
            forgeTree.syncItems();
            // An empty recipe list leaves selectedIndex unchanged; refresh returns early while
            // that index is negative.
            if (forgeTree.adapter.size() > 0) {
                forgeTree.selectedIndex = 0;
            }
            Group.addChild(this, forgeTree, null);
            refresh();
        }
        Group.layoutChildren(this);
        // Clicks are handled only while no tasks are pending.
        if (!Widget.hasPending(this)) {
            switch (layout.renderFrame()) {
                case 21: // Back button
                    game.sound.play(0);
                    // The scene switches to scene 21 only when HomeScreen.checkStartup allows it;
                    // otherwise only the click sound plays.
                    if (HomeScreen.checkStartup()) {
                        GameScreen gs = (GameScreen) game.screens.setScene(21, 1, false);
                        GameSnapshot snap = new GameSnapshot();
                        snap.setState(null, null, 4);
                        gs.setContent(snap);
                    }
                    break;
                case 22: { // Forge with own materials
                    // checkRequirements shows its own popup on failure, so this case only plays
                    // the error sound.
                    if (!checkRequirements()) {
                        game.sound.play(13);
                        break;
                    }
                    // allowed comes from the most recent refresh, so a shortage found there blocks
                    // the free forge.
                    if (!allowed) {
                        // Not enough materials -- show popup
                        game.sound.play(13);
                        MatchScreen dlg = new MatchScreen();
                        Text formatted = NameResolver.nameOf(22074);
                        dlg.castSpell(formatted, 6, 1, null);
                        break;
                    }
                    game.sound.play(0);
                    ForgeCallback callback = new ForgeCallback();
                    callback.owner = this;
                    ArtifactRequests.sendForge(callback, 0, selected.forgeId);
                    // The screen is refreshed right after sending; ForgeCallback refreshes it
                    // again when the 7300 reply arrives.
                    refresh();
                    break;
                }
                case 23: { // Forge paying diamonds for missing materials
                    if (!checkRequirements()) {
                        game.sound.play(13);
                        break;
                    }
                    game.sound.play(0);
                    ForgeClickHandler fc = new ForgeClickHandler();
                    fc.setTarget(this, 2);
                    // The confirmation text shows totalCost times stuffPrice. The diamonds are
                    // checked and the forge is sent only when the dialog completes
                    // ForgeClickHandler's action 2.
                    int costAmount = totalCost;
                    int diamondRate = game.artifacts.stuffPrice;
                    Text formatted = Text.valueOf(costAmount * diamondRate);
                    Text displayText = LabelLookup.lookup(179379);
                    Text msg = displayText.replace(game.placeholder0, formatted);
                    GameDialog dialog = new GameDialog();
                    dialog.showWithListeners(LabelLookup.lookup(179381), msg, 6, fc, null);
                    break;
                }
                default:
                    // no-op
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    private boolean checkRequirements() {
        // The checks run in order: gold, then level, then artifact count. The first failure shows
        // its popup and returns false, and a null selection returns false without a popup.
        boolean ok = false;
        if (selected == null) {
            return ok;
        }
        // needLevels (the gold each kind asks) is indexed by forgeId minus 0x79, so forgeId must be 0x79 or more and within
        // the table; forgeId 0x7B uses index 2.
        int tier = selected.forgeId - 0x79;
        int goldCost = game.artifacts.needLevels.get(tier);
        if (game.getGold() < goldCost) {
            // Not enough gold -- show popup
            MatchScreen dlg = new MatchScreen();
            dlg.castSpell(NameResolver.nameOf(22056), 6, 1, null);
        } else if (game.player.attributes.get(3) < selected.forgeLevel) {
            // Level too low -- show popup
            MatchScreen dlg = new MatchScreen();
            dlg.castSpell(NameResolver.nameOf(22066), 6, 1, null);
        } else if (game.artifacts.count() > 11) {
            // Too many artifacts -- show popup
            MatchScreen dlg = new MatchScreen();
            dlg.castSpell(NameResolver.nameOf(22080), 6, 1, null);
        } else {
            ok = true;
        }
        return ok;
    }

    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final void update() {
        // The screen cache is cleared and the children updated before the pak cache layer is
        // popped.
        screen.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void setContent(Actor obj) {
    }

    @Override
    public final void queueTask(Action t) { Widget.addTask(this, t); }

    @Override
    public final void draw(Canvas2 canvas) {
        // Before setup the slot layers and rects are still null, so nothing is drawn.
        if (!loaded) return;

        // Only the slots that updateSlot made visible get the camera adjustment against their
        // cached rect.
        if (slot1Button.visible) {
            GameState.adjustCamera(slot1Button, slot1Label, 3);
        }
        if (slot2Button.visible) {
            GameState.adjustCamera(slot2Button, slot2Label, 3);
        }
        if (slot3Button.visible) {
            GameState.adjustCamera(slot3Button, slot3Label, 3);
        }
        if (slot4Button.visible) {
            GameState.adjustCamera(slot4Button, slot4Label, 3);
        }

        layout.posX = (short)Widget.originX(this);
        layout.posY = (short)Widget.originY(this);
        layout.alpha = Canvas2.blend(opacity, pointerState);
        layout.draw(canvas);

        // Place the recipe list in the list area
        if (forgeTree != null) {
            // The list bounds are reapplied on every draw from the rect of element 2.
            Widget.setBounds(forgeTree, title.x, title.y, title.width, title.height);
        }
        Group.drawChildren(this, canvas);
    }

    // === Helpers ===

    /**
     * Shows or hides one material slot and fills in the material's name,
     * owned/required count and effect.
     */
    private void updateSlot(int materialIndex, int slotId, NestedEffectLayer slotBar, int slotQuality, int descSlot) {
        // The frame, effect and both labels are hidden first, so slots past the recipe's material
        // count stay hidden. A recipe with two materials shows slots 0 and 1 and hides slots 2 and
        // 3.
        int count = selected.materials.size();
        LayoutElement frame = layout.findById(slotId);
        frame.visible = false;
        slotBar.visible = false;
        TiledImageLayer nameLabel = (TiledImageLayer)layout.findById(slotQuality);
        nameLabel.visible = false;
        TiledImageLayer countLabel = (TiledImageLayer)layout.findById(descSlot);
        countLabel.visible = false;
        if (count > materialIndex) {
            frame.visible = true;
            slotBar.visible = true;
            nameLabel.visible = true;
            countLabel.visible = true;

            AttributeEntry entry = (AttributeEntry)selected.materials.get(materialIndex);
            nameLabel.image = game.nameTable.nameOf(entry.attrId);

            int owned = game.giftCounter.getCount(entry.attrId);
            // With 1 owned and 3 required, totalCost grows by 2, allowed becomes false and the
            // label reads "1 / 3". The originX value used here is the same one refresh uses for
            // unmet gold and level.
            if (owned < entry.attrValue) {
                // Missing materials add to the diamond cost
                totalCost = entry.attrValue - owned + totalCost;
                countLabel.originX = -59392;
                allowed = false;
            } else {
                countLabel.originX = -14397440;
                // owned is capped at the requirement, so holding 5 of 3 reads "3 / 3".
                owned = entry.attrValue;
            }

            countLabel.image = Text.valueOf(owned);
            Text sep = new Text(" / ");
            countLabel.image = countLabel.image.append(sep);
            Text suffix = Text.valueOf(entry.attrValue);
            countLabel.image = countLabel.image.append(suffix);

            Text nameKey = Text.valueOf(entry.attrId);
            // The slot's effect pak is looked up by the material's attrId.
            slotBar.effect = game.pakCache.getPakByName(nameKey, null);
        }
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final void addChild(Widget child, Action cb) { Group.addChild(this, child, cb); }

    @Override
    public final void createCopy() {}

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public final void removeChild(Widget node, Action cb) { Group.removeChild(this, node, cb); }

    @Override
    public final int isEnabled() {
        return -1;
    }

    public final void refresh() {
        int equipId;
        int tierVal;
        boolean sufficient;
        VipRewardItem propTab;
        TiledImageLayer qualityIcon;

        int idx = forgeTree.selectedIndex;
        // A negative selection leaves every shown value and both fields as they were.
        if (idx < 0) return;

        // Both fields must be reset before the updateSlot calls, because those calls only add to
        // totalCost and only ever clear allowed.
        allowed = true;
        totalCost = 0;
        selected = (ForgeRecipe)forgeTree.adapter.get(idx);

        ((TiledImageLayer)layout.findById(18)).image = game.nameTable.nameOf(selected.forgeId);
        NestedEffectLayer effectLayer = (NestedEffectLayer)layout.findById(3);
        effectLayer.effect = game.pakCache.getPakByName(Text.valueOf(selected.forgeId), null);

        // This uses the same forgeId offset into needLevels as checkRequirements, so both show and
        // check the same gold amount.
        equipId = selected.forgeId - 0x79;  // tier index
        tierVal = game.artifacts.needLevels.get(equipId);
        TiledImageLayer tierBarLayer = (TiledImageLayer)layout.findById(19);
        tierBarLayer.image = LabelLookup.lookup(179382).replace(game.placeholder0, Text.valueOf(tierVal));
        // The gold label takes the shortage originX when the player's gold is below the needed
        // amount, and the normal one otherwise.
        if (game.getGold() < tierVal) {
            tierBarLayer.originX = -59392;
        } else {
            tierBarLayer.originX = -14397440;
        }

        qualityIcon = (TiledImageLayer)layout.findById(20);
        // The level label is the level prefix followed by the recipe's forgeLevel.
        qualityIcon.image = game.texts.strings.levelPrefix;
        qualityIcon.image = qualityIcon.image.append(selected.forgeLevel);
        if (game.player.attributes.get(3) < selected.forgeLevel) {
            qualityIcon.originX = -59392;
        } else {
            qualityIcon.originX = -14397440;
        }

        // Each call maps one material index to its slot: frame elements 24 to 27, effect layers 6
        // to 9, name labels 10 to 13 and count labels 14 to 17.
        updateSlot(0, 24, slot1Button, 10, 14);
        updateSlot(1, 25, slot2Button, 11, 15);
        updateSlot(2, 26, slot3Button, 12, 16);
        updateSlot(3, 27, slot4Button, 13, 17);

        // Diamond forge button: shown when the VIP level allows it and materials are missing
        GroupElement equipBtn = (GroupElement)layout.findById(23);
        equipBtn.visible = false;

        // Player attribute 12 selects a VIP row. The diamond button (element 23) appears only when
        // that row's counter 22 is nonzero and at least one material is short.
        idx = game.player.attributes.get(12);
        propTab = (VipRewardItem)game.vip.vipItems.get(idx);
        if (propTab.counters.get(22) != 0 && !allowed) {
            sufficient = true;
        } else {
            sufficient = false;
        }
        if (sufficient) {
            equipBtn.visible = true;
        }
    }

}
