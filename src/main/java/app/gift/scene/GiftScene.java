/*
 * Sell dialog for one gift kind, built and opened by GiftSceneHandler, which fills in the bound
 * cell, the held count as giftLimit and giftValue starting at 1. draw places the background view,
 * then the gift's effect once its pak has loaded, then the slider on top. runTasks reads the
 * view's frame result: one value closes the dialog. The other credits price × giftValue coins,
 * sends the sell request, lowers the held count and rebuilds the village grid before fading out.
 * refreshCount turns giftValue into the shown total.
 */
package app.gift.scene;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.gift.stuff.GiftStuffStub;
import m.aj.gift.GiftStuff;
import m.aj.gift.PetGiftCounter;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.treasure.TreasureNames;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.widget.SliderView;

/**
 * Gift/item-sell scene. Lets the player choose how many units of a gift
 * item to sell back for money, with slider-based quantity selection,
 * item image and description display, and a sell request.
 */
public final class GiftScene extends Group {
    public Rect bounds;
    /**
     * Held count of the selected gift when the dialog opened.
     */
    public int giftLimit;
    /**
     * Number of units to sell. It is set to 1 when the dialog opens and negated in place when a
     * sale runs.
     */
    public int giftValue;
    public GiftCardScene gifter;
    public VillageScene itemSelector;
    public LayoutNode sceneBase;
    public UiCache scene;
    public SliderView slider;
    public NestedEffectLayer giftTable;
    public TiledImageLayer giftName;
    /**
     * Text with a placeholder1 slot that refreshCount fills with the total price.
     */
    public Text priceFormat;

    public GiftScene() {
        super();
        slider = (SliderView) unset;
        scene = game.createUiCache();
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        scene.clear();
        Group.updateChildren(this);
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
        sceneBase.posX = (short) Widget.originX(this);
        sceneBase.posY = (short) Widget.originY(this);
        sceneBase.alpha = Canvas2.blend(opacity, pointerState);
        // The background is drawn before the children, so the slider appears on top of it.
        sceneBase.draw(canvas);

        // Place the gift effect once
        if (giftTable != null && !giftTable.visible && giftTable.effect.stage.isLoaded()) {
            // The effect is placed in element 8's rect once its pak stage has loaded. visible then
            // stays true, so this runs only once.
            Rect rect = sceneBase.computeRect(8);
            GameState.adjustCamera(giftTable, rect, 3);
            giftTable.visible = true;
        }
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // The value that renderFrame returns picks the action: 7 closes, 17 sells, and any other
        // value does nothing.
        int frame = sceneBase.renderFrame();
        switch (frame) {
            default:
                break;

            case 7: {
                game.sound.play(0);
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 0x06, 255, 0);
                game.screens.removeChild(this, fade);
                break;
            }

            case 17: {
                // Sell gift item
                game.sound.play(0);
                PetGiftCounter selectedGift = gifter.selectedGift;
                GiftStuff gift = PetGiftCounter.getGiftStuff(gifter.selectedGift.index);
                // Compute total = price × sell count
                int money = giftValue * gift.price;
                game.addCoins(money);

                // Show the sale amount
                Text placeholderName = TreasureNames.getNameById(536179);
                Text colon = placeholderName.append(":");
                Text moneyText = Text.valueOf(money);
                // The notice reads as the looked-up name, a colon, then the coin amount.
                Text spellText = colon.append(moneyText);
                MatchScreen screen = new MatchScreen();
                screen.build(spellText, 1, null);

                // Send the sell request
                GiftStuffStub stub = game.session.giftStuff;
                int id = gifter.selectedGift.index;
                int giftNum = giftValue;
                GameState state = GameState.getInstance();
                Text villagecp = new Text("villagecp");
                Text stuff = new Text("stuff");
                Text sell = new Text("sell");
                JsonObject params = new JsonObject();
                Text buf = new Text();
                buf.value = "giftStuffId";
                params.put(buf, id);
                buf.value = "num";
                params.put(buf, giftNum);
                buf.value = "amt";
                params.put(buf, money);
                AppState app = AppState.getInstance();
                // The params carry the gift id, the unit count and the total, for example num 4
                // and amt 120.
                state.session.send(app.baseUrl, villagecp, stuff, sell, 0x1A2C, params, true, true, false, null);

                // Remove the sold units from the gift counts
                giftValue = 0 - giftValue;
                // giftValue was negated just above, so this subtracts the sold units: 10 held
                // minus 4 leaves 6. Selling all 10 brings the count to zero, and changeCount then
                // removes the counter.
                game.giftCounter.changeCount(gifter.selectedGift.index, giftValue);
                // Rebuilding the village grid refreshes its cells, since the sold counter may now
                // be gone.
                itemSelector.buildGrid();

                // Fade out and close
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 0x06, 255, 0);
                game.screens.removeChild(this, fade);
                break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void refreshCount() {
        // For example, a unit price of 25 with giftValue 3 shows 75. The price is looked up from
        // the gift id on each call.
        Text amount = Text.valueOf(PetGiftCounter.getGiftStuff(gifter.selectedGift.index).price * giftValue);
        giftName.image = priceFormat.replace(game.placeholder1, amount);
    }
}
