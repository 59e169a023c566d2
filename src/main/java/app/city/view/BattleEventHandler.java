/*
 * Applies server responses to the treasure-hunt map scene and opens the screens that follow each
 * result. onResponse dispatches on the response code, and most branches change fields on the
 * VillageScene held in state or on the hunt grid in GameState. Code 1106 is the main path: it
 * applies experience, progress and rewards, then either replays a fight report or opens a reward
 * picker, and finally plays a tile-type effect and syncs the shown map with the hunt grid. Some
 * steps read progress from before loadProgress, so they depend on the order of steps in that
 * branch.
 */
package app.city.view;

import app.anim.FadeAction;
import app.game.battle.BattleSimulator;
import app.battle2.MatchInfo;
import app.pet.team.PetTeam;
import app.pet.team.PropKeys;
import app.treasure.ItemEntry;
import app.treasure.ResourceCost;
import app.treasure.Stage;
import app.treasure.TileMap;
import app.action.SkillChoiceAction;
import app.effect3.EffectCallback;
import app.effect3.Player;
import app.effect3.EffectScene;
import app.effect3.EffectStage;
import m.cc.fight.FightScreen;
import m.cc.b.game.GameScreen;
import app.battle.task.TimedEffectTask;
import m.cf.vip.VipPanel;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.NestedEffectLayer;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.ui.Group;
import app.ui.Widget;

public final class BattleEventHandler extends BaseHandler {
    /**
     * The scene this handler updates; codes 1103, 1105, 1106 and 2014 read it, so it must refer to
     * the live scene before those responses arrive.
     */
    public VillageScene state = (VillageScene) BattleEventHandler.placeholder;

