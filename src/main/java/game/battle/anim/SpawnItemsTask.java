/*
 * Finds the completable run of three hand slots that covers the shard and moves those slots into a
 * centred three-cell row, all in its first update. For each slot it marks the skill tier 5, adds
 * it to bufferC, and adds a MoveAnimation to the scene. Outer cells get a SceneEventHandler with
 * the target position. The middle cell gets extra hold frames and a StepTask tagged with its skill
 * id. It also sets the discard page from the run's code. The task is done on that same update, and
 * the moves keep running as scene tasks. If no run covers the shard, it only finishes.
 */
package game.battle.anim;

import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.skill.SkillData;
import app.skill2.StepTask;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillSlotView;
import app.ui.Action;
import app.ui.Widget;

/// Moves a completable run of three hand slots into the centre row.
public final class SpawnItemsTask extends Action {

    public VillageShardScreen scene = (VillageShardScreen) placeholder;

    // Not used by this task.
    public ObjectList itemList;

    public int phase;
    public int nextPhase;
    public int step;

    public SpawnItemsTask() {
        itemList = new ObjectList();
    }

    @Override
    public final void update() {
        if (done) {
            return;
        }
        Input.consume();
        if (nextPhase != -1) {
            phase = nextPhase;
            nextPhase = -1;
            step = 0;
            int idx;
            XunSkillSlotView slot;
            switch (phase) {
                case 0:
                    SkillData skillData = game.skillData;
                    // Treated as a list of run start positions in the hand adapter.
                    IntList completableRuns = SkillData.findCompletableRuns(scene.handLayer.adapter);

                    idx = scene.handLayer.adapter.indexOf(scene.shardData);
                    int anchor = -1;
                    for (int i = 0, len = completableRuns.values.length; i < len; i++) {
                        // The shard's offset inside the run; 0..2 means the run covers it.
                        // Example: runs at 2 and 6 with the shard at 7 give 5 and then 1, so
                        // anchor is 6. The first match wins.
                        int anchorPos = idx - completableRuns.values[i];
                        // is it nearby?
                        if (anchorPos >= 0 && anchorPos < 3) {
                           anchor = completableRuns.values[i];
                           break;
                        }
                    }

                    if (anchor >= 0) {
                        slot = (XunSkillSlotView)scene.handLayer.children.get(0);
                        // Same centred three-cell row as ItemGridTask.buildLayout, sized from
                        // handLayer child 0.
                        Rect rect = new Rect();
                        int w = 3 * slot.screenX;
                        rect.width = w;
                        int h = slot.screenY;
                        rect.height = h;
                        w = ScreenMetrics.getScaledWidth();
                        rect.x = w;
                        w -= rect.width;
                        rect.x = w / 2;
                        h = ScreenMetrics.getScaledHeight();
                        rect.y = h;
                        h -= rect.height;
                        rect.y = h / 2;
                        int itemCode = 0;
                        for (int i = anchor, endIdx = anchor + 3; i < endIdx; i++) {
                            // Adapter positions are used as child indices, so the children must
                            // follow the adapter's order.
                            slot = (XunSkillSlotView)scene.handLayer.children.get(i);

                            itemCode = slot.skill.info.skillId;
                            slot.skill.tier = 5;
                            int idx2 = slot.skill.getIndex();
                            // The cell column comes from the item index, not from the slot's
                            // position within the run.
                            int column = idx2 % 3;
                            game.skillData.bufferC.add(slot.skill);

                            // The start point is the slot's parent-space origin without a
                            // half-size offset, while the targets are cell centres.
                            int fromX = Widget.toParentX(slot, 0);
                            int fromY = Widget.toParentY(slot, 0);
                            int toX = rect.x + slot.screenX * column + slot.screenX / 2;
                            int toY = rect.y + slot.screenY / 2;
                            MoveAnimation moveTask = new MoveAnimation();
                            moveTask.start(fromX, fromY, toX, toY, idx2, 10, 5);
                            if (column != 1) {
                                SceneEventHandler sceneHandler = new SceneEventHandler();
                                sceneHandler.init(scene, 0);
                                PositionEvent posEvent = new PositionEvent();
                                posEvent.posX = toX;
                                posEvent.posY = toY;
                                posEvent.cellIndex = idx2;
                                moveTask.listener = sceneHandler;
                                moveTask.listenerTarget = posEvent;
                            } else {
                                moveTask.holdFrames += 20;

                                StepTask stepTask = new StepTask();
                                stepTask.setup(scene, 5);
                                HeatList indexTag = new HeatList();
                                // itemCode is set at the top of this iteration, so the tag holds
                                // this middle slot's own skill id.
                                indexTag.value = itemCode;

                                moveTask.listener = stepTask;
                                moveTask.listenerTarget = indexTag;
                            }

                            Widget.addTask(scene, moveTask);
                        }

                        // Uses the skill id of the last slot in the run.
                        itemCode -= 9501;
                        int pageIdx = itemCode / scene.discardLayer.pageSize;
                        scene.discardLayer.pageIndex = pageIdx;
                    }
                    break;

                default:
                    // do nothing
            }
        }
        switch (phase) {
            case 0:
                // Ends on the same update that launched the moves.
                done = true;
                break;
            default:
                // do nothing
        }
        step++;
    }

    @Override
    public final void draw(Canvas2 g) { }
}
