/*
 * Runs the confirm screen for exchanging one pet offer, chosen by slot. Each tick runTasks reads
 * which layout button fired: one fades the screen out, the other starts the exchange, first
 * through a BuyPetsAction prompt when the pet collection has new pets. tryExchange weighs the
 * owned count, then the count plus player level, against the offer's cost and minimum, and either
 * completes at once, shows an error, or asks the player to pay for the shortfall. completeExchange
 * charges any shortfall, updates the local count and sends the request to the server. The
 * constructor pushes a cache layer that update pops.
 */
package app.pet.exchange;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.exchange.ExchangeText;
import app.pet.command.PetCommandHandler;
import app.pet.data.CardInfo;
import app.pet.data.PetTextLookup;
import app.manor.petbuy.BuyPetsAction;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PetExchangeConfirm extends Group {
    /**
     * The layout that is drawn and polled each tick for the button frame.
     */
    public LayoutNode view;
    /**
     * Pet id of the offer; it keys petExchange's stacks and the name table lookup in messages.
     */
    public int slot;
    /**
     * Notified with a null sender during update, after the children have updated.
     */
    public Listener controller;
    public UiCache ui;
    /**
     * Kept hidden until its effect stage has loaded; draw then fits it into layout rect 35 and
     * shows it.
     */
    public NestedEffectLayer petView;

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget task, Action pos) {
        Group.addChild(this, task, pos);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public void update() {
        // The cache layer pushed in the constructor is popped here, so the push and pop must stay
        // paired.
        ui.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        if (controller != null) {
            controller.onComplete(null);
        }
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // Frame 59 leads to the closing fade and frame 52 to the exchange flow; other frames do
        // nothing here.
        int frame = view.renderFrame();
        switch (frame) {
            case 59: {
                game.sound.play(0);
                showPetDialog();
                break;
            }
            case 52: {
                game.sound.play(0);
                // With new pets pending, tryExchange runs only when the buy prompt completes,
                // through a state-1 PetExchangeAction.
                if (game.petData.pets.hasNewPets()) {
                    game.sound.play(13);
                    PetExchangeAction confirmedListener = new PetExchangeAction();
                    confirmedListener.init(this, PetExchangeAction.STATE_CONFIRM);
                    BuyPetsAction listener = new BuyPetsAction();
                    listener.startBuy(1, PetTextLookup.get(411819), confirmedListener, null);
                } else {
                    tryExchange();
                }

                break;
            }
        }
        // Input is dispatched after the button frame has been handled.
        Group.dispatchInput(this);
    }

    @Override
    public void draw(Canvas2 canvas) {
        view.posX = (short) originX(this);
        view.posY = (short) originY(this);
        int alpha = Canvas2.blend(opacity, pointerState);
        view.alpha = alpha;
        // The visible flag set below makes this camera fit run only once, on the first draw after
        // the stage loads.
        if (!petView.visible && petView.effect.stage.isLoaded()) {
            Rect hxBox = view.computeRect(35);
            GameState.adjustCamera(petView, hxBox, 3);
            petView.visible = true;
        }

        view.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public PetExchangeConfirm() {
        // Pushes the cache layer that update pops.
        game.pakCache.pushLayer();
        ui = game.createUiCache();
    }

    /**
     * Starts a FadeAction on this screen and hands both to DialogManager; used by the close button
     * and after an exchange is sent.
     */
    private void showPetDialog() {
        FadeAction fadeAction = new FadeAction();
        FadeAction.start(fadeAction, this, true, 6, 255, 0);
        DialogManager.show(this, fadeAction);
    }

    /**
     * Checks in this order: the owned count alone covers exchangeNum; the count is below minNum;
     * the count plus player level covers exchangeNum; otherwise buyType 0 refuses and other buy
     * types offer to buy the rest. For example, exchangeNum 10, minNum 3, 5 owned and level 2
     * leave a shortfall of 3, and a psPrice of 4 gives a price of 12.
     */
    public void tryExchange() {
        int total = game.petExchange.getPetCount(slot);
        CardInfo cardInfo = game.petExchange.getExchangeItem(slot);
        if (total >= cardInfo.exchangeNum) {
            completeExchange();
        } else {
            // minNum is compared with the owned count before level is added, so level cannot lift
            // a player past the minimum.
            if (total < cardInfo.minNum) {
                game.sound.play(13);
                int num1 = cardInfo.minNum;
                Text msg = PetTextLookup.get(411831);
                Text name = game.nameTable.nameOf(slot);
                msg = msg.replace(game.placeholder0, name);
                msg = msg.replace(game.placeholder0, Text.valueOf(num1));
                new MatchScreen().castSpell(msg, 6, 1, null);
            } else {
                int level = game.player.getLevel();
                total = total + level;
                if (total >= cardInfo.exchangeNum) {
                    completeExchange();
                } else {
                    // buyType 0 refuses the shortfall with a message and no purchase offer.
                    switch (cardInfo.buyType) {
                        case 0: {
                            game.sound.play(13);
                            Text msg = PetTextLookup.get(411817);
                            new MatchScreen().castSpell(msg, 6, 1, null);
                            return;
                        }
                        default: {
                            // Offer to buy the missing amount.
                            game.sound.play(13);
                            int num1 = cardInfo.exchangeNum;
                            int num3 = total;
                            // The shortfall counts player level as owned: exchangeNum 10 with 5
                            // owned at level 2 gives 3.
                            int num5 = num1 - num3;
                            int cost = num5 * cardInfo.psPrice;
                            Text title = game.texts.labels.defaultTitle;
                            Text msg = PetTextLookup.get(411830);
                            Text currency;
                            // buyType 1 and 2 name the currencies that completeExchange charges,
                            // gold and yellow points; other values leave currency null.
                            switch (cardInfo.buyType) {
                                case 1: {
                                    currency = NameResolver.nameOf(22063);
                                    break;
                                }
                                case 2: {
                                    currency = NameResolver.nameOf(22121);
                                    break;
                                }
                                default: {
                                    currency = null;
                                    break;
                                }
                            }
                            msg = msg.replace(game.placeholder0, currency);
                            msg = msg.replace(game.placeholder0, Text.valueOf(cost));
                            PetExchangeAction confirmListener = new PetExchangeAction();
                            // Confirming the dialog calls completeExchange through a state-2
                            // listener, which repeats the checks and charges the price.
                            confirmListener.init(this, PetExchangeAction.STATE_COMPLETE);
                            new GameDialog().showWithListeners(title, msg, 6, confirmListener, null);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the count and offer again itself, since it is also reached through the buy dialog
     * listener and not only straight from tryExchange.
     */
    public void completeExchange() {
        int current = game.petExchange.getPetCount(slot);
        CardInfo card = game.petExchange.getExchangeItem(slot);

        int difference;
        int cost;
        Text msg;
        int effective;
        // Enough owned: the cost is subtracted locally and isConfirm is sent as 0, so 12 owned
        // with a cost of 10 leaves 2.
        if (current >= card.exchangeNum) {
            int delta = 0 - card.exchangeNum;
            game.petExchange.addPetCount(slot, delta);
            effective = 0;
        } else {
            int total = current + game.player.getLevel();
            // Level covers the gap: the local count drops to 0 and isConfirm is sent as 0.
            if (total >= card.exchangeNum) {
                game.petExchange.setPetCount(slot, 0);
                effective = 0;
            } else {
                // Shortfall path: the price is (exchangeNum - count - level) * psPrice and is
                // charged locally before the request; too little currency shows a message and
                // returns before anything is sent. The local pet count is not changed on this
                // path.
                difference = card.exchangeNum - total;
                cost = difference * card.psPrice;
                switch (card.buyType) {
                    case 1: {
                        int gold = game.player.attributes.get(0);
                        if (gold < cost) {
                            msg = NameResolver.nameOf(22050);
                            new MatchScreen().castSpell(msg, 6, 1, null);
                            return;
                        }
                        game.addGold(0 - cost);
                        break;
                    }
                    case 2: {
                        int yellowPoints = game.getYellowPoints();
                        if (yellowPoints < cost) {
                            msg = NameResolver.nameOf(22017);
                            new MatchScreen().castSpell(msg, 6, 1, null);
                            return;
                        }
                        game.addYellowPoints(0 - cost);
                        break;
                    }
                }
                // A paid shortfall is sent as isConfirm 1.
                effective = 1;
            }
        }

        PetCommandHandler rs = game.session.petCommands;
        int slot = this.slot;
        GameState gs = GameState.getInstance();
        Text host = new Text("villagecp");
        Text module = new Text("petfragment");
        Text local = new Text("exchange");
        JsonObject params = new JsonObject();
        // One Text key is reused for psId, isConfirm and isNew.
        Text key = new Text("psId");
        params.put(key, slot);
        key.value = "isConfirm";
        if (effective != 0) {
            params.put(key, 1);
        } else {
            params.put(key, 0);
        }
        key.value = "isNew";
        CardInfo card1 = gs.petExchange.getExchangeItem(slot);
        // isNew is 1 when the player has no pet with the offer's exchangePetId yet.
        if (gs.petData.hasId(card1.exchangePetId)) {
            params.put(key, 0);
        } else {
            params.put(key, 1);
        }
        AppState appState = AppState.getInstance();
        // Uses reply code 8100, the code PetCommandHandler handles by adding the newPets object to
        // the pet collection.
        gs.session.send(appState.baseUrl,
                host, module, local,
                8100, params, true, true, true, null);
        // The success text is shown and the screen fades out right after the send, without waiting
        // for the reply.
        Text exchangeMessage = ExchangeText.getText(591300);
        new MatchScreen().castSpell(exchangeMessage, 6, 1, null);
        showPetDialog();
    }
}
