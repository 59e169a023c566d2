package game.battle.anim;

import app.mathutil.Canvas2;
import app.skill2.VillageShardScreen;
import app.ui.Action;

/// Turns the discard cards to the page of a shard kind, then holds the blend for a few frames.
public final class BlendAnimation extends Action {
    public VillageShardScreen scene = (VillageShardScreen) placeholder;
    // The shard kind (9501 onwards) whose card page is shown.
    public int shardId;
    public int frameCount;

    public final void setup(VillageShardScreen scene, int shardId) {
        this.scene = scene;
        this.shardId = shardId;
        this.frameCount = 0;
    }

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
        if (this.frameCount == 0 && this.scene.discardLayer.pageSize > 0) {
            this.scene.discardLayer.pageIndex = (this.shardId - 9501) / this.scene.discardLayer.pageSize;
        }
        this.frameCount++;
        // 16 frames, as long as the other shard steps' short holds.
        if (this.frameCount >= 16) {
            this.done = true;
        }
    }

    @Override
    public final void draw(Canvas2 g) { }
}
