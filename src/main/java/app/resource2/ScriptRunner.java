/*
 * Drives the village city-slot panel: its layout reports which action was triggered, and runTasks
 * handles two of them. Action 17 builds and fades in a PageLoader for the next city level. It
 * fills the dialog's scroll list with one Range per required item, shown through a PackLoader cell
 * template, and wires a step-1 LoadCallback for entry taps and a ButtonHandler to hear the
 * dialog's result. Action 18 raises the slot grade at once when the player can pay. The state
 * field must point at the VillageScreen before runTasks runs, and frame must be set before
 * drawing.
 */
package app.resource2;

import m.cf.vip.VipRewardItem;
import app.anim.FadeAction;
import app.battle.hero.EquipItem;
import app.config.NameResolver;
import app.dialog.ScrollList;
import m.aj.gift.FormulaRequirement;
import m.aj.gift.GiftFormula;
import m.aj.gift.GiftFormulaConfig;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.pet.team.DataUtil;
import app.sprite.Sprite;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.village.image.ImageLookup;

public final class ScriptRunner extends Group {

    // ================================================================
    //  Fields
    // ================================================================

    public LayoutNode frame;

    public UiCache timer;

    // the village screen whose city slot this panel upgrades
    public VillageScreen state = (VillageScreen) ScriptRunner.nullRef;

    // ================================================================
    //  Constructor
    // ================================================================

    public ScriptRunner() {
        bounds = game.defaultBounds;
        timer = game.createUiCache();
    }

    // ================================================================
    //  Group, Action, Widget
    // ================================================================

    @Override
    public final Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    @Override
    public final Rect findById(int id) {
        // Unlike in PageLoader, element ids here resolve through the layout.
        return frame.computeRect(id);
    }

