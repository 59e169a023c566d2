/*
 * Hosts the furnace door menu. Each frame it draws its layout and children, and runTasks runs
 * layout and input. Each update clears its UI cache, updates the children and calls the listener's
 * onComplete with null. openMenu fades the scene out and removes it from its container, and
 * ChoiceHandler calls it after entering an area.
 */
package app.scene.village;

import app.anim.FadeAction;
import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MenuScene extends Group {
   public LayoutNode view;
   public ScrollList dialog;
   public Listener listener;
   public UiCache stage;

   public MenuScene() {
      UiCache cache = this.host.createUiCache();
      this.stage = cache;
   }

   @Override
   public final Widget findChild(Text name, boolean recursive) {
      return Group.findChildAt(this, name, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.view.posX = (short)Widget.originX(this);
      this.view.posY = (short)Widget.originY(this);
      this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.view.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   public final void openMenu() {
      FadeAction fade = new FadeAction();
      // Fades alpha from 255 to 0 over 6, and the same fade is handed to removeChild as the action
      // for the removal.
      FadeAction.start(fade, this, true, 6, 255, 0);
      container.removeChild(this, fade);
   }

   @Override
   public final void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      switch(this.view.renderFrame()) {
      // A frame result of 45 from the layout plays sound 0 and closes the menu through openMenu.
      case 45:
         this.host.sound.play(0);
         this.openMenu();
      }

      Group.dispatchInput(this);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   @Override
   public final void update() {
      this.stage.clear();
      Group.updateChildren(this);
      if(this.listener != null) {
         this.listener.onComplete(null);
      }

   }
}
