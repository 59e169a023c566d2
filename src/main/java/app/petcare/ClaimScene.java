/*
 * A panel for claiming a reserved pet by paying buildingLimits.cost. height holds a pending mode
 * request, with -1 meaning none, and width holds the active mode. runTasks applies a request: mode
 * 1 opens a buy prompt and mode 2 a cost confirmation dialog. The ClaimAction buttons of both
 * write the next request back into height. In mode 0 it runs the layer, turns event 7 into a
 * request for mode 2, and drops the pet from the reserve list when its buildingLimits index is not
 * positive. draw chooses between label, button and image by the pet's pool status. openClaimDialog
 * deducts the cost and sends the claim request.
 */
package app.petcare;

import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.manor.petbuy.BuyPetsAction;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ClaimScene extends Group {

    public Pet location;
    public LayoutNode layer;
    public GroupElement button;
    public TiledImageLayer image;
    public AnimatedLayer label;
    public UiCache root;
    public int claimLevel;

    public ClaimScene() {
        this.root = game.createUiCache();
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void update() {
        root.clear();
        Group.updateChildren(this);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // apply a requested mode change
        if (this.height != -1) {
            // The request is used up at once, so each dialog opens only once; a height of 2
            // becomes width 2 with height back at -1.
            this.width = this.height;
            this.height = -1;
            switch (this.width) {
                case 1:
                    // The buy prompt's buttons map to codes 5, which checks the cost and claims,
                    // and 6, which returns to mode 0.
                    ClaimAction openFriendAction = new ClaimAction();
                    openFriendAction.setup(this, 5);
                    ClaimAction skipAction = new ClaimAction();
                    skipAction.setup(this, 6);

                    Text filter = MessageLookup.getMessage(438906);
                    BuyPetsAction action = new BuyPetsAction();
                    action.startBuy(1, filter, openFriendAction, skipAction);
                    break;
            case 2:
                // The confirmation buttons map to codes 3, which checks active pets and cost, and
                // 4, which returns to mode 0.
                ClaimAction primaryAction = new ClaimAction();
                primaryAction.setup(this, 3);
                ClaimAction secondaryAction = new ClaimAction();
                secondaryAction.setup(this, 4);

                GameDialog confirmDialog = new GameDialog();
                Text title = MessageLookup.getMessage(438931);
                Text message = MessageLookup.getMessage(438924);
                Text amount = Text.valueOf(game.buildingLimits.cost);
                // The cost is inserted at placeholder0 of the message.
                Text body = message.replace(game.placeholder0, amount);

                confirmDialog.showWithListeners(title, body, 6, primaryAction, secondaryAction);
                break;
            }
        }

        switch (this.width) {
            case 0:
                // Input is reset when the layer reports tasks or returns any event.
                int event = this.layer.renderFrame();
                if (this.layer.runTasks().getValue() > 0) {
                    Input.reset();
                } else if (event > 0) {
                    Input.reset();
                }

                switch (event) {
                    case 7:
                        // Event 7 requests mode 2, which opens the confirmation dialog on the next
                        // pass.
                        this.height = 2;
                        break;
                }

                // A zero index, or a negative one when the pet is absent from buildingLimits,
                // removes the pet from the reserve list.
                this.claimLevel = game.buildingLimits.indexOf(location);
                if (this.claimLevel <= 0) {
                    game.petData.pets.removeReservePet(this.location.petId);
                }
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public void addChild(Widget b, Action action) {
        Group.addChild(this, b, action);
    }

    @Override
    public void removeChild(Widget b, Action action) {
        Group.removeChild(this, b, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.layer.posX = (short) Widget.originX(this);
        this.layer.posY = (short) Widget.originY(this);
        this.layer.alpha = Canvas2.blend(this.opacity, this.pointerState);

        Text message = MessageLookup.getMessage(438911);
        // The claimLevel saved by runTasks is inserted into the label text.
        Text amount = Text.formatTime(this.claimLevel, 1, 3);
        Text body = message.replace(game.placeholder0, amount);
        this.label.name = body;

        // 0 means the pet is only in reserve and can be claimed, 1 means it is active, and 2 means
        // it is in neither list.
        int state = 0;

        Pet pet0 = game.petData.pets.findActivePet(this.location.petId);
        if (pet0 != null) {
            state = 1;
        } else {
            pet0 = game.petData.pets.findReservePet(this.location.petId);
            if (pet0 == null) {
                state = 2;
            }
        }

        switch (state) {
            case 0:
                this.label.visible = true;
                this.button.visible = true;
                this.image.visible = false;
                break;
            case 2:
                this.label.visible = false;
                this.button.visible = false;
                this.image.visible = true;
                this.image.image = MessageLookup.getMessage(438933);
                break;
            default:
                this.label.visible = false;
                this.button.visible = false;
                this.image.visible = true;
                this.image.image = MessageLookup.getMessage(438915);
                break;
        }

        this.layer.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    public void openClaimDialog() {
        GameState manor = GameState.getInstance();
        // The cost is deducted locally before the request is sent.
        manor.addGold(-manor.buildingLimits.cost);

        ClaimResultListener handler = new ClaimResultListener();
        handler.scene = this;

        ManorRequests requests = manor.session.manor;
        int petId = this.location.petId;
        GameState state = GameState.getInstance();
        // Module, category and command name the server action, and the pet id goes under the key
        // "id".
        Text module = new Text("manorcp");
        Text category = new Text("pet");
        Text command = new Text("claim");
        JsonObject params = new JsonObject();
        Text key = new Text();
        key.value = "id";
        params.put(key, petId);
        AppState app = AppState.getInstance();
        // Request code 1076 is the one ClaimResultListener matches; the reply goes to the handler
        // bound to this scene.
        state.session.send(
                app.baseUrl,
                module,
                category,
                command,
                1076,
                params,
                true,
                true,
                true,
                handler
        );
    }
}
