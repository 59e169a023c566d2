/*
 * Drives the guild-creation dialog: the player enters a name, the form checks it and the player's
 * money, then sends a create request to the server. runTasks runs a two-state machine: width holds
 * the current state (0 for normal button handling, 1 while waiting on text input) and height holds
 * a requested next state, or -1 when none is pending. The caller must set layout before the first
 * draw or runTasks, as GuildListForm does. VillageCreateHandler dismisses the form and fires
 * createdListener when the create succeeds.
 */
package app.guild.village;

import app.dialog.DialogManager;
import app.anim.FadeAction;

import app.dialog.MatchScreen;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;

import app.core.TextInputPlugin;

import app.json.JsonObject;

import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

import app.guild.ItemNames;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

public final class VillageForm extends Widget {

    /**
     * The constructor replaces this initial value with GameState.getInstance().
     */
    public GameState game = (GameState) placeholder;
    public LayoutNode layout;
    public Text guildName;
    public Listener closeListener;
    public Listener createdListener;

    public UiCache ui;

    public VillageForm() {
        game = GameState.getInstance();
        ui = game.createUiCache();
        guildName = new Text();
        // height 0 requests state 0, so the first runTasks settles into normal button handling.
        height = 0;
    }

    /**
     * Validate the guild name and show an error dialog if needed.
     * Returns true only when the name is valid.
     */
    private static boolean checkPurchase(Text guildName) {
        boolean result = true;
        // Only 0 passes; codes -1 to -4 each show their own message, and any other code fails
        // without a message.
        switch (GameState.validateUserName(guildName)) {
            case -2: {
                // The message gets the number 12 in place of placeholder0.
                Text msg = ItemNames.lookup(212453);
                Text limit = Text.valueOf(12);
                msg = msg.replace(GameState.getInstance().placeholder0, limit);
                new MatchScreen().castSpell(msg, 6, 1, null);
                result = false;
                break;
            }
            case -3: {
                // Here placeholder0 is replaced by the number 1.
                Text msg = ItemNames.lookup(212441);
                Text count = Text.valueOf(1);
                msg = msg.replace(GameState.getInstance().placeholder0, count);
                new MatchScreen().castSpell(msg, 6, 1, null);
                result = false;
                break;
            }
            case -4: {
                Text msg = ItemNames.lookup(212452);
                new MatchScreen().castSpell(msg, 6, 1, null);
                result = false;
                break;
            }
            case -1: {
                Text msg = ItemNames.lookup(212489);
                new MatchScreen().castSpell(msg, 6, 1, null);
                result = false;
                break;
            }
            case 0:
                break;
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public final Widget findChild(Text name, boolean all) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        // Rectangles come straight from the layout, so ids are those of the bound screen.
        return layout.computeRect(id);
    }

    @Override
    public final void update() {
        ui.clear();
        // GuildListForm leaves closeListener null, so for a form it creates, update only clears
        // the cache.
        if (closeListener != null) {
            closeListener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        layout.posX = (short) Widget.originX(this);
        layout.posY = (short) Widget.originY(this);
        layout.alpha = Canvas2.blend(opacity, pointerState);
        layout.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // A pending request (height 0 or more) becomes the current state and is reset to -1, so
        // the switch below acts on the new state in the same call; e.g. after Edit name sets
        // height 1, the next call moves width to 1 and starts text input exactly once.
        if (height >= 0) {
            width = height;
            height = -1;
            switch (width) {
                case 1: {
                    // Starts text input for the name; the entered value is returned later through
                    // game.eventCode.
                    new TextInputPlugin(0, false, guildName);
                    break;
                }
            }
        }

        switch (width) {
            case 0: {
                // Normal interaction.
                switch (layout.renderFrame()) {
                    case 1: {
                        // Cancel
                        game.sound.play(0);
                        // Cancel reuses open(), which fades the form out and hands it to
                        // DialogManager, the same as after a successful create.
                        this.open();
                        break;
                    }
                    case 4: {
                        // Create the guild.
                        boolean validName = checkPurchase(guildName);
                        if (validName) {
                            // Money is compared here before sending; equality passes, e.g. money
                            // 5000 against createMoney 5000 sends the request.
                            if (game.player.getMoney() < game.guild.createMoney) {
                                Text errorMsg = NameResolver.nameOf(22066);
                                new MatchScreen().castSpell(errorMsg, 6, 1, null);
                            } else {
                                game.sound.play(0);
                                VillageCreateHandler handler = new VillageCreateHandler();
                                handler.villageForm = this;
                                Text guild = new Text("guild");
                                Text create = new Text("create");
                                JsonObject body = new JsonObject();
                                Text guildNameField = new Text("gName");
                                // The request body holds one field, gName, with the current name;
                                // code 7001 ties the reply to VillageCreateHandler.
                                body.put(guildNameField, guildName);
                                AppState appConfig = AppState.getInstance();
                                Text villageCpPath = new Text("villagecp");
                                GameState.getInstance().session.send(appConfig.baseUrl, villageCpPath, guild, create, 7001, body, true, true, true, handler);
                            }
                        }
                        break;
                    }
                    case 14: {
                        // Edit name
                        height = 1;
                        break;
                    }
                }
                break;
            }
            case 1: {
                // Inquiry state. Waiting for user input to handle.
                switch (game.eventCode) {
                    // Any other eventCode leaves the form waiting in state 1.
                    case 8: {
                        // We have user input.
                        Text newName = (Text) game.eventData;
                        game.eventCode = -1;
                        boolean validNewName = checkPurchase(newName);
                        // An invalid entry keeps the previous name after its validation message;
                        // in both cases the state returns to 0.
                        if (validNewName) {
                            guildName = newName;
                            ((TiledImageLayer) layout.findById(14)).image = guildName;
                        }
                        height = 0;
                        break;
                    }
                    case 9: {
                        // Code 9 ends input without changing the name and returns to normal
                        // handling.
                        game.eventCode = -1;
                        height = 0;
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void open() {
        // Fades alpha from 255 to 0 with the flag true and passes the form to DialogManager.show,
        // the sequence GuildListForm.close uses to dismiss a dialog.
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        DialogManager.show(this, action);
    }
}
