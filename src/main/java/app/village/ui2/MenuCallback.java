/*
 * A listener whose action code, set by bind, chooses what onComplete does to a ResourceScene. Code
 * 1 opens a VillageScene popup for the gem in the selected queue slot, wired so its build button
 * fires code 3 and its cancel path fires code 2. Codes 2 and 3 play effects, send a request with
 * the slot index and clear the slot locally; code 3 first needs a free bag slot. Code 4 runs
 * collectProduce, and any other code does nothing.
 */
package app.village.ui2;

import game.gem.Gem;
import game.gem.GemText;
import game.town.view.OrbitingEffect;
import game.gemfind.handler.RecordHandler;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.anim2.ResourceAnimation;
import app.ui.Listener;
import app.ui.Widget;

public final class MenuCallback extends Listener {
    public ResourceScene scene;
    public int action;

    public MenuCallback() {
        scene = (ResourceScene) NONE;
    }

    /**
     * Must be called before onComplete, since the constructor leaves scene as NONE.
     */
    public final void bind(ResourceScene s, int action) {
        scene = s;
        this.action = action;
    }

    @Override
    public final void onComplete(Actor context) {

        switch (action) {
            case 1:
            {
                ResourceScene sc = scene;
                int selected = sc.queueView.selectedIndex;
                ObjectList slotList = sc.queueView.adapter;
                // The selected index picks the gem out of the list's adapter; an empty slot yields
                // null and nothing opens.
                Gem gem = (Gem) slotList.get(selected);

                if (gem != null) {

                    MenuCallback packAction = new MenuCallback();
                    packAction.bind(sc, 3);
                    MenuCallback breakAction = new MenuCallback();
                    breakAction.bind(sc, 2);
                    VillageScene villageScene = new VillageScene();
                    // VillageScene calls packAction from its button 52 and breakAction from
                    // cancelBuilding, each with the gem.
                    villageScene.setupBuilding(gem, packAction, breakAction);
                }

                break;
            }

            case 2:
            {

                ResourceScene sc = scene;
                int selected = sc.queueView.selectedIndex;
                ObjectList slotList = sc.queueView.adapter;
                // Expects a gem in the selected slot, as when VillageScene's cancel path fires
                // this; gem.exp is read below.
                Gem gem = (Gem) slotList.get(selected);

                Text path = new Text("baoshiposuixiaoguo");
                Rect slotRect = sc.queueView.findById(sc.queueView.selectedIndex);
                int resId = 26;
                Rect targetRect = sc.mainLayer.computeRect(resId);

                // Five effects per character of the exp text: exp 250 gives "250", three
                // characters, so 15 effects.
                int jmax = Text.valueOf(gem.exp).length() * 5;

                for (int i = 0; i < jmax; i++) {
                    OrbitingEffect orb = new OrbitingEffect();
                    // Each effect flies from the slot rect to layout rect 26 and gets its loop
                    // index.
                    orb.start(sc.game.pakCache.getPakByName(path, null), slotRect, targetRect, i);
                    Widget.addTask(sc, orb);
                }


                RecordHandler handler = null;


                int selectedIndex = sc.queueView.selectedIndex;
                {


                    GameState serverInstance = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text controller = new Text("gem");
                    Text actionName = new Text("solutionFind");
                    JsonObject jsonObject = new JsonObject();
                    Text indexKey = new Text();
                    indexKey.value = "index";
                    // The server learns which slot by the selected index under key "index".
                    jsonObject.put(indexKey, selectedIndex);
                    AppState instance = AppState.getInstance();
                    serverInstance.session.send(instance.baseUrl, module, controller, actionName, 9404, jsonObject, true, true, true, null);
                }


                // The slot is cleared right after sending, without waiting for a reply.
                sc.game.gemSlots.slots.set(sc.queueView.selectedIndex, null);
                break;
            }

            case 3:
            {
                ResourceScene sc = scene;
                boolean full = !sc.game.gems.bag.hasFreeSlot();

                // With no free bag slot only a message shows; the slot keeps its gem.
                if (full) {
                    Text gemText = GemText.gemText(196415);
                    ResourceScene.showMessage(gemText);
                } else {
                    Rect slotRect = sc.queueView.findById(sc.queueView.selectedIndex);

                    ResourceAnimation bagAnimation = new ResourceAnimation();
                    Text resId = new Text("baoshibeibao");
                    int x = slotRect.x;
                    int width = slotRect.width;
                    // The animation starts at the slot centre: x 40 and width 60 give 70.
                    int xx = x + width / 2;
                    int y = slotRect.y;
                    int height = slotRect.height;
                    int yy = y + height / 2;
                    bagAnimation.init(resId, 0, xx, yy);
                    Widget.addTask(sc, bagAnimation);


                    RecordHandler handler = null;

                    int selectedIndex = sc.queueView.selectedIndex;
                    {

                        GameState serverInstance = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text controller = new Text("gem");
                        Text actionName = new Text("packGem");
                        JsonObject jsonObject = new JsonObject();
                        Text indexKey = new Text();
                        indexKey.value = "index";
                        // Same request shape as code 2, with its own action name and request code.
                        jsonObject.put(indexKey, selectedIndex);
                        AppState instance = AppState.getInstance();
                        serverInstance.session.send(instance.baseUrl, module, controller, actionName, 9403, jsonObject, true, true, true, null);
                    }


                    sc.game.gemSlots.slots.set(sc.queueView.selectedIndex, null);
                }
                break;
            }

            case 4: {
                ResourceScene sc = scene;
                sc.collectProduce();

                break;
            }
        }
    }
}
