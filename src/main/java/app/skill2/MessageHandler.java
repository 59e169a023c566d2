/*
 * Turns each server response into the next change on the shared VillageShardScreen by switching on
 * response.code. Most codes queue an animation task on the screen and hang a StepTask listener on
 * it, so the flow resumes in StepTask.onComplete with a chosen action once the animation ends. The
 * other codes set screen.nextStep or call a screen method directly. StepTask builds these
 * handlers, points their screen field at its own screen and sends requests tagged with codes from
 * 10603 to 10609. Control therefore passes back and forth between the two classes, through the
 * screen's fields and the buffers under game.skillData.
 */
package app.skill2;

import game.battle.anim.ItemGridTask;
import game.battle.anim.MoveAnimation;
import game.battle.anim.SpawnItemsTask;
import game.battle.anim.SpawnSequence;
import game.battle.anim.WaitForStateTask;
import app.skill.SkillSlot;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;
import app.ui.Widget;

public final class MessageHandler extends BaseHandler {
  /**
   * Screen that every response case reads and writes. Whoever creates a handler must set it before
   * the request goes out, as each StepTask send site does.
   */
  public VillageShardScreen screen = (VillageShardScreen) placeholder;

  /**
   * Failures are dropped: nothing on the screen changes, so the flow stays at its current step.
   */
  @Override
  public final void onError(int elapsedTicks) {
  }

