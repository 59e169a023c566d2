/*
 * Drives the magic-space panel for one target pet: it shows the pet, its experience bar and five
 * selectable options whose ids run from 166 to 170 in game.magicSpace.npcId, and it reacts each
 * frame to the value returned by layoutNode.renderFrame. Depending on that value it pops up an
 * option's info, opens a paid refresh confirmation handled by NpcRefreshAction, closes with a
 * fade, or applies the current option's experience. Applying computes the resulting level with
 * findSpellSlot, checks it against maxLevel and the player level, updates the pet locally and
 * sends request 7102. The caller must set layoutNode, target, bounds9, label, labelFont and menu
 * before refreshSpellIcons or runTasks run.
 */
package game.village.magic;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout.AnchorPanel;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.model2.PetSlotStats;
import app.records.RecordEntry;
import app.records.RecordTable;
import app.stack.ViewStack;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.au.magicspace.CellNames;
import m.au.magicspace.ItemRecord;
import m.au.magicspace.NpcEntry;
import m.au.netsync.ServerMessageHandler;

public final class MagicPanel extends Group {
    /**
     * Area of the experience bar; its x, y and height are used as they are, and its width is the
     * full-bar width scaled down by the pet's experience.
     */
    public Rect bounds9;
    /**
     * Pet whose experience is raised; its petId is used for the level-table walk and is sent in
     * the 7102 request.
     */
    public Pet target;
    /**
     * Sent unchanged as one of the values in the 7102 query.
     */
    public int magicIndex;
    /**
     * Template in which game.placeholder0 is replaced by an option's experience value.
     */
    public Text label;
    /**
     * Template in which game.placeholder0 is replaced by the current option's name.
     */
    public Text labelFont;
    /**
     * Its selection is cleared whenever the panel closes or applies an option.
     */
    public VillageScreen menu;
    public LayoutNode layoutNode;
    /**
     * Cleared on every update before the children are updated.
     */
    public UiCache scene;

    public MagicPanel() {
        // Pairs with the popLayer at the end of update.
        game.pakCache.pushLayer();
        this.scene = game.createUiCache();
    }

    /**
     * Adds village_exp to the pet's current in-level experience and walks up the level table while
     * the pooled experience pays for the next row, returning the final level at index 0 and the
     * leftover experience at index 1. Each row costs at least 1, so the loop always ends. Example:
     * level 3 with 40 experience plus 100 gives 140; if row 3 costs 100 and row 4 costs 120, the
     * result is level 4 with 40 left. The pet from findActivePet is dereferenced without a null
     * check.
     */
    private IntList findSpellSlot(final int magic_id, final int village_exp) {
        final Pet magic_pet = game.petData.pets.findActivePet(magic_id);
        final IntList result = new IntList();
        int level = magic_pet.getLevelExp();
        int level_index = magic_pet.getLevel();
        int exp = level + village_exp;
        // carry the experience over as many levels as it pays for, each at its own row of the
        // level table; past the table's last row no further level is paid for
        while (true) {
            final PetSlotStats row = game.petData.petSlots.getSlotAt(level_index);
            if (row == null) {
                break;
            }
            final int cost = Math.max(1, row.getStat2());
            if (exp < cost) {
                break;
            }
            ++level_index;
            exp -= cost;
        }
        result.add(level_index);
        result.add(exp);
        return result;
    }

    /**
     * Shows a timed popup for one option: the option's name from npcs, a "|" separator, then label
     * with the option's experience value, placed on the layout rect of icon_id. icon_id is a
     * layout element id, npc_id an index into game.magicSpace.npcs and item_id an option id from
     * 166 to 170 as lookupSpellValue expects.
     */
    private void showSpellInfo(final int icon_id, final int npc_id, final int item_id) {
        game.sound.play(0);
        final Text splitter = new Text("|");
        final Rect pos = this.layoutNode.computeRect(icon_id);
        final NpcEntry entry = (NpcEntry)game.magicSpace.npcs.get(npc_id);
        final Text spell_text = game.nameTable.nameOf(entry.npcId).append(splitter);
        final Text value_text = Text.valueOf(this.lookupSpellValue(item_id));
        final Text info_input = this.label.replace(game.placeholder0, value_text);
        final Text panel_text = spell_text.append(info_input);
        final AnchorPanel dialog = new AnchorPanel();
        dialog.place(panel_text, pos.x, pos.y, pos.width, pos.height, 16, this.screenX);
        // The popup closes by itself once this countdown of 90 runs out.
        dialog.closeCountdown = 90;
    }

