package app.norveria;

import app.anim2.FrameAnimation;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.model2.Pet;
import app.sprite.Sprite;
import app.dialog.MatchScreen;
import m.ad.fruit.FruitText;

/**
 * Animates a sprite's alpha and scale frame by frame and shows a message at
 * frame 80.
 */
public final class FadeEffect extends FrameAnimation {

   public int originX;
   public int minAlpha;
   public int maxAlpha;
   public int targetAlpha;
   public Sprite sprite;
   public Pet fruitRef;
   public int frame3;

   @Override
   public final void update() {
      if (this.done) {
         return;
      }

      int alpha2 = 255;

      this.sprite.advanceFrame();

      // Up to frame 80 alpha rises from 0 at frame 50 to 255 at frame 60, clamped, so frames
      // before 50 stay invisible.
      if (this.frame3 <= 80) {
         // Fade in between frames 50 and 60
         int alpha_ = MathUtil.scaleBetween(this.frame3, 50, 0, 60, 255);
         if (alpha_ < 0) {
            alpha_ = 0;
         } else if (alpha_ > 255) {
            alpha_ = 255;
         }
         alpha2 = alpha_;
      } else {
         // Fade out between frames 80 and 90; finished once alpha drops below zero
         alpha2 = MathUtil.scaleBetween(this.frame3, 80, 255, 90, 0);
         if (alpha2 < 0) {
            this.done = true;
            alpha2 = 0;
         }
      }

      // Apply alpha via lastFrame colour
      this.sprite.lastFrame = Canvas2.setAlpha(-1, alpha2);

      // Scale grows from 0 at frame 50 to 10000 at frame 70
      int scale = MathUtil.scaleBetween(this.frame3, 50, 0, 70, 10000);
      if (scale >= 0) {
         if (scale > 10000) {
            scale = 10000;
         }
      } else {
         scale = 0;
      }
      this.sprite.scaleX = scale;
      this.sprite.scaleY = scale;

      // At frame 80 show the notification message
      if (this.frame3 == 80) {
         final GameState state = GameState.getInstance();
         Text color_ = FruitText.getText(183384).replace(state.placeholder0, Text.valueOf(this.fruitRef.getStarLevel())).replace(state.placeholder1, state.nameTable.getName(this.fruitRef.template.id, state.mapView.getColorHex(this.fruitRef.template.rank)));
         new MatchScreen().castSpell(color_, 6, 1, null);
      }

      this.frame3++;
   }

   @Override
   public final void draw(final Canvas2 ctx_) {
      // Draw alpha moves from minAlpha to targetAlpha over frames 50 to 70 and is clamped to that
      // range.
      int alpha_ = MathUtil.scaleBetween(this.frame3, 50, this.minAlpha, 70, this.targetAlpha);
      if (alpha_ < this.minAlpha) {
         alpha_ = this.minAlpha;
      } else if (alpha_ > this.targetAlpha) {
         alpha_ = this.targetAlpha;
      }
      this.sprite.draw(ctx_, this.originX, alpha_);
   }
}
