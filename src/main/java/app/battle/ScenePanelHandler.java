/*
 * Receives the results of battle-map editor dialogs and writes them into the action under the
 * scene's hovered tile. The mode given to init selects how onComplete reads the widget it is
 * passed: a parameter value, a new action type, a teleport point, a reward page, a resource id, or
 * a dialogue text plus event. Changing the action type swaps a newly built action into the battle
 * state's cell list. For types 10, 11, 12 and 15 it then opens a follow-up dialog whose new
 * handler, bound to the same scene, carries the mode that later writes that dialog's result back.
 * After modes 0 and 1 the scene's cached counts are recomputed from the battle state.
 */
package app.battle;

import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;
import app.map.event.action.EventAction;
import app.map.page.GridState;
import app.map.page.MapPage;
import app.menu2.DialogHandler;
import app.menu2.DialogScreen;
import app.menu2.ShortTextPage;
import app.menu2.TextPage;
import app.ui.page.ActionHandler;
import app.ui.page.LevelPage;
import app.ui.page.MainPage;
import app.ui.page.PageInfo;
import app.talk.ChatInputHandler;
import app.talk.ChatPanel;
import app.talk.EventPage;
import app.at.event.AreaResourceAction;
import app.at.event.BaseAction;
import app.at.event.ClaimRewardAction;
import app.at.event.DialogueAction;
import app.at.event.TeleportAction;
import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.HeatList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.ListView;
import app.dialog.ScrollList;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ScenePanelHandler extends Listener {

    /**
     * Screen whose hoveredTile is read or updated by every branch of onComplete; branches 0 and 1
     * also refresh its cached counters from battleState.
     */
    public BattleScreen scene;
    /**
     * Selects the branch of onComplete: 0 reads a HeatList value into the action's arg, 1 reads a
     * GridState action type, and 2 to 5 are the modes given to the handlers of the follow-up
     * dialogs that branch 1 opens.
     */
    public int mode;

    public ScenePanelHandler() {
        // Until init is called, scene is defaultTarget cast to BattleScreen, so a handler built without
        // init reads from that object.
        scene = (BattleScreen) defaultTarget;
    }

    /**
     * Binds the handler to a screen and a branch; the widget must be a BattleScreen or the cast
     * throws ClassCastException. Call it before the handler is handed to a dialog, since
     * onComplete dispatches on mode.
     */
    public final void init(Widget widget, int mode) {
        this.scene = (BattleScreen) widget;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor widget) {
        // mode tells which editor dialog delivered its result
        switch (mode) {
            case 0: {
                // Branch 0 takes the HeatList's current value as the hovered action's new
                // argument.
                HeatList panel = (HeatList) widget;
                int selected = panel.value;
                // A zero selection is applied only while the action's id is 0. For example,
                // selected 0 with actionId 4 skips the block, while selected 0 with actionId 0
                // applies it.
                boolean refresh = selected != 0 || scene.hoveredTile.actionId == 0;
                if (refresh) {
                    scene.hoveredTile.arg = selected;

                    // The frame index is offset by 30 from the selection, so value 5 shows frame
                    // 35.
                    int skillId = selected + 29 + 1;
                    scene.hoveredTile.pendingTarget.setFrame(skillId, 0);

                    // Recomputes the scene's cached counts after the change: cells of type 0,
                    // occupied cells, and treasure roads for the layout's style.
                    scene.initialValue = scene.battleState.countOfType(0);
                    scene.gridSize = scene.battleState.countOccupied();
                    scene.playerCount = scene.host.mapManager.countTreasureRoads(scene.battleState.layout.styleId);
                }
                break;
            }
            case 1: {
                // Branch 1: the GridState's mode is the action type chosen for the hovered tile.
                GridState panel = (GridState) widget;
                int actionType = panel.mode;

                BaseAction old = scene.hoveredTile;

                // replace the action with one of the chosen type, keeping the old settings
                BaseAction newAction = BaseAction.createAction(actionType, old.arg);
                newAction.owner = old.owner;
                newAction.arg = old.arg;
                newAction.delay = old.delay;
                newAction.extra = old.extra;
                newAction.counter = old.counter;
                newAction.target = old.target;
                newAction.pendingTarget = old.pendingTarget;
                newAction.index = old.index;
                newAction.setPending(true);

                // extra is the key of the cell list and delay the slot within it, so the new
                // action overwrites the old one at the same place in battleState.cells.
                ObjectList list = (ObjectList) scene.battleState.cells.get(newAction.extra);
                list.set(newAction.delay, newAction);

                scene.hoveredTile = newAction;
                // The target frame follows the new action's actionId so the tile shows the chosen
                // type.
                scene.hoveredTile.target.setFrame(scene.hoveredTile.actionId, 0);

                // The cursor is compared by identity; without this swap it would keep pointing at
                // the discarded action.
                if (scene.battleState.cursor.action == old) {
                        scene.battleState.cursor.action = newAction;
                }

                scene.initialValue = scene.battleState.countOfType(0);
                scene.gridSize = scene.battleState.countOccupied();
                scene.playerCount = scene.host.mapManager.countTreasureRoads(scene.battleState.layout.styleId);

                // panel.mode is the same type code passed to createAction. Types 10, 11, 12 and 15
                // open a second dialog for extra settings, while any other type ends here.
                switch (panel.mode) {
                    case 11: {
                        // The follow-up handler gets mode 3, so the page's result reaches the
                        // ClaimRewardAction branch.
                        ScenePanelHandler handler = new ScenePanelHandler();
                        handler.init(scene, 3);

                        MainPage page = new MainPage();
                        page.model = handler;
                        page.clock.loadScreen(134, -1);
                        page.view = page.clock.createView(134);
                        page.view.resourceId = 32;
                        page.view.hasPendingTasks();
                        page.hud = (TiledImageLayer) page.view.findById(24);
                        ActionHandler actionHandler = new ActionHandler();
                        actionHandler.init(page, 1);

                        Rect rect = page.view.computeRect(5);

                        ObjectList list2 = page.host.dungeonConfig.areas.values();
                        // The last area is preselected; with 5 areas, index is 4.
                        int index = list2.size() - 1;

                        LevelPage listView = new LevelPage();
                        listView.ticker = listView.host.createUiCache();
                        listView.ticker.loadScreen(134, -1);
                        listView.setCanvas(listView.ticker.createView(134));

                        page.sidebar = new ListView();
                        ListView.setup(page.sidebar, false, list2, listView, actionHandler);

                        page.sidebar.spacingX = 2;
                        page.sidebar.spacingY = 0;
                        page.sidebar.scrollOffset = 0;

                        page.sidebar.selectedIndex = index;

                        Widget.setBounds(page.sidebar, rect.x, rect.y, rect.width, rect.height);
                        Group.addChild(page, page.sidebar, null);

                        // applyLevel and pending.title both take the preselected area's id, so the
                        // page opens on the area the sidebar highlights.
                        page.applyLevel(((MapArea) list2.get(index)).areaId);

                        MapArea selectedLevel = (MapArea) list2.get(index);
                        page.pending.title = selectedLevel.areaId;

                        // Centres the page. With screenX 480 and width2 320, the left edge is (480
                        // - 320) / 2 = 80; the other follow-up dialogs are centred the same way.
                        Widget.beginInteraction(page, null, (page.screenX - page.view.width2) / 2, (page.screenY - page.view.height2) / 2, page.view.width2, page.view.height2);

                        break;
                    }
                    case 10: {
                        ScenePanelHandler handler = new ScenePanelHandler();
                        // Mode 4 routes the panel's result to the AreaResourceAction branch.
                        handler.init(scene, 4);

                        // Area ids below 303 are raised to 303, so 250 becomes 303 and 310 stays
                        // 310. The cast requires the new action to be an AreaResourceAction.
                        int currentArea = MathUtil.max(303, ((AreaResourceAction) scene.hoveredTile).areaId);

                        ChatPanel selectPanel = new ChatPanel();
                        selectPanel.listener = handler;
                        selectPanel.areaId = currentArea;
                        selectPanel.resources.loadScreen(134, -1);
                        selectPanel.screen = selectPanel.resources.createView(134);
                        selectPanel.screen.resourceId = 33;
                        selectPanel.screen.hasPendingTasks();
                        Rect view = selectPanel.screen.computeRect(10);

                        ChatInputHandler selectHandler = new ChatInputHandler();
                        selectHandler.panel = selectPanel;
                        selectHandler.mode = 1;

                        Text key = Text.valueOf(currentArea);
                        // The areas map is keyed by Text, so the int id is wrapped before the
                        // lookup.
                        MapArea map = (MapArea) selectPanel.host.dungeonConfig.areas.get(key);
                        ObjectList subLevels = map.eliteStages.values();

                        int subLevelCount = subLevels.size();
                        // With no elite stages the list view is not built and
                        // selectPanel.selectedIndex is left unset, but the panel still opens.
                        if (subLevelCount > 0) {
                            int index2 = subLevelCount - 1;

                            EventPage renderer = new EventPage();
                            renderer.resources = renderer.host.createUiCache();
                            renderer.resources.loadScreen(134, -1);
                            renderer.setScreen(renderer.resources.createView(134));

                            selectPanel.view = new ListView();
                            ListView.setup(selectPanel.view, false, subLevels, renderer, selectHandler);

                            selectPanel.view.spacingX = 2;
                            selectPanel.view.spacingY = 0;
                            selectPanel.view.scrollOffset = 0;

                            selectPanel.view.selectedIndex = index2;

                            Widget.setBounds(selectPanel.view, view.x, view.y, view.width, view.height);
                            Group.addChild(selectPanel, selectPanel.view, null);

                            DungeonStage stage = (DungeonStage) subLevels.get(index2);
                            // The stage's dungeonId is parsed as an int; a non-numeric value
                            // throws NumberFormatException.
                            selectPanel.selectedIndex = Integer.parseInt(stage.dungeonId.value);
                        }

                        Widget.beginInteraction(selectPanel, null, (selectPanel.screenX - selectPanel.screen.width2) / 2, (selectPanel.screenY - selectPanel.screen.height2) / 2, selectPanel.screen.width2, selectPanel.screen.height2);
                        break;
                    }
                    // Type 12 opens a dialogue editor with handler mode 5: one list of the text
                    // store's keys (DialogueAction shows the text under its key) and one fixed menu
                    // of three text choices.
                    case 12: {
                        ScenePanelHandler handler = new ScenePanelHandler();
                        handler.init(scene, 5);

                        DialogScreen dialog = new DialogScreen();
                        dialog.listener = handler;
                        dialog.resources.loadScreen(134, -1);
                        dialog.screen = dialog.resources.createView(134);
                        dialog.screen.resourceId = 30;
                        dialog.screen.hasPendingTasks();
                        dialog.textArea = (AnimatedLayer) dialog.screen.findById(19);
                        Rect rect2 = dialog.screen.computeRect(13);

                        DialogHandler contentHandler = new DialogHandler();
                        // Owner roles 1 and 2 give the two DialogHandlers distinct roles within
                        // the same DialogScreen.
                        contentHandler.setOwner(dialog, 1);

                        // The key list holds the keys of nameTable.nameMap in the order keys()
                        // returns them.
                        ObjectList options = dialog.host.nameTable.nameMap.keys();

                        TextPage renderer2 = new TextPage();
                        renderer2.resources = renderer2.host.createUiCache();
                        renderer2.resources.loadScreen(134, -1);
                        renderer2.setScreen(renderer2.resources.createView(134));

                        dialog.mainView = new ScrollList();
                        ScrollList.init(dialog.mainView, false, options, renderer2, contentHandler);

                        dialog.mainView.scrollPos = 0;
                        dialog.mainView.spacing = 1;

                        Widget.setBounds(dialog.mainView, rect2.x, rect2.y, rect2.width, rect2.height);
                        Group.addChild(dialog, dialog.mainView, null);

                        Rect view2 = dialog.screen.computeRect(14);

                        DialogHandler dialogHandler = new DialogHandler();
                        dialogHandler.setOwner(dialog, 2);

                        ObjectList menuItems = new ObjectList();
                        menuItems.add(new Text("消失"));
                        menuItems.add(new Text("买卖道具"));
                        menuItems.add(new Text("传送"));

                        ShortTextPage renderer3 = new ShortTextPage();
                        renderer3.resources = renderer3.host.createUiCache();
                        renderer3.resources.loadScreen(134, -1);
                        renderer3.setScreen(renderer3.resources.createView(134));

                        dialog.subView = new ScrollList();
                        ScrollList.init(dialog.subView, false, menuItems, renderer3, dialogHandler);

                        dialog.subView.scrollPos = 0;
                        dialog.subView.spacing = 1;

                        Widget.setBounds(dialog.subView, view2.x, view2.y, view2.width, view2.height);
                        Group.addChild(dialog, dialog.subView, null);

                        Widget.beginInteraction(dialog, null, (dialog.screenX - dialog.screen.width2) / 2, (dialog.screenY - dialog.screen.height2) / 2, dialog.screen.width2, dialog.screen.height2);
                        break;
                    }
                    case 15: {
                        // The cast requires the new action to be a TeleportAction. The picker
                        // opens on the current target, with count holding targetX and index
                        // holding targetY.
                        TeleportAction teleport = (TeleportAction) scene.hoveredTile;

                        ScenePanelHandler handler = new ScenePanelHandler();
                        // Mode 2 routes the picked point to the teleport branch.
                        handler.init(scene, 2);

                        MapPage picker = new MapPage();
                        picker.listener = handler;
                        picker.count = teleport.targetX;
                        picker.index = teleport.targetY;

                        picker.view.loadScreen(134, -1);
                        picker.frame = picker.view.createView(134);
                        picker.frame.resourceId = 31;
                        picker.frame.hasPendingTasks();

                        picker.pageA = (TiledImageLayer) picker.frame.findById(55);
                        picker.pageB = (TiledImageLayer) picker.frame.findById(56);

                        Widget.beginInteraction(picker, null, (picker.screenX - picker.frame.width2) / 2, (picker.screenY - picker.frame.height2) / 2, picker.frame.width2, picker.frame.height2);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Branch 2 receives the point chosen in the MapPage opened for type 15 and copies
                // its coordinates into the teleport.
                Point2 selection = (Point2) widget;

                TeleportAction teleport = (TeleportAction) scene.hoveredTile;
                teleport.targetX = selection.x;
                teleport.targetY = selection.y;
                break;
            }
            case 3: {
                PageInfo page = (PageInfo) widget;
                // A null page leaves the reward action unchanged. Otherwise title and detail must
                // hold decimal integers, or parseInt throws NumberFormatException before both
                // fields are set.
                if (page != null) {
                    ClaimRewardAction rewardAction = (ClaimRewardAction) scene.hoveredTile;
                    rewardAction.areaId = Integer.parseInt(page.title.value);
                    rewardAction.resId = Integer.parseInt(page.detail.value);
                }
                break;
            }
            case 4: {
                HeatList selector = (HeatList) widget;
                AreaResourceAction action = (AreaResourceAction) scene.hoveredTile;
                // Branch 4 stores the ChatPanel's chosen value as the resource id; the area id set
                // when the panel opened is not written back here.
                action.resId = selector.value;
                break;
            }
            case 5: {
                ObjectList result = (ObjectList) widget;

                DialogueAction action = (DialogueAction) scene.hoveredTile;

                // Branch 5 expects the chosen text at index 0 and an EventAction at index 1; other
                // element types fail the casts.
                Text dialogue = (Text) result.get(0);
                action.dialogue = dialogue;

                EventAction eventAction = (EventAction) result.get(1);
                action.event = eventAction;
                break;
            }
        }
    }
}