    @Override
    public final void update() {
        timer.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action interactionType) {
        Group.addChild(this, child, interactionType);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.alpha = Canvas2.blend(opacity, pointerState);
        frame.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        switch (frame.renderFrame()) {

            case 17: {
                // open the requirement dialog for the next city level
                game.sound.play(0);
                // sendGiftRequest is called before the level check, so it runs even when color is
                // already 13 or more and no dialog opens.
                VillageScreen parent = state;
                parent.sendGiftRequest();

                // Levels stop at 13: with color 12 the dialog targets level 13, and with 13
                // nothing opens.
                if (parent.cityData.color < 13) {
                    parent.game.sound.play(0);
                    int targetLevel = parent.cityData.color + 1;
                    GiftFormulaConfig formulaConfig = parent.game.formulaConfig;
                    int slotType = parent.cityData.slotType;
                    // The formula for the target level holds one requirement per slot type. A
                    // missing formula leaves formulaInfo null.
                    GiftFormula config = (GiftFormula) DataUtil.getData(
                            formulaConfig.formulas, targetLevel);
                    FormulaRequirement formulaInfo;
                    if (config != null) {
                        formulaInfo = (FormulaRequirement) DataUtil.getData(
                                config.parts, slotType);
                    } else {
                        formulaInfo = null;
                    }

                    PageLoader dialog = new PageLoader();
                    ButtonHandler page = new ButtonHandler();
                    page.owner = parent;
                    // The ButtonHandler, in mode 0, receives the dialog's loaded result through
                    // PageLoader.update.
                    page.mode = 0;

                    NestedEffectLayer resMan =
                            (NestedEffectLayer) parent.topPanel.frame.findById(9);
                    Pet pet = parent.model;
                    EquipItem cityData = parent.cityData;
                    Sprite icon = resMan.effect;

                    dialog.listener = page;
                    dialog.pageTable = cityData;
                    dialog.pageInfo = formulaInfo;
                    dialog.config = pet;
                    // Screen 35 is loaded into the dialog's own cache before its view is created.
                    // The cell below loads the same screen into a separate cache.
                    dialog.timer.loadScreen(35, -1);
                    dialog.frame = dialog.timer.createView(35);
                    dialog.frame.resourceId = 19;
                    dialog.frame.width2 = (short) dialog.screenX;
                    dialog.frame.height2 = (short) dialog.screenY;

                    // one scroll entry per required item: item id and needed count
                    ObjectList ranges = new ObjectList();
                    // Keys are item ids and values are needed counts, both as text.
                    int size = dialog.pageInfo.requirements.map.size();
                    ObjectList keys = dialog.pageInfo.requirements.keys();
                    for (int k = 0; k < size; k++) {
                        Range range = new Range();
                        Text key = (Text) keys.get(k);
                        Text needed = (Text) dialog.pageInfo.requirements.get(key);
                        range.from = Integer.parseInt(key.value);
                        range.to = Integer.parseInt(needed.value);
                        // visible false makes PackLoader.onShow fill each entry, and makes
                        // LoadCallback show its message when an item has no match.
                        range.visible = false;
                        ranges.add(range);
                    }
                    // Entries are reordered by PositionComparator before the list receives them.
                    ViewSorter.sort(ranges, new PositionComparator(), false);

                    LoadCallback callback = new LoadCallback();
                    callback.setup(dialog, 1);

                    // This cell serves as the template; its newCell copies the layout into a fresh
                    // cell.
                    PackLoader cell = new PackLoader();
                    cell.timer = cell.game.createUiCache();
                    cell.timer.loadScreen(35, -1);
                    cell.init(cell.timer.createView(35));

                    dialog.handler = new ScrollList();
                    ScrollList.init(dialog.handler, false, ranges, cell, callback);
                    // The list starts at the top with the first entry selected.
                    dialog.handler.scrollPos = 0;
                    dialog.handler.selectedIndex = 0;
                    Group.addChild(dialog, dialog.handler, null);
                    Rect area = dialog.frame.computeRect(32);
                    Widget.setBounds(dialog.handler, area.x, area.y, area.width, area.height);

                    // The label reads player attribute 7, then :=:, then the required level, for
                    // example 17:=:20.
                    Text levelText = Text.valueOf(dialog.game.player.attributes.get(7))
                            .append(":=:").append(formulaInfo.minLevel);
                    TextLayer levelLabel = (TextLayer) dialog.frame.findById(57);
                    levelLabel.size = -1;
                    levelLabel.setShiftedText(levelText, '0');

                    NestedEffectLayer preview = (NestedEffectLayer) dialog.frame.findById(35);
                    // The preview copies the top panel's sprite stage, plays the following
                    // animation index and does not loop.
                    preview.effect = Sprite.create(icon.stage);
                    int animation = icon.animIndex + 1;
                    preview.effect.setFrame(animation, icon.frameIndex);
                    preview.loop = false;

                    // current and next level texts
                    ((TiledImageLayer) dialog.frame.findById(20)).image = cityData.getIconKey();
                    // color is raised only long enough to read the next level's keys and is
                    // lowered straight after, so cityData ends unchanged. A missed decrement would
                    // leave the slot one level higher.
                    cityData.color++;
                    ((TiledImageLayer) dialog.frame.findById(38)).image = cityData.getIconKey();
                    cityData.color--;
                    ((TiledImageLayer) dialog.frame.findById(21)).image = cityData.getTemplateKey();
                    ((TiledImageLayer) dialog.frame.findById(22)).image =
                            new Text("+").append(cityData.getTagKey());
                    cityData.color++;
                    ((TiledImageLayer) dialog.frame.findById(39)).image =
                            new Text("+").append(cityData.getTagKey());
                    cityData.color--;

                    // The VIP table is indexed by player attribute 12.
                    VipRewardItem vip = (VipRewardItem) dialog.game.vip.vipItems.get(dialog.game.player.attributes.get(12));
                    GroupElement button = (GroupElement) dialog.frame.findById(59);
                    // Privilege 17 of the current VIP level decides whether the
                    // pay-for-requirements button is shown; when shown it is disabled only while
                    // the requirements are met (58 upgrades then; 59 prices what is missing).
                    if (vip.counters.get(17) != 0) {
                        button.visible = true;
                        if (!formulaInfo.isMet()) {
                            button.hasStates = true;
                        } else {
                            button.hasStates = false;
                        }
                    } else {
                        button.visible = false;
                    }

                    FadeAction fade = new FadeAction();
                    // Fades alpha from 0 to 255; PageLoader.display plays the reverse to close.
                    FadeAction.start(fade, dialog, false, 6, 0, 255);
                    Widget.beginInteraction(dialog, fade, 0, 0, dialog.screenX, dialog.screenY);
                }
                break;
            }

            case 18: {
                // upgrade the slot grade directly when affordable
                game.sound.play(0);
                VillageScreen parent = state;
                // VillageScreen.levelOf gives the price, which must not exceed player attribute 3.
                if (VillageScreen.levelOf(parent.cityData)
                        <= parent.game.player.attributes.get(3)) {
                    int maxGrade = parent.model.getLevel();
                    // The grade is capped by the model's level. At the cap, a message is shown
                    // instead.
                    if (parent.cityData.level < maxGrade) {
                        parent.game.sound.play(0);
                        int price = VillageScreen.levelOf(parent.cityData);
                        parent.cityData.level++;
                        // The slot list is refreshed before coins are deducted and the state is
                        // reapplied. pendingGift counts each grade raise.
                        parent.bottomPanel.refreshSlots();
                        // Example: a price of 500 with attribute 3 at 600, and grade 2 under a cap
                        // of 5, raises the grade to 3 and deducts 500 coins.
                        parent.game.addCoins(0 - price);
                        parent.applyState(parent.state);
                        parent.pendingGift++;
                        break;
                    }
                    parent.game.sound.play(13);
                    new Text();
                    VillageScreen.playSound(ImageLookup.lookupImage(524133));
                    break;
                }
                // Message 22066 covers a price above attribute 3.
                parent.game.sound.play(13);
                new Text();
                VillageScreen.playSound(NameResolver.nameOf(22066));
                break;
            }

            default: {
                break;
            }
        }

        // Input dispatch runs after every action, including the one that opens the dialog.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action interactionType) {
        Group.removeChild(this, child, interactionType);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
