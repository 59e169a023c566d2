/*
 * Base for the panel widgets in this package. It holds the UiCache they load screens from and the
 * LayoutNode they draw, forwards task queueing and pending checks to Widget's static helpers, and
 * leaves update, draw, runTasks and refresh empty for subclasses to fill in.
 */
package app.ui.action;

import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public class WidgetBase extends Widget {
   public UiCache screen;
   public LayoutNode panel;

   @Override
   public Widget findChild(Text label, boolean flag)
   {
      return null;
   }

   @Override
   public Rect findById(int id)
   {
      return null;
   }

   @Override
   public void update() {
   }

   @Override
   public void queueTask(Action action)
   {
      Widget.addTask(this, action);
   }

   @Override
   public void draw(Canvas2 canvas) {
   }

   @Override
   public void runTasks() {
   }

   @Override
   public boolean hasPendingTasks()
   {
      return Widget.hasPending(this);
   }

   public void refresh() {
   }
}
