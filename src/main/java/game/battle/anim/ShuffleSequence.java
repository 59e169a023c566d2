/*
 * Deals five pile tiles from the hand view, pauses, resets their tiers one by one, then makes
 * seven random pairwise swaps before finishing. stepIndex is the counter all the phases reuse:
 * phases 0 and 1 deal tiles 4 down to 0, phase 2 waits, phase 3 walks tiles 0 to 4, phase 4 counts
 * the swaps, and phase 44 ends the sequence. With nextPhase at its default of 0, the first update
 * enters phase 0.
 */
package game.battle.anim;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.mathutil.HeatList;
import app.skill2.StepTask;
import app.skill2.VillageShardScreen;
import app.skill2.XunSkillSlotView;
import app.ui.Action;
import app.ui.Widget;

public final class ShuffleSequence extends Action {
    public VillageShardScreen scene = (VillageShardScreen) placeholder;
    public int stepIndex;
    public int phase;
    public int nextPhase;
    public int frameCount;

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        Input.consume();
        if (this.nextPhase != -1) {
            this.phase = this.nextPhase;
            this.nextPhase = -1;
            this.frameCount = 0;
            switch (this.phase) {
                case 4:
                    // swap two different random pile tiles
                    int index = this.scene.host.random.nextInt(0, 5);
                    int other = index;
                    while (index == other) {
                        // Draws again until the second index differs from the first.
                        other = this.scene.host.random.nextInt(0, 5);
                    }
                    XunSkillSlotView a = (XunSkillSlotView) this.scene.pileLayer.children.get(index);
                    XunSkillSlotView b = (XunSkillSlotView) this.scene.pileLayer.children.get(other);
                    int ax = Widget.toParentX(a, 0) + a.screenX / 2;
                    int ay = Widget.toParentY(a, 0) + a.screenY / 2;
                    int bx = Widget.toParentX(b, 0) + b.screenX / 2;
                    int by = Widget.toParentY(b, 0) + b.screenY / 2;
                    RotatingSpriteTask ta = new RotatingSpriteTask();
                    ta.start(ax, ay, bx, by);
                    Widget.addTask(this.scene, ta);
                    SceneEventHandler ha = new SceneEventHandler();
                    ha.init(this.scene, 1);
                    HeatList ma = new HeatList();
                    // Each sprite's message holds the index it flies to. Its phase-1 handler
                    // therefore resets the tier of the pile slot at the landing spot.
                    ma.value = other;
                    ta.listener = ha;
                    ta.listenerTarget = ma;
                    RotatingSpriteTask tb = new RotatingSpriteTask();
                    tb.start(bx, by, ax, ay);
                    Widget.addTask(this.scene, tb);
                    SceneEventHandler hb = new SceneEventHandler();
                    hb.init(this.scene, 1);
                    HeatList mb = new HeatList();
                    mb.value = index;
                    tb.listener = hb;
                    tb.listenerTarget = mb;
                    // Both tiles stay tagged tier 5 while their sprites travel, and the handlers
                    // later set tier 0 on the adapter slots at the landing indices.
                    a.skill.tier = 5;
                    b.skill.tier = 5;
                    break;
                case 3:
                    XunSkillSlotView tile = (XunSkillSlotView) this.scene.pileLayer.children.get(this.stepIndex);
                    tile.skill.tier = 0;
                    break;
            }
        }
        switch (this.phase) {
            case 44:
                this.done = true;
                break;
            case 4:
                // A new swap starts every ten updates. stepIndex runs from 0 through 6 before it
                // exceeds 6, which gives seven swaps.
                if (this.frameCount > 8) {
                    this.stepIndex += 1;
                    if (this.stepIndex > 6) {
                        this.nextPhase = 44;
                    } else {
                        this.nextPhase = 4;
                    }
                }
                break;
            case 3:
                // Resets tiles 0 to 4, one every six updates, then restarts stepIndex at 0 to
                // count the swaps.
                if (this.frameCount > 4) {
                    if (this.stepIndex >= 4) {
                        this.stepIndex = 0;
                        this.nextPhase = 4;
                    } else {
                        this.nextPhase = 3;
                        this.stepIndex += 1;
                    }
                }
                break;
            case 2:
                // Waits until frameCount reaches 40 before the tier resets begin.
                if (this.frameCount >= 40) {
                    this.stepIndex = 0;
                    this.nextPhase = 3;
                }
                break;
            case 1:
                // A stepIndex of 4 means all five tiles have been dealt. Otherwise stepIndex
                // advances and phase 0 deals the next tile.
                if (this.frameCount > 3) {
                    if (this.stepIndex >= 4) {
                        this.nextPhase = 2;
                    } else {
                        this.nextPhase = 0;
                        this.stepIndex += 1;
                    }
                }
                break;
            case 0:
                if (this.frameCount > 1) {
                    // Tiles are dealt from the far end: stepIndex 0 targets tile 4, and stepIndex
                    // 4 targets tile 0.
                    int index = 5 - this.stepIndex - 1;
                    XunSkillSlotView tile = (XunSkillSlotView) this.scene.pileLayer.children.get(index);
                    int ex = Widget.toParentX(tile, 0) + tile.screenX / 2;
                    int ey = Widget.toParentY(tile, 0) + tile.screenY / 2;
                    Point2 pos = this.scene.handView.getPosition();
                    int sx = pos.x;
                    int sy = pos.y;
                    int skillId = tile.skill.getIndex();
                    MoveAnimation move = new MoveAnimation();
                    move.start(sx, sy, ex, ey, skillId, 5, 0);
                    Widget.addTask(this.scene, move);
                    HeatList msg = new HeatList();
                    msg.value = index;
                    move.listenerTarget = msg;
                    StepTask flip = new StepTask();
                    // The move's listener is a StepTask set up with 26, paired with the target
                    // index.
                    flip.setup(this.scene, 26);
                    move.listener = flip;
                    this.nextPhase = 1;
                }
                break;
        }
        this.frameCount += 1;
    }

    @Override
    public final void draw(Canvas2 c) {
    }
}