    /**
     * Picks the first item record whose levelStart to levelEnd range, both ends inclusive,
     * contains the player's level and returns the exp field matching item_id, from exp1 for 166 up
     * to exp5 for 170. Example: player level 12, a record covering 10 to 19 and item_id 168 yield
     * that record's exp3. Any other id, or no matching record, gives 0; once one record matches,
     * later ones are never checked. The pet's own level plays no part.
     */
    private int lookupSpellValue(final int item_id) {
        final int item_id_i = item_id;
        final int level = game.getLevel();
        int result = 0;
        for (int item_count = game.magicSpace.items.size(), item_index = 0; item_index < item_count; ++item_index) {
            final ItemRecord item_rec = (ItemRecord)game.magicSpace.items.get(item_index);
            if (level >= item_rec.levelStart) {
                if (level > item_rec.levelEnd) {
                    continue;
                }
                switch (item_id_i) {
                    default:
                        result = 0;
                        break;
                    case 166:
                        result = item_rec.exp1;
                        break;
                    case 167:
                        result = item_rec.exp2;
                        break;
                    case 168:
                        result = item_rec.exp3;
                        break;
                    case 169:
                        result = item_rec.exp4;
                        break;
                    case 170:
                        result = item_rec.exp5;
                        break;
                }
                return result;
            }
        }
        return result;
    }

