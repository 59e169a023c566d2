/*
 * While active, draws a text label at the target unit's position moved 30 units in y. The label is
 * a land-name entry followed by the settlement step's selectedIndex and a percent sign, plus
 * settlementMoney when it differs from that index. After drawing, the label turns itself off
 * unless a selected building overlaps this one's footprint while the screen state is 6 or 12. As a
 * result it usually shows for one draw after reset. The target's order must be a SettlementStep.
 */
package app.game.behavior;

import app.game.task.UnitAction;
import game.village.model.LandNames;
import game.village.model.LandObject;
import app.ui.stage.SettlementStep;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Size;
import app.mathutil.Text;
import app.sprite.SlotPanel;

public final class TextBehavior extends Effect {

   public TextBehavior() {
      this.kind = 2;
      this.active = false;
   }

   /**
    * Both footprints use each object's maximum level. The second is grown by the building margin
    * on every side: margin 4 with a 10×10 size at (50, 50) gives an 18×18 rectangle at (46, 46).
    */
   private static boolean overlaps(LandObject first, int ax, int ay, LandObject second, int bx, int by) {
      int levelA = first.getMaxLevel();
      int levelB = second.getMaxLevel();
      Size aS = first.getSize(levelA);
      Size aB = second.getSize(levelB);
      Rect aR = new Rect();
      aR.x = ax;
      aR.y = ay;
      aR.width = aS.width;
      aR.height = aS.height;
      GameState state = GameState.getInstance();
      // the second rectangle is widened by the touch margin on every side
      Rect bR = new Rect();
      bR.x = bx - state.buildingLimits.margin;
      bR.y = by - state.buildingLimits.margin;
      bR.width = aB.width + (state.buildingLimits.margin << 1);
      bR.height = (state.buildingLimits.margin << 1) + aB.height;
      return SlotPanel.intersects(aR.x, aR.y, aR.width, aR.height, bR.x, bR.y, bR.width, bR.height);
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
         SettlementStep aOrder = (SettlementStep)this.target.order;
         Text costText = LandNames.lookupName(69220).append("");
         int settleCount = aOrder.selectedIndex;
         costText = costText.append(Text.valueOf(settleCount));
         Text pct = Text.ofChar('%');
         costText = costText.append(pct);
         // The value appended here is settlementMoney, because adding and then subtracting
         // settleCount leaves it unchanged.
         if (aOrder.settlementMoney != settleCount) {
            pct.value = "";
            Text withPct = costText.append(pct);
            Text boostSuffix = Text.valueOf(aOrder.settlementMoney + settleCount - settleCount);
            Text withBoost = withPct.append(boostSuffix);
            boostSuffix.value = "";
            costText = withBoost.append(boostSuffix);
         }

         int worldX = this.target.posX;
         int worldY = this.target.posY + 30;
         int screenX = this.target.context.viewport.toScreenX(worldX);
         int screenY = this.target.context.viewport.toScreenY(worldY);
         Canvas2.setFont(11);
         canvas.drawTextAligned(costText, -16777216, -1, screenX, screenY, 0, 0, 170, 3);
         // A missing selection skips the overlap tests and turns the label off.
         UnitAction selected = this.target.context.findBuildingById(this.target.context.selectedId);
         if (selected != null) {
            LandObject own = this.target.order;
            LandObject other = selected.order;
            // The selection is first tested at the pointer position. If that overlaps but the
            // screen state is neither 6 nor 12, the stored position is not tested and the label
            // turns off.
            if (overlaps(own, own.posX, own.posY, other, this.target.context.pointerX, this.target.context.pointerY)) {
               if (this.target.context.screenState == 6 || this.target.context.screenState == 12) {
                  return;
               }
            } else {
               int otherX = selected.order.posX;
               int otherY = selected.order.posY;
               if (overlaps(own, own.posX, own.posY, other, otherX, otherY) && (this.target.context.screenState == 6 || this.target.context.screenState == 12)) {
                  return;
               }
            }
         }

         // Reached when nothing keeps the label on, so it stays hidden until reset.
         this.active = false;
      }

   }

   @Override
   public final boolean isVisibleIn(Rect vp) {
      boolean v = true;
      if (this.active) {
         v = Viewport.overlapsView(this.target.sprite, vp);
      }

      return v;
   }

   @Override
   public final void finish() {
      this.active = false;
   }
}
