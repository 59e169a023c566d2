/*
 * Flies one item per round from the hand view's position to the centre of a pile slot icon,
 * starting at the last pile child and working back to the first. Phase 0 waits two frames and then
 * launches a MoveAnimation. That animation gets a StepTask listener and a HeatList tag holding the
 * icon index. Phase 1 waits four frames, then either loops back to phase 0 with placedCount raised
 * or moves on to phase 2, which finishes after two frames. totalCount and placedCount must be set
 * before the first update, and totalCount must be between 1 and the number of pile children. All
 * drawing is done by the added MoveAnimation tasks.
 */
package game.battle.anim;

import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.skill2.StepTask;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillSlotView;
import app.ui.Action;
import app.ui.Widget;

/// Flies items one by one from the hand view onto the pile slots.
public final class CountdownTask extends Action {

    public VillageShardScreen scene = (VillageShardScreen) placeholder;

    public int phase;
    /**
     * Pending phase; -1 means none. Java starts it at 0, so the first update enters phase 0.
     */
    public int nextPhase;
    /**
     * Frames since the current phase was entered. It is reset on every phase change and raised at
     * the end of each update.
     */
    public int step;
    // Items added so far = placedCount+1
    public int placedCount;
    /**
     * Number of flights. Pile children totalCount-1 down to 0 are used, one per round.
     */
    public int totalCount;

    public CountdownTask() {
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
            // No phase has an entry action, so a phase change only resets step.
            switch (phase) {
                case 0:
                default:
            }
        }
        switch (phase) {
            case 0:
                // Steps 0 and 1 only wait, so the launch happens on the third frame of the phase.
                // Setting nextPhase right after makes it fire once per entry.
                if (step > 1) {
                    // The xunskill icon counts backwards from the end.
                    // i.e. when placedCount == 0, it is 1 from the end.
                    int idx = totalCount - placedCount - 1;
                    XunSkillSlotView icon = (XunSkillSlotView)scene.pileLayer.children.get(idx);

                    // The target is the icon's centre in parent coordinates, with screenX/screenY
                    // serving as its width/height.
                    int toX = Widget.toParentX(icon, 0);
                    toX += icon.screenX / 2;
                    int toY = Widget.toParentY(icon, 0);
                    toY += icon.screenY / 2;
                    Point2 pos = scene.handView.getPosition();
                    int fromX = pos.x;
                    int fromY = pos.y;
                    int itemIndex = icon.skill.getIndex();
                    MoveAnimation moveTask = new MoveAnimation();
                    moveTask.start(fromX, fromY, toX, toY, itemIndex, 5, 0);
                    Widget.addTask(scene, moveTask);
                    HeatList indexTag = new HeatList();
                    indexTag.value = idx;

                    // The tag carries the pile index, and the StepTask set up with 24 is attached
                    // as the move's listener.
                    moveTask.listenerTarget = indexTag;
                    StepTask stepTask = new StepTask();
                    stepTask.setup(scene, 24);
                    moveTask.listener = stepTask;
                    nextPhase = 1;
                }
                break;
            case 1:
                // Keep adding counters until totalCount items are added.
                if (step > 3) {
                    // Example: totalCount 3 gives stopCount 2. placedCount 0 → 1 → 2 sends the
                    // task back to phase 0 twice, so there are three launches (idx 2, 1, 0), and
                    // then phase 2.
                    int stopCount = totalCount - 1;
                    if (placedCount < stopCount) {
                        nextPhase = 0;
                        placedCount++;
                    } else {
                        nextPhase = 2;
                    }
                }
                break;
            case 2:
                if (step >= 2) {
                    done = true;
                }
                break;
            default:
                // do nothing
        }
        step++;
    }

    @Override
    public final void draw(Canvas2 g) { }
}
