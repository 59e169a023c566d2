/*
 * Holds the requirement dialog's state and turns its button results into actions. Result 44 closes
 * the dialog. Result 58 sends the upgrade request when requirements are met and explains the
 * shortfall otherwise. Result 59 sends the same request, or prices what is missing and asks for
 * confirmation through a step-2 LoadCallback. A reply with code 6300 makes ResultHandler set
 * loaded and close the dialog, and update then reports loaded to the listener as 1 or 0. The
 * constructor pushes a pak cache layer that update pops, so the two calls stay paired.
 */
package app.resource2;

import app.anim.FadeAction;
import app.battle.hero.EquipItem;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.DialogManager;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import m.aj.gift.FormulaRequirement;
import m.aj.village.VillageGiftHelper;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.village.image.ImageLookup;

// dialog listing the requirements of the next city level, with buttons
// to close it, start the upgrade or pay for the missing requirements
public final class PageLoader extends Group {

    public UiCache timer;
    public LayoutNode frame;

    /**
     * The city slot being upgraded. Its color field is raised by one before each upgrade request.
     */
    public EquipItem pageTable;
    public FormulaRequirement pageInfo;
    public Pet config;

    public Listener listener;
    public ScrollList handler;

    public boolean loaded;
    /**
     * Price computed by result 59 and read by LoadCallback step 2 when the player confirms.
     */
    public int cost;

    public RenderContext pending = null;

    public PageLoader() {
        // The layer pushed here is popped in update.
        game.pakCache.pushLayer();
        timer = game.createUiCache();
    }

    public static void showMessage(Text message) {
        new MatchScreen().castSpell(message, 6, 1, null);
    }

    private void startLoad() {
        ResultHandler g = new ResultHandler();
        g.owner = this;
        // The level is raised before the server replies. ResultHandler closes the dialog only on
        // code 6300.
        pageTable.color++;
        VillageGiftHelper helper = game.session.villageGifts;
        int petId = config.petId;
        EquipItem item = pageTable;
        FormulaRequirement info = pageInfo;
        // This path sends flag 0; the paid path in LoadCallback sends 1.
        VillageGiftHelper.sendGiftRequest(g, petId, item, 0);
    }

    @Override
    public final Widget findChild(Text value, boolean skipHidden) {
        return Group.findChildAt(this, value, skipHidden);
    }

    @Override
    public final Rect findById(int elementId) {
        return null;
    }

    @Override
    public final void update() {
        timer.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();

        if (listener != null) {
            HeatList newActor = new HeatList();
            // Example: after a 6300 reply, loaded is true and the listener receives 1. Closing
            // with result 44 leaves it at 0.
            newActor.value = loaded ? 1 : 0;
            listener.onComplete(newActor);
        }
    }

    @Override
    public final void queueTask(Action animation) {
        Widget.addTask(this, animation);
    }

    @Override
    public final void addChild(Widget child, Action interactionType) {
        Group.addChild(this, child, interactionType);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int alpha = Canvas2.blend(opacity, pointerState);
        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.alpha = alpha;
        frame.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // The value from renderFrame selects an action. Unlisted values only reach the input
        // dispatch below.
        switch (frame.renderFrame()) {
            case 44:
                game.sound.play(0);
                // display runs the closing fade.
                display();
                break;

            case 58: {
                if (pageInfo.isMet()) {
                    game.sound.play(0);
                    startLoad();
                    break;
                } else {
                    game.sound.play(13);
                    new Text();

                    // Message 22032 is shown when player attribute 7 is below the required level,
                    // and 22074 for any other unmet requirement.
                    if (game.player.attributes.get(7)
                            < pageInfo.minLevel) {
                        showMessage(
                                NameResolver.nameOf(22032));
                    } else {
                        showMessage(
                                NameResolver.nameOf(22074));
                    }
                    break;
                }
            }

            case 59: {
                boolean canLoad = pageInfo.isMet();
                game.sound.play(0);

                if (canLoad) {
                    startLoad();
                    break;
                } else {
                    // compute total payment for unmet requirements
                    FormulaRequirement info = pageInfo;
                    GameState machine = GameState.getInstance();

                    int currentLevel =
                            machine.player.attributes.get(7);
                    int levelDiff =
                            info.minLevel - currentLevel;
                    // Only a positive gap is charged, so a player at or above minLevel pays
                    // nothing for level.
                    int levelCost = levelDiff > 0
                            ? levelDiff * machine.formulaConfig.yueLiFbPrice
                            : 0;

                    // Requirement keys are item ids and the values are needed counts. Both are
                    // text parsed with Integer.parseInt, which throws NumberFormatException on
                    // non-numeric text.
                    int hasTableNum = info.requirements.map.size();
                    ObjectList hasTableKeys = info.requirements.keys();

                    int materialCost = 0;
                    for (int k = 0; k < hasTableNum; k++) {
                        Text hasTableKey =
                                (Text) hasTableKeys.get(k);
                        Text scriptFile =
                                (Text) info.requirements.get(hasTableKey);
                        int hasTableKeyInt =
                                Integer.parseInt(hasTableKey.value);

                        int currentCount =
                                machine.giftCounter.getCount(hasTableKeyInt);
                        int needed =
                                Integer.parseInt(scriptFile.value);
                        int diff = needed - currentCount;
                        // A surplus of one item never offsets a shortage of another.
                        materialCost += diff > 0 ? diff : 0;
                    }

                    // Example: minLevel 20, attribute 7 at 17 and yueLiFbPrice 10 give 30. Needing
                    // 5 and 2 of two items while owning 3 and 4 leaves 2 missing, which adds 100
                    // at a stuffFbPrice of 50, so the cost is 130.
                    cost = levelCost
                            + machine.formulaConfig.stuffFbPrice * materialCost;

                    // show confirmation dialog
                    GameDialog dlg = new GameDialog();
                    Text title = ImageLookup.lookupImage(524131);
                    Text text = ImageLookup.lookupImage(524130);

                    Text template = Text.valueOf(cost);
                    // The cost replaces game.placeholder0 in the dialog text.
                    text = text.replace(game.placeholder0, template);

                    LoadCallback callback = new LoadCallback();
                    // Step 2 makes the callback charge cost and send the paid request.
                    callback.setup(this, 2);
                    dlg.showWithListeners(title, text, 3, callback,
                            null);
                    break;
                }
            }

            default:
                break;
        }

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

    public final void display() {
        FadeAction anim = new FadeAction();
        // Fades alpha from 255 to 0, the reverse of the opening fade started in ScriptRunner.
        FadeAction.start(anim, this, true, 6, 255, 0);
        DialogManager.show(this, anim);
    }
}
