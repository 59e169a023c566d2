/*
 * While active, draws a label at the target unit's position moved 50 units in y, converted to
 * screen coordinates. The text is a building-name template whose placeholder, taken from
 * GameState, is replaced by the selectedIndex of the target's order. The order must be a
 * SettlementStep or the cast fails. Visibility follows the target sprite only while active.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import app.manor.model.BuildingNames;
import app.ui.stage.SettlementStep;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

public final class LabelBehavior extends Effect {

   public LabelBehavior() {
      this.kind = 7;
      this.active = true;
   }

   @Override
   public final void reset() {
      this.active = true;
   }

   @Override
   public final void attach(UnitAction state) {
      this.target = state;
   }

   @Override
   public final void draw(Canvas2 canvas) {
      if (this.active) {
         GameState state = GameState.getInstance();
         int settleCount = ((SettlementStep)this.target.order).selectedIndex;
         Text tmpl = BuildingNames.nameOf(141325);
         Text cnt = Text.valueOf(settleCount);
         // Each placeholder0 occurrence in the template is replaced with the count written as
         // text.
         Text content = tmpl.replace(state.placeholder0, cnt);
         int worldX = this.target.posX;
         // The offset is added in world units before the viewport converts the point to the
         // screen.
         int worldY = this.target.posY + 50;
         int screenX = this.target.context.viewport.toScreenX(worldX);
         int screenY = this.target.context.viewport.toScreenY(worldY);
         Canvas2.setFont(11);
         canvas.drawTextAligned(content, -16777216, -1, screenX, screenY, 0, 0, 32768, 3);
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean v = true;
      if (this.active) {
         // When inactive the label reports itself visible without testing the sprite.
         v = Viewport.overlapsView(this.target.sprite, vp);
      }

      return v;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
