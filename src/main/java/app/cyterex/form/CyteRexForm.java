/*
 * Shows a centred popup with two tabs and a sorted list of active pets, where the selected tab and
 * pet decide which CyteRexPage sits beside the list. openWith builds the layout from screen 174,
 * creates both lists with their ButtonListeners, and fades the form in. Tab and pet clicks return
 * through refreshPages, which swaps the page via replaceHelper and keeps the pet list after the
 * page in child order. Each frame, runTasks clamps the list sizes to the layout rects, positions
 * the page and the list, and fades the form out when the layout frame reports 63.
 */
package app.cyterex.form;

import app.anim.FadeAction;
import app.dialog.ItemCell;
import app.dialog.PagedList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.village.data.TextLookup;

public final class CyteRexForm extends Group {
   public LayoutNode view;
   public Listener listener;
   /**
    * Index of the tab the current page was built for, copied from mainPanel at the end of
    * refreshPages.
    */
   public int selected;
   public Pet page;
   public PagedList mainPanel;
   public PagedList subPanel;
   public CyteRexPage mainHelper;
   public CyteRexPage subHelper;
   /**
    * The page currently attached as a child: either mainHelper or subHelper, or null once
    * replaceHelper has detached it.
    */
   public CyteRexPage helper = (CyteRexPage)CyteRexForm.placeholder;
   public UiCache renderer = this.game.createUiCache();
   public Rect mainAnchor;
   public Rect subAnchor;
   /**
    * Sizes measured right after resizeToContent in openWith. runTasks shrinks a list to its layout
    * rect only when the rect is smaller than these.
    */
   public int mainOffset;
   public int subOffset;

   public CyteRexForm() {
      this.bounds = formKey();
   }

   /**
    * Detaches the current page and returns true when it is not next, or when it was built for a
    * pet other than page. Returns false and leaves it attached only when it is already next for
    * the same pet. With no page attached it returns true.
    */
   private boolean replaceHelper(CyteRexPage next) {
      boolean replaced = true;
      if(this.helper != null) {
         if(this.helper != next) {
            Group.removeChild(this, this.helper, null);
            this.helper = null;
         } else if(this.helper != null && this.helper.skill != this.page) {
            Group.removeChild(this, this.helper, null);
            this.helper = null;
         } else {
            replaced = false;
         }
      }

      return replaced;
   }

