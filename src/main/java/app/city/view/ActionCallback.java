/*
 * Drives the treasure-map board on the current village scene by acting as the shared completion
 * listener for its animation and network tasks. Each instance carries an actionType code, and
 * onComplete dispatches on it when a task finishes, often creating the next task with another
 * ActionCallback as its listener so that moves form a chain. A dice roll (42) hands its value to
 * 1, which picks a direction through selectMoveTarget, either directly or through a direction menu
 * (43 then 3). playMove then animates the step with a LerpTask that reports back to 2, and 2
 * either runs the landed tile or keeps walking. Every path reads and writes the singleton
 * GameState's treasure grid and cursor, and looks up the active scene through getScene.
 */
package app.city.view;

import app.treasure.ItemEntry;
import app.treasure.StatBonus;
import app.treasure.TileMap;
import app.treasure.TileMove;
import app.treasure.TreasureNames;
import app.action.Action;
import app.action.BlockedAttackAction;
import app.action.DisabledToggleAction;
import app.action.BlockedAttackActionB;
import app.action.BuffAction;
import m.cc.fight.FightScreen;
import app.battle.task.FadeTask;
import app.battle.task.FollowTask;
import app.battle.task.LerpTask;
import app.battle.task.ModeSelectTask;
import app.battle.task.PhaseTask;
import app.battle.task.SpriteMoveTask;
import app.battle.task.StarBurstTask;
import app.battle.task.TimedEffectTask;
import app.manor.net.ManorRequests;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.layout.AnchorPanel;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LabelLayer;
import app.layout2.NestedEffectLayer;
import app.mathutil.FixedMath;
import app.mathutil.HeatList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Stateless apart from actionType, so a fresh instance is built for every task that needs a
 * completion listener, and the code is chosen before the instance is handed over.
 */
public final class ActionCallback extends Listener {
  /**
   * Finds the screen whose name matches GameState.sceneName and casts it to VillageScene, so the
   * cast fails if the active screen is some other type.
   */
  private static VillageScene getScene() {
    GameState game = GameState.getInstance();
    return (VillageScene) Group.findChildAt(game.screens,
      game.sceneName, false);
  }

