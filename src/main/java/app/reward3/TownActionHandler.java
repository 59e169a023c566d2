/*
 * Runs the town screen's treasure actions as a dialog or list listener, choosing the action by the
 * step passed to configure. Step 0 clears the entry cooldown for gold. Step 1 opens the chosen
 * map, or its settings editor in edit mode. Step 2 checks entry limits and asks to confirm a
 * sweep. Step 3 rebuilds the map grid and sends it as a sweep request. Step 2 builds a step-3
 * handler and runs it either from a confirm dialog or directly. Every step reads and changes the
 * shared treasure state through owner.game.
 */
package app.reward3;

import app.manor.net.ManorRequests;
import app.treasure.MapData;
import app.treasure.ResourceCost;
import app.treasure.Stage;
import app.treasure.TileMap;
import app.treasure.TreasureNames;
import app.treasure.TreasureState;
import m.cc.b.editor.MapSettingsScreen;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import app.ui.Listener;
import app.ui.Widget;

public final class TownActionHandler extends Listener {
    /**
     * The TownScene whose game state and pending cooldown each step reads; steps 1 and 2 can close
     * it or show messages over it.
     */
    public TownScene owner;
    public int step;

    public TownActionHandler() {
        // Without configure, the owner comes from the static defaultOwner and step stays 0.
        owner = (TownScene) TownActionHandler.defaultOwner;
    }

    public final void configure(Widget parent, int action) {
        owner = (TownScene) parent;
        step = action;
    }


