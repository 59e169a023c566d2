/*
 * Moves the shard's hand slot and its pair partner into a centred three-cell row, fills the empty
 * cell with a third item, then hands over to ShowMarkerTask. On entering phase 0 it finds the
 * partner slot. It marks both slots tier 5, adds their skills to bufferC and launches their moves,
 * and also sets the discard page to the shard's entry. At step 10 of phase 0 it spawns the result
 * item in the free cell. Phase 1 waits. On entering phase 2 it starts a ShowMarkerTask for the
 * shard's skill id, and it finishes eleven frames later. nextPhase starts at Java's default 0, so
 * the first update enters phase 0.
 */
package game.battle.anim;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.skill.SkillSlot;
import app.skill2.StepTask;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillSlotView;
import app.ui.Action;
import app.ui.Widget;

/// Moves the shard's slot and its neighbour into a three-cell row, then shows the marker.
public final class ItemGridTask extends Action {

    public VillageShardScreen scene = (VillageShardScreen) placeholder;

    public int phase;
    public int nextPhase;
    public int step;
    /**
     * Item index of the spawned third item; its %3 is the free column and its /3 is the shard's
     * code offset.
     */
    public int resultIndex;
    /**
     * Column (0..2) of the row cell that neither moved slot occupies.
     */
    public int slotOffset;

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
            int i, slotIndex, mod, anchorIndex;
            XunSkillSlotView slot;
            Rect rect;
            switch (phase) {
                case 0:
                    SkillSlot skillSlot = scene.shardData;
                    // Ends as the zero-based rank of the shard among tier-6 entries. If the shard
                    // is not found there, it ends as the tier-6 count minus 1.
                    mod = -1;
                    int count = scene.handLayer.adapter.size();
                    for (i = 0; i < count; i++) {
                        SkillSlot entry = (SkillSlot)scene.handLayer.adapter.get(i);
                        if (entry.tier != 6) {
                            continue;
                        }
                        mod++;
                        if (entry == skillSlot) {
                            break; // found the shard's entry
                        }
                    }

                    slotIndex = scene.handLayer.adapter.indexOf(skillSlot);
                    // Tier-6 entries pair up by rank (0 with 1, 2 with 3). An even rank takes the
                    // next adapter position as the partner and an odd rank takes the previous one;
                    // the partner's tier is not checked. Example: shard at position 5 with rank 1
                    // uses slots 4 and 5.
                    anchorIndex = mod % 2;
                    IntList slotList = new IntList();
                    if (anchorIndex == 0) {
                        // mod 2 == 0: start at slotIndex
                        slotList.add(slotIndex);
                        slotIndex++;
                        slotList.add(slotIndex);
                    } else {
                        // mod 2 != 0: start one before, then target
                        slotList.add(slotIndex - 1);
                        slotList.add(slotIndex);
                    }

                    rect = buildLayout();

                    int totalWeight = 0;
                    for (i = 0; i < 2; i++) {
                        int targetIndex = slotList.values[i];

                        // Adapter positions are used directly as child indices, so the code relies
                        // on handLayer.children matching the adapter's order.
                        slot = (XunSkillSlotView)scene.handLayer.children.get(targetIndex);
                        slot.skill.tier = 5;

                        game.skillData.bufferC.add(slot.skill);
                        int fromX = Widget.toParentX(slot, 0) + slot.screenX / 2;
                        int fromY = Widget.toParentY(slot, 0) + slot.screenY / 2;

                        int cellIndex = slot.skill.getIndex();
                        // The target cell is getIndex % 3. Two distinct columns sum to 1, 2 or 3,
                        // so 3 - sum gives the missing column: 2, 1 or 0.
                        int gridCol = cellIndex % 3;
                        totalWeight += gridCol;
                        int toX = rect.x + slot.screenX * gridCol + slot.screenX / 2;
                        int toY = rect.y + slot.screenY / 2;

                        int listIndex = slot.skill.getIndex();
                        MoveAnimation moveTask = new MoveAnimation();
                        moveTask.start(fromX, fromY, toX, toY, listIndex, 5, 20);

                        Widget.addTask(scene, moveTask);

                        // Outer cells get a SceneEventHandler listener with the target position.
                        // The middle cell instead gets 20 extra hold frames.
                        if (gridCol != 1) {
                            SceneEventHandler sceneHandler = new SceneEventHandler();
                            sceneHandler.init(scene, 0);
                            moveTask.listener = sceneHandler;
                            PositionEvent posEvent = new PositionEvent();
                            posEvent.posX = toX;
                            posEvent.posY = toY;
                            posEvent.cellIndex = cellIndex;
                            moveTask.listenerTarget = posEvent;
                        } else {
                            moveTask.holdFrames += 20;
                        }
                    }
                    slotOffset = 3 - totalWeight;
                    // Example: skillId 9504 with slotOffset 2 gives 2 + 3·3 = 11. This is the same
                    // index-to-code mapping FlyingSpriteTask uses (11/3 + 9501 = 9504).
                    resultIndex = slotOffset + 3 * (skillSlot.info.skillId - 9501);
                    // Shows the discard page that holds the shard's code; e.g. pageSize 8 and
                    // offset 3 give page 0.
                    int pageIdx = (skillSlot.info.skillId - 9501) / scene.discardLayer.pageSize;
                    scene.discardLayer.pageIndex = pageIdx;
                    break;
                case 1:
                    break;
                case 2:
                    ShowMarkerTask markerTask = new ShowMarkerTask();
                    // ShowMarkerTask moves its sprite onto discardLayer child (skillId - 9501),
                    // which is on the page chosen above.
                    markerTask.start(scene, scene.shardData.info.skillId);

                    StepTask stepTask = new StepTask();
                    stepTask.setup(scene, 6);
                    markerTask.listener = stepTask;

                    Widget.addTask(scene, markerTask);
                    break;
                default:
            }
        }
        switch (phase) {
            case 0:
                // The third item appears on the eleventh frame of phase 0, after the pair's moves
                // have started.
                if (step < 10) {
                    break;
                }
                Rect rect = buildLayout();
                int colW = rect.width / 3;
                int cellX = rect.x + slotOffset * colW;
                int centerX = cellX + colW / 2;
                int centerY = rect.y + rect.height / 2;
                MoveAnimation moveTask = new MoveAnimation();
                // The start and end points are the same, so the item appears in place at the
                // centre of the free cell. It gets the same outer/middle listener rule as the
                // pair.
                moveTask.start(centerX, centerY, centerX, centerY, resultIndex, 15, 0);

                Widget.addTask(scene, moveTask);

                if (slotOffset != 1) {
                    SceneEventHandler sceneHandler = new SceneEventHandler();
                    sceneHandler.init(scene, 0);
                    moveTask.listener = sceneHandler;
                    PositionEvent posEvent = new PositionEvent();
                    posEvent.posX = centerX;
                    posEvent.posY = centerY;
                    posEvent.cellIndex = resultIndex;
                    moveTask.listenerTarget = posEvent;
                } else {
                    moveTask.holdFrames += 20;
                }
                nextPhase = 1;
                break;

            case 1:
                // Phase 1 lasts 46 frames.
                if (step > 45) {
                    nextPhase = 2;
                }
                break;

            case 2:
                // Finishes after eleven frames; the marker task keeps running on the scene.
                if (step > 10) {
                    done = true;
                }
                break;
            default:
                // do nothing
        }
        step++;
    }

    /**
     * Returns a row three slot widths wide and one slot high, centred on the scaled screen and
     * sized from handLayer child 0. Example: screen width 240 and slot width 40 give width 120 and
     * x 60.
     */
    private Rect buildLayout() {
        Rect rect = new Rect();
        XunSkillSlotView anchor = (XunSkillSlotView)scene.handLayer.children.get(0);
        int w = anchor.screenX;
        rect.width = w * 3;
        int h = anchor.screenY;
        rect.height = h;
        w = ScreenMetrics.getScaledWidth();
        rect.x = w;
        w -= rect.width;
        rect.x = w / 2;
        h = ScreenMetrics.getScaledHeight();
        rect.y = h;
        h -= rect.height;
        rect.y = h / 2;
        return rect;
    }

    @Override
    public final void draw(Canvas2 g) { }
}
