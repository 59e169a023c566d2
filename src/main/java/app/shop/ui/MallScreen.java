/*
 * Runs the mall purchase screen. Each frame it lays out its children, reads an event code from its
 * layout view, and either fades out or starts a purchase request whose reply handler later
 * rebuilds the header. A purchase that costs more than the player's gold opens a confirmation
 * dialog instead of sending the request. The screen pushes a pak cache layer when built and pops
 * one in update, and it draws its layout view at its own origin before its children.
 */
package app.shop.ui;

import app.anim.FadeAction;

import app.dialog.GameDialog;
import app.dialog.DialogManager;

import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.manor.net.ManorRequests;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

import app.ui.stage.SettlementStep;

import game.village.model.LandNames;

// Mall purchase screen
public final class MallScreen extends Group {

    public LayoutNode view;
    /**
     * Supplies the item id and exCost for purchases, and the progress total shown in the header.
     */
    public SettlementStep panel;

    /**
     * Set only by the fade event, to that event's code.
     */
    public int mode;

    /**
     * When set, this is notified with null at the end of each update.
     */
    public Listener pendingTask;
    public UiCache state;


    public MallScreen() {
        super();
        // A layer is pushed here, and update pops a layer after the children have updated.
        host.pakCache.pushLayer();


        state = host.createUiCache();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    // Only ids below 1000 are looked up in the layout.
    @Override
    public final Rect findById(int renId) {
        if (renId < 1000) {
            return view.computeRect(renId);
        }
        return null;
    }

    @Override
    public final void update() {
        // Clears the UI cache before the children update, then pops the pak cache layer.
        UiCache petState = state;
        petState.clear();

        Group.updateChildren(this);
        host.pakCache.popLayer();
        if (pendingTask != null) {
            pendingTask.onComplete(null);
        }
    }

    @Override
    public final void draw(Canvas2 cv) {
        // The view is moved to the widget origin every frame and its alpha is blended from opacity
        // and pointer state before it draws, so children drawn afterwards appear over it.
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.alpha = Canvas2.blend(opacity, pointerState);
        view.draw(cv);
        Group.drawChildren(this, cv);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    // 23 fades the screen out; 24 and 26 buy when the cost fits the limit, else ask for confirmation.
    @Override
    public final void runTasks() {
        // Children are laid out before the view renders its frame, and input is dispatched only
        // after the event code has been handled.
        Group.layoutChildren(this);
        final int baseY = view.renderFrame();
        switch (baseY) {
            case 23:
                host.sound.playMusic(0);
                this.mode = baseY;
                FadeAction fadeAction = new FadeAction();
                FadeAction.start(fadeAction, this, true,
                        6, 255, 0);
                DialogManager.show(this, fadeAction);
                break;
            // Example: exCost 120 with 100 gold opens the confirmation, while exCost 100 with 100
            // gold sends the request, because only a strictly larger cost blocks it.
            case 26: {
                host.sound.playMusic(0);
                int price = panel.exCost;
                int credits = host.getGold();
                if (price > credits) {
                    openPurchaseConfirm();
                } else {
                    PurchaseResultHandler handler = new PurchaseResultHandler();

                    handler.setScreen(this);

                    ManorRequests manor = host.session.buildingModule;

                    Text name = Text.valueOf(panel.itemId);

                    // Event 26 sends the request with true and event 24 sends it with false; apart
                    // from that the two branches are the same.
                    manor.collectMaturing(
                            handler, name, true);

                }

                break;
            }
            case 24: {
                host.sound.playMusic(0);

                int price = panel.exCost;
                int credits = host.getGold();

                if (price > credits) {
                    openPurchaseConfirm();
                } else {
                    PurchaseResultHandler handler = new PurchaseResultHandler();

                    handler.setScreen(this);

                    ManorRequests manor = host.session.buildingModule;

                    Text name = Text.valueOf(panel.itemId);

                    manor.collectMaturing(
                            handler, name, false);

                }

                break;
            }
            default:
                break;
        }
        Group.dispatchInput(this);
    }

    // Rebuilds the header text; the current/needed part turns red when the cost exceeds the limit.
    public final void updateHeader() {

        Text template = host.texts.strings.headerTemplate;

        AnimatedLayer titleLayer = (AnimatedLayer) view.findById(25);

        // Placeholder 0 takes the panel total at its progress, 1 takes the buy limit, 2 takes the
        // gold-over-cost figure and 3 takes the result count.
        int cost = panel.getTotal(panel.progress);
        int exCost = panel.exCost;
        Text name = Text.valueOf(cost);
        Text header = template.replace(host.placeholder0, name);

        Text label2 = Text.valueOf(host.mallBuyLimit);

        header = header.replace(host.placeholder1, label2);

        Text curren = new Text();
        int limit = host.getGold();
        if (exCost > limit) {
            curren = curren.append("`C`cff0000");
        }
        // Example: 100 gold and cost 120 give the red-marked 100 / 120 closed by the `C marker;
        // 200 gold gives 200 / 120 with the same closing marker and no opening one.
        Text currentNum =  curren.append(host.getGold()).
                append(" / ").
                append(exCost).append("`C");

        Text current = Text.valueOf(exCost);

        header = header.replace(host.placeholder2, currentNum);

        Text need = Text.valueOf(host.mallResultCount);

        header = header.replace(host.placeholder3, need);

        // The finished text becomes the name of layer 25 in the view.
        titleLayer.name = header;

    }

    private void openPurchaseConfirm() {

        Text title = LandNames.lookupName(69252);
        Text body = LandNames.lookupName(69248);

        PurchaseConfirmListener confirmListener = new PurchaseConfirmListener();

        confirmListener.screen = this;
        // Mode 1 is the only case the listener acts on; the buttons value 6 is passed with no
        // second listener.
        confirmListener.mode = 1;

        int buttons = 6;

        GameDialog dialog = new GameDialog();

        dialog.showWithListeners(title, body, buttons, confirmListener,
                null);
    }
}
