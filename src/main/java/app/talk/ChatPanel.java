/*
 * A chat panel group that reports a selected index to its listener and fades itself out on certain
 * render results. The constructor pushes a pak-cache layer and creates a UI cache, which update
 * clears before popping a layer. ChatInputHandler writes selectedIndex, and update wraps it in a
 * HeatList for the listener.
 */
package app.talk;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ListView;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ChatPanel extends Group {
   public LayoutNode screen;
   public ListView view;
   public Listener listener;
   public int areaId;
   public UiCache resources;
   /**
    * -1 means nothing is selected. The constructor starts it there and render result 37 resets it.
    */
   public int selectedIndex;

   public ChatPanel() {
      GameState state = GameState.getInstance();
      state.pakCache.pushLayer();
      this.resources = state.createUiCache();
      this.selectedIndex = -1;
   }

   @Override
   public final Widget findChild(Text name, boolean deep) {
      return null;
   }

   @Override
   public final Rect findById(int id) {
      return this.screen.computeRect(id);
   }

   @Override
   public final void update() {
      // Negative indexes are not reported, so after result 37 nothing is sent. Index 3 would be
      // sent as a HeatList with value 3.
      if(this.listener != null && this.selectedIndex >= 0) {
         HeatList result = new HeatList();
         result.value = this.selectedIndex;
         this.listener.onComplete(result);
      }

      this.resources.clear();
      Group.updateChildren(this);
      this.host.pakCache.popLayer();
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
      this.screen.posX = (short)Widget.originX(this);
      this.screen.posY = (short)Widget.originY(this);
      this.screen.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.screen.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // Every result ends in dispatchInput because no case breaks. Result 61 fades the panel out
      // without touching the selection.
      switch(this.screen.renderFrame()) {
      case 37:
         this.selectedIndex = -1;
         // falls through: clearing the selection also closes the panel
      case 61:
         FadeAction fade = new FadeAction();
         FadeAction.start(fade, this, true, 6, 255, 0);
         this.container.removeChild(this, fade);
      default:
         Group.dispatchInput(this);
      }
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