  @Override
  public final void onResponse(Response response) {
    // Codes without a case fall to default and are ignored.
    switch (response.code) {
      // 10600 waits on a WaitForStateTask, then action 7 opens the swap dialog.
      case 10600: {
        VillageShardScreen scene = this.screen;
        WaitForStateTask waitTask = new WaitForStateTask();
        waitTask.scene = scene;
        StepTask waitListener = new StepTask();
        waitListener.setup(scene, 7);
        waitTask.listener = waitListener;
        Widget.addTask(scene, waitTask);
        return;
      }
      case 10601: {
        // 10601, 10602 and 10603 each start by reloading bufferB from newSlots, so the later steps
        // see the latest slot list.
        game.skillData.bufferB.setItems(game.skillData.newSlots);
        VillageShardScreen scene = this.screen;
        ObjectList bufferC = new ObjectList();
        int count = scene.handLayer.adapter.size();
        // All tier-1 hand slots are gathered before any of them is changed, so setting tier 5
        // below can't disturb this scan.
        for (int idx = 0; idx < count; idx++) {
          SkillSlot slot = (SkillSlot) scene.handLayer.adapter.get(idx);
          if (slot.tier == 1) {
            bufferC.add(slot);
          }
        }
        int selectedCount = bufferC.size();
        if (selectedCount > 0) {
          for (int j = 0; j < selectedCount; j++) {
            SkillSlot removed = (SkillSlot) bufferC.get(j);
            game.skillData.bufferC.remove(removed);
            // Tier 5 makes StepTask's mode-8 tap handler ignore this slot from now on.
            removed.tier = 5;
            int slotIndex = scene.handLayer.adapter.indexOf(removed);
            XunSkillSlotView slotView = (XunSkillSlotView) scene.handLayer.children.get(slotIndex);
            // The start point is the view's center: its parent-space origin plus half of screenX
            // or screenY. For example, origin 120 and screenX 80 give fromX 160.
            int fromX = Widget.toParentX(slotView, 0) + slotView.screenX / 2;
            int fromY = Widget.toParentY(slotView, 0) + slotView.screenY / 2;
            Point2 targetPoint = scene.handView.getPoint();
            int toX = targetPoint.x;
            int toY = targetPoint.y;
            int itemIndex = slotView.skill.getIndex();
            MoveAnimation moveAnim = new MoveAnimation();
            moveAnim.start(fromX, fromY, toX, toY, itemIndex, 8, 0);
            Widget.addTask(scene, moveAnim);
            StepTask listener;
            // Only the first flight gets action 29, so the attack sequence and the discard dialog
            // that follows it run once. The other flights get action 28, which only resets the
            // hand view state.
            if (j == 0) {
              listener = new StepTask();
              listener.setup(scene, 29);
            } else {
              listener = new StepTask();
              listener.setup(scene, 28);
            }
            moveAnim.listener = listener;
            moveAnim.listenerTarget = removed;
          }
          scene.confirmButton.altStateActive = false;
        } else {
          // With no tier-1 slot there is nothing to fly, so the discard dialog opens at once.
          scene.openDiscardDialog();
        }
        return;
      }
      case 10602: {
        game.skillData.bufferB.setItems(game.skillData.newSlots);
        VillageShardScreen scene = this.screen;
        // The new slot stays in bufferB. When this flight lands, action 20 copies bufferB[0] again
        // and only then removes it, so bufferB must not shift in between.
        SkillSlot newSlot = (SkillSlot) game.skillData.bufferB.get(0);
        newSlot.tier = 0;
        int itemIndex = newSlot.getIndex();
        int fromX;
        int fromY;
        // The flight starts at the hand view when there is no pile layer or the pile is empty.
        // Otherwise it starts from the last pile view; three views, for example, give lastSlot 2.
        // That entry then leaves both the pile adapter and the front of poolSlots.
        if (scene.pileLayer != null) {
          int count = scene.pileLayer.adapter.size();
          if (count == 0) {
            Point2 sourcePoint = scene.handView.getPoint();
            fromX = sourcePoint.x;
            fromY = sourcePoint.y;
          } else {
            int lastSlot = count - 1;
            XunSkillSlotView lastView = (XunSkillSlotView) scene.pileLayer.children.get(lastSlot);
            fromX = Widget.toParentX(lastView, 0) + lastView.screenX / 2;
            fromY = Widget.toParentY(lastView, 0) + lastView.screenY / 2;
            scene.pileLayer.adapter.removeAt(lastSlot);
            game.skillData.poolSlots.removeAt(0);
          }
        } else {
          Point2 sourcePoint = scene.handView.getPoint();
          fromX = sourcePoint.x;
          fromY = sourcePoint.y;
        }
        // The target is the center of rect 18 of the main layer, the same rect that action 20 uses
        // to place the new pile view.
        Rect pileRect = scene.mainLayer.computeRect(18);
        int toX = pileRect.x + pileRect.width / 2;
        int toY = pileRect.y + pileRect.height / 2;
        StepTask listener = new StepTask();
        listener.setup(scene, 20);
        MoveAnimation moveAnim = new MoveAnimation();
        moveAnim.start(fromX, fromY, toX, toY, itemIndex, 10, 0);
        Widget.addTask(scene, moveAnim);
        // The item index rides along as the listener target, wrapped in a HeatList. Actions 5, 24
        // and 26 read their index from this same holder type.
        HeatList indexHolder = new HeatList();
        indexHolder.value = itemIndex;
        moveAnim.listener = listener;
        moveAnim.listenerTarget = indexHolder;
        scene.handView.poolNum = game.skillData.poolNum;
        return;
      }
      case 10603: {
        game.skillData.bufferB.setItems(game.skillData.newSlots);
        VillageShardScreen scene = this.screen;
        // The chosen slot is marked tier 5 and dropped from bufferC before its position is looked
        // up.
        scene.shardData.tier = 5;
        game.skillData.bufferC.remove(scene.shardData);
        int shardIndex = scene.handLayer.adapter.indexOf(scene.shardData);
        if (shardIndex < 0) {
          // the shard came from the pile slot rather than the hand
          XunSkillSlotView visualShard = scene.currentPile;
          Group.removeChild(scene, scene.currentPile, null);
          scene.currentPile = null;
          // On this path the next state is chosen right away, while the flight is still running.
          // The hand path instead waits until action 33's summon sequence ends.
          scene.chooseNextState();
          int shardX = Widget.toParentX(visualShard, 0) + visualShard.screenX / 2;
          int shardY = Widget.toParentY(visualShard, 0) + visualShard.screenY / 2;
          Point2 targetPoint = scene.pileView.getPoint();
          int toX = targetPoint.x;
          int toY = targetPoint.y;
          int itemIndex = visualShard.skill.getIndex();
          MoveAnimation moveAnim = new MoveAnimation();
          moveAnim.start(shardX, shardY, toX, toY, itemIndex, 5, 0);
          Widget.addTask(scene, moveAnim);
          // The pile receives a tier-2 copy when the flight ends, through action 21 or 33, while
          // shardData itself keeps tier 5.
          SkillSlot moved = new SkillSlot();
          moved.copyFrom(scene.shardData);
          moved.tier = 2;
          StepTask listener = new StepTask();
          listener.setup(scene, 21);
          moveAnim.listener = listener;
          moveAnim.listenerTarget = moved;
        } else {
          // Found in the hand, so the flight starts from that slot's view at the same index in
          // handLayer.children.
          XunSkillSlotView slotView = (XunSkillSlotView) scene.handLayer.children.get(shardIndex);
          int shardX = Widget.toParentX(slotView, 0) + slotView.screenX / 2;
          int shardY = Widget.toParentY(slotView, 0) + slotView.screenY / 2;
          Point2 targetPoint = scene.pileView.getPoint();
          int toX = targetPoint.x;
          int toY = targetPoint.y;
          int itemIndex = slotView.skill.getIndex();
          MoveAnimation moveAnim = new MoveAnimation();
          moveAnim.start(shardX, shardY, toX, toY, itemIndex, 5, 0);
          Widget.addTask(scene, moveAnim);
          SkillSlot moved = new SkillSlot();
          moved.copyFrom(scene.shardData);
          moved.tier = 2;
          StepTask listener = new StepTask();
          listener.setup(scene, 33);
          moveAnim.listener = listener;
          moveAnim.listenerTarget = moved;
        }
        return;
      }
      // 10604 only plays the spawn items task, and no listener follows it.
      case 10604: {
        VillageShardScreen scene2 = this.screen;
        SpawnItemsTask spawnTask = new SpawnItemsTask();
        spawnTask.scene = scene2;
        Widget.addTask(scene2, spawnTask);
        return;
      }
      // 10605 and 10607 set the screen's next step, while 10606 chooses the next state directly.
      case 10605:
        this.screen.nextStep = 13;
        return;
      case 10606:
        this.screen.chooseNextState();
        return;
      case 10607:
        this.screen.nextStep = 14;
        return;
      // 10608 plays the spawn sequence, then action 16 sets nextStep to 12.
      case 10608: {
        VillageShardScreen scene3 = this.screen;
        SpawnSequence spawnSeq = new SpawnSequence();
        spawnSeq.scene = scene3;
        StepTask listener = new StepTask();
        listener.setup(scene3, 16);
        spawnSeq.listener = listener;
        Widget.addTask(scene3, spawnSeq);
        return;
      }
      // 10609 only queues the item grid task, with no listener after it.
      case 10609: {
        VillageShardScreen scene4 = this.screen;
        ItemGridTask gridTask = new ItemGridTask();
        gridTask.scene = scene4;
        Widget.addTask(scene4, gridTask);
        return;
      }
      default:
        return;
    }
  }
}
