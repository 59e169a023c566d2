/*
 * A popup group that draws one layout with its children over it, and closes itself with a fade
 * when input mask 134217728 is held. It starts disabled; update sets the autoRefresh flag on
 * dragonData and clears the popup's own UI cache.
 */
package app.cyterex.form;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ListView;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class DragonBonusPopup extends Group {
   public LayoutNode layout;
   public Pet pet;
   public ListView bonusList;
   public UiCache cache;
   public int index;

   public DragonBonusPopup() {
      this.enabled = false;
      this.cache = GameState.getInstance().createUiCache();
      this.index = -1;
   }

   @Override
   public final Widget findChild(Text name, boolean deep) {
      return Group.findChildAt(this, name, deep);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      this.game.dragonData.autoRefresh = true;
      this.cache.clear();
   }

   @Override
   public final void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      // Opacity is blended with pointer state and applied to the layout, which is moved to the
      // widget origin each frame before it is drawn.
      int alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.layout.posX = (short)Widget.originX(this);
      this.layout.posY = (short)Widget.originY(this);
      this.layout.alpha = alpha;
      this.layout.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // The close check needs a container; without one, the popup stays open while the input is
      // held.
      if(Input.isHeld(134217728) && this.container != null) {
         FadeAction fade = new FadeAction();
         FadeAction.start(fade, this, true, 6, 255, 0);
         this.container.removeChild(this, fade);
      }

      Group.dispatchInput(this);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
