/*
 * Responds to a tap on a village grid cell. If the cell index is at or beyond player attribute
 * 0x11, the same slot limit that GiftCounter checks, the player is offered another slot at a
 * computed price through a BuyKnapsackCommand in step 1. Otherwise, when the cell holds a counter
 * whose gift data exists, it builds a GiftScene from screen 0x54. It fills in the name, held
 * count, effect, unit price and description, attaches a slider with a step-0 BuyKnapsackCommand,
 * and opens the dialog with a fade-in.
 */
package app.gift.scene;

import app.anim.FadeAction;
import engine.Actor;
import app.dialog.GameDialog;
import app.gift.GiftText;
import m.aj.gift.GiftStuff;
import m.aj.gift.PetGiftCounter;
import app.layout2.AnimatedLayer;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.widget.SliderView;

public final class GiftSceneHandler extends Listener {
    public int kind;
    public VillageScene village = (VillageScene) unset;

    @Override
    public final void onComplete(Actor actor) {
        VillageScene vs = this.village;
        // The card is fetched before the range check; for a locked slot only the index is used.
        GiftCardScene card = (GiftCardScene) vs.scene.children.get(vs.scene.selectedIndex);
        int knapsackLimit = vs.game.player.attributes.get(0x11);
        if (vs.scene.selectedIndex >= knapsackLimit) {
            BuyKnapsackCommand cmd = new BuyKnapsackCommand();
            cmd.village = vs;
            cmd.step = 1;
            // Price rises per slot beyond the free ones, kept between base price and cap
            int extraSlots = knapsackLimit - vs.game.giftCounter.giftCap;
            // For example, with 20 free slots, a limit of 23, base 100 and step 50, the 3 extra
            // slots give 250. A result over giftMax is cut to giftMax. A limit below the free
            // count makes extraSlots negative, and the price is raised back to the base.
            int price = vs.game.giftCounter.giftPrice + extraSlots * vs.game.giftCounter.giftStep;
            if (price > vs.game.giftCounter.giftMax) {
                price = vs.game.giftCounter.giftMax;
            } else if (price < vs.game.giftCounter.giftPrice) {
                price = vs.game.giftCounter.giftPrice;
            }
            Text priceText = Text.valueOf(price);
            // The price text replaces placeholder1 in the prompt.
            Text prompt = GiftText.getText(49173).replace(vs.game.placeholder1, priceText);
            GameDialog d = new GameDialog();
            d.showWithListeners(GiftText.getText(49174), prompt, 0x06, cmd, null);
        } else {
            if (card.selectedGift != null) {
                PetGiftCounter counter = card.selectedGift;
                GiftStuff gift = PetGiftCounter.getGiftStuff(card.selectedGift.index);
                // A counter whose gift id has no gift data opens nothing.
                if (gift != null) {
                    GiftScene gs = new GiftScene();
                    gs.itemSelector = vs;
                    gs.scene.loadScreen(0x54, 0xFFFFFFFF);
                    gs.sceneBase = gs.scene.createView(0x54);
                    gs.sceneBase.resourceId = 4;
                    gs.sceneBase.width2 = (short) gs.width;
                    gs.sceneBase.height2 = (short) gs.height;
                    gs.gifter = (GiftCardScene) vs.scene.children.get(vs.scene.selectedIndex);
                    // giftLimit = total count of selected gift
                    gs.giftLimit = gs.gifter.selectedGift.getCount();
                    gs.bounds = gs.sceneBase.computeRect(0x10);
                    // Selling starts at one unit, so the first refreshCount shows one unit's
                    // price.
                    gs.giftValue = 1;
                    BuyKnapsackCommand cmd = new BuyKnapsackCommand();
                    cmd.state = gs;
                    cmd.step = 0;
                    gs.slider = new SliderView();
                    // cmd, bound to gs in step 0, is passed to the slider as its listener.
                    gs.slider.init(1, gs.giftLimit, 1, 1, cmd);
                    Widget.setBounds(gs.slider, gs.bounds.x, gs.bounds.y, gs.bounds.width, gs.bounds.height);
                    Group.addChild(gs, gs.slider, null);

                    TiledImageLayer icon = (TiledImageLayer) gs.sceneBase.findById(10);
                    // Gift name
                    icon.image = gs.game.nameTable.nameOf(gs.gifter.selectedGift.index);
                    // Element 8's layer gets the gift's effect pak, kept hidden until
                    // GiftScene.draw finds it loaded and places it.
                    gs.giftTable = (NestedEffectLayer) gs.sceneBase.findById(8);
                    TiledImageLayer limitNum = (TiledImageLayer) gs.sceneBase.findById(9);
                    limitNum.image = Text.valueOf(gs.giftLimit);
                    Text yellow = Text.valueOf(gs.gifter.selectedGift.index);
                    gs.giftTable.effect = gs.gifter.game.pakCache.getPakByName(yellow, null);
                    gs.giftTable.visible = false;
                    // giftName is the label element 0xB; refreshCount writes the total price into
                    // it.
                    gs.giftName = (TiledImageLayer) gs.sceneBase.findById(0xB);
                    gs.priceFormat = GiftText.getText(49171);
                    PetGiftCounter selGift = gs.gifter.selectedGift;
                    GiftStuff gStuff = PetGiftCounter.getGiftStuff(gs.gifter.selectedGift.index);
                    TiledImageLayer sell = (TiledImageLayer) gs.sceneBase.findById(0x12);
                    Text priceNum = Text.valueOf(gStuff.price);
                    sell.image = GiftText.getText(49172).replace(gs.game.placeholder1, priceNum);
                    AnimatedLayer desc = (AnimatedLayer) gs.sceneBase.findById(0xC);
                    // The description's user placeholders are replaced before it is shown.
                    desc.name = gs.game.replaceUserPlaceholders(gStuff.desc, true, null);
                    FadeAction action = new FadeAction();
                    FadeAction.start(action, gs, false, 0x06, 0, 255);
                    // The offsets center the view using half of the leftover width and height.
                    Widget.beginInteraction(gs, action, (gs.width - gs.sceneBase.width2) / 2, (gs.height - gs.sceneBase.height2) / 2, gs.sceneBase.width2, gs.sceneBase.height2);
                    // Called last, once the total label and price format are set, so the dialog
                    // opens showing the price of the initial single unit.
                    gs.refreshCount();
                }
            }
        }
    }
}