    @Override
    public final void onComplete(Actor item) {
        ItemSlot cb;

        // Steps 0, 2 and 3 return inside the switch; only step 1 falls through to the code after
        // it.
        switch (step) {
            case 0: {
                int num = owner.game.treasure.cooldown();
                // With no cooldown left there is nothing to clear, so the step does nothing.
                if (num > 0) {
                    num = owner.game.treasure.clearCost(num);
                    // Example: a cost of 120 with 100 gold plays the error sound, shows message
                    // 22050 and sends nothing.
                    if (owner.game.getGold() < num) {
                        Text text = NameResolver.nameOf(22050);
                        owner.game.sound.play(13);
                        MatchScreen d = new MatchScreen();
                        d.castSpell(text, 6, 1, null);
                    } else {
                        int now = owner.game.clock.now();
                        // startTime is set one full treasureCycle before now, before the clear
                        // request goes out; gold is not changed here.
                        owner.game.treasure.startTime = now - owner.game.treasure.treasureCycle;
                        ManorRequests manor = owner.game.session.buildingModule;
                        GameState ctx = GameState.getInstance();
                        Text villagecp = new Text("villagecp");
                        Text treasure = new Text("treasure2");
                        Text clearcd = new Text("clearcd");
                        JsonObject mapper = new JsonObject();
                        AppState api = AppState.getInstance();
                        // Request code 1104 is sent with an empty JSON body and no reply listener.
                        ctx.session.send(api.baseUrl, villagecp, treasure, clearcd, 1104, mapper, true, true, true, null);
                    }
                }
                return;
            }

            case 1:
                break;

            case 2: {
                cb = (ItemSlot) item;
                // selectedId is stored before the checks, so it changes even when entry is
                // refused.
                owner.game.treasure.selectedId = cb.item.id;
                int total = owner.game.treasure.getTreasureTimes();
                int use = owner.game.treasure.getEnterTimes();
                // Entry needs fewer uses than the allowed total, and only a negative owner.pending
                // passes; 0 or more shows message 536158.
                if (use < total) {
                    if (owner.pending < 0) {
                        owner.game.sound.play(0);

                        TownActionHandler cbTest = new TownActionHandler();
                        cbTest.configure(owner, 3);

                        // count the stages of the chosen map that still have an active cost
                        TreasureState state = owner.game.treasure;
                        int temple = owner.game.treasure.selectedId;
                        int count = 0;
                        int count2 = state.gridMaps.views.size();

                        // Each matching stage counts once, at its first active cost. Example:
                        // three stages of the map, two of which have an active cost, give count 2.
                        for (int i = 0; i < count2; i++) {
                            Stage si = (Stage) state.gridMaps.views.get(i);
                            if (si.tileType == temple) {
                                int costCount = si.children.views.size();

                                for (int j = 0; j < costCount; j++) {
                                    ResourceCost ci = (ResourceCost) si.children.getView(j);
                                    if (ci.isActive()) {
                                        count++;
                                        break;
                                    }
                                }
                            }
                        }

                        if (count > 0) {
                            Text title = TreasureNames.getNameById(536162);
                            Text message = TreasureNames.getNameById(536159);

                            Text text1 = owner.game.nameTable.nameOf(owner.game.treasure.selectedId);

                            // The two placeholders become the map's name and the stage count.
                            text1 = message.replace(owner.game.placeholder0, text1);
                            text1 = text1.replace(owner.game.placeholder1, Text.valueOf(count));
                            GameDialog tip = new GameDialog();
                            // Confirming runs cbTest, the step-3 handler; with no active stages,
                            // step 3 runs at once.
                            tip.showWithListeners(title, text1, 6, cbTest, null);

                        } else cbTest.onComplete(null);
                        return;
                    } else {
                        owner.game.sound.play(13);
                        Text message = TreasureNames.getNameById(536158);
                        MatchScreen d = new MatchScreen();
                        d.castSpell(message, 6, 1, null);
                    }
                } else {
                    owner.game.sound.play(13);
                    Text message = TreasureNames.getNameById(536156);
                    MatchScreen d = new MatchScreen();
                    d.castSpell(message, 6, 1, null);
                }
                // A failed check in step 2 ends here after showing its message.
                return;
            }
            case 3: {
                // reset runs before the grid is replaced and serialized.
                owner.game.treasure.reset();
                Text tmp = Text.valueOf(owner.game.treasure.selectedId);
                // Map data is keyed by the text form of the selected id.
                MapData layout = (MapData) owner.game.treasure.mapData.getViewByKey(tmp);
                owner.game.treasure.grid = new TileMap();
                owner.game.treasure.grid.load(layout);
                // The serialized grid is sent as the "file" field of request code 1118; the reply
                // goes to a RewardPacketHandler aimed at the town scene.
                Text map = owner.game.treasure.grid.serialize();
                RewardPacketHandler cbRefresh = new RewardPacketHandler();
                cbRefresh.target = owner;
                ManorRequests manor = owner.game.session.buildingModule;
                GameState ctx = GameState.getInstance();
                // A stale manor gets the error sound and a refresh instead of the request.
                if (!ctx.isManorStale()) {
                    Text villagecp = new Text("villagecp");
                    Text treasure = new Text("treasure2");
                    Text sweep = new Text("sweep");
                    JsonObject args = new JsonObject();
                    Text filetext = new Text();
                    filetext.value = "file";
                    args.put(filetext, map);
                    AppState api = AppState.getInstance();
                    ctx.session.send(
                            api.baseUrl, villagecp, treasure, sweep, 1118,
                            args, true, true, true, cbRefresh
                    );
                    return;
                }
                ctx.sound.play(13);
                ManorRequests manor2 = ctx.session.buildingModule;
                ManorRequests.refreshManor();
                return;
            }
            default:
                return;
        }

        // step 1
        cb = (ItemSlot) item;
        if (owner.game.treasure.editMode) {
            // select runs before the settings screen reads the map id, seed and name from the
            // treasure grid's level.
            owner.game.treasure.select(cb.item.id);
            MapSettingsScreen settings = new MapSettingsScreen();
            settings.listener = owner.onSelect;
            // Loads screen 106 and shows its resource 57; the element ids below bind the settings
            // fields.
            settings.ticker.loadScreen(106, -1);
            settings.view = settings.ticker.createView(106);
            settings.view.resourceId = 57;
            settings.view.hasPendingTasks();
            settings.colsField = (TiledImageLayer) settings.view.findById(36);
            settings.rowsField = (TiledImageLayer) settings.view.findById(40);
            settings.sizeField = (TiledImageLayer) settings.view.findById(41);
            settings.widthField = (TiledImageLayer) settings.view.findById(39);
            settings.heightField = (TiledImageLayer) settings.view.findById(38);
            settings.seedField = (TiledImageLayer) settings.view.findById(46);
            settings.gridView = (AnimatedLayer) settings.view.findById(45);
            settings.mapId = settings.game.treasure.grid.level.id;
            settings.seed = settings.game.treasure.grid.level.seed;
            settings.pendingText = settings.game.treasure.grid.level.mapName;
            TiledImageLayer field = (TiledImageLayer) settings.view.findById(37);
            field.image = Text.valueOf(settings.mapId);
            // Centres the settings view; for example, a screen 480 wide and a view 300 wide give x
            // 90.
            Widget.beginInteraction(settings, null, (settings.screenX - settings.view.width2) / 2,
                    (settings.screenY - settings.view.height2) / 2, settings.view.width2, settings.view.height2
            );
            // The town scene fades out once the settings screen is opened.
            owner.openMenu();
        } else {
            owner.game.treasure.selectedId = cb.item.id;
            int now = owner.game.clock.now();
            int total = owner.game.treasure.getTreasureTimes();

            int use = owner.game.treasure.getEnterTimes();
            // Same limits as step 2: uses below the total and a negative pending.
            if (use < total) {
                if (owner.pending < 0) {
                    owner.game.sound.play(0);
                    // Order matters: reset, then startTime = now, then begin, all before switching
                    // to scene 10.
                    owner.game.treasure.reset();
                    owner.game.treasure.startTime = now;
                    owner.game.treasure.begin();
                    owner.game.screens.setScene(10, 1, false);
                    owner.openMenu();
                } else {
                    owner.game.sound.play(13);
                    Text message = TreasureNames.getNameById(536158);
                    MatchScreen d = new MatchScreen();
                    d.castSpell(message, 6, 1, null);
                }
            } else {
                owner.game.sound.play(13);
                Text message = TreasureNames.getNameById(536156);
                MatchScreen d = new MatchScreen();
                d.castSpell(message, 6, 1, null);
            }
        }
    }
}
