/*
 * Switches between three pages under a tab strip. enter loads screen 171, builds a PagedList of
 * three ladder texts drawn with BattleView cells, and passes it a BattleSceneTrigger that calls
 * refreshState. refreshState maps the selected label to a BattleResultScreen, LadderScreen or
 * VillageScene, creates each page on first use, and uses switchScene to detach the page shown
 * before. Each runTasks keeps the current page sized to layout rect 46 at the origin saved in
 * enter, and narrows the tab strip when rect 48 gets smaller. update refreshes every page created
 * so far, whether or not it is shown.
 */
package m.ao.scene.battle;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.PagedList;
import app.ladder.data.LadderTexts;
import app.ui.ladder.LadderScreen;
import app.ui.battle.BattleResultScreen;
import m.ao.scene.village.VillageScene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BattleScene
  extends Group
{
  public LayoutNode view;
  public Listener controller;
  public PagedList overlay;
  public Group battleView;
  public Group cardView;
  public Group villageView;
  public Rect origin;
  public int minHeight;
  public int focusIndex;
  public Widget current;
  public UiCache stage;
  
  public BattleScene()
  {
    this.current = ((Widget)placeholder);
    // The cache is made here so enter can load screen 171 into it.
    this.stage = this.host.createUiCache();
  }
  
  // Returns whether the given page must be attached; detaches the current page when it differs.
  private boolean switchScene(Widget page)
  {
    // The page may still be null if it was never created; a non-null current then differs from it,
    // so current is detached and true is returned. Example: if current is cardView and the page is
    // battleView, cardView is removed and true is returned; if the page is cardView, false is
    // returned and nothing is added twice.
    boolean changed = true;
    if (this.current != null) {
      if (this.current != page)
      {
        Group.removeChild(this, this.current, null);
        this.current = null;
      }
      else
      {
        changed = false;
      }
    }
    return changed;
  }
  
  @Override
  public final Widget findChild(Text name, boolean deep)
  {
    return Group.findChildAt(this, name, deep);
  }
  
  @Override
  public final Rect findById(int id)
  {
    // No rectangle is looked up by id in this scene.
    return null;
  }
  
  @Override
  public final void update()
  {
    // The stage is cleared both before and after the pages update.
    this.stage.clear();
    if (this.battleView != null) {
      this.battleView.update();
    }
    if (this.cardView != null) {
      this.cardView.update();
    }
    if (this.villageView != null) {
      this.villageView.update();
    }
    this.stage.clear();
    // The controller, when set, gets onComplete(null) after the pages and before the children
    // update.
    if (this.controller != null) {
      this.controller.onComplete(null);
    }
    Group.updateChildren(this);
  }
  
  @Override
  public final void queueTask(Action action)
  {
    Widget.addTask(this, action);
  }
  
  @Override
  public final void addChild(Widget child, Action action)
  {
    Group.addChild(this, child, action);
  }
  
  @Override
  public final void draw(Canvas2 canvas)
  {
    // The scene's own view is drawn first at the widget origin with the blended alpha, and the
    // child pages are drawn over it.
    int flags = Canvas2.blend(this.opacity, this.pointerState);
    this.view.posX = ((short)Widget.originX(this));
    this.view.posY = ((short)Widget.originY(this));
    this.view.alpha = flags;
    this.view.draw(canvas);
    Group.drawChildren(this, canvas);
  }
  
  @Override
  public final void runTasks()
  {
    Group.layoutChildren(this);
    // Frame result 63 plays sound 0 and shows a fade from 255 to 0 through DialogManager.
    switch (this.view.renderFrame())
    {
    case 63: 
      this.host.sound.play(0);
      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, true, 6, 255, 0);
      app.dialog.DialogManager.show(this, fade);
      break;
    }
    Rect rect = this.view.computeRect(48);
    // minHeight holds the tab strip's width after resizeToContent in enter. Example: a content
    // width of 300 and a rect 48 width of 240 give the strip a width of 240.
    if (rect.width < this.minHeight) {
      this.overlay.screenX = rect.width;
    }
    // Resizing waits until no task is pending on the scene. The x and y stay at the origin saved
    // in enter, while width and height follow rect 46.
    if ((!Widget.hasPending(this)) && (this.current != null))
    {
      rect = this.view.computeRect(46);
      Widget.setBounds(this.current, this.origin.x, this.origin.y, rect.width, rect.height);
    }
    Group.dispatchInput(this);
  }
  
  @Override
  public final void removeChild(Widget child, Action action)
  {
    Group.removeChild(this, child, action);
  }
  
  @Override
  public final boolean hasPendingTasks()
  {
    return Widget.hasPending(this);
  }
  
  public final void enter()
  {
    // focusIndex and controller are reset on each entry.
    this.focusIndex = 0;
    this.controller = null;
    this.stage.loadScreen(171, -1);
    this.view = this.stage.createView(171);
    this.view.resourceId = 3;
    this.view.setBounds(0, 0, this.screenX, this.screenY);
    // Only the origin's x and y are used later, so a later change to rect 46 changes the page size
    // but not its position.
    this.origin = this.view.computeRect(46);
    Rect listRect = this.view.computeRect(48);
    BattleSceneTrigger trigger = new BattleSceneTrigger();
    // Step 0 makes the trigger call refreshState.
    trigger.scene = this;
    trigger.step = 0;
    // refreshState compares labels against these same three texts, so the order here decides which
    // tab index opens which page.
    ObjectList tabs = new ObjectList();
    tabs.add(LadderTexts.getText(241547));
    tabs.add(LadderTexts.getText(241549));
    tabs.add(LadderTexts.getText(241550));
    // The template cell has its own cache and loaded set to false, so setItem keeps the cell at
    // its layout width.
    BattleView cell = new BattleView();
    cell.stage = cell.host.createUiCache();
    cell.stage.loadScreen(171, -1);
    cell.attachView(cell.stage.createView(171), false);
    this.overlay = new PagedList();
    PagedList.init(this.overlay, true, tabs, cell, trigger);
    this.overlay.scrollbarWidth = 0;
    this.overlay.spacing = 1;
    this.overlay.left = listRect.x;
    this.overlay.top = listRect.y;
    // The strip is first sized to its content, and that width becomes the lower bound used in
    // runTasks.
    this.overlay.resizeToContent();
    this.minHeight = this.overlay.screenX;
    this.overlay.screenY = listRect.height;
    this.overlay.scrollPos = 0;
    this.overlay.selectedIndex = 0;
    Group.addChild(this, this.overlay, null);
    this.overlay.syncItems();
    // The page for tab 0 is shown at once, before the fade-in starts.
    refreshState();
    // The view is centred on the screen. Example: a screen width of 800 and a view width of 600
    // give left = 100.
    int left = (this.screenX - this.view.width2) / 2;
    int top = (this.screenY - this.view.height2) / 2;
    FadeAction fade = new FadeAction();
    FadeAction.start(fade, this, false, 6, 0, 255);
    Widget.beginInteraction(this, fade, left, top, this.view.width2, this.view.height2);
  }
  
  // Shows the page that belongs to the selected tab, creating it on first use.
  public final void refreshState()
  {
    // If the label matches none of the three texts, no page changes, but focusIndex still follows
    // the selection.
    Text label = (Text)this.overlay.adapter.get(this.overlay.selectedIndex);
    if (label.matches(LadderTexts.getText(241547))) {
      if (switchScene(this.battleView))
      {
        if (this.battleView == null) {
          this.battleView = new BattleResultScreen();
        }
        this.current = this.battleView;
        Group.addChild(this, this.current, null);
      }
    } else if (label.matches(LadderTexts.getText(241549))) {
      if (switchScene(this.cardView))
      {
        if (this.cardView == null) {
          this.cardView = new LadderScreen();
        }
        this.current = this.cardView;
        Group.addChild(this, this.current, null);
      }
    } else if (
      (label.matches(LadderTexts.getText(241550))) && 
      (switchScene(this.villageView)))
    {
      if (this.villageView == null) {
        this.villageView = new VillageScene();
      }
      this.current = this.villageView;
      Group.addChild(this, this.current, null);
    }
    this.focusIndex = this.overlay.selectedIndex;
  }
}