  /**
   * Collects the legal moves from the cursor tile and either plays the single move directly or
   * shows a direction menu. The menu's answer comes back through actionType 43, and steps is
   * carried along for the moves still left.
   */
  private static void selectMoveTarget(int steps) {
    TileMap map = GameState.getInstance().treasure.grid;
    ObjectList availableMoves = new ObjectList();
    ObjectList neighbors = new ObjectList();
    // Neighbours in direction order: up, right, down, left
    Point2 up = new Point2();
    // The cursor tile's cost and range fields serve as its grid column and row, with row plus one
    // being "up"; from (5, 7) the neighbours are (5, 8), (6, 7), (5, 6) and (4, 7).
    up.x = map.cursor.tile.cost;
    up.y = map.cursor.tile.range + 1;
    neighbors.add(up);
    Point2 right = new Point2();
    right.x = map.cursor.tile.cost + 1;
    right.y = map.cursor.tile.range;
    neighbors.add(right);
    Point2 down = new Point2();
    down.x = map.cursor.tile.cost;
    down.y = map.cursor.tile.range - 1;
    neighbors.add(down);
    Point2 left = new Point2();
    left.x = map.cursor.tile.cost - 1;
    left.y = map.cursor.tile.range;
    neighbors.add(left);
    int neighborCount = neighbors.size();
    // The loop index doubles as the direction code stored in TileMove, so the add order above must
    // stay up=0, right=1, down=2, left=3 for the menu switch and rotateDirection to agree.
    for (int direction = 0; direction < neighborCount; direction++) {
      Point2 neighbor = (Point2) neighbors.get(direction);
      Action tile = map.getTile(neighbor.x,
        neighbor.y);
      if (tile == null) {
        continue;
      }
      if (tile.isBlocked()) {
        continue;
      }
      // Never offer the way back
      if (direction == TileMap.rotateDirection(map.cursor.cursorDirection)) {
        continue;
      }
      TileMove move = new TileMove();
      move.direction = direction;
      move.tile = tile;
      availableMoves.add(move);
    }
    // With every neighbour filtered out, the move falls back to whatever map.step returns for the
    // current heading, so the list is never empty when indexed below.
    if (availableMoves.size() == 0) {
      availableMoves.add(map
        .step(map.cursor.cursorDirection));
    }
    // Exactly one remaining option skips the menu and goes straight to playMove with entry 0.
    if (availableMoves.size() > 1) {
      VillageScene scene = getScene();
      ActionCallback confirmCallback = new ActionCallback();
      confirmCallback.actionType = 43;
      ModeSelectTask selectMode = new ModeSelectTask();
      GameState game = GameState.getInstance();
      selectMode.scene = scene;
      selectMode.listener = confirmCallback;
      selectMode.mode = steps;
      // Stays true until the chosen direction reaches case 43, which clears it.
      scene.waitingMove = true;
      // The prompt text comes from a name template with the user-name token replaced by the step
      // count, and is parked on the grid for the map view to display.
      Text template = TreasureNames.getNameById(536161);
      Text stepsText = Text.valueOf(steps);
      Text message = template.replace(game.userName,
        stepsText);
      scene.host.treasure.grid.pendingText = message;
      // Builds the menu sprite as a copy of the map view's menu with resource 17; the element ids
      // looked up below must exist in that resource or the casts and field writes fail.
      selectMode.sprite = scene.mapView.menu.createCopy();
      selectMode.sprite.resourceId = 17;
      selectMode.sprite.hasPendingTasks();
      Text arrowEffect = new Text("tmSelectDirect");
      selectMode.buttonA = (NestedEffectLayer) selectMode.sprite
        .findById(44);
      selectMode.buttonA.effect = scene.host.pakCache.getPakByName(
        arrowEffect, null);
      // All four arrow effect layers are loaded but start hidden.
      selectMode.buttonA.visible = false;
      selectMode.buttonB = (NestedEffectLayer) selectMode.sprite
        .findById(71);
      selectMode.buttonB.effect = scene.host.pakCache.getPakByName(
        arrowEffect, null);
      selectMode.buttonB.visible = false;
      selectMode.buttonC = (NestedEffectLayer) selectMode.sprite
        .findById(73);
      selectMode.buttonC.effect = scene.host.pakCache.getPakByName(
        arrowEffect, null);
      selectMode.buttonC.visible = false;
      selectMode.buttonD = (NestedEffectLayer) selectMode.sprite
        .findById(72);
      selectMode.buttonD.effect = scene.host.pakCache.getPakByName(
        arrowEffect, null);
      selectMode.buttonD.visible = false;
      GroupElement upGroup = (GroupElement) selectMode.sprite
        .findById(8);
      // All four direction groups start hidden; only directions present in availableMoves are
      // re-shown by the loop below.
      upGroup.visible = false;
      GroupElement rightGroup = (GroupElement) selectMode.sprite
        .findById(10);
      rightGroup.visible = false;
      GroupElement downGroup = (GroupElement) selectMode.sprite
        .findById(11);
      downGroup.visible = false;
      GroupElement leftGroup = (GroupElement) selectMode.sprite
        .findById(9);
      leftGroup.visible = false;
      int moveCount = availableMoves.size();
      for (int i = 0; i < moveCount; i++) {
        TileMove move = (TileMove) availableMoves
          .get(i);
        switch (move.direction) {
          case 0 :
            upGroup.visible = true;
            break;
          case 1 :
            rightGroup.visible = true;
            break;
          case 2 :
            downGroup.visible = true;
            break;
          case 3 :
            leftGroup.visible = true;
            break;
          default :
            break;
        }
      }
      // The task is added to the map view rather than the scene, unlike the other tasks here.
      Widget.addTask(scene.mapView, selectMode);
    } else {
      playMove((TileMove) availableMoves.get(0), steps);
    }
  }

