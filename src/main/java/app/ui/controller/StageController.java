/*
 * A tabbed group that lists building entries in one scrolling panel per tab. The tabs live in the
 * PagedList mode. selectPanel builds the panel for the selected tab on first use, caches it in
 * that tab's field and attaches it as activePanel. runTasks lays out the children and, when
 * targetId is set, scrolls to the target entry and highlights it. It then handles the layout frame
 * result, shows the event count on a tab badge and sizes the active panel. update refreshes every
 * panel that has been built. findById turns numeric ids into rectangles, and submitTask slides the
 * group off the bottom of the screen.
 */
package app.ui.controller;

import app.anim.BoundsAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.ScreenMetrics;
import app.stack.ViewStack;
import app.dialog.DialogManager;
import app.dialog.ItemCell;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import game.village.model.BuildSlot;
import game.village.model.CellRef;
import game.village.model.LandManager;
import game.village.model.LandNames;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class StageController extends Group {
  public ScrollList cropPanel;

  public ScrollList settlePanel;

  public ScrollList limitPanel;

  public ScrollList shopPanel;

  public ScrollList scenePanel;

  public ScrollList outputPanel;

  /**
   * The panel currently attached as a child, or null. It is only ever set to one of the six panel
   * fields.
   */
  public ScrollList activePanel;

  /**
   * Layout node drawn beneath the children; its computed areas 20 and 9 size the tab strip and the
   * panel.
   */
  public LayoutNode data;

  /**
   * The selectedIndex of this tab strip chooses the panel in selectPanel, and its children answer
   * ids 1000 to 1999 in findById.
   */
  public PagedList mode;

  public UiCache timer;

  /**
   * A negative value turns off target scrolling and highlighting in runTasks.
   */
  public int targetId;

  /**
   * Width threshold: the tab strip is narrowed only when layout area 20 is narrower than this.
   */
  public int limit;

  /**
   * Top-left position given to whichever panel is active.
   */
  public Rect anchor;

  /**
   * Called with null at the end of every update.
   */
  public Listener listener;

  /**
   * Receives the locked slots tapped in any panel, through PanelListener index 1.
   */
  public Listener sink;

  public StageController() {
    // The constructor pushes one pak cache layer, while update pops one each time it runs.
    host.pakCache.pushLayer();
    this.bounds = host.defaultBounds;
    this.timer = host.createUiCache();
  }

  // 0 below 3000, 1 below 4000, else 2
  public static int tierOf(int id) {
    // For example, 2999 gives 0, 3500 gives 1, and 4000 or more gives 2.
    return (id < 3000) ? 0 : ((id < 4000) ? 1 : 2);
  }

  // Removes the shown panel unless it is the given one; false if it is already shown
  private boolean releaseActive(Widget panel) {
    // With no active panel this returns true without removing anything. Callers attach a panel
    // only on true, so selecting the tab already shown does nothing.
    boolean released = true;
    if (this.activePanel != null)
      if (this.activePanel != panel) {
        Group.removeChild(this, this.activePanel, null);
        this.activePanel = null;
      } else {
        released = false;
      }
    return released;
  }

  @Override
  public final Widget findChild(Text text, boolean flag) {
    return findChildAt(this, text, flag);
  }

  // Ids below 1000 are layout areas, below 2000 tabs, above that entries of the shown panel
  @Override
  public final Rect findById(int id) {
    Rect rect;
    if (id < 1000) {
      rect = this.data.computeRect(id);
    } else if (id < 2000) {
      // Tab ids count from 1000, so 1003 is the fourth tab. The widget's screenX and screenY
      // become the rectangle's width and height.
      Widget widget = (Widget)this.mode.children.get(id - 1000);
      rect = new Rect();
      rect.x = toParentX(widget, 0);
      rect.y = toParentY(widget, 0);
      rect.width = widget.screenX;
      rect.height = widget.screenY;
    } else {
      // An active panel must exist here. An entry index at or past its child count returns null.
      int i = id - 2000;
      if (i < this.activePanel.children.size()) {
        Widget widget = (Widget)this.activePanel.children.get(i);
        rect = new Rect();
        rect.x = toParentX(widget, 0);
        rect.y = toParentY(widget, 0);
        rect.width = widget.screenX;
        rect.height = widget.screenY;
      } else {
        rect = null;
      }
    }
    return rect;
  }

  @Override
  public final void update() {
    // Every panel that has been built is updated, including those not shown right now.
    if (this.cropPanel != null)
      this.cropPanel.update();
    if (this.settlePanel != null)
      this.settlePanel.update();
    if (this.limitPanel != null)
      this.limitPanel.update();
    if (this.shopPanel != null)
      this.shopPanel.update();
    if (this.scenePanel != null)
      this.scenePanel.update();
    if (this.outputPanel != null)
      this.outputPanel.update();
    // The timer cache is cleared before the children update, and the pak cache layer is popped
    // after them.
    this.timer.clear();
    updateChildren(this);
    host.pakCache.popLayer();
    if (this.listener != null)
      this.listener.onComplete(null);
  }

  @Override
  public final void queueTask(Action action) {
    addTask(this, action);
  }

  @Override
  public final void addChild(Widget widget, Action action) {
    Group.addChild(this, widget, action);
  }

  @Override
  public final void draw(Canvas2 canvas) {
    // The layout node takes the group's origin and blended opacity each frame. It is drawn before
    // the children, so the children appear above it.
    this.data.posX = (short)originX(this);
    this.data.posY = (short)originY(this);
    this.data.alpha = Canvas2.blend(this.opacity, this.pointerState);
    this.data.draw(canvas);
    drawChildren(this, canvas);
  }

  @Override
  public final void removeChild(Widget widget, Action action) {
    Group.removeChild(this, widget, action);
  }

  @Override
  public final void runTasks() {
    layoutChildren(this);
    // Scrolls the target entry into view and highlights it
    if (this.targetId >= 0 && this.targetId >= 0) {
      Rect rect = null;
      int i;
      // Registry types 1 to 4 map to tabs 0 to 3; any other type falls back to tab 0.
      switch (host.buildingsCache.registry.findType(this.targetId).type) {
        case 1:
          i = 0;
          break;
        case 2:
          i = 1;
          break;
        case 3:
          i = 2;
          break;
        case 4:
          i = 3;
          break;
        default:
          i = 0;
          break;
      }
      // If the target's tab is shown, its entry is found by settings.index. Otherwise the tab is
      // highlighted through findById(1000 + tab).
      if (i == this.mode.selectedIndex) {
        int count = this.activePanel.children.size();
        for (int j = 0; j < count; j++) {
          PageRenderer player = (PageRenderer)this.activePanel.children.get(j);
          if (player.settings.index == this.targetId) {
            // overflow is how far the entry's right edge passes the panel width, and scrollPos
            // moves 100 units per pixel. An entry 5 pixels past the edge lowers scrollPos by 500,
            // and one at left -3 raises it by 300.
            int overflow = player.left + player.screenX - this.activePanel.screenX;
            if (overflow > 0) {
              this.activePanel.scrollPos -= overflow * 100;
            } else if (player.left < 0) {
              this.activePanel.scrollPos -= player.left * 100;
            }
            rect = new Rect();
            rect.x = toParentX(player, 0);
            rect.y = toParentY(player, 0);
            rect.width = player.screenX;
            rect.height = player.screenY;
            break;
          }
        }
      } else {
        i += 1000;
        rect = findById(i);
      }
      // If the entry was not found, rect stays null and no pending dialog is set.
      if (rect != null)
        host.setPendingDialog(rect, 16, null);
    }
    int frame = this.data.renderFrame();
    // Because of the short-circuit, data.runTasks runs only when frame is zero or less. A positive
    // frame, or a focused item, consumes this frame's input.
    if (frame > 0 || this.data.runTasks().getFocusedItem() != null)
      Input.consume();
    switch (frame) {
      // Frame result 1 plays sound 0 and closes the group.
      case 1:
        host.sound.play(0);
        submitTask();
        break;
    }
    // Shows the number of pending events on the matching tab
    Text badgeKey = LandNames.lookupName(69254);
    int eventCount = host.buildingsCache.events.size();
    int tabCount = this.mode.children.size();
    for (int i = 0; i < tabCount; i++) {
      ItemCell itemCell = (ItemCell)this.mode.children.get(i);
      // Only tabs whose item matches the looked-up name get the count, and zero events clear their
      // secondary text.
      if (itemCell.item.matches(badgeKey)) {
        if (eventCount > 0) {
          itemCell.setSecondaryText(Text.valueOf(eventCount));
        } else {
          itemCell.setSecondaryText((Text)null);
        }
      }
    }
    // The layout node takes this group's size before areas 20 and 9 are computed from it.
    this.data.width2 = (short)this.screenX;
    this.data.height2 = (short)this.screenY;
    Rect tabArea = this.data.computeRect(20);
    if (tabArea.width < this.limit)
      this.mode.screenX = tabArea.width;
    if (this.activePanel != null) {
      Rect panelArea = this.data.computeRect(9);
      // The active panel is placed at anchor with the size of area 9, so anchor must be set before
      // any panel is shown.
      setBounds(this.activePanel, this.anchor.x, this.anchor.y, panelArea.width, panelArea.height);
    }
    super.runTasks();
    // While input 131072 is held, submitTask runs on every pass of runTasks.
    if (Input.isPressed(131072))
      submitTask();
  }

  @Override
  public final boolean hasPendingTasks() {
    return hasPending(this);
  }

  public final void submitTask() {
    BoundsAction boundsAction = new BoundsAction();
    // The bounds move from the current rectangle to one with the same left, width and height but
    // with top at the scaled screen height. DialogManager then runs the animation on this group.
    BoundsAction.start(boundsAction, this, true, 6, this.left, this.top, this.screenX, this.screenY, this.left, ScreenMetrics.getScaledHeight(), this.screenX, this.screenY);
    DialogManager.show(this, boundsAction);
  }

  // Shows the panel of the selected tab, building it on first use
  public final void selectPanel() {
    // Tabs 0 to 3 and 5 list the sortedReady entries of registry groups 1, 2, 3, 4 and 0, each
    // drawn by a PageRenderer started with that group. Tab 4 lists the slots that have pending
    // events.
    switch (this.mode.selectedIndex) {
      case 0:
        if (releaseActive(this.cropPanel)) {
          if (this.cropPanel == null) {
            ObjectList objectList = LandManager.sortedReady((ViewStack)host.buildingsCache.registry.groups.get(1));
            PanelListener panelListener1 = new PanelListener();
            // Every entry listener uses index 1, so tapping a locked slot passes it to sink and
            // closes the controller.
            panelListener1.bind(this, 1);
            PageRenderer player = new PageRenderer();
            player.start(1);
            this.cropPanel = new ScrollList();
            this.cropPanel.clickable = false;
            ScrollList.init(this.cropPanel, true, objectList, player, panelListener1);
            this.cropPanel.spacing = 6;
            // A new panel starts scrolled to 0. A cached panel keeps its scroll position and the
            // entries read when it was built.
            this.cropPanel.scrollPos = 0;
          }
          this.activePanel = this.cropPanel;
          Group.addChild(this, this.activePanel, null);
        }
        break;
      case 1:
        if (releaseActive(this.settlePanel)) {
          if (this.settlePanel == null) {
            ObjectList objectList = LandManager.sortedReady((ViewStack)host.buildingsCache.registry.groups.get(2));
            PanelListener panelListener1 = new PanelListener();
            panelListener1.bind(this, 1);
            PageRenderer player = new PageRenderer();
            player.start(2);
            this.settlePanel = new ScrollList();
            this.settlePanel.clickable = false;
            ScrollList.init(this.settlePanel, true, objectList, player, panelListener1);
            this.settlePanel.spacing = 6;
            this.settlePanel.scrollPos = 0;
          }
          this.activePanel = this.settlePanel;
          Group.addChild(this, this.activePanel, null);
        }
        break;
      case 2:
        if (releaseActive(this.limitPanel)) {
          if (this.limitPanel == null) {
            ObjectList objectList = LandManager.sortedReady((ViewStack)host.buildingsCache.registry.groups.get(3));
            PanelListener panelListener1 = new PanelListener();
            panelListener1.bind(this, 1);
            PageRenderer player = new PageRenderer();
            player.start(3);
            this.limitPanel = new ScrollList();
            this.limitPanel.clickable = false;
            ScrollList.init(this.limitPanel, true, objectList, player, panelListener1);
            this.limitPanel.spacing = 6;
            this.limitPanel.scrollPos = 0;
          }
          this.activePanel = this.limitPanel;
          Group.addChild(this, this.activePanel, null);
        }
        break;
      case 3:
        if (releaseActive(this.shopPanel)) {
          if (this.shopPanel == null) {
            ObjectList objectList = LandManager.sortedReady((ViewStack)host.buildingsCache.registry.groups.get(4));
            PanelListener panelListener1 = new PanelListener();
            panelListener1.bind(this, 1);
            PageRenderer player = new PageRenderer();
            player.start(4);
            this.shopPanel = new ScrollList();
            this.shopPanel.clickable = false;
            ScrollList.init(this.shopPanel, true, objectList, player, panelListener1);
            this.shopPanel.spacing = 6;
            this.shopPanel.scrollPos = 0;
          }
          this.activePanel = this.shopPanel;
          Group.addChild(this, this.activePanel, null);
        }
        break;
      case 4:
        if (releaseActive(this.outputPanel)) {
          if (this.outputPanel == null) {
            LandManager landManager = host.buildingsCache;
            ObjectList objectList = new ObjectList();
            int count = landManager.events.size();
            // Lists locked copies of the slots that have pending events
            for (int i = 0; i < count; i++) {
              CellRef cellRef = (CellRef)landManager.events.get(i);
              // findSlot must find every event's building. Scalar fields are copied into a new
              // BuildSlot so that locked can be set on the copy; reference fields such as slots
              // and footprint stay shared.
              BuildSlot buildSlot2 = landManager.findSlot(cellRef.buildingId);
              BuildSlot buildSlot1 = new BuildSlot();
              buildSlot1.index = buildSlot2.index;
              buildSlot1.type = buildSlot2.type;
              buildSlot1.level = buildSlot2.level;
              buildSlot1.cost = buildSlot2.cost;
              buildSlot1.duration = buildSlot2.duration;
              buildSlot1.goodsCost = buildSlot2.goodsCost;
              buildSlot1.unlockDay = buildSlot2.unlockDay;
              buildSlot1.expReward = buildSlot2.expReward;
              buildSlot1.minLevel = buildSlot2.minLevel;
              buildSlot1.maxCount = buildSlot2.maxCount;
              buildSlot1.quota = buildSlot2.quota;
              buildSlot1.width = buildSlot2.width;
              buildSlot1.height = buildSlot2.height;
              buildSlot1.nameText = buildSlot2.nameText;
              buildSlot1.ready = buildSlot2.ready;
              buildSlot1.hintText = buildSlot2.hintText;
              buildSlot1.labelText = buildSlot2.labelText;
              buildSlot1.descText = buildSlot2.descText;
              buildSlot1.iconText = buildSlot2.iconText;
              buildSlot1.slots = buildSlot2.slots;
              buildSlot1.footprint = buildSlot2.footprint;
              buildSlot1.harvested = buildSlot2.harvested;
              buildSlot1.locked = true;
              objectList.add(buildSlot1);
            }
            PanelListener panelListener1 = new PanelListener();
            panelListener1.bind(this, 1);
            // Event entries use a PageSlotRenderer with its own UiCache, which loads screen 22 and
            // attaches that screen's view.
            PageSlotRenderer guildDinnerState1 = new PageSlotRenderer();
            guildDinnerState1.task = guildDinnerState1.host.createUiCache();
            guildDinnerState1.task.loadScreen(22, -1);
            guildDinnerState1.attach(guildDinnerState1.task.createView(22), 4);
            this.outputPanel = new ScrollList();
            this.outputPanel.clickable = false;
            ScrollList.init(this.outputPanel, true, objectList, guildDinnerState1, panelListener1);
            this.outputPanel.spacing = 6;
            this.outputPanel.scrollPos = 0;
          }
          this.activePanel = this.outputPanel;
          Group.addChild(this, this.activePanel, null);
        }
        break;
      case 5:
        if (releaseActive(this.scenePanel)) {
          if (this.scenePanel == null) {
            ObjectList objectList = LandManager.sortedReady((ViewStack)host.buildingsCache.registry.groups.get(0));
            PanelListener panelListener1 = new PanelListener();
            panelListener1.bind(this, 1);
            PageRenderer player = new PageRenderer();
            player.start(0);
            this.scenePanel = new ScrollList();
            this.scenePanel.clickable = false;
            ScrollList.init(this.scenePanel, true, objectList, player, panelListener1);
            // The scene panel uses spacing 2, where the other panels use 6.
            this.scenePanel.spacing = 2;
            this.scenePanel.scrollPos = 0;
          }
          this.activePanel = this.scenePanel;
          Group.addChild(this, this.activePanel, null);
        }
        break;
    }
  }
}