    @Override
    public final Widget findChild(Text name, final boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    /**
     * Returns no rect for any id; rects in this panel come from layoutNode.computeRect instead.
     */
    @Override
    public final Rect findById(final int id) {
        return null;
    }

    @Override
    public final void update() {
        this.scene.clear();
        Group.updateChildren(this);
        // Undoes the pushLayer made in the constructor, after the children have been updated.
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(final Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(final Widget widget, final Action tile) {
        Group.addChild(this, widget, tile);
    }

    @Override
    public final void draw(final Canvas2 canvas) {
        // Places the layout at the widget origin with an alpha blended from opacity and pointer
        // state; the layout is drawn first, so child widgets such as the pet cell from
        // refreshSpellIcons appear over it.
        this.layoutNode.posX = (short)Widget.originX(this);
        this.layoutNode.posY = (short)Widget.originY(this);
        this.layoutNode.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.layoutNode.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        // Children are laid out before the layout reports its frame value, and input is dispatched
        // at the end unless a case returns early.
        Group.layoutChildren(this);
        // The returned value picks the action below; values with no case do nothing.
        final int frame = this.layoutNode.renderFrame();
        switch (frame) {
            default: {
                break;
            }

            case 24:
            case 25:
            case 26:
            case 27:
            case 29: {
                // Each option button maps to its layout icon id, its index in npcs and its option
                // id; the icon ids are the same elements refreshSpellIcons highlights.
                switch (frame) {
                    default: {
                        break;
                    }

                    case 24: {
                        this.showSpellInfo(11, 0, 166);
                        break;
                    }

                    case 25: {
                        this.showSpellInfo(12, 1, 167);
                        break;
                    }

                    case 26: {
                        this.showSpellInfo(13, 2, 168);
                        break;
                    }

                    case 27: {
                        this.showSpellInfo(16, 3, 169);
                        break;
                    }

                    case 29: {
                        this.showSpellInfo(17, 4, 170);
                        break;
                    }
                }
                break;
            }

            case 34: {
                // A stale manor is refreshed first, with sound 13, and the refresh dialog is not
                // opened this time.
                if (game.isManorStale()) {
                    game.sound.play(13);
                    final ManorRequests net_core = game.session.buildingModule;
                    ManorRequests.refreshManor();
                    break;
                }
                // At option id 170 nothing is offered. Otherwise the experience of the next option
                // id is tried on the pet, and if the level it would reach is above the player
                // level the refresh is refused with message 438923.
                if (game.magicSpace.npcId != 170) {
                    final int next_buy = this.lookupSpellValue(game.magicSpace.npcId + 1);
                    final IntList result = this.findSpellSlot(this.target.petId, next_buy);
                    final int pet_level = result.values[0];
                    final int[] slot_values = result.values;
                    if (pet_level > game.getLevel()) {
                        game.sound.play(13);
                        final Text menu_text = MessageLookup.getMessage(438923);
                        new MatchScreen().castSpell(menu_text, 6, 1, null);
                        break;
                    }
                    game.sound.play(0);
                    // Stage 3 is the only stage NpcRefreshAction acts on; it runs the paid refresh
                    // once the dialog is confirmed.
                    final NpcRefreshAction listener = new NpcRefreshAction();
                    listener.owner = this;
                    listener.stage = 3;
                    // The price grows by fbPriceSpan per earlier refresh and is capped at
                    // fbPriceMax: with fbPrice 10, span 5 and 3 refreshes it is 25, shown as 20 if
                    // the cap is 20. NpcRefreshAction computes the same figure again on
                    // confirmation.
                    int cash_refresh = game.magicSpace.fbPrice + game.magicSpace.fbPriceSpan * game.magicSpace.refNpcTimes;
                    final int refresh_max_cash = game.magicSpace.fbPriceMax;
                    if (cash_refresh > refresh_max_cash) {
                        cash_refresh = refresh_max_cash;
                    }
                    final Text fullkey = Text.valueOf(cash_refresh);
                    final Text message = CellNames.cellKey(326595).replace(game.placeholder0, fullkey);
                    final GameDialog listen_dialog = new GameDialog();
                    listen_dialog.showWithListeners(game.texts.strings.dialogIcon, message, 6, listener, null);
                }
                break;
            }

            case 39:
            case 2: {
                // Close: fade the panel's alpha from 255 to 0 through DialogManager and clear the
                // menu selection.
                game.sound.play(0);
                FadeAction fadeIn = new FadeAction();
                FadeAction.start(fadeIn, this, true, 6, 255, 0);
                DialogManager.show(this, fadeIn);
                this.menu.clearSelection();
                break;
            }

            case 38: {
                // Same stale-manor check as the refresh case.
                if (game.isManorStale()) {
                    game.sound.play(13);
                    final ManorRequests net_core = game.session.buildingModule;
                    ManorRequests.refreshManor();
                    break;
                }
                // The current option's experience is run through the level table to find the level
                // the pet would reach. A level above maxLevel is refused with message 438912 and
                // no sound; a level above the player level is refused with sound 13 and message
                // 438923. Both refusals return, which skips Group.dispatchInput for this frame.
                int next_buy = this.lookupSpellValue(game.magicSpace.npcId);
                final IntList result = this.findSpellSlot(this.target.petId, next_buy);
                final int pet_level = result.values[0];
                final int[] slot_values = result.values;
                if (pet_level > game.magicSpace.maxLevel) {
                    final Text menu_text = MessageLookup.getMessage(438912);
                    new MatchScreen().castSpell(menu_text, 6, 1, null);
                    return;
                }
                if (pet_level > game.getLevel()) {
                    game.sound.play(13);
                    final Text menu_text = MessageLookup.getMessage(438923);
                    new MatchScreen().castSpell(menu_text, 6, 1, null);
                    return;
                }
                game.sound.play(0);
                boolean level_up = false;
                // The pet's level is set locally before the server replies, so the pet cell's
                // level label, which VillageNpc refreshes on every draw, changes at once.
                if (this.target.getLevel() != pet_level) {
                    this.target.setLevel(pet_level);
                    level_up = true;
                }
                next_buy = this.lookupSpellValue(game.magicSpace.npcId);
                final MatchScreen dialog = new MatchScreen();
                // The message is the text of cell 326598 followed by the experience granted, plus
                // cell 326602 and the new level when the level changed.
                Text message = CellNames.cellKey(326598).append(Text.valueOf(next_buy));
                if (level_up) {
                    final Text local_text = CellNames.cellKey(326602);
                    message = message.append(local_text).append(Text.valueOf(pet_level));
                    final int pet_new_level = this.target.getLevel();
                    // The experience for the next level comes with the 7102 reply's pet data.
                }
                dialog.castSpell(message, 6, 1, null);
                // Reset to the first option only after the message has used the current option's
                // value.
                game.magicSpace.npcId = 166;
                final ServerMessageHandler msg_handler = game.session.achievementModule;
                final int pet_id = this.target.petId;
                final int magic_index = this.magicIndex;
                final GameState game_state = GameState.getInstance();
                final Text villageCp = new Text("villagecp");
                final Text magicSpace = new Text("magicspace2");
                final Text addExp = new Text("addExpByMagic");
                final JsonObject query_data = new JsonObject();
                final Text key = new Text();
                key.value = "";
                query_data.put(key, magic_index);
                key.value = "";
                query_data.put(key, pet_id);
                // When the pet's record entry is found, it is turned into JSON and sent as a
                // one-element array alongside the magic index and pet id.
                final Pet pet = game_state.petData.pets.findActivePet(pet_id);
                final RecordEntry entry = game_state.recordTable.findEntry(pet.recordId);
                if (entry != null) {
                    final ViewStack entry_values = game_state.recordTable.collect(entry, entry.params, entry.options);
                    final RecordTable record_table = game_state.recordTable;
                    final JsonObject entry_data = RecordTable.toJson(entry.kind, entry_values);
                    final JsonArray entry_list = new JsonArray();
                    entry_list.add((Object)entry_data);
                    key.value = "";
                    query_data.put(key, entry_list);
                }
                final AppState app_state = AppState.getInstance();
                // Request 7102 to villagecp / magicspace2 / addExpByMagic is sent with no reply
                // listener.
                game_state.session.send(app_state.baseUrl, villageCp, magicSpace, addExp, 7102, query_data, true, true, true, null);
                // Task progress and the HUD are updated without waiting for the reply; then the
                // panel fades out and the menu selection is cleared as in the close case.
                game.taskBoard.addProgress(game.taskBoard.magicspaceKey, 1);
                game.hud.refresh();
                final FadeAction fadeOut = new FadeAction();
                FadeAction.start(fadeOut, this, true, 6, 255, 0);
                DialogManager.show(this, fadeOut);
                this.menu.clearSelection();
                break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(final Widget widget, final Action tile) {
        Group.removeChild(this, widget, tile);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Builds the panel content for target and the current option: a VillageNpc cell for the pet on
     * layout rect 7, the pet name on element 10, the experience bar and its text on elements 8 and
     * 9, the option name and value on elements 32 and 33, and hasStates on whichever of elements
     * 11, 12, 13, 16 and 17 matches npcId 166 to 170. Each call adds another pet cell.
     */
    public final void refreshSpellIcons() {
        final Rect anchor = this.layoutNode.computeRect(7);
        final VillageNpc pet_icon = new VillageNpc();
        pet_icon.createScene();
        pet_icon.setItem(this.target);
        Group.addChild(this, pet_icon, null);
        Widget.setBounds(pet_icon, anchor.x, anchor.y, anchor.width, anchor.height);

        {
            final TiledImageLayer bItem10 = (TiledImageLayer)this.layoutNode.findById(10);
            final Text fullkey = game.nameTable.nameOf(this.target.template.id);
            bItem10.image = fullkey;
        }
        final int level_exp = this.target.getLevelExp();
        final int up_level_exp = this.target.getUpLevelExp();
        int wide = 0;
        // With no positive experience requirement the bar stays at width 0.
        if (up_level_exp > 0) {
            wide = MathUtil.scaleBetween(level_exp, 0, 10, up_level_exp, this.bounds9.width);
        }
        final SpriteLayer bItem8 = (SpriteLayer)this.layoutNode.findById(8);
        final TextLayer bItem9 = (TextLayer)this.layoutNode.findById(9);

        {
            final LayoutNode bItem11 = this.layoutNode;
            final int width2 = bItem11.width2;
            final LayoutNode bItem12 = this.layoutNode;
            // The bar keeps the layout's own size and bounds9's position and height; only its
            // width follows the experience.
            bItem8.applyLayout(width2, bItem12.height2, this.bounds9.x, this.bounds9.y, wide, this.bounds9.height);
        }
        final Text text_level = Text.valueOf(level_exp);
        final Text text_exp = text_level.append(":=:").append(up_level_exp);
        bItem9.setShiftedText(text_exp, '0');
        // Option ids 166 to 170 map to npcs indices 0 to 4, so npcId 168 reads entry 2.
        final int spell_id = game.magicSpace.npcId - 166;
        final NpcEntry entry = (NpcEntry)game.magicSpace.npcs.get(spell_id);

        {
            final TiledImageLayer bItem13 = (TiledImageLayer)this.layoutNode.findById(32);
            final Text fullkey2 = game.nameTable.nameOf(entry.npcId);
            final Text new_name = this.labelFont.replace(game.placeholder0, fullkey2);
            bItem13.image = new_name;
        }
        final int spell_value = this.lookupSpellValue(game.magicSpace.npcId);

        {
            final TiledImageLayer bItem14 = (TiledImageLayer)this.layoutNode.findById(33);
            final Text over_text = Text.valueOf(spell_value);
            final Text new_name2 = this.label.replace(game.placeholder0, over_text);
            bItem14.image = new_name2;
        }

        {
            // Each element's flag is cleared first, so only the element matching the current
            // option keeps hasStates set.
            final GroupElement bItem15 = (GroupElement)this.layoutNode.findById(11);
            bItem15.hasStates = false;
            if (game.magicSpace.npcId == 166) {
                bItem15.hasStates = true;
            }
        }

        {
            final GroupElement bItem16 = (GroupElement)this.layoutNode.findById(12);
            bItem16.hasStates = false;
            if (game.magicSpace.npcId == 167) {
                bItem16.hasStates = true;
            }
        }

        {
            final GroupElement bItem17 = (GroupElement)this.layoutNode.findById(13);
            bItem17.hasStates = false;
            if (game.magicSpace.npcId == 168) {
                bItem17.hasStates = true;
            }
        }

        {
            final GroupElement bItem18 = (GroupElement)this.layoutNode.findById(16);
            bItem18.hasStates = false;
            if (game.magicSpace.npcId == 169) {
                bItem18.hasStates = true;
            }
        }

        {
            final GroupElement bItem19 = (GroupElement)this.layoutNode.findById(17);
            bItem19.hasStates = false;
            if (game.magicSpace.npcId == 170) {
                bItem19.hasStates = true;
            }
        }
    }
}
