/*
 * A dialog screen group that shows the chosen speaker and event as one text line and hands both to
 * its listener. The constructor pushes a pak-cache layer and creates a UI cache. Update reports
 * the selection, clears that cache and pops a pak-cache layer. DialogHandler fills speaker and
 * event, draw renders them, and runTasks closes the screen on two render results.
 */
package app.menu2;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ScrollList;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.map.event.action.EventAction;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class DialogScreen extends Group {
   public LayoutNode screen;
   public AnimatedLayer textArea;
   public ScrollList mainView;
   public ScrollList subView;
   public Listener listener;
   public Text speaker;
   public EventAction event;
   public UiCache resources;

   public DialogScreen() {
      GameState state = GameState.getInstance();
      state.pakCache.pushLayer();
      this.resources = state.createUiCache();
   }

   @Override
   public final Widget findChild(Text name, boolean deep) {
      // Always returns null, so name lookups never find children of this screen.
      return null;
   }

   @Override
   public final Rect findById(int id) {
      return this.screen.computeRect(id);
   }

   @Override
   public final void update() {
      // Reports only when a listener is set and speaker or event exists. The list holds speaker
      // first and event second, and either may be null.
      if(this.listener != null && (this.speaker != null || this.event != null)) {
         ObjectList result = new ObjectList();
         result.add(this.speaker);
         result.add(this.event);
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
      Text line = new Text();
      // A fixed placeholder stands in when no speaker is chosen. Otherwise a fixed prefix is
      // followed by the speaker text.
      if(this.speaker == null) {
         line.value = "没有对话";
      } else {
         line.value = "对话:";
         line = line.append(this.speaker);
      }

      Text eventText = new Text();
      if(this.event == null) {
         eventText.value = "没有事件";
      } else {
         eventText = this.event.getMessage();
      }

      // With a speaker set and no event, the label reads prefix, speaker, a bar, then the no-event
      // placeholder.
      line = line.append("|").append(eventText);
      this.textArea.name = line;
      this.screen.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // No case breaks, so every render result ends in dispatchInput, including after the fade-out
      // removal started by 39 or 57.
      switch(this.screen.renderFrame()) {
      case 39:
         this.speaker = null;
         this.event = null;
         // falls through: clearing the selection also closes the screen
      case 57:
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
