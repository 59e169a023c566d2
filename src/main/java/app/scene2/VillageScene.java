/*
 * A gacha screen scene. The first runTasks call builds a board view from layout screen 0x88, a
 * scroll list of the game's gacha entries and three effect slots, then sends a villagecp gacha
 * getInfo request through the session. Each draw places the board at the scene origin and reveals
 * a slot once its effect pak has loaded. Each runTasks lays out children, checks the board's frame
 * code and dispatches input. A 0x1C code opens a PetExchangeScene with a fade, and createCopy
 * shows the entry names and descriptions in a dialog.
 */
package app.scene2;

import engine.Actor;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.ItemCell;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import app.gacha.GachaEntry;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.main.HomeScreen;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.data.PetTextLookup;
import app.pet.exchange.PetExchangeScene;
import app.pet.exchange.PetExchangeStep;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScene extends Scene {
    /**
     * Latch for the one-time setup in runTasks. It is set before the setup steps, so that block
     * runs at most once even if a later step in it throws.
     */
    public boolean initialized;
    /**
     * Set in the first runTasks. update uses this field, and draw uses board and the slots, all of
     * which that call creates, so runTasks must run before either.
     */
    public UiCache worldLayer;
    public LayoutNode board;
    /**
     * Only read in update, where a non-null listener gets onComplete(null) on every update.
     */
    public Listener dialog;
    /**
     * The three slots are taken from the board by ids 0x27, 0x28 and 0x29. Each starts hidden, and
     * draw shows it once its pak reports loaded.
     */
    public NestedEffectLayer slotA;
    public NestedEffectLayer slotB;
    public NestedEffectLayer slotC;

    @Override public final int isEnabled() {return -1;}
    @Override public final void removeChild(Widget widget, Action action) {Group.removeChild(this, widget, action);}
    @Override public final boolean canGoBack() {return true;}
    @Override public final boolean canGoForward() {return true;}
    @Override public final Rect findById(int id) {return null;}
    @Override public final boolean isLocked() {return false;}
    @Override public final boolean canSkip() {return true;}


    @Override
    public final void update() {
        // Clears the world cache before updating children, then pops a layer off the pak cache,
        // which the first runTasks pushed onto.
        var ui = worldLayer;
        ui.clear();
        Group.updateChildren(this);
        var effects = game.pakCache;
        effects.popLayer();
        var dlg = this.dialog;
        if (dlg != null) {
            dlg.onComplete(null);
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override public final void queueTask(Action task) {Widget.addTask(this, task);}
    @Override public final void addChild(Widget widget, Action task) {Group.addChild(this, widget, task);}
    @Override public final void setContent(Actor actor) {}
    @Override public final Actor renderFrame() {return null;}

    @Override
    public final Widget findChild(Text name, boolean ignoreVisible) {
        return Group.findChildAt(this, name, ignoreVisible);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The board follows the scene's origin and takes its alpha from blending opacity with the
        // pointer state.
        var r = board;
        r.posX = (short) Widget.originX(this);
        r.posY = (short) Widget.originY(this);
        r.alpha = Canvas2.blend(opacity, pointerState);
        // Each slot becomes visible once its effect is ready
        var context = this.slotA;
        // The visible flag also latches the reveal, so each slot's scale is set once rather than
        // on every frame after loading.
        if (!context.visible) {
            if (context.effect.stage.isLoaded()) {
                context.visible = true;
                context.effect.scaleX = 8000;
                context.effect.scaleY = 8000;
            }
        }
        var context2 = this.slotB;
        if (!context2.visible) {
            if (context2.effect.stage.isLoaded()) {
                context2.visible = true;
                context2.effect.scaleX = 8000;
                context2.effect.scaleY = 8000;
            }
        }
        var context3 = this.slotC;
        if (!context3.visible) {
            if (context3.effect.stage.isLoaded()) {
                context3.visible = true;
                context3.effect.scaleX = 8000;
                context3.effect.scaleY = 8000;
            }
        }
        // The board is drawn first and the children after it, so the scroll list is painted over
        // the board.
        r.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        if (!initialized) {
            initialized = true;
            var effects = game.pakCache;
            // A new pak cache layer is pushed before the three effect paks are fetched below.
            effects.pushLayer();
            this.worldLayer = game.createUiCache();
            // Screen 0x88 is loaded before a view is created from it; the list item template below
            // repeats the same pair of calls.
            worldLayer.loadScreen(0x88, -1);
            this.board = worldLayer.createView(0x88);

            this.board.resourceId = 6;
            // The board is sized to the scene; its region 0xC then gives the bounds that the
            // scroll list is placed in.
            this.board.width2 = (short) this.screenX;
            this.board.height2 = (short) this.screenY;
            var rect = this.board.computeRect(0xC);


            // Template row for the list. It gets its own UI cache, built through its own
            // gameState, and its own view from screen 0x88.
            var listItem = new GachaListItem();
            listItem.ui = listItem.gameState.createUiCache();
            listItem.ui.loadScreen(0x88, -1);
            var layer2 = listItem.ui.createView(0x88);
            listItem.setLayout(layer2);

            var drawItem = game.gachaData;
            var scrollList = new ScrollList();
            // The list is bound to game.gachaData.gachaEntries and renders them with the template.
            // It starts at the top, with 20 spacing and no scrollbar width.
            ScrollList.init(scrollList, true, drawItem.gachaEntries, listItem, null);
            scrollList.scrollPos = 0;
            scrollList.spacing = 20;
            scrollList.scrollbarWidth = 0;
            Widget.setBounds(scrollList, rect.x, rect.y, rect.width, rect.height);
            Group.addChild(this, scrollList, null);

            // The casts assume that board children 0x27 to 0x29 are NestedEffectLayer; any other
            // type there throws ClassCastException.
            this.slotA = (NestedEffectLayer) this.board.findById(0x27);
            var context = this.slotA;
            context.effect = game.pakCache.getPakById(0x205, null);
            context.visible = false;
            this.slotB = (NestedEffectLayer) this.board.findById(0x28);
            var context2 = this.slotB;
            context2.effect = game.pakCache.getPakById(0x20B, null);
            context2.visible = false;
            this.slotC = (NestedEffectLayer) this.board.findById(0x29);
            var context3 = this.slotC;
            context3.effect = game.pakCache.getPakById(0x203, null);
            context3.visible = false;

            var host = game.session;
            var S = GameState.getInstance();
            var moduleName = new Text("villagecp");
            var gachaLabel = new Text("gacha");
            var calcEntry = new Text("getInfo");
            var params = new JsonObject();
            var fightStep = AppState.getInstance();
            // The request names module villagecp, action gacha and entry getInfo with an empty
            // JSON body, against AppState's base URL.
            S.session.send(fightStep.baseUrl, moduleName, gachaLabel, calcEntry, 8900, params, false, true, true, null);
        }

        // Runs on every call, including the first, so the scroll list added above is laid out in
        // that same pass.
        Group.layoutChildren(this);
        var gr = this.board;
        // renderFrame yields a frame code from the board. 0x1C is the only code handled; any other
        // code does nothing.
        switch (gr.renderFrame()) {
            case 0x1C:
                // The sound plays on every 0x1C, even when checkStartup then returns false and no
                // exchange scene opens.
                game.sound.play(0);
                if (HomeScreen.checkStartup()) {
                    // Builds the exchange scene by hand: a view from screen 0x72 sized to that
                    // scene, tiled layer 0xA, sender text 0x1B, touch rect 6 and list rect 0x14.
                    var drawItem = new PetExchangeScene();
                    drawItem.controller = null;
                    var ui1 = drawItem.uiRoot;
                    ui1.loadScreen(0x72, -1);
                    drawItem.screenView = ui1.createView(0x72);
                    drawItem.screenView.resourceId = 2;
                    drawItem.screenView.width2 = (short) drawItem.screenX;
                    drawItem.screenView.height2 = (short) drawItem.screenY;
                    drawItem.layout = (TiledImageLayer) drawItem.screenView.findById(0xA);
                    drawItem.sessionId = PetTextLookup.get(411816);
                    // The looked-up title text gets a full-width colon and a $0 placeholder
                    // appended.
                    drawItem.sessionId = drawItem.sessionId.append("：$0");
                    drawItem.sender = (TextLayer) drawItem.screenView.findById(0x1B);
                    drawItem.sender.size = -1;
                    drawItem.touchPoint = drawItem.screenView.computeRect(6);
                    var listRect = drawItem.screenView.computeRect(0x14);
                    // The step is in state 0 and points back at the scene. It is handed to the
                    // paged list together with the two labels and the item cell.
                    var step = new PetExchangeStep();
                    step.scene = drawItem;
                    step.state = 0;
                    var labels = new ObjectList();
                    labels.add(game.texts.strings.exchangeItemLabel);
                    labels.add(game.texts.strings.exchangePetLabel);
                    var cell = new ItemCell();
                    cell.init(true);
                    drawItem.stateData = new PagedList();
                    PagedList.init(drawItem.stateData, true, labels, cell, step);
                    drawItem.stateData.scrollbarWidth = 0;
                    drawItem.stateData.spacing = 1;
                    drawItem.stateData.left = listRect.x;
                    drawItem.stateData.top = listRect.y;
                    // After resizeToContent, the list's width is kept as the scene's limit, while
                    // its height is forced back to the list rect's height.
                    drawItem.stateData.resizeToContent();
                    drawItem.limit = drawItem.stateData.screenX;
                    drawItem.stateData.screenY = listRect.height;
                    drawItem.stateData.scrollPos = 0;
                    // The list opens on its first entry.
                    drawItem.stateData.selectedIndex = 0;
                    Group.addChild(drawItem, drawItem.stateData, null);
                    // openPetExchange runs after the list is added. The fade and the interaction
                    // area then cover the whole new scene.
                    drawItem.openPetExchange();
                    var fade = new FadeAction();
                    FadeAction.start(fade, drawItem, false, 6, 0, 0xFF);
                    Widget.beginInteraction(drawItem, fade, 0, 0, drawItem.screenX, drawItem.screenY);
                }
                break;
            default:
                break;
        }
        // Input is dispatched last, after layout and the frame-code check.
        Group.dispatchInput(this);
    }

    @Override
    public final void createCopy() {
        var t = new Text();
        var gacha = game.gachaData;
        int entryCount = gacha.gachaEntries.size();
        // Each entry is joined as name, full-width colon, desc, with || between entries. For
        // example, entries (A, x) and (B, y) give A：x||B：y, and an empty list gives an empty text.
        for (int k = 0; k < entryCount; k++) {
            var entry = (GachaEntry) gacha.gachaEntries.get(k);
            if (k > 0) {
                t = t.append("||");
            }
            t = t.append(entry.name).append("：").append(entry.desc);
        }
        var t2 = game.texts.strings.gachaInfoTitle;
        var dialog = new GameDialog();
        // The dialog takes gachaInfoTitle as its title and the joined text as its body, with no
        // listener.
        dialog.showWithListener(t2, t, 6, null);
    }

}
