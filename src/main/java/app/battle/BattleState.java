/*
 * Dispatches the callbacks of map-scene effects and dungeon events: each BattleState carries a
 * step code, and onComplete runs the branch for that code when the effect or screen it was
 * attached to finishes. Several branches chain by creating a fresh BattleState with the next step
 * and giving it to a new effect, such as 10 to 11 for the bonus icon, 39 to 7, 44 to 45 for the
 * cursor move, and startBattle to 15, 16 or 17 for the result screen. Every branch reads the
 * shared GameState singleton and the current MapScene found by scene name, so both must exist
 * before any callback fires. startBattle picks a stage, simulates the fight against the player's
 * team, rolls rewards, hands a FightResultScreen to the dispatcher and then flags the scene as
 * paused.
 */
package app.battle;

import app.game.battle.BattleSimulator;
import app.game.battle.BattleResult;
import app.battle2.MatchInfo;
import app.battle.hero.HeroStats;
import game.dungeon.stage.DropItem;
import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;
import game.dungeon.stage.Reward;
import app.battle3.ResultData;
import app.pet.team.DataUtil;
import app.pet.team.PetTeam;
import app.effect2.MoveEffect;
import app.effect2.ProgressEffect;
import app.effect2.ShakeEffect;
import app.effect2.SpriteEffect;
import mapEditor.MapEditorScreen;
import battle.FightResultScreen;
import app.grid.AttributeBonus;
import app.grid.CellIdComparator;
import app.grid.GridMap;
import app.grid.MapManager;
import app.at.event.AreaResourceAction;
import app.at.event.BaseAction;
import app.at.event.ClaimRewardAction;
import app.at.event.GiveItemAction;
import app.at.event.IdleAction;
import m.cf.vip.VipPanel;
import app.layout.AnchorPanel;
import engine.Actor;
import app.action.BuffAction;
import app.sprite.Sprite;
import app.mathutil.LcgRandom;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.RenderContext;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.config.GameState;
import app.stack.ViewSorter;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BattleState extends Listener {

    /**
     * Selects which branch of onComplete runs; it must be set by whoever creates the handler
     * before the handler is attached to an effect or screen, and a code missing from the switch
     * falls to the default branch, which changes no state.
     */
    public int step;


    /**
     * Looks up the active scene among the GameState screens by the current scene name and casts
     * the result, so the child under that name must be a MapScene.
     */
    private static MapScene getMapScene() {
        GameState state = GameState.getInstance();
        return (MapScene) Group.findChildAt(state.screens, state.sceneName, false);
    }

    /**
     * Runs the branch for this handler's step when the attached actor finishes; the actor is cast
     * per branch (FightResultScreen for 15 to 17, AttributeBonus for 41, Point2 for 44), so a
     * handler with those steps must only be attached to an actor of the matching type.
     */
    @Override
    public final void onComplete(Actor actor) {
        GameState gameState = GameState.getInstance();
        switch (this.step) {
            case 2: {
                MapScene mapScene = getMapScene();
                // Halts any scene movement first; the cursor action then executes only if it
                // reports ready, and is ticked whether or not it ran.
                if (mapScene.isMoving()) {
                    mapScene.stopMoving();
                }
                if (gameState.mapManager.grid.cursor.action.isReady()) {
                    gameState.mapManager.grid.cursor.action.execute();
                }
                BaseAction.tick(gameState.mapManager.grid.cursor.action);
                return;
            }
            case 3: {
                MapScene mapScene = getMapScene();
                // While more than one path node is left the walk goes on, so only an action that
                // is both blocking and ready runs; on the last node any ready action runs.
                if (mapScene.path.size() > 1) {
                    if (gameState.mapManager.grid.cursor.action.isBlocking() && gameState.mapManager.grid.cursor.action.isReady()) {
                        gameState.mapManager.grid.cursor.action.execute();
                    }
                } else if (gameState.mapManager.grid.cursor.action.isReady()) {
                    gameState.mapManager.grid.cursor.action.execute();
                }
                BaseAction.tick(gameState.mapManager.grid.cursor.action);
                // Drops the walked node from the front of the path once the cursor action has been handled.
                mapScene.path.removeAt(0);
                return;
            }
            // Steps 6, 13 and 14 start fights of kind 9, 10 and 11 in startBattle.
            case 6:
                startBattle(9);
                return;
            case 7:
                new BattleState().step = 8;
                return;
            // These steps need no work when their actor completes.
            case 8:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 40:
                return;
            case 10: {
                MapScene mapScene = getMapScene();
                // This step-11 handler is the effect's listener, so the bonus is only recorded
                // after the icon effect below finishes.
                BattleState eventHandler = new BattleState();
                eventHandler.step = 11;
                MapEditorScreen attack = mapScene.hud;
                AttributeBonus bonusInfo = gameState.mapManager.grid.attributes;
                Point2 p = new Point2();
                int size = gameState.mapManager.grid.cellRecords.views.size();
                // position of the bonus among the recorded ones, or the next free slot
                int groupIndex = 0;
                // Counts records until one has the bonus's type; for example, records of types 3,
                // 5 and 7 with a bonus of type 5 give index 1, while a type found in none of them
                // gives size, the slot after the last record.
                for (int i = 0; i < size && ((AttributeBonus) gameState.mapManager.grid.cellRecords.getView(i)).type != bonusInfo.type; i++) {
                    groupIndex++;
                }
                Rect rect = attack.mapState.computeRect(74);
                // The target point is the centre of the groupIndex-th square cell of the HUD row,
                // each cell rect.height wide; for example, rect x 100, height 40 and index 1 give
                // x 100 + 40 + 20 = 160.
                p.y = rect.y + (rect.height / 2);
                p.x = (rect.x + (groupIndex * rect.height)) + (rect.height / 2);
                int x1 = mapScene.map.renderer.toScreenX(gameState.mapManager.grid.cursor.x);
                int y1 = mapScene.map.renderer.toScreenY(gameState.mapManager.grid.cursor.y);
                ShakeEffect shake = new ShakeEffect();
                int type = gameState.mapManager.grid.attributes.type;
                shake.listener = eventHandler;
                // The bonus type goes into startY, the cursor's screen position into endX and
                // endY, and the HUD slot centre into amplitude and amplitudeY.
                shake.startX = 0;
                shake.startY = type;
                shake.endX = x1;
                shake.endY = y1;
                shake.amplitude = p.x;
                shake.amplitudeY = p.y;
                shake.game = getMapScene();
                shake.sprite = shake.game.host.pakCache.getPakByName(new Text("tmeffect_bufficon"), null);
                shake.steps = 15;
                shake.step = 0;
                shake.loop = true;
                Widget.addTask(mapScene, shake);
                return;
            }
            case 11: {
                MapScene mapScene = getMapScene();
                GridMap dataField = gameState.mapManager.grid;
                // Searches the records from last to first for one with the pending bonus's type; a
                // match has its type, value and extra overwritten from the bonus, and with no
                // match the bonus itself is added, keyed by its type as text, so each type is
                // stored once.
                int i1 = dataField.cellRecords.views.size() - 1;
                while (true) {
                    if (i1 < 0) {
                        dataField.cellRecords.add(dataField.attributes, Text.valueOf(dataField.attributes.type));
                        break;
                    }
                    AttributeBonus temp = (AttributeBonus) dataField.cellRecords.getView(i1);
                    if (temp.type != dataField.attributes.type) {
                        i1--;
                        continue;
                    }
                    AttributeBonus current = dataField.attributes;
                    temp.type = current.type;
                    temp.value = current.value;
                    temp.extra = current.extra;
                    break;
                }
                mapScene.hud.openGridPanel();
                // Clears the pending bonus once it is stored in the records and the grid panel is
                // opened.
                gameState.mapManager.grid.attributes = null;
                return;
            }
            case 13:
                startBattle(10);
                return;
            case 14:
                startBattle(11);
                return;
            case 15: {
                // The result screen's rewardCount and penaltyCount carry the cursor action's delay
                // and extra, copied in startBattle, and serve here as the cell coordinates of the
                // event that was fought.
                BaseAction action = gameState.mapManager.grid.cellAt(((FightResultScreen) actor).rewardCount, ((FightResultScreen) actor).penaltyCount);
                // Only an action with id 9 is disabled; the finished screen is kept as the grid's
                // selection in every case.
                if (action.actionId == 9) {
                    ((GiveItemAction) action).disabled = true;
                }
                gameState.mapManager.grid.selected = (FightResultScreen) actor;
                return;
            }
            case 16: {
                // Same as step 15, for fights of kind 10: only an action with id 10 is disabled.
                BaseAction action = gameState.mapManager.grid.cellAt(((FightResultScreen) actor).rewardCount, ((FightResultScreen) actor).penaltyCount);
                if (action.actionId == 10) {
                    ((AreaResourceAction) action).disabled = true;
                }
                gameState.mapManager.grid.selected = (FightResultScreen) actor;
                return;
            }
            case 17: {
                // Same as step 15, for fights of kind 11: only an action with id 11 is marked
                // claimed.
                BaseAction action = gameState.mapManager.grid.cellAt(((FightResultScreen) actor).rewardCount, ((FightResultScreen) actor).penaltyCount);
                if (action.actionId == 11) {
                    ((ClaimRewardAction) action).claimed = true;
                }
                gameState.mapManager.grid.selected = (FightResultScreen) actor;
                return;
            }
            case 35: {
                MapManager mapManager = gameState.mapManager;
                gameState.sound.stopMusic();
                gameState.screens.setScene(4, 1, true);
                return;
            }
            case 36: {
                MapScene mapScene = getMapScene();
                // Offsets that bring the cursor to the screen centre; for example, a width of 480
                // and a cursor x of 300 give offsetX 240 - 300 = -60.
                int offsetX = ScreenMetrics.getScreenWidth() / 2 - gameState.mapManager.grid.cursor.x;
                int offsetY = ScreenMetrics.getScreenHeight() / 2 - gameState.mapManager.grid.cursor.y;
                mapScene.map.moveView(offsetX, offsetY);
                return;
            }
            case 39: {
                MapScene mapScene = getMapScene();
                // Marks the cursor's own event as used by its id, as steps 15 to 17 do for a
                // looked-up cell; any other id is left unchanged.
                if (gameState.mapManager.grid.cursor.action.actionId == 9) {
                    ((GiveItemAction) gameState.mapManager.grid.cursor.action).disabled = true;
                } else if (gameState.mapManager.grid.cursor.action.actionId == 10) {
                    ((AreaResourceAction) gameState.mapManager.grid.cursor.action).disabled = true;
                } else if (gameState.mapManager.grid.cursor.action.actionId == 11) {
                    ((ClaimRewardAction) gameState.mapManager.grid.cursor.action).claimed = true;
                }
                BattleState eventHandler3 = new BattleState();
                eventHandler3.step = 7;
                SpriteEffect blinkEffect = new SpriteEffect();
                int centerX = ScreenMetrics.getScreenWidth() / 2;
                int centerY = ScreenMetrics.getScreenHeight() / 2;
                // Plays the effect centred on the screen; the step-7 handler is called when it
                // finishes.
                blinkEffect.start(eventHandler3, gameState.pakCache.getPakByName(new Text("tmeffect_fuhuo"), null), centerX, centerY, 56);
                Widget.addTask(mapScene, blinkEffect);
                gameState.mapManager.eventSink.addCount(603, 1);
                return;
            }
            case 41: {
                AttributeBonus buffInfo2 = (AttributeBonus) actor;
                MapScene mapScene = getMapScene();
                // Casts the selected child of the HUD grid panel to BattleStage; its origin gives
                // r2's position and its screenX and screenY fill the width and height, each
                // truncated to short.
                BattleStage indicator2 = (BattleStage) mapScene.hud.gridPanel.children.get(mapScene.hud.gridPanel.selectedIndex);
                Rect r2 = new Rect();
                r2.x = (short) Widget.originX(indicator2);
                r2.y = (short) Widget.originY(indicator2);
                r2.width = (short) indicator2.screenX;
                r2.height = (short) indicator2.screenY;
                Text text = BuffAction.buildText(buffInfo2.type, buffInfo2.value);
                AnchorPanel anchorText2 = new AnchorPanel();
                // Places the text for the bonus type and value at that rectangle's origin and
                // height, then sets a close countdown of 90.
                anchorText2.place(text, r2.x, r2.y, 0, r2.height, 32, 200);
                anchorText2.closeCountdown = 90;
                return;
            }
            case 44: {
                Point2 targetPos = (Point2) actor;
                MapScene mapScene = getMapScene();
                // The cursor index is reset to -1 and the target cell's action becomes the cursor
                // action before the move starts, so step 45 runs that cell's action.
                mapScene.host.mapManager.grid.cursor.index = -1;
                mapScene.host.mapManager.grid.cursor.action = mapScene.host.mapManager.grid.cellAt(targetPos.x, targetPos.y);
                BattleState eventHandler4 = new BattleState();
                eventHandler4.step = 45;
                Point2 tilePos = mapScene.map.tileToScreen(targetPos.x, targetPos.y);
                MoveEffect moveEffect = new MoveEffect();
                // Starts a map move toward the target tile's screen position with the step-45
                // handler as listener, and a ProgressEffect from 0 to 255 runs alongside it.
                moveEffect.start(eventHandler4, mapScene.map, mapScene.map.renderer, tilePos.x, tilePos.y);
                Widget.addTask(mapScene, moveEffect);
                ProgressEffect snapEffect = new ProgressEffect();
                snapEffect.start(0, 255);
                Widget.addTask(mapScene, snapEffect);
                return;
            }
            case 45: {
                MapScene mapScene = getMapScene();
                // Same ready check and tick as step 2, applied to the action chosen in step 44.
                if (mapScene.host.mapManager.grid.cursor.action.isReady()) {
                    mapScene.host.mapManager.grid.cursor.action.execute();
                }
                BaseAction.tick(mapScene.host.mapManager.grid.cursor.action);
                GridMap eventsMap = mapScene.host.mapManager.grid;
                return;
            }
            case 47: {
                MapScene mapScene = getMapScene();
                // After the story dialogue, the faced dialogue cell's own event (if any) runs.
                app.map.event.action.EventAction target = ((IdleAction) mapScene.map.battleState.nextCell(mapScene.map.battleState.cursor.index).cell).getTarget();
                // A null target means the cell has no event of its own, and nothing more runs.
                if (target != null) {
                    target.execute();
                }
                return;
            }
            default:
                new Text("未识别的回调类型").append(this.step);
                return;
        }
    }

    // Picks the stage for the event kind (9 normal, 10 elite, 11 boss) and starts the fight.
    private static void startBattle(int key) {
        GameState gameState = GameState.getInstance();
        // Stays null for an unknown key or when no elite or boss stage matches; the call then
        // returns before any fight or screen is created.
        DungeonStage stage2 = null;
        pick:
        switch (key) {
            case 9: {
                // Normal fight: one key of the current area's normal stages is picked with the
                // shared random, parsed as a number, and that stage is loaded from the area's full
                // stage table.
                Text eventStart = Text.valueOf(gameState.mapManager.grid.layout.areaId);
                MapArea mapValue5 = (MapArea) gameState.dungeonConfig.areas.get(eventStart);
                ObjectList listToSort5 = mapValue5.normalStages.keys();
                int listLength5 = mapValue5.normalStages.map.size();
                int stageIndex = Integer.parseInt(((Text) listToSort5.get(gameState.random.nextInt(0, listLength5))).value);
                DungeonStage stage3 = (DungeonStage) DataUtil.getData(mapValue5.allStages, stageIndex);
                stage2 = stage3;
                break;
            }
            case 10: {
                MapScene mapScene = getMapScene();
                AreaResourceAction teamData2 = (AreaResourceAction) mapScene.host.mapManager.grid.cursor.action;
                Text eventStart2 = Text.valueOf(mapScene.host.mapManager.grid.layout.areaId);
                MapArea mapValue6 = (MapArea) mapScene.host.dungeonConfig.areas.get(eventStart2);
                int listLength6 = mapValue6.eliteStages.map.size();
                // Elite fight: takes the first stage in key order whose numeric key has the same
                // remainder as the event's resId modulo the stage count; for example, 4 elite
                // stages and resId 10 give remainder 2, which key 102 matches.
                int eventEnd2 = teamData2.resId % listLength6;
                ObjectList listToSort6 = mapValue6.eliteStages.keys();
                for (int i = 0; i < listLength6; i++) {
                    Text stageKey = (Text) listToSort6.get(i);
                    if (Integer.parseInt(stageKey.value) % listLength6 == eventEnd2) {
                        stage2 = (DungeonStage) mapValue6.eliteStages.get(stageKey);
                        break pick;
                    }
                }
                // Reached only when no key matched, leaving no stage to fight.
                new Text("xyz警告：为什么没有找到相应的monster?");
                stage2 = null;
                break;
            }
            case 11: {
                MapScene mapScene = getMapScene();
                ClaimRewardAction teamData4 = (ClaimRewardAction) mapScene.host.mapManager.grid.cursor.action;
                // Boss fight with a positive area id: the normal stage keyed by resId in that area
                // is used directly.
                if (teamData4.areaId > 0) {
                    Text eventStart3 = Text.valueOf(teamData4.areaId);
                    MapArea mapValue7 = (MapArea) mapScene.host.dungeonConfig.areas.get(eventStart3);
                    Text eventEnd3 = Text.valueOf(teamData4.resId);
                    stage2 = (DungeonStage) mapValue7.normalStages.get(eventEnd3);
                    break;
                }
                // Otherwise every area with at least one normal stage is collected and sorted with
                // CellIdComparator, one is chosen from the grid's styleId through scaleBetween,
                // and its stage is matched to resId by remainder as in the elite case.
                ObjectList listToSort7 = new ObjectList();
                ObjectList listToSort8 = mapScene.host.dungeonConfig.areas.keys();
                int listToSortCount = listToSort8.size();
                for (int j = 0; j < listToSortCount; j++) {
                    Text eventStart4 = (Text) listToSort8.get(j);
                    MapArea map2 = (MapArea) mapScene.host.dungeonConfig.areas.get(eventStart4);
                    if (map2.normalStages.map.size() > 0) {
                        listToSort7.add(map2);
                    }
                }
                ViewSorter.sort(listToSort7, new CellIdComparator(), true);
                int lastIndex = listToSort7.size() - 1;
                MapArea mapValue7b = (MapArea) listToSort7.get(MathUtil.scaleBetween(mapScene.host.mapManager.grid.layout.styleId, 0, 0, 49, lastIndex));
                int listLength7 = mapValue7b.normalStages.map.size();
                int eventEnd4 = teamData4.resId % listLength7;
                ObjectList listToSort9 = mapValue7b.normalStages.keys();
                for (int i2 = 0; i2 < listLength7; i2++) {
                    Text stageKey = (Text) listToSort9.get(i2);
                    if (Integer.parseInt(stageKey.value) % listLength7 == eventEnd4) {
                        stage2 = (DungeonStage) mapValue7b.normalStages.get(stageKey);
                        break pick;
                    }
                }
                new Text("xyz警告：为什么没有找到相应的boss?");
                stage2 = null;
                break;
            }
            default:
                break;
        }
        if (stage2 == null) {
            return;
        }
        // The player's side is the grid's eventsMap team, which MessageListener fills from the
        // server reply; it gets a fresh slot list holding the grid's record list.
        PetTeam teamData5 = gameState.mapManager.grid.eventsMap;
        teamData5.slotList = new ObjectList();
        teamData5.slotList.add(gameState.mapManager.grid.cellRecords.views);
        PetTeam enemyTeam = new PetTeam();
        enemyTeam.slotIds = stage2.spawnSlots;
        // Fills the enemy team from the stage's nine spawn slots; a slot id of 0 or less is empty,
        // otherwise the id, as text, keys the stage's enemy stats.
        for (int ix = 0; ix < 9; ix++) {
            int enemyId = enemyTeam.slotIds.getSlot(ix);
            if (enemyId > 0) {
                Text enemy = Text.valueOf(enemyId);
                HeroStats petValue = (HeroStats) stage2.enemies.get(enemy);
                enemyTeam.petsById.put(enemy, petValue);
            }
        }
        BattleResult fight = BattleSimulator.simulateBattle(teamData5, enemyTeam);
        // The result screen reads the fight as a MatchInfo: the report and whether the player won.
        MatchInfo matchInfo = new MatchInfo();
        matchInfo.isOwn = fight.won;
        matchInfo.data = fight.report;
        Reward reward = stage2.reward;
        ResultData result = new ResultData();
        result.bonuses = new RenderContext();
        result.money = reward.money;
        result.reputation = reward.reputation;
        result.exp = reward.exp;
        result.yueLi = reward.prestige;
        LcgRandom rand = GameState.getInstance().random;
        // Rolls against diamondRate out of 100; a hit sets extraBonus to 5.
        if (rand.nextInt(0, 100) < reward.diamondRate) {
            result.extraBonus = 5;
        }
        if (reward.drops != null) {
            int size = reward.drops.size();
            for (int i3 = 0; i3 < size; i3++) {
                DropItem item = (DropItem) reward.drops.get(i3);
                // Each drop rolls on its own against its chance out of 100; a hit stores a count
                // drawn between minCount and maxCount, keyed by the item id.
                if (rand.nextInt(0, 100) < item.chance) {
                    result.bonuses.put(Text.valueOf(item.itemId), Text.valueOf(rand.nextInclusive(item.minCount, item.maxCount)));
                }
            }
        }
        FightResultScreen fightResultScreen = new FightResultScreen();
        fightResultScreen.info = matchInfo;
        // Base experience of 1000 plus a tenth of the record with key 2; for example, a value of
        // 2500 gives 1000 + 2500000 / 10000 = 1250, and with no such record it stays 1000.
        int totalExp = 1000;
        AttributeBonus buffInfo = (AttributeBonus) gameState.mapManager.grid.cellRecords.getViewByKey(Text.valueOf(2));
        if (buffInfo != null) {
            totalExp += (buffInfo.value * 1000) / 10000;
        }
        fightResultScreen.expGain = totalExp;
        // The cursor action's delay and extra travel with the screen so that steps 15 to 17 can
        // find the fought cell again.
        fightResultScreen.rewardCount = gameState.mapManager.grid.cursor.action.delay;
        fightResultScreen.penaltyCount = gameState.mapManager.grid.cursor.action.extra;
        fightResultScreen.pendingItems = teamData5.getSlots();
        fightResultScreen.image = Sprite.create(gameState.mapManager.grid.pathFinder);
        if (!gameState.mapManager.grid.pathFinder.isLoaded()) {
            fightResultScreen.image.moveBy(29, 0);
        }
        BattleState eventHandler = new BattleState();
        // The screen's handler gets step 15, 16 or 17 by fight kind, so finishing the screen marks
        // the matching kind of event as used.
        switch (key) {
            case 9:
                eventHandler.step = 15;
                break;
            case 10:
                eventHandler.step = 16;
                break;
            case 11:
                eventHandler.step = 17;
                break;
            default:
                break;
        }

        boolean ready = fightResultScreen.info.isOwn;
        // Dispatches the result screen with that handler, passing whether VipPanel reports a
        // pending reward.
        BattleSimulator.dispatchEvent(fightResultScreen, eventHandler, VipPanel.hasPendingReward());

        MapScene mapScene = getMapScene();
        // Flags the map scene as paused and keeping its state once the result screen has been
        // dispatched.
        mapScene.paused2 = true;
        mapScene.keepState = true;
    }
}
