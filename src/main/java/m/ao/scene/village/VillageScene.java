/*
 * Shows a ranking list of LadderOpponent rows. State is kept in the inherited width and height
 * fields: height holds a requested next state, or -1 for none, and width holds the current state.
 * The first runTasks loads screen 171 and keeps layout rect 81. State 1 sends the request, and the
 * RankingHandler reply fills pending and requests state 2. State 2 creates a ScrollList of
 * CardScene rows over pending once, then sizes it to rect 81 on each frame.
 */
package m.ao.scene.village;

import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.dialog.ScrollList;
import village.request.VillageRequests;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScene
  extends Group
{
  /**
   * pending is the list RankingHandler refills and the ScrollList is built over.
   */
  public ObjectList pending = null;
  public LayoutNode view;
  public Rect villageData;
  public UiCache stage;
  public ScrollList cardPanel;
  public Listener controller;
  public boolean started;
  
  public VillageScene()
  {
    this.stage = this.host.createUiCache();
    this.pending = new ObjectList();
  }
  
  @Override
  public final Widget findChild(Text name, boolean deep)
  {
    return Group.findChildAt(this, name, deep);
  }
  
  @Override
  public final Rect findById(int id)
  {
    return null;
  }
  
  @Override
  public final void update()
  {
    // The list is updated before the stage is cleared and the controller is notified.
    if (this.cardPanel != null) {
      this.cardPanel.update();
    }
    this.stage.clear();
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
    // The layout is loaded once, on the first runTasks, not in the constructor.
    if (!this.started)
    {
      this.started = true;
      this.stage.loadScreen(171, -1);
      this.view = this.stage.createView(171);
      this.view.resourceId = 46;
      this.view.hasPendingTasks();
      // The x and y of this rect stay fixed, and the list's size later follows a fresh rect 81.
      this.villageData = this.view.computeRect(81);
    }
    Group.layoutChildren(this);
    // States: 0 waits for open dialogs, 1 requests the ranking, 2 shows the ranking list.
    if (this.height != -1)
    {
      // Each requested state is applied once: it is copied into width and the request is cleared,
      // so the switch below runs only on a change.
      this.width = this.height;
      this.height = -1;
      switch (this.width)
      {
      case 1: 
        RankingHandler handler = new RankingHandler();
        handler.owner = this;
        VillageRequests ladderApi = this.host.session.lotteryModule;
        GameState gameState = GameState.getInstance();
        Text service = new Text("villagecp");
        Text category = new Text("ladder");
        Text command = new Text("topFriend");
        AppState account = AppState.getInstance();
        JsonObject params = new JsonObject();
        // Code 11108 matches the case RankingHandler reacts to, and the parameter object is sent
        // empty.
        gameState.session.send(account.baseUrl, service, category, command, 11108, params, false, true, true, handler);
        break;
      case 2: 
        // The list is built only once, with the template cell and no listener.
        if (this.cardPanel == null)
        {
          ObjectList entries = this.pending;
          CardScene cell = new CardScene();
          cell.stage = cell.host.createUiCache();
          cell.stage.loadScreen(171, -1);
          cell.attachView(cell.stage.createView(171));
          this.cardPanel = new ScrollList();
          ScrollList.init(this.cardPanel, false, entries, cell, null);
          this.cardPanel.scrollPos = 0;
          this.cardPanel.spacing = 4;
          Widget.setBounds(this.cardPanel, this.villageData.x, this.villageData.y, this.villageData.width, this.villageData.height);
          Group.addChild(this, this.cardPanel, null);
        }
        break;
      }
    }
    switch (this.width)
    {
    case 0: 
      // State 0 moves on only once no task is pending on this scene.
      if (!Widget.hasPending(this)) {
        this.height = 1;
      }
      break;
    case 2: 
      this.view.renderFrame();
      if (this.cardPanel != null)
      {
        Rect rect = this.view.computeRect(81);
        // On each frame in state 2 the list keeps the saved x and y but takes rect 81's current
        // width and height.
        Widget.setBounds(this.cardPanel, this.villageData.x, this.villageData.y, rect.width, rect.height);
      }
      break;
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
}