   public static Text formKey() {
      return new Text("CyteRexForm");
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
      this.game.dragonData.view = null;
      if(this.mainHelper != null) {
         this.mainHelper.update();
      }

      if(this.subHelper != null) {
         this.subHelper.update();
      }

      this.renderer.clear();
      if(this.listener != null) {
         this.listener.onComplete(null);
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

   public final void setPage(Pet pet) {
      this.page = pet;
      this.game.dragonData.view = pet;
   }

   @Override
   public final void draw(Canvas2 canvas) {
      int alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.view.posX = (short)Widget.originX(this);
      this.view.posY = (short)Widget.originY(this);
      this.view.alpha = alpha;
      this.view.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // apply a pending state change
      if(this.height != -1) {
         this.width = this.height;
         this.height = -1;
         switch(this.width) {
         case 0:
            // In state 0 with no pet chosen yet, the first pet of the sorted list becomes the
            // page, so the form does not stay empty while pets exist.
            if(this.page == null && this.subPanel.adapter.size() > 0) {
               Pet first = (Pet)this.subPanel.adapter.get(0);
               this.setPage(first);
               this.refreshPages();
            }
            break;
         default:
            break;
         }
      }

      switch(this.width) {
      case 0:
         switch(this.view.renderFrame()) {
         // When the layout frame reports 63, the form plays sound 0 and starts a fade with
         // arguments 6, 255 and 0 while its container removes it.
         case 63:
            this.game.sound.play(0);
            FadeAction fade = new FadeAction();
            FadeAction.start(fade, this, true, 6, 255, 0);
            this.container.removeChild(this, fade);
            break;
         default:
            break;
         }

         Rect mainRect = this.view.computeRect(48);
         // A tab list wider than its rect is narrowed to fit. mainOffset keeps the original width,
         // so the check repeats each frame; for example, content 300 and rect 260 give 260.
         if(mainRect.width < this.mainOffset) {
            this.mainPanel.screenX = mainRect.width;
         }

         Rect subRect = this.view.computeRect(2);
         if(subRect.height < this.subOffset) {
            this.subPanel.screenY = subRect.height;
         }

         if(this.subPanel != null) {
            Rect listRect = this.view.computeRect(2);
            Widget.setBounds(this.subPanel, this.subAnchor.x, this.subAnchor.y, listRect.width, listRect.height);
         }

         // The page is positioned only while no interaction is pending, using the size of rect 46
         // at the anchor taken in openWith.
         if(!Widget.hasPending(this) && this.helper != null) {
            Rect helperRect = this.view.computeRect(46);
            Widget.setBounds(this.helper, this.mainAnchor.x, this.mainAnchor.y, helperRect.width, helperRect.height);
         }
         break;
      default:
         break;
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

   public final void openWith(Pet pet) {
      this.selected = 0;
      this.listener = null;
      this.renderer.loadScreen(174, -1);
      this.view = this.renderer.createView(174);
      this.view.resourceId = 0;
      this.view.setBounds(0, 0, this.screenX, this.screenY);
      this.mainAnchor = this.view.computeRect(46);
      Rect tabRect = this.view.computeRect(48);
      // The tab list holds two looked-up texts, and refreshPages later compares the selected entry
      // against the same lookups to pick the page.
      ButtonListener tabListener = new ButtonListener();
      tabListener.setOwner(this, 0);
      ObjectList tabs = new ObjectList();
      tabs.add(TextLookup.getText(127304));
      tabs.add(TextLookup.getText(127305));
      ItemCell tabCell = new ItemCell();
      tabCell.init(false);
      this.mainPanel = new PagedList();
      PagedList.init(this.mainPanel, true, tabs, tabCell, tabListener);
      this.mainPanel.scrollbarWidth = 0;
      this.mainPanel.spacing = 1;
      this.mainPanel.left = tabRect.x;
      this.mainPanel.top = tabRect.y;
      this.mainPanel.resizeToContent();
      // mainOffset records the tab list's natural width before its height is forced to the tab
      // rect.
      this.mainOffset = this.mainPanel.screenX;
      this.mainPanel.screenY = tabRect.height;
      this.mainPanel.scrollPos = 0;
      this.mainPanel.selectedIndex = 0;
      Group.addChild(this, this.mainPanel, null);
      this.mainPanel.syncItems();
      this.subAnchor = this.view.computeRect(2);
      ButtonListener petListener = new ButtonListener();
      petListener.setOwner(this, 1);
      ObjectList pets = this.game.petData.getActivePets();
      // Pets are sorted before the list is built, so indexOf below gives the row as it is shown.
      ViewSorter.sort(pets, new CyteRexComparator(), true);
      ScrollForm petCell = new ScrollForm();
      petCell.init();
      this.subPanel = new PagedList();
      PagedList.init(this.subPanel, false, pets, petCell, petListener);
      this.subPanel.scrollbarWidth = 0;
      this.subPanel.spacing = 1;
      this.subPanel.left = this.subAnchor.x;
      this.subPanel.top = this.subAnchor.y;
      this.subPanel.resizeToContent();
      this.subPanel.screenX = this.subAnchor.width;
      this.subPanel.scrollPos = 0;
      this.subPanel.selectedIndex = 0;
      this.subOffset = this.subPanel.screenY;
      Group.addChild(this, this.subPanel, null);
      if(pet != null) {
         // scroll the list so the given pet's row is shown
         int position = pets.indexOf(pet);
         // Worked example: row height 40, spacing 1 and position 3 give 0 - 41 * 3 * 100 = -12300,
         // a negative offset scaled by 100.
         this.subPanel.scrollPos = 0 - (this.subPanel.owner.screenY + this.subPanel.spacing) * position * 100;
         this.subPanel.selectedIndex = position;
         this.setPage(pet);
         this.refreshPages();
      }

      // Centres the layout on the screen. For example, screen width 480 and layout width 400 give
      // x = 40; the fade then runs from 0 to 255.
      int x = (this.screenX - this.view.width2) / 2;
      int y = (this.screenY - this.view.height2) / 2;
      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, false, 6, 0, 255);
      Widget.beginInteraction(this, fade, x, y, this.view.width2, this.view.height2);
   }

   public final void refreshPages() {
      // The page is chosen by comparing the selected tab's text with the two lookups. A tab
      // matching neither leaves the page as it is, but the index is still recorded.
      Text tab = (Text)this.mainPanel.adapter.get(this.mainPanel.selectedIndex);
      if(tab.equals(TextLookup.getText(127304))) {
         if(this.replaceHelper(this.mainHelper)) {
            // Clearing mainHelper makes the check below build a new mode 0 page for the current
            // pet, so a replaced page is not reused.
            this.game.dragonData.selectedId = 0;
            this.mainHelper = null;
            if(this.page != null) {
               if(this.mainHelper == null) {
                  CyteRexPage mainPage = new CyteRexPage();
                  mainPage.setSkill(this.page, 0);
                  this.mainHelper = mainPage;
               }

               this.helper = this.mainHelper;
               // The pet list is detached and added again after the page, so it stays later in
               // child order than the page.
               this.subPanel.container = null;
               this.children.remove(this.subPanel);
               if(this.subPanel.clickable) {
                  this.subPanel.update();
               }

               Group.addChild(this, this.helper, null);
               Group.addChild(this, this.subPanel, null);
            }
         }
      } else if(tab.equals(TextLookup.getText(127305)) && this.replaceHelper(this.subHelper)) {
         // Same steps as for the first tab, but with page mode 1 and selectedId 1.
         this.game.dragonData.selectedId = 1;
         this.subHelper = null;
         if(this.page != null) {
            if(this.subHelper == null) {
               CyteRexPage subPage = new CyteRexPage();
               subPage.setSkill(this.page, 1);
               this.subHelper = subPage;
            }

            this.helper = this.subHelper;
            this.subPanel.container = null;
            this.children.remove(this.subPanel);
            if(this.subPanel.clickable) {
               this.subPanel.update();
            }

            Group.addChild(this, this.helper, null);
            Group.addChild(this, this.subPanel, null);
         }
      }

      this.selected = this.mainPanel.selectedIndex;
   }
}
