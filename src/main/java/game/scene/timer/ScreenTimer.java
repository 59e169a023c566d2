/*
 * Runs one frame at a time, resetting Input on each frame. Each frame writes a floorId computed
 * from the elapsed frames, the start value in delay and the target in floorCount.
 */
package game.scene.timer;

import app.anim2.FrameAnimation;
import app.dialog.MatchScreen;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.scene.village.VillageScene;

public final class ScreenTimer extends FrameAnimation {
   public VillageScene scene = (VillageScene)currentOwner;
   public Text rewardAd;
   public int delay;
   public int elapsed;

   @Override
   public final void draw(Canvas2 canvas) {
   }

   @Override
   public final void update() {
      if(!this.done) {
         Input.reset();
         // moves the shown floor towards the new one over 90 frames
         this.scene.host.floorData.floorId = MathUtil.scaleBetween(this.elapsed, 0, this.delay, 90, this.scene.host.floorData.floorCount);
         // The check comes before the increment, so the timer finishes on its 92nd update, at
         // elapsed 91. It then refreshes the stage and shows any reward text.
         if(this.elapsed > 90) {
            this.done = true;
            this.scene.refreshStage();
            if(this.rewardAd != null) {
               (new MatchScreen()).castSpell(this.rewardAd, 6, 1, null);
            }
         }

         ++this.elapsed;
      }

   }
}