  /**
   * Animates the cursor one tile toward move.tile. The LerpTask reports to actionType 2 when it
   * finishes and uses actionType 36 as its callback, which re-centres the view on the cursor.
   */
  private static void playMove(TileMove move, int steps) {
    VillageScene scene = getScene();
    ActionCallback moveCompleteCallback = new ActionCallback();
    moveCompleteCallback.actionType = 2;
    ActionCallback centerCallback = new ActionCallback();
    centerCallback.actionType = 36;
    LerpTask lerpTask = new LerpTask();
    lerpTask.scene = scene;
    lerpTask.listener = moveCompleteCallback;
    lerpTask.callback = centerCallback;
    lerpTask.count = steps;
    lerpTask.route = move;
    // A flipped grid moves with duration 1 instead of 4, so each step animates faster.
    if (GameState.getInstance().treasure.grid.flipped) {
      lerpTask.duration = 1;
    } else {
      lerpTask.duration = 4;
    }
    lerpTask.elapsed = 0;
    // Start is the cursor's current pixel position; the end is the target tile converted to screen
    // coordinates by the map view.
    lerpTask.startPoint = new Point2();
    lerpTask.startPoint.x = scene.host.treasure.grid.cursor.x;
    lerpTask.startPoint.y = scene.host.treasure.grid.cursor.y;
    lerpTask.endPoint = scene.mapView
      .tileToScreen(move.tile.cost, move.tile.range);
    // The heading is stored before the animation runs, so the next selectMoveTarget call already
    // excludes the reverse of this move.
    scene.host.treasure.grid.cursor.cursorDirection = move.direction;
    Widget.addTask(scene, lerpTask);
  }

  /**
   * Selects the branch onComplete runs; values with no case fall to the default branch.
   */
  public int actionType;

