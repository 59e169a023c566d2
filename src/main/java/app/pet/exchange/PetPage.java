/*
 * Displays one row of the pet exchange list and opens the exchange confirmation when its button is
 * tapped. setItem binds a PetProgress, and setRoot caches layout nodes by id from a LayoutNode
 * tree. newCell gives each new row its own copy of that tree. On every draw, onShow reruns when
 * the bound petId differs from lastState. draw then reads the CardInfo keyed by petId, fills the
 * count texts and decides whether button group 4 is visible. runTasks turns a tap on that group
 * into a PetExchangeConfirm screen, which it fills in place and fades in.
 */
package app.pet.exchange;

import app.model2.HuntEntry;

import engine.Actor;
import app.anim.FadeAction;
import app.config.GameState;
import app.config.ColorPalette;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.pet.data.CardInfo;
import app.pet.data.PetProgress;
import app.pet.data.PetTextLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PetPage extends TileCell {
    public UiCache uiCache;
    public LayoutNode root;
    public PetProgress progress;
    public TextLayer levelLayer;
    public NestedEffectLayer effectA;
    public NestedEffectLayer effectB;
    public TiledImageLayer imageLayer;
    public AnimatedLayer animLayer;
    public GroupElement groupElement;
    public Text colorPrimary;
    public Text colorSecondary;
    /**
     * Holds the petId that onShow last filled in, so onShow reruns only when a reused cell is
     * rebound to another item.
     */
    public int lastState;

    @Override
    public final Widget findChild(Text text, boolean deep) {
        return Group.findChildAt(this, text, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (uiCache != null) {
            uiCache.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(final Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(final Widget widget, final Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void draw(final Canvas2 canvas2) {
        // Rows are reused with different items through setItem, so a changed petId is the signal
        // to refill the per-pet layers.
        if (lastState != progress.petId) {
            onShow();
        }
        final int screenX = Widget.originX(this);
        final int screenY = Widget.originY(this);
        // The root is placed at this widget's screen origin and sized from super.screenX/screenY,
        // which setRoot copied from the root's own size.
        root.posX = (short)screenX;
        root.posY = (short)screenY;
        root.width2 = (short)super.screenX;
        root.height2 = (short)super.screenY;
        root.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // The card is looked up by the row's petId rendered as Text, the same key onShow uses.
        final CardInfo cardInfo = (CardInfo)this.game.petExchange.exchangeItems.getViewByKey(Text.valueOf(this.progress.petId));
        // The effect stays hidden until its stage has loaded. The camera is then fitted once to
        // node 16's rect. onShow clears visible again, so a rebound row refits it for the new
        // effect.
        if (!effectA.visible && effectA.effect.stage.isLoaded()) {
            final Rect bounds = root.computeRect(16);
            GameState.adjustCamera(effectA, bounds, 3);
            effectA.visible = true;
        }
        // With bonus 3 and exchangeNum 10, the template's two placeholders become 3 and 10.
        imageLayer.image = colorPrimary.replace(this.game.placeholder0, Text.valueOf(this.progress.bonus)).replace(this.game.placeholder1, Text.valueOf(cardInfo.exchangeNum));
        // The value shown is exchangeNum minus minNum, for example 10 - 6 = 4.
        animLayer.name = colorSecondary.replace(this.game.placeholder0, Text.valueOf(cardInfo.exchangeNum - cardInfo.minNum));
        // For buyType 0, the button shows only if bonus plus the player's uniFrag reaches
        // exchangeNum. With exchangeNum 10, bonus 3 and uniFrag 7 make 10, so it falls through to
        // visible, while uniFrag 6 makes 9 and hides it. Every other buyType shows the button.
        switch (cardInfo.buyType) {
            case 0: {
                if (this.progress.bonus + this.game.player.uniFrag < cardInfo.exchangeNum) {
                    groupElement.visible = false;
                    break;
                }
                // enough fragments: falls through to the visible case
            }
            default: {
                groupElement.visible = true;
                break;
            }
        }
        root.draw(canvas2);
    }

    @Override
    public final void onLayout(final Canvas2 canvas2, int offsetX, final int offsetY) {
    }

    @Override
    public final void setItem(final Actor actor) {
        progress = (PetProgress)actor;
    }

    /**
     * Must run before the cell is drawn, since draw, onShow and runTasks all use the layers cached
     * here. The cell's size is taken from the root. The two text templates are fetched once per
     * cell.
     */
    public final void setRoot(final LayoutNode root) {
        this.root = root;
        this.root.resourceId = 4;
        this.root.hasPendingTasks();
        super.screenX = this.root.width2;
        super.screenY = this.root.height2;
        levelLayer = (TextLayer)this.root.findById(3);
        effectA = (NestedEffectLayer)this.root.findById(16);
        effectB = (NestedEffectLayer)this.root.findById(22);
        imageLayer = (TiledImageLayer)this.root.findById(17);
        animLayer = (AnimatedLayer)this.root.findById(15);
        groupElement = (GroupElement)this.root.findById(4);
        colorPrimary = PetTextLookup.get(411834);
        colorSecondary = PetTextLookup.get(411828);
        // effectA is set not to loop.
        this.effectA.loop = false;
    }

    @Override
    public final void runTasks() {
        // renderFrame returns the id of the node under the pointer. A tap acts only when that id
        // is 4, the button group whose visibility draw controls.
        final int pressed = root.renderFrame();
        if (Input.isTapped()) {
            switch (pressed) {
                case 4: {
                    this.game.sound.play(0);
                    // The confirm screen is built inline. Its slot is this row's petId, and its
                    // view comes from screen 114, sized to the confirm's own screen size.
                    final PetExchangeConfirm petExchangeConfirm = new PetExchangeConfirm();
                    final int petId = this.progress.petId;
                    petExchangeConfirm.slot = petId;
                    petExchangeConfirm.controller = null;
                    petExchangeConfirm.ui.loadScreen(114, -1);
                    petExchangeConfirm.view = petExchangeConfirm.ui.createView(114);
                    petExchangeConfirm.view.resourceId = 0;
                    petExchangeConfirm.view.width2 = (short)petExchangeConfirm.screenX;
                    petExchangeConfirm.view.height2 = (short)petExchangeConfirm.screenY;
                    // The card is keyed by petId, but the pet shown and described is the card's
                    // exchangePetId, fetched from petSlots.
                    final CardInfo card = petExchangeConfirm.game.petExchange.getExchangeItem(petId);
                    final HuntEntry entry = petExchangeConfirm.game.petData.petSlots.getPetById(card.exchangePetId);
                    petExchangeConfirm.petView = (NestedEffectLayer)petExchangeConfirm.view.findById(35);
                    petExchangeConfirm.petView.effect = petExchangeConfirm.game.pakCache.getPakById(entry.id, null);
                    // The pet effect starts hidden.
                    petExchangeConfirm.petView.visible = false;
                    ((AnimatedLayer)petExchangeConfirm.view.findById(42)).name = new Text("`c").append(ColorPalette.getColorHex(entry.rank)).append(petExchangeConfirm.game.nameTable.nameOf(entry.id)).append("`C");
                    final int element = entry.element;
                    final int category = entry.type;
                    ((TextLayer)petExchangeConfirm.view.findById(33)).setShiftedText(Text.valueOf(entry.rank - 1), '0');
                    ((NestedEffectLayer)petExchangeConfirm.view.findById(45)).effect.setFrame(2, 0);
                    ((AnimatedLayer)petExchangeConfirm.view.findById(57)).name = PetTextLookup.get(411827).replace(petExchangeConfirm.game.placeholder0, petExchangeConfirm.game.nameTable.nameOf(element)).replace(petExchangeConfirm.game.placeholder1, petExchangeConfirm.game.nameTable.nameOf(category)).replace(petExchangeConfirm.game.placeholder2, new Text("`c").append(ColorPalette.getColorHex(card.starLevel)).append(petExchangeConfirm.game.petData.pets.calcYieldAtLevel(entry, 1, card.starLevel)).append("`C")).replace(petExchangeConfirm.game.placeholder3, Text.valueOf(entry.power));
                    ((AnimatedLayer)petExchangeConfirm.view.findById(58)).name = PetTextLookup.get(411824).replace(petExchangeConfirm.game.placeholder0, Text.valueOf(entry.health)).replace(petExchangeConfirm.game.placeholder1, Text.valueOf(entry.attack)).replace(petExchangeConfirm.game.placeholder2, Text.valueOf(entry.defense)).replace(petExchangeConfirm.game.placeholder3, Text.valueOf(entry.speed)).replace(petExchangeConfirm.game.placeholder4, petExchangeConfirm.game.nameTable.nameOf(entry.baseSkill));
                    ((CenteredImageElement)petExchangeConfirm.view.findById(1)).visible = petExchangeConfirm.game.petData.hasId(entry.id);
                    // shown caps the owned count at exchangeNum. Owning 12 against an exchangeNum
                    // of 10 displays 10.
                    final int owned = petExchangeConfirm.game.petExchange.getPetCount(petId);
                    int shown;
                    if (owned > card.exchangeNum) {
                        shown = card.exchangeNum;
                    }
                    else {
                        shown = owned;
                    }
                    Text text = PetTextLookup.get(411820).replace(petExchangeConfirm.game.placeholder0, Text.valueOf(shown)).replace(petExchangeConfirm.game.placeholder1, Text.valueOf(card.exchangeNum));
                    // The fragment shortfall is the smaller of what is still missing and
                    // exchangeNum minus minNum. With exchangeNum 10, minNum 6 and 3 owned, missing
                    // is 7 and the limit is 4, so 4 fragments are listed. With 10 or more owned,
                    // missing is 0 and no fragment suffix is added.
                    final int missing = card.exchangeNum - shown;
                    final int limit = card.exchangeNum - card.minNum;
                    int shortfall;
                    if (missing > limit) {
                        shortfall = limit;
                    }
                    else {
                        shortfall = missing;
                    }
                    if (shortfall > 0) {
                        final Text fragmentText = PetTextLookup.get(411816);
                        // If the player's uniFrag covers the shortfall, the suffix is appended
                        // plainly. Otherwise it is wrapped in the same `c…`C colour markup used
                        // for names.
                        if (shortfall <= petExchangeConfirm.game.player.uniFrag) {
                            text = text.append("|\u3000").append(fragmentText).append("X").append(shortfall);
                        }
                        else {
                            text = text.append("`cff0000|\u3000").append(fragmentText).append("X").append(shortfall).append("`C");
                        }
                    }
                    ((AnimatedLayer)petExchangeConfirm.view.findById(43)).name = text;
                    ((TextLayer)petExchangeConfirm.view.findById(37)).setShiftedText(Text.valueOf(element - 1), '0');
                    ((TextLayer)petExchangeConfirm.view.findById(36)).setShiftedText(Text.valueOf(category - 101), '0');
                    // The count and card are read again through slot, which holds the same petId.
                    final int ownedNow = petExchangeConfirm.game.petExchange.getPetCount(petExchangeConfirm.slot);
                    final CardInfo currentCard = petExchangeConfirm.game.petExchange.getExchangeItem(petExchangeConfirm.slot);
                    final GroupElement groupElement = (GroupElement)petExchangeConfirm.view.findById(52);
                    // The button uses okLabel once the count reaches exchangeNum, or for buyType 0
                    // whatever the count. Any other buyType that is short of the count gets lookup
                    // text 411823.
                    if (ownedNow >= currentCard.exchangeNum) {
                        groupElement.imageRef = petExchangeConfirm.game.texts.common.okLabel;
                    }
                    else if (currentCard.buyType == 0) {
                        groupElement.imageRef = petExchangeConfirm.game.texts.common.okLabel;
                    }
                    else {
                        groupElement.imageRef = PetTextLookup.get(411823);
                    }
                    final FadeAction fadeAction = new FadeAction();
                    // A fade from 0 to 255 is started with argument 6. beginInteraction then runs
                    // it with the confirm screen's full area.
                    FadeAction.start(fadeAction, petExchangeConfirm, false, 6, 0, 255);
                    Widget.beginInteraction(petExchangeConfirm, fadeAction, 0, 0, petExchangeConfirm.screenX, petExchangeConfirm.screenY);
                    break;
                }
            }
        }
    }

    @Override
    public final void removeChild(final Widget widget, final Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        // The cell as a whole takes no taps; taps are resolved in runTasks through renderFrame.
        return false;
    }

    @Override
    public final Actor getItem() {
        return progress;
    }

    @Override
    public final TileCell newCell() {
        // Each new row gets its own copy of the layout tree, so its cached layers are not shared
        // with this cell.
        final LayoutNode copy = root.createCopy();
        final PetPage petPage = new PetPage();
        petPage.setRoot(copy);
        return petPage;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // The petId is recorded first, so the next draw for the same item skips this refill.
        lastState = progress.petId;
        final CardInfo cardInfo = (CardInfo)this.game.petExchange.exchangeItems.getViewByKey(Text.valueOf(progress.petId));
        // The rank text comes from the offered pet (exchangePetId), shifted by 3, while effectB's
        // frame uses the card's starLevel minus 1.
        levelLayer.setShiftedText(Text.valueOf(this.game.petData.petSlots.getPetById(cardInfo.exchangePetId).rank - 3), '0');
        effectA.effect = this.game.pakCache.getPakById(cardInfo.exchangePetId, null);
        // Hiding effectA makes draw fit the camera again once the new pak's stage is loaded.
        effectA.visible = false;
        effectB.effect.setFrame(cardInfo.starLevel - 1, 0);
        ((TiledImageLayer)root.findById(5)).image = this.game.nameTable.nameOf(progress.petId);
    }

}
