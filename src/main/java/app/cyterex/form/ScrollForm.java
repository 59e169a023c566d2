/*
 * A list cell for one pet that switches between two embedded forms by its selected flag. When
 * selected, it shows a DetailScreen for the pet with layout resource 6; otherwise it shows a
 * PakForm for the pet's template with resource 7. Both forms are created on first need and kept in
 * pageForm and altForm, while active8 names the one attached as a child. runTasks notices a new
 * pet or a change of selected, swaps the attached form, and places each form in layout rects 69
 * and 70 relative to the cell's layout origin.
 */
package app.cyterex.form;

import engine.Actor;
import app.arena.ui.HuntSceneParams;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.scheduler.DetailScreen;
import app.scheduler.QueueEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ScrollForm extends TileCell {
   public UiCache cache;
   public LayoutNode view;
   public Pet page;
   public Pet lastPage;
   /**
    * Passed on unchanged to every cell made by newCell; init sets it to true.
    */
   public boolean flipped;
   public boolean shownSelected;
   public int baseX;
   public Group pageForm;
   public Group altForm;
   public Group active8;

   public ScrollForm() {
      this.active8 = (Group)ScrollForm.placeholder;
   }

   private void setView(LayoutNode node, boolean flipped) {
      this.flipped = flipped;
      this.view = node;
      this.view.resourceId = 7;
      this.view.hasPendingTasks();
      this.screenX = this.view.width2;
      this.screenY = this.view.height2;
      this.baseX = this.screenX;
   }

   /**
    * Detaches the attached form and returns true when it is not next, and returns false when it
    * already is. With nothing attached, it returns true without detaching anything.
    */
   private boolean replaceActive(Group next) {
      boolean replaced = true;
      if(this.active8 != null) {
         if(this.active8 != next) {
            Group.removeChild(this, this.active8, null);
            this.active8 = null;
         } else {
            replaced = false;
         }
      }

      return replaced;
   }

   /**
    * Child forms are built lazily once and reused until the pet changes (see onShow).
    */
   private void updateChild() {
      if(this.selected) {
         if(this.replaceActive(this.pageForm)) {
            if(this.pageForm == null) {
               // The DetailScreen is given a QueueEntry of kind 0 carrying this cell's pet, and is
               // enabled and shown as soon as it is added.
               QueueEntry entry = new QueueEntry();
               entry.pet = this.page;
               entry.kind = 0;
               DetailScreen detail = new DetailScreen();
               detail.setItem(entry);
               detail.init();
               Group.addChild(this, detail, null);
               detail.enabled = true;
               detail.onShow();
               this.pageForm = detail;
            } else {
               Group.addChild(this, this.pageForm, null);
            }

            this.active8 = this.pageForm;
         }
      } else if(this.replaceActive(this.altForm)) {
         if(this.altForm == null) {
            // The PakForm gets active params whose hunt is the pet's template, so it loads that
            // template's pak. It builds its layout from screen 104 rather than 174.
            HuntSceneParams params = new HuntSceneParams();
            params.active = true;
            params.hunt = this.page.template;
            PakForm pak = new PakForm();
            pak.setItem(params);
            pak.cache = pak.game.createUiCache();
            pak.cache.loadScreen(104, -1);
            pak.setView(pak.cache.createView(104));
            // Added here on creation; an existing form is added again when it becomes active8.
            Group.addChild(this, pak, null);
            pak.enabled = true;
            pak.onShow();
            this.altForm = pak;
         } else {
            Group.addChild(this, this.altForm, null);
         }

         this.active8 = this.altForm;
      }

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
      if(this.cache != null) {
         this.cache.clear();
      }

      Group.updateChildren(this);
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
      this.view.posX = (short)Widget.originX(this);
      this.view.posY = (short)Widget.originY(this);
      this.view.width2 = (short)this.screenX;
      this.view.height2 = (short)this.screenY;
      this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.view.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void onLayout(Canvas2 canvas, int x, int y) {
   }

   @Override
   public final void setItem(Actor item) {
      this.page = (Pet)item;
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      this.view.renderFrame();
      if(this.lastPage != this.page) {
         this.onShow();
      }

      if(this.selected != this.shownSelected) {
         // Resource 6 is used when selected and 7 when not. Height follows the layout after the
         // switch, so selected and unselected cells can differ in height.
         this.view.resourceId = (short) (this.selected?6:7);
         this.view.hasPendingTasks();
         this.screenY = this.view.height2;
         this.updateChild();
         // shownSelected is written only after the swap, so the swap runs once per change of
         // selected.
         this.shownSelected = this.selected;
      }

      Rect pageRect = this.view.computeRect(69);
      if(pageRect != null) {
         // Subtracting the layout origin turns the rect into an offset inside the cell; for
         // example, rect x 130 with posX 100 gives 30.
         int x = pageRect.x - this.view.posX;
         int y = pageRect.y - this.view.posY;
         Widget.setBounds(this.pageForm, x, y, pageRect.width, pageRect.height);
      }

      Rect altRect = this.view.computeRect(70);
      // A null rect leaves that form where it was.
      if(altRect != null) {
         int x = altRect.x - this.view.posX;
         int y = altRect.y - this.view.posY;
         Widget.setBounds(this.altForm, x, y, altRect.width, altRect.height);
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

   @Override
   public final boolean isTappable() {
      return false;
   }

   @Override
   public final Actor getItem() {
      return this.page;
   }

   @Override
   public final TileCell newCell() {
      LayoutNode copy = this.view.createCopy();
      ScrollForm cell = new ScrollForm();
      cell.setView(copy, this.flipped);
      return cell;
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      if(this.lastPage != this.page) {
         // A cell given another pet drops the previous pet's forms, so they are built again.
         this.replaceActive(null);
         this.pageForm = null;
         this.altForm = null;
      }
      this.lastPage = this.page;
      this.updateChild();
   }

   /**
    * Builds the layout from screen 174 at resource 7 with flipped true. Must run before the cell
    * is drawn or copied.
    */
   public final void init() {
      this.cache = this.game.createUiCache();
      this.cache.loadScreen(174, -1);
      this.setView(this.cache.createView(174), true);
   }
}