  @Override
  public final void onComplete(Actor actor) {
    ActionCallback self = this;
    Actor payload = actor;
    // The loop lets case 7 re-dispatch as code 8 with a null payload in the same call; every other
    // branch reaches the return after a single pass.
    while (true) {
      GameState game = GameState.getInstance();
      switch (self.actionType) {
        case 1 : {
          // The payload value is the number of steps to walk, as produced by the dice task in case
          // 42.
          HeatList targetPosition = (HeatList) payload;
          selectMoveTarget(targetPosition.value);
          break;
        }
        case 2 : {
          HeatList heatReader = (HeatList) payload;
          // A positive value with a non-instant tile keeps walking that many steps; an instant
          // tile fires and stops here. A value of zero or less runs the landed tile.
          if (heatReader.value > 0) {
            // Whether or not the tile is enabled, its state counter is advanced, so each landing
            // is counted even when nothing executes.
            if (game.treasure.grid.cursor.tile.isInstant()) {
              if (game.treasure.grid.cursor.tile.isEnabled()) {
                game.treasure.grid.cursor.tile
                  .execute();
              }
              game.treasure.grid.cursor.tile.state++;
            } else {
              selectMoveTarget(heatReader.value);
            }
          } else {
            if (game.treasure.grid.cursor.tile.isEnabled()) {
              game.treasure.grid.cursor.tile.execute();
            }
            game.treasure.grid.cursor.tile.state++;
          }
          break;
        }
        case 3 : {
          HeatList value = (HeatList) payload;
          // Case 43 sends this code after the direction menu, and the move is taken along
          // rotateDirection of the current heading, with the payload value as the step count.
          int direction = TileMap
            .rotateDirection(game.treasure.grid.cursor.cursorDirection);
          playMove(game.treasure.grid.step(direction),
            value.value);
          break;
        }
        case 4 : {
          HeatList heat = (HeatList) payload;
          VillageScene vs = getScene();
          ActionCallback arriveCB = new ActionCallback();
          arriveCB.actionType = 42;
          Point2 coord = new Point2();
          coord.x = game.treasure.grid.cursor.x;
          coord.y = game.treasure.grid.cursor.y;
          FollowTask follow = new FollowTask();
          // Follows the cursor at speed 10 and then triggers case 42, forwarding the payload value
          // that case 42 treats as a forced roll when it is zero or more.
          follow.init(arriveCB, vs.mapView, vs.mapView.viewport, 10,
            coord.x, coord.y, heat.value);
          Widget.addTask(vs, follow);
          // Consumes one unit of counter 601 each time this path runs.
          game.treasure.consumeCounter(601);
          break;
        }
        case 5 : {
          VillageScene sceneRef = getScene();
          StatBonus owned = game.treasure.grid.getDefaultBonus();
          // With no default bonus, a floating "-10" style label is shown and every item entry is
          // penalised. Otherwise one charge of the bonus is used up instead.
          if (owned == null) {
            SpriteMoveTask floatLabel = new SpriteMoveTask();
            GameState gameState = GameState.getInstance();
            floatLabel.listener = null;
            floatLabel.limit = 10;
            floatLabel.scene = (VillageScene) Group.findChildAt(
              gameState.screens, gameState.sceneName,
              false);
            floatLabel.sprite = floatLabel.scene.mapView.menu
              .createCopy();
            Text amountText = Text.valueOf(MathUtil.abs(10));
            Text prefix = new Text("<=:");
            floatLabel.sprite.resourceId = 32;
            floatLabel.effect = (LabelLayer) floatLabel.sprite
              .findById(16);
            Text labelText = prefix.append(amountText)
              .append(";");
            floatLabel.effect.setText(labelText);
            floatLabel.sprite.hasPendingTasks();
            floatLabel.step = 0;
            // The label ends 30 px above the cursor's screen row and starts 80 px above that:
            // cursor row 300 gives endY 270 and startY 190.
            floatLabel.endY = floatLabel.scene.mapView.viewport
              .toScreenY(floatLabel.scene.host.treasure.grid.cursor.y);
            floatLabel.endY -= 30;
            floatLabel.startY = floatLabel.endY - 80;
            floatLabel.duration = 15;
            floatLabel.startX = 4000;
            floatLabel.endX = 10000;
            floatLabel.state = 5;
            Widget.addTask(sceneRef, floatLabel);
            TileMap mapData = game.treasure.grid;
            int entryCount = mapData.entries.views.size();
            boolean noneLeft = true;
            for (int i = 0; i < entryCount; i++) {
              ItemEntry current = (ItemEntry) mapData.entries
                .getView(i);
              // Each entry loses a tenth of its weight but never drops below 1
              int penalty = current.weight * 10 / 100;
              current.savedValue -= penalty;
              // noneLeft stays true only if every entry fell to zero or below before the clamp;
              // one surviving entry is enough to skip the intro.
              noneLeft = current.savedValue > 0 ? false : noneLeft;
              if (current.savedValue <= 0) {
                current.savedValue = 1;
              }
            }
            if (noneLeft) {
              CityView.showIntro();
            }
          } else {
            // A bonus reaching zero charges is removed from bonusMap before the reward dialog
            // refreshes.
            owned.value--;
            if (owned.value <= 0) {
              game.treasure.grid.bonusMap.remove(owned);
              sceneRef.showRewardDialog();
            }
          }
          // Both branches finish by asking the scene to send the move.
          sceneRef.sendGotoMove();
          break;
        }
        case 6 : {
          VillageScene scene = getScene();
          scene.sendGotoMove();
          break;
        }
        case 7 : {
          ActionCallback fadeCallback = new ActionCallback();
          fadeCallback.actionType = 8;
          // Swaps in a code-8 callback and loops, so the star bursts run without waiting on
          // another task.
          self = fadeCallback;
          payload = null;
          continue;
        }
        case 8 : {
          VillageScene sceneBase = getScene();
          int entryCount = game.treasure.grid.entries.views.size();
          for (int i = 0; i < entryCount; i++) {
            StarBurstTask sparkle = new StarBurstTask();
            sparkle.listener = null;
            sparkle.count = i;
            sparkle.game = GameState.getInstance();
            // Bursts are laid out left to right 90 px apart starting at x 40, each travelling 50
            // px: entry 2 goes from 220 to 270 at y 30.
            sparkle.startX = i * 90 + 40;
            sparkle.startY = 30;
            sparkle.endX = sparkle.startX + 50;
            sparkle.endY = sparkle.startY;
            sparkle.pendingPhase = 0;
            sparkle.scene = (VillageScene) Group.findChildAt(
              sparkle.game.screens, sparkle.game.sceneName,
              false);
            Text effectName = new Text(
              "tmeffect_bigstar");
            sparkle.actor = sparkle.scene.host.pakCache
              .getPakByName(effectName, null);
            sparkle.step = 10;
            sparkle.duration = 0;
            sparkle.elapsed = 0;
            Widget.addTask(sceneBase, sparkle);
          }
          break;
        }
        case 10 : {
          VillageScene sceneAtTile = getScene();
          ActionCallback doneCallback = new ActionCallback();
          doneCallback.actionType = 11;
          StatBonus selectedMove = game.treasure.grid.selectedBonus;
          Point2 target = new Point2();
          // slotIndex ends at the position of the first bonus sharing the selected stat type, or
          // at bonusCount when none matches, which points one slot past the last icon.
          int slotIndex = 0;
          int bonusCount = sceneAtTile.mapView.host.treasure.grid.bonusMap.views
            .size();
          for (int i = 0; i < bonusCount; i++) {
            StatBonus currentFx = (StatBonus) sceneAtTile.mapView.host.treasure.grid.bonusMap
              .getView(i);
            if (currentFx.statType == selectedMove.statType) {
              break;
            }
            slotIndex++;
          }
          Rect slot = sceneAtTile.cityTitle.computeRect(2);
          target.y = slot.y + slot.height / 2;
          // Slots are square, using the rect height as their width: with x 100, height 40 and
          // slotIndex 2, the target is x 100 + 80 + 20 = 200, at the vertical middle of the rect.
          target.x = slot.x + slotIndex * slot.height
            + slot.height / 2;
          int originX = sceneAtTile.mapView.viewport
            .toScreenX(game.treasure.grid.cursor.x);
          int originY = sceneAtTile.mapView.viewport
            .toScreenY(game.treasure.grid.cursor.y);
          // The icon flies from the cursor's screen position to that slot over 15 frames, then
          // case 11 commits the bonus.
          TimedEffectTask iconFlight = new TimedEffectTask();
          int soundId = game.treasure.grid.selectedBonus.statType;
          iconFlight.listener = doneCallback;
          iconFlight.animIndex = 0;
          iconFlight.soundId = soundId;
          iconFlight.fromX = originX;
          iconFlight.fromY = originY;
          iconFlight.toX = target.x;
          iconFlight.toY = target.y;
          GameState gameState = GameState.getInstance();
          iconFlight.scene = (VillageScene) Group.findChildAt(
            gameState.screens, gameState.sceneName,
            false);
          Text effectName = new Text(
            "tmeffect_bufficon");
          iconFlight.actor = iconFlight.scene.host.pakCache
            .getPakByName(effectName, null);
          iconFlight.duration = 15;
          iconFlight.step = 0;
          iconFlight.start();
          Widget.addTask(sceneAtTile, iconFlight);
          break;
        }
        case 11 : {
          VillageScene newScene = getScene();
          // Commits the selected bonus, refreshes the dialog, and clears selectedBonus, so a later
          // case 10 needs a new selection before selectedBonus is read again.
          game.treasure.grid.addOrUpdateBonus();
          newScene.showRewardDialog();
          game.treasure.grid.selectedBonus = null;
          newScene.sendGotoMove();
          break;
        }
        case 13 : {
          VillageScene statScene = getScene();
          statScene.sendGotoMove();
          break;
        }
        case 14 : {
          VillageScene villageScene = getScene();
          villageScene.sendGotoMove();
          break;
        }
        case 15 : {
          // The FightScreen's score and turn fields are used as the grid coordinates of the tile
          // to mark.
          FightScreen fight = (FightScreen) payload;
          Action next = game.treasure.grid.getTile(
            fight.score, fight.turn);
          // Only type 3 is marked here, and only after that check is the tile cast to its concrete
          // class; other types are left untouched.
          if (next.type == 3) {
            BlockedAttackActionB visitedTiles = (BlockedAttackActionB) next;
            visitedTiles.blocked = true;
          }
          break;
        }
        case 16 : {
          FightScreen searchingInProgress = (FightScreen) payload;
          Action searchStrategy = game.treasure.grid.getTile(
            searchingInProgress.score, searchingInProgress.turn);
          if (searchStrategy.type == 25) {
            DisabledToggleAction searchOptions = (DisabledToggleAction) searchStrategy;
            searchOptions.disabled = true;
          }
          break;
        }
        case 17 : {
          FightScreen resultPost = (FightScreen) payload;
          Action gameCell = game.treasure.grid.getTile(
            resultPost.score, resultPost.turn);
          if (gameCell.type == 2) {
            BlockedAttackAction position = (BlockedAttackAction) gameCell;
            position.blocked = true;
          }
          break;
        }
        case 18 : {
          VillageScene screen = getScene();
          screen.sendGotoMove();
          break;
        }
        case 19 : {
          VillageScene battleScene = getScene();
          battleScene.sendGotoMove();
          break;
        }
        case 20 : {
          VillageScene recruitScene = getScene();
          recruitScene.sendGotoMove();
          break;
        }
        case 21 : {
          VillageScene treasureScene = getScene();
          treasureScene.sendGotoMove();
          break;
        }
        case 22 : {
          VillageScene villageScene = getScene();
          villageScene.sendGotoMove();
          break;
        }
        case 23 : {
          VillageScene scene = getScene();
          scene.sendGotoMove();
          break;
        }
        case 24 : {
          getScene().sendGotoMove();
          break;
        }
        case 25 : {
          VillageScene itself = getScene();
          itself.sendGotoMove();
          break;
        }
        case 26 : {
          VillageScene additionalMessage = getScene();
          additionalMessage.sendGotoMove();
          break;
        }
        case 27 : {
          VillageScene checklist = getScene();
          checklist.sendGotoMove();
          break;
        }
        case 28 : {
          VillageScene nextAction = getScene();
          nextAction.sendGotoMove();
          break;
        }
        case 29 : {
          VillageScene customAction = getScene();
          customAction.sendGotoMove();
          break;
        }
        case 30 : {
          VillageScene checkbox = getScene();
          checkbox.sendGotoMove();
          break;
        }
        case 31 : {
          VillageScene result = getScene();
          result.sendGotoMove();
          break;
        }
        case 32 : {
          VillageScene scene = getScene();
          scene.sendGotoMove();
          break;
        }
        case 33 : {
          VillageScene resultScene = getScene();
          resultScene.sendGotoMove();
          break;
        }
        case 34 : {
          break;
        }
        case 35 : {
          VillageScene notNull = getScene();
          BattleEventHandler screenRef = new BattleEventHandler();
          screenRef.state = notNull;
          GameState gameState = GameState.getInstance();
          // A stale manor plays sound 13 and requests a refresh instead of sending; otherwise the
          // request goes out with a BattleEventHandler holding the scene as its listener.
          if (gameState.isManorStale()) {
            gameState.sound.play(13);
            ManorRequests.refreshManor();
          } else {
            Text manorTitle = new Text("villagecp");
            Text contentName = new Text("treasure2");
            Text exit = new Text("exit");
            JsonObject contentBlock = new JsonObject();
            AppState appState = AppState.getInstance();
            gameState.session.send(appState.baseUrl,
              manorTitle, contentName, exit, 1117, contentBlock,
              true, true, true, screenRef);
          }
          break;
        }
        case 36 : {
          VillageScene screen = getScene();
          // Offset that puts the cursor in the middle of the screen
          int offsetX = ScreenMetrics.getScaledWidth() / 2
            - game.treasure.grid.cursor.x;
          int offsetY = ScreenMetrics.getScaledHeight() / 2
            - game.treasure.grid.cursor.y;
          // With a scaled width of 480 and cursor x of 300, offsetX is 240 - 300 = -60, shifting
          // the map left so the cursor sits centred.
          screen.mapView.centerOn(offsetX, offsetY);
          break;
        }
        case 37 : {
          VillageScene addTargetScene = getScene();
          ActionCallback doneCallback = new ActionCallback();
          // The centred effect reports to code 7, which chains into the code-8 star bursts once it
          // ends.
          doneCallback.actionType = 7;
          TimedEffectTask effectTask = new TimedEffectTask();
          int centerX = ScreenMetrics.getScaledWidth() / 2;
          int centerY = ScreenMetrics.getScaledHeight() / 2;
          Text effectName = new Text("tmeffect_qianxihp");
          effectTask.init(doneCallback, game.pakCache.getPakByName(
            effectName, null), centerX, centerY, 56);
          Widget.addTask(addTargetScene, effectTask);
          // Consumes one unit of counter 602 for this use.
          game.treasure.consumeCounter(602);
          break;
        }
        case 38 : {
          getScene();
          int bloodCost = game.treasure.getSecondCost();
          // Equal gold is enough; a shortfall plays sound 13 and shows the notice without changing
          // any state.
          if (bloodCost <= game.getGold()) {
            game.addGold(0 - bloodCost);
            int flagValue = game.treasure.getConsumed(602);
            new Text("buyBlood:").append(602)
              .append(",").append(flagValue);
            game.treasure.addCounter(602);
            // Reachability is rebuilt and the start tile found after the counter is added and
            // before the chest opens.
            game.treasure.grid.buildReachable();
            VillageScene.sendUseItem(1);
            game.treasure.grid.findStartTile();
            VillageScene.openTreasureChest();
          } else {
            game.sound.play(13);
            Text notice = NameResolver.nameOf(22050);
            new MatchScreen().castSpell(notice, 6, 1, null);
          }
          break;
        }
        case 39 : {
          VillageScene gameScene = getScene();
          // Marks the cursor tile the same way cases 15 to 17 mark a tile by coordinates, picking
          // the class by type 3, 25 or 2.
          if (game.treasure.grid.cursor.tile.type == 3) {
            BlockedAttackActionB blockMe = (BlockedAttackActionB) game.treasure.grid.cursor.tile;
            blockMe.blocked = true;
          } else if (game.treasure.grid.cursor.tile.type == 25) {
            DisabledToggleAction disableMe = (DisabledToggleAction) game.treasure.grid.cursor.tile;
            disableMe.disabled = true;
          } else if (game.treasure.grid.cursor.tile.type == 2) {
            BlockedAttackAction blockTile = (BlockedAttackAction) game.treasure.grid.cursor.tile;
            blockTile.blocked = true;
          }
          ActionCallback doneCallback = new ActionCallback();
          doneCallback.actionType = 7;
          TimedEffectTask effectTask = new TimedEffectTask();
          int centerX = ScreenMetrics.getScaledWidth() / 2;
          int centerY = ScreenMetrics.getScaledHeight() / 2;
          Text effectName = new Text("tmeffect_fuhuo");
          effectTask.init(doneCallback, game.pakCache.getPakByName(
            effectName, null), centerX, centerY, 56);
          Widget.addTask(gameScene, effectTask);
          // Consumes one unit of counter 603 after starting the effect.
          game.treasure.consumeCounter(603);
          break;
        }
        case 40 : {
          getScene();
          int reviveCost = game.treasure.getThirdCost();
          // Mirrors case 38 for counter 603, then runs case 39 synchronously through
          // onComplete(null) so the tile is marked and the revive effect starts before the message
          // appears.
          if (reviveCost <= game.getGold()) {
            game.addGold(0 - reviveCost);
            int flagValue = game.treasure.getConsumed(603);
            new Text("buyRevive:").append(603)
              .append(",").append(flagValue);
            game.treasure.addCounter(603);
            game.treasure.grid.buildReachable();
            VillageScene.sendUseItem(0);
            game.treasure.grid.findStartTile();
            ActionCallback reviveCallback = new ActionCallback();
            reviveCallback.actionType = 39;
            reviveCallback.onComplete(null);
            Text desc = TreasureNames.getNameById(536167);
            new MatchScreen().castSpell(desc, 6, 1, null);
          } else {
            game.sound.play(13);
            Text notice = NameResolver.nameOf(22050);
            new MatchScreen().castSpell(notice, 6, 1, null);
          }
          break;
        }
        case 41 : {
          StatBonus info = (StatBonus) payload;
          VillageScene gameOptions = getScene();
          // Reads the card at the reward dialog's selected index; a selectedIndex outside the
          // children list fails here.
          BuffEffectView card = (BuffEffectView) gameOptions.rewardDialog.children
            .get(gameOptions.rewardDialog.selectedIndex);
          Rect bounds = new Rect();
          bounds.x = (short) Widget.originX(card);
          bounds.y = (short) Widget.originY(card);
          // The card's screenX and screenY fill the width and height fields, and all four values
          // are narrowed to short.
          bounds.width = (short) card.screenX;
          bounds.height = (short) card.screenY;
          Text text = BuffAction.buildText(info.statType, info.value);
          AnchorPanel infoCallout = new AnchorPanel();
          infoCallout.place(text, bounds.x, bounds.y, 0,
            bounds.height, 32, 200);
          // The callout closes itself after a countdown of 90.
          infoCallout.closeCountdown = 90;
          break;
        }
        case 42 : {
          HeatList diceResult = (HeatList) payload;
          VillageScene scene = getScene();
          ActionCallback storyCb = new ActionCallback();
          storyCb.actionType = 1;
          PhaseTask diceTask = new PhaseTask();
          int forcedValue = diceResult.value;
          int originX = scene.diceOrigin.x;
          int originY = scene.diceOrigin.y;
          diceTask.scene = scene;
          diceTask.listener = storyCb;
          // A negative value means the die has to be rolled
          if (forcedValue < 0) {
            diceTask.limit = scene.host.random.nextInclusive(1, 6);
          } else {
            diceTask.limit = forcedValue;
          }
          HeatList rollValue = new HeatList();
          rollValue.value = diceTask.limit;
          // rollValue carries the rolled or forced count; per the listenerTarget field it is the
          // target for listener code 1, which reads it as the step count.
          diceTask.listenerTarget = rollValue;
          GameState gameState = GameState.getInstance();
          // A flipped grid skips the dice animation entirely and sets moving to true; otherwise
          // the "shaizi" actor starts at the scene's dice origin and heads to screen centre.
          if (gameState.treasure.grid.flipped) {
            diceTask.moving = true;
          } else {
            Text diceEffect = new Text("shaizi");
            diceTask.actor = gameState.pakCache.getPakByName(
              diceEffect, null);
            diceTask.actor.setScreenPosition(originX, originY,
              0);
            diceTask.moving = false;
            diceTask.moveDelta = FixedMath.fromInt(-3);
            diceTask.targetX = ScreenMetrics.getScaledWidth();
            diceTask.targetX /= 2;
            diceTask.targetY = ScreenMetrics.getScaledHeight();
            diceTask.targetY /= 2;
            diceTask.pendingPhase = 0;
          }
          Widget.addTask(scene, diceTask);
          break;
        }
        case 43 : {
          HeatList degree = (HeatList) payload;
          ActionCallback fieldObj = new ActionCallback();
          fieldObj.actionType = 3;
          VillageScene scene = getScene();
          FollowTask follow = new FollowTask();
          // Follows the cursor at speed 6, slower than the speed 10 used by cases 4 and 44, then
          // hands the payload value to case 3 to make the move.
          follow.init(fieldObj,
            scene.mapView, scene.mapView.viewport, 6,
            scene.mapView.host.treasure.grid.cursor.x,
            scene.mapView.host.treasure.grid.cursor.y,
            degree.value);
          Widget.addTask(scene, follow);
          // Clears the flag that selectMoveTarget set when it opened the menu.
          scene.waitingMove = false;
          break;
        }
        case 44 : {
          Point2 tile = (Point2) payload;
          VillageScene scene = getScene();
          // Heading -1 before the jump means the next selectMoveTarget excludes the direction
          // rotateDirection gives for -1, not the reverse of any earlier step.
          scene.host.treasure.grid.cursor.cursorDirection = -1;
          scene.host.treasure.grid.cursor.tile = scene.host.treasure.grid
            .getTile(tile.x, tile.y);
          ActionCallback arriveCallback = new ActionCallback();
          arriveCallback.actionType = 45;
          Point2 screenPoint = scene.mapView.tileToScreen(
            tile.x, tile.y);
          FollowTask follow = new FollowTask();
          follow.init(arriveCallback, scene.mapView,
            scene.mapView.viewport, 10, screenPoint.x,
            screenPoint.y, -1);
          Widget.addTask(scene, follow);
          FadeTask fadeIn = new FadeTask();
          // Fades from 0 to 255 alongside the camera follow.
          fadeIn.init(0, 255);
          Widget.addTask(scene, fadeIn);
          break;
        }
        case 45 : {
          VillageScene scene = getScene();
          // Same landing rule as case 2: run the tile only when enabled, but always advance its
          // state.
          if (scene.host.treasure.grid.cursor.tile
            .isEnabled()) {
            scene.host.treasure.grid.cursor.tile
              .execute();
          }
          scene.host.treasure.grid.cursor.tile.state++;
          break;
        }
        case 47 : {
          VillageScene riverZone = getScene();
          int keyCount = riverZone.host.giftCounter.getCount(24);
          // A gift count of zero for id 24 shows a notice; any other count flips the level.
          if (keyCount == 0) {
            Text notice = NameResolver.nameOf(22119);
            new MatchScreen().castSpell(notice, 6,
              1, null);
          } else {
            riverZone.mapView.level.flipped = true;
          }
          break;
        }
        case 48 : {
          VillageScene scene = getScene();
          scene.closeMapWithDialog();
          break;
        }
        case 12 :
        case 46 :
        // Codes 12, 46 and any value not listed build a message text and otherwise change nothing.
        default : {
          new Text("未识别的回调类型").append(self.actionType);
          break;
        }
      }
      return;
    }
  }
}