    @Override
    public final void onError(int n) {
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 1103:
                // nextState is a flag the scene polls; 1 and 2 (code 2014) are the two values set
                // here.
                state.nextState = 1;
                break;
            case 1105:
                state.closeMapWithDialog();
                break;
            // Goto/battle result: experience, hunt progress and reward first, then either the
            // fight replay (when a report is present) or the tile's reward screen, then the tile's
            // closing effect.
            case 1106: {
                final GameState instance2 = GameState.getInstance();
                final OwnerHolder ownerHolder = (OwnerHolder) response;
                final Text of = new Text();
                // The single Text key is reused for every lookup in this branch by reassigning its
                // value.
                of.value = "user";
                if (ownerHolder.owner.has(of)) {
                    final JsonObject user = ownerHolder.owner.getObject(of);
                    of.value = "changeExp";
                    if (user.has(of)) {
                        final int changeExp = user.getInt(of);
                        state.game.addExp(changeExp);
                    }
                }
                // record index before the result is applied, used to detect a first clear
                final int previousRecord = instance2.treasure.sweepQueue.indexOf(instance2.treasure.grid.level.id);
                instance2.treasure.loadProgress(ownerHolder.owner);
                of.value = "reward";
                Text rewardText;
                ResourceCost resourceCost;
                // A reward text of length 0 or 1 counts as no reward, leaving resourceCost null.
                if (ownerHolder.owner.has(of) && (rewardText = ownerHolder.owner.getText(of)).length() > 1) {
                    resourceCost = new ResourceCost();
                    resourceCost.parse(rewardText);
                    // Only basic rewards change the gift counter directly; others are only shown.
                    if (resourceCost.isBasic()) {
                        final int amount = resourceCost.getAmount();
                        instance2.giftCounter.changeCount(amount, resourceCost.value);
                    }
                } else {
                    resourceCost = null;
                }
                of.value = "report";
                if (ownerHolder.owner.has(of)) {
                    final JsonObject report = ownerHolder.owner.getObject(of);
                    // The fight screen is configured from the report plus the tile under the grid
                    // cursor: its cost becomes the score, its range the turn.
                    final FightScreen viewController = new FightScreen();
                    viewController.loadPlayerInfo(report);
                    if (resourceCost != null) {
                        viewController.fightId = resourceCost.value;
                    }
                    viewController.score = instance2.treasure.grid.cursor.tile.cost;
                    viewController.turn = instance2.treasure.grid.cursor.tile.range;
                    viewController.title = instance2.treasure.grid.stylePath;
                    final ActionCallback act7 = new ActionCallback();
                    // The tile type chooses what happens after the fight; types other than 2, 3
                    // and 25 leave actionType unset.
                    switch (instance2.treasure.grid.cursor.tile.type) {
                        case 2:
                            act7.actionType = 17;
                            break;
                        case 3:
                            act7.actionType = 15;
                            break;
                        case 25:
                            act7.actionType = 16;
                            break;
                        default:
                            break;
                    }
                    final MatchInfo info = viewController.info;
                    final IntList list = new IntList();
                    final Text teamKey = PropKeys.teamKey();
                    final Text listKey = PropKeys.listKey();
                    PropKeys.id();
                    final Text valueKey = PropKeys.valueKey();
                    // Collects one value per team slot: a member's value, with 0 raised to 1, or
                    // -1 for an empty slot.
                    final JsonArray members = info.data.getObject(teamKey).getArray(listKey);
                    final int size = members.items.size();
                    for (int i = 0; i < size; i++) {
                        final JsonObject member = members.getObject(i);
                        if (member != null) {
                            int value = member.getInt(valueKey);
                            if (value == 0) {
                                // Keeps written positions above 0, since BattleUnitView treats
                                // positionX 0 specially (resource 40 and a hidden bar).
                                value = 1;
                            }
                            list.add(value);
                        } else {
                            list.add(-1);
                        }
                    }
                    final TileMap tileMap = instance2.treasure.grid;
                    int entryIndex = 0;
                    final int length = list.values.length;
                    // Copies the values into the grid entries in order, skipping -1 slots without
                    // advancing entryIndex; e.g. list [5, -1, 1] writes 5 to entry 0 and 1 to
                    // entry 1.
                    for (int i = 0; i < length; i++) {
                        final int value = list.values[i];
                        if (value != -1) {
                            ((ItemEntry) tileMap.entries.getView(entryIndex)).positionX = value;
                            entryIndex++;
                        }
                    }
                    // With a pending grid the fight is not replayed: the completion callback runs
                    // at once.
                    if (instance2.treasure.grid.pending) {
                        act7.onComplete(viewController);
                        if (viewController.info.isOwn) {
                            // The own side gets a notice of the reward, e.g. a description
                            // followed by "+" and the reward value.
                            final Text message = resourceCost.getDescription().append("+").append(resourceCost.value);
                            new MatchScreen().castSpell(message, 6, 1, null);
                        } else {
                            // Otherwise the pending flag is cleared here and the intro is shown.
                            instance2.treasure.grid.pending = false;
                            final CityView mapView = update().mapView;
                            CityView.showIntro();
                        }
                    } else {
                        // Normal path: the simulator plays the fight with act7 as its completion
                        // callback, and the scene is flagged so it reloads pets and continues the
                        // move.
                        BattleSimulator.dispatchEvent(viewController, act7, true);
                        final VillageScene scene = update();
                        scene.petsLoaded = true;
                        scene.pendingMove = true;
                    }
                } else {
                    // For a skill-choice action (type 5), the chosen skill id replaces the type
                    // when looking up the stage and choosing the branch. The tile is the one the
                    // goto was sent for (the shown map's cursor, VillageScene.sendGotoMove): the
                    // final chest (RetryAction) has rebuilt the treasure's grid by now.
                    int type = state.mapView.level.cursor.tile.type;
                    if (type == 5) {
                        type = ((SkillChoiceAction) state.mapView.level.cursor.tile).skillId;
                    }
                    final Stage stage = instance2.treasure.findReward(instance2.treasure.grid.level.id, type);
                    // Tile types 2 to 7, 24 and 25 show nothing here; any other type opens the
                    // reward picker below.
                    switch (type) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 24:
                        case 25:
                            break;
                        default: {
                            final EffectScene effectScene = new EffectScene();
                            // The picker keeps the reward text and value from the response so the
                            // chosen entry can be matched against it.
                            final Text sourceText = resourceCost.data;
                            final int sourceAmount = resourceCost.value;
                            effectScene.sink = null;
                            effectScene.battle = stage;
                            effectScene.rewardKey = sourceText;
                            effectScene.rewardIndex = sourceAmount;
                            // The picker uses layout screen 106, view resource 35, sized to the
                            // whole scene; element 20's rect is where the list goes.
                            effectScene.resources.loadScreen(106, -1);
                            effectScene.scene = effectScene.resources.createView(106);
                            effectScene.scene.resourceId = 35;
                            effectScene.scene.setBounds(0, 0, effectScene.width, effectScene.height);
                            final Rect computeRect = effectScene.scene.computeRect(20);
                            final int count = stage.children.views.size();
                            final ObjectList list2 = new ObjectList();
                            // One Player entry per stage reward, with the amount passed through
                            // the grid's bonus and index set to the basic amount or -1 for
                            // non-basic rewards.
                            for (int k = 0; k < count; k++) {
                                final ResourceCost reward = (ResourceCost) stage.children.getView(k);
                                final Player effectEntry = new Player();
                                effectEntry.shownAmount = effectScene.game.treasure.grid.applyBonus(reward.value);
                                effectEntry.category = stage.colIndex;
                                effectEntry.name = reward.getDescription();
                                effectEntry.stageId = stage.rowIndex;
                                if (reward.isBasic()) {
                                    effectEntry.index = reward.getAmount();
                                } else {
                                    effectEntry.index = -1;
                                }
                                list2.add(effectEntry);
                            }
                            // pick five entries in random order
                            final ObjectList list3 = new ObjectList();
                            // Draws without replacement: each pick is removed from list2, so the
                            // stage needs at least five rewards; slot records pick order 0 to 4.
                            for (int l = 0; l < 5; l++) {
                                final int remaining = list2.size();
                                final int nextInt = effectScene.game.random.nextInt(0, remaining);
                                final Player picked = (Player) list2.get(nextInt);
                                picked.slot = l;
                                list3.add(picked);
                                list2.removeAt(nextInt);
                            }
                            final EffectCallback dataSource = new EffectCallback();
                            // Two callbacks on the same scene, distinguished by 1 and 2, serve as
                            // the header's data source and delegate.
                            dataSource.bind(effectScene, 1);
                            final EffectCallback delegate = new EffectCallback();
                            delegate.bind(effectScene, 2);
                            final EffectStage headerView = new EffectStage();
                            headerView.animator = headerView.game.createUiCache();
                            headerView.animator.loadScreen(106, -1);
                            headerView.initScene(headerView.animator.createView(106), dataSource, delegate);
                            effectScene.view = new ScrollList();
                            // The list shows the five picks with the header view as its template,
                            // no spacing, scrolled to the top.
                            ScrollList.init(effectScene.view, true, list3, headerView, null);
                            effectScene.view.spacing = 0;
                            effectScene.view.scrollPos = 0;
                            Widget.setBounds(effectScene.view, computeRect.x, computeRect.y, computeRect.width, computeRect.height);
                            Group.addChild(effectScene, effectScene.view, null);
                            final FadeAction fadeAction = new FadeAction();
                            // Fades the picker in from alpha 0 to 255.
                            FadeAction.start(fadeAction, effectScene, false, 6, 0, 255);
                            // Centres the picker in the scene, e.g. scene width 960 and view width
                            // 640 give x = 160.
                            Widget.beginInteraction(effectScene, fadeAction, (effectScene.width - effectScene.scene.width2) / 2, (effectScene.height - effectScene.scene.height2) / 2, effectScene.scene.width2, effectScene.scene.height2);
                            break;
                        }
                    }
                }
                // The visited tile is deactivated whichever branch ran above.
                instance2.treasure.grid.cursor.tile.setActive(false);
                // A closing effect keyed by the cursor tile's type, read from the hunt grid.
                switch (instance2.treasure.grid.cursor.tile.type) {
                    case 6: {
                        final ActionCallback act9 = new ActionCallback();
                        act9.actionType = 7;
                        final TimedEffectTask timedEffectTask = new TimedEffectTask();
                        // The timed effect is centred on the scaled screen and added as a task to
                        // the scene; when it completes, act9 runs with action 7.
                        final int centerX = ScreenMetrics.getScaledWidth() / 2;
                        final int centerY = ScreenMetrics.getScaledHeight() / 2;
                        final Text effectName = new Text("tmeffect_qianxihp");
                        timedEffectTask.init(act9, instance2.pakCache.getPakByName(effectName, null), centerX, centerY, 56);
                        Widget.addTask(state, timedEffectTask);
                        break;
                    }
                    case 24: {
                        final ActionCallback act8 = new ActionCallback();
                        act8.actionType = 35;
                        if (instance2.treasure.sweepQueue.indexOf(state.game.treasure.grid.level.id) >= 0 && previousRecord < 0) {
                            final GameScreen gameScreen = new GameScreen();
                            gameScreen.game.sound.play(47);
                            gameScreen.menuScreen = act8;
                            gameScreen.ticker.loadScreen(106, -1);
                            gameScreen.view = gameScreen.ticker.createView(106);
                            gameScreen.view.resourceId = 47;
                            gameScreen.view.setBounds(0, 0, gameScreen.width, gameScreen.height);
                            final NestedEffectLayer nestedEffectLayer = (NestedEffectLayer) gameScreen.view.findById(7);
                            nestedEffectLayer.visible = true;
                            final Text lightName = new Text("light");
                            nestedEffectLayer.effect = gameScreen.game.pakCache.getPakByName(lightName, null);
                            final Stage stage2 = gameScreen.game.treasure.findReward(gameScreen.game.treasure.grid.level.id, gameScreen.game.treasure.grid.cursor.tile.type);
                            final int count2 = stage2.children.views.size();
                            final AnimatedLayer animatedLayer = (AnimatedLayer) gameScreen.view.findById(30);
                            Text rewardsText = new Text();
                            // Rewards are concatenated with no separator between them, each as
                            // description + "+" + value.
                            for (int n5 = 0; n5 < count2; n5++) {
                                final ResourceCost reward = (ResourceCost) stage2.children.getView(n5);
                                rewardsText = rewardsText.append(reward.getDescription()).append("+").append(reward.value);
                            }
                            animatedLayer.name = rewardsText;
                            final FadeAction fadeAction2 = new FadeAction();
                            FadeAction.start(fadeAction2, gameScreen, false, 6, 0, 255);
                            Widget.beginInteraction(gameScreen, fadeAction2, 0, 0, gameScreen.view.width2, gameScreen.view.height2);
                            break;
                        }
                        final GameScreen gameScreen2 = new GameScreen();
                        gameScreen2.game.sound.play(47);
                        gameScreen2.menuScreen = act8;
                        gameScreen2.ticker.loadScreen(106, -1);
                        gameScreen2.view = gameScreen2.ticker.createView(106);
                        gameScreen2.view.resourceId = 48;
                        gameScreen2.view.setBounds(0, 0, gameScreen2.width, gameScreen2.height);
                        final Stage stage3 = gameScreen2.game.treasure.findReward(gameScreen2.game.treasure.grid.level.id, gameScreen2.game.treasure.grid.cursor.tile.type);
                        final int count3 = stage3.children.views.size();
                        final AnimatedLayer animatedLayer2 = (AnimatedLayer) gameScreen2.view.findById(30);
                        Text rewardsText2 = new Text();
                        for (int n6 = 0; n6 < count3; n6++) {
                            final ResourceCost reward = (ResourceCost) stage3.children.getView(n6);
                            rewardsText2 = rewardsText2.append(reward.getDescription()).append("+").append(reward.value);
                        }
                        animatedLayer2.name = rewardsText2;
                        final FadeAction fadeAction3 = new FadeAction();
                        FadeAction.start(fadeAction3, gameScreen2, false, 6, 0, 255);
                        Widget.beginInteraction(gameScreen2, fadeAction3, 0, 0, gameScreen2.view.width2, gameScreen2.view.height2);
                        break;
                    }
                    default:
                        break;
                }
                // Cleared once the result has been applied so the grid is not treated as changed
                // again.
                instance2.treasure.grid.dirty = false;
                // The final chest (RetryAction) has rebuilt the hunt's grid: the shown map takes it
                // once the chest's goto is answered, and the next roll walks it from its start.
                if (state.mapView.level != instance2.treasure.grid) {
                    state.mapView.level = instance2.treasure.grid;
                    state.mapView.layoutTiles();
                }
                break;
            }
            case 1117:
                // Looks the scene up by name through update() rather than using state.
                update().closeMapWithDialog();
                break;
            // Stores the fight team from "myFight" on the hunt grid, then sets the scene to state
            // 2.
            case 2014: {
                final OwnerHolder ownerHolder = (OwnerHolder) response;
                final Text key = new Text();
                key.value = "myFight";
                final JsonObject myFight = ownerHolder.owner.getObject(key);
                final PetTeam registry = new PetTeam();
                registry.readFrom(myFight);
                GameState.getInstance().treasure.grid.registry = registry;
                state.nextState = 2;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the child of the screens group named by sceneName, cast to VillageScene; the lookup
     * is by name, so the named child must be a VillageScene.
     */
    private static VillageScene update() {
        final GameState instance = GameState.getInstance();
        return (VillageScene) Group.findChildAt(instance.screens, instance.sceneName, false);
    }
}
