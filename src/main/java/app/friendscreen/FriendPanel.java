/*
 * Runs the worship screen as a scene driven by two queued steps. On its first runTasks it builds
 * layout 146 and finds its widgets by id. Step 0 either refreshes the manor or asks the server for
 * the player's worship state. Step 1 rebuilds the reward list and the sorted list of friends who
 * worshipped. Every frame, draw and refreshHeader read game.friendData and its selected entry, so
 * an entry must be selected before the panel runs. The pak cache layer pushed in the constructor
 * is popped in update.
 */
package app.friendscreen;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import app.friend2.FriendData;
import app.friend2.WorshipStrings;
import app.json.JsonObject;
import app.layout.AnchorPanel;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

// Worship panel: shows the worship level, experience and remaining
// visits, the per-tier reward list and the friends who worshipped.
public final class FriendPanel extends Scene {
  /**
   * An open popup, closed and dropped while the checked input is held.
   */
  public AnchorPanel popup;
  public UiCache uiManager;
  public LayoutNode layout;
  public NestedEffectLayer panelView;
  public TextLayer panelBox;
  public TiledImageLayer countLabel;
  public TiledImageLayer hintLabel;
  public TiledImageLayer titleLabel;
  public Rect anchorPos;
  public Rect anchor;
  /**
   * Notified with this panel at the end of update.
   */
  public Listener closeHandler;
  /**
   * Reward list placed at layout rect 21; it is replaced each time step 1 runs.
   */
  public ScrollList dialogHelper;
  /**
   * List of friends who worshipped, placed at layout rect 12; it stays null when nobody has.
   */
  public PagedList listDialog;
  /**
   * Template text 587287, loaded once; its placeholder0 receives the dungeon experience ratio.
   */
  public Text countFormat;
  /**
   * Guards the one-time layout setup in runTasks.
   */
  public boolean initialized;
  public SpriteLayer scroller;
  public FriendSlot friendData;
  // The friend row whose worship was asked for last (WorshipCommand mode 3).
  public FriendSlot selected;
  // The panel's step (0 fetches the worship state, 1 builds the lists); a nextAction of 0 or more
  // is taken on the next frame.
  public int nextAction = 0;
  /**
   * Last step taken; it keeps its value after the step has run.
   */
  public int currentAction = -1;

  public FriendPanel() {
    // Paired with popLayer in update, so each panel pops the layer it pushed.
    game.pakCache.pushLayer();
    uiManager = game.createUiCache();
  }

  @Override
  public final Actor renderFrame() {
    return null;
  }

  @Override
  public final void setContent(Actor content) {
  }

  @Override
  public final Rect findById(int id) {
    // Ids below 1000 are resolved through the layout; any other id gives null.
    if (id < 1000) {
      return layout.computeRect(id);
    }
    return null;
  }

  @Override
  public final void update() {
    // The cache is cleared and the children updated before the layer is popped and the close
    // handler runs.
    uiManager.clear();
    Group.updateChildren(this);
    game.pakCache.popLayer();

    if (closeHandler != null) {
      closeHandler.onComplete(this);
    }
  }

  @Override
  public final void queueTask(Action action) {
    Widget.addTask(this, action);
  }

  @Override
  public final int isEnabled() {
    return -1;
  }

  @Override
  public final void addChild(Widget child, Action action) {
    Group.addChild(this, child, action);
  }

  @Override
  public final void removeChild(Widget child, Action action) {
    Group.removeChild(this, child, action);
  }

  @Override
  public final void createCopy() {
  }

  @Override
  public final boolean isLocked() {
    return false;
  }

  @Override
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }

  @Override
  public final Widget findChild(Text key, boolean flag) {
    return Group.findChildAt(this, key, flag);
  }

  @Override
  public final boolean canGoBack() {
    return false;
  }

  @Override
  public final boolean canSkip() {
    return false;
  }

  @Override
  public final boolean canGoForward() {
    return true;
  }

  @Override
  public final void draw(Canvas2 canvas) {
    // The layout follows the widget's origin each frame.
    layout.posX = (short) Widget.originX(this);
    layout.posY = (short) Widget.originY(this);
    layout.alpha = Canvas2.blend(width, height);
    // Once per effect: sync its frame and place it at the anchor.
    if (!panelView.visible && panelView.effect.stage.isLoaded()) {
      FriendData.syncPosition(game.friendData, panelView.effect);
      GameState.adjustCamera(panelView, anchor, 3);
      panelView.visible = true;
    }

    // Hide the experience text once the maximum level is reached.
    if (game.friendData.current.isFinished()) {
      panelBox.visible = false;
    } else {
      panelBox.visible = true;
    }

    // Remaining visits out of the visit limit.
    Text wFormat = WorshipStrings.getWorshipText(587297);
    // For example, a limit of 5 with 2 visitor IDs gives remaining 3, so the placeholders become
    // "3" and "5"; remaining never drops below 0.
    Text remStr = Text.valueOf(game.friendData.getRemainingTimes());
    Text wText = wFormat.replace(game.placeholder0, remStr);
    Text wuStr = Text.valueOf(game.friendData.getFriendWorshipNum());
    wText = wText.replace(game.placeholder1, wuStr);
    hintLabel.image = wText;
    layout.draw(canvas);
    Group.drawChildren(this, canvas);
  }

  @Override
  public final void runTasks() {
    // Fields set here are read by draw and refreshHeader.
    if (!initialized) {
      initialized = true;
      uiManager.loadScreen(146, -1);
      layout = uiManager.createView(146);

      layout.resourceId = 0;
      layout.setBounds(0, 0, screenX, screenY);
      anchor = layout.computeRect(2);
      panelView = (NestedEffectLayer) layout.findById(2);
      titleLabel = (TiledImageLayer) layout.findById(3);
      panelBox = (TextLayer) layout.findById(5);
      panelBox.size = -1;
      anchorPos = layout.computeRect(4);
      scroller = (SpriteLayer) layout.findById(4);
      hintLabel = (TiledImageLayer) layout.findById(27);
      countLabel = (TiledImageLayer) layout.findById(11);
      countFormat = WorshipStrings.getWorshipText(587287);
      // This reads game.friendData.current, which must already be selected.
      refreshHeader();
    }

    Group.layoutChildren(this);
    // Copying the step to currentAction and resetting nextAction to -1 makes each requested step
    // run once; refresh sets it back to 0.
    if (nextAction >= 0) {
      currentAction = nextAction;
      nextAction = -1;
      switch (currentAction) {
      default:
        break;

      case 0:
        // When the manor is stale, only the manor refresh is sent on this pass and no worship
        // request goes out.
        if (game.isManorStale()) {
          ManorRequests mHandler = game.session.manor;
          ManorRequests.refreshManor();
        } else {
          WorshipResponseHandler handler = new WorshipResponseHandler();
          handler.view = this;
          ManorRequests mHandler2 = game.session.manor;
          GameState gs = GameState.getInstance();
          Text vCp = new Text("villagecp");
          Text worship2 = new Text("worship2");
          Text getworship = new Text("getmyworship");
          JsonObject data = new JsonObject();
          AppState state = AppState.getInstance();
          // The response reaches WorshipResponseHandler, which holds this panel as its view.
          gs.session.send(state.baseUrl, vCp, worship2, getworship, 1098, data, false, true, true, handler);
        }
        break;

      case 1:
        // Build the reward list and, when friends have worshipped, the
        // sorted list of those friends.
        refreshHeader();
        Rect dialogBound = layout.computeRect(21);
        ObjectList rewards = game.friendData.current.rewards;
        WorshipCommand cmd = new WorshipCommand();
        // Mode 1 command for the reward cells.
        cmd.configure(this, 1);

        // Template cell for the reward rows, with its own UI cache loaded from screen 146.
        WorshipScene listener = new WorshipScene();
        listener.resources = listener.game.createUiCache();
        listener.resources.loadScreen(146, -1);
        listener.init(listener.resources.createView(146), cmd);

        // Old lists are removed first, so running step 1 again replaces the widgets instead of
        // stacking them.
        if (dialogHelper != null) {
          Group.removeChild(this, dialogHelper, null);
        }
        if (listDialog != null) {
          Group.removeChild(this, listDialog, null);
          listDialog = null;
        }
        dialogHelper = new ScrollList();
        ScrollList.init(dialogHelper, false, rewards, listener, null);
        dialogHelper.scrollPos = 0;
        dialogHelper.spacing = 4;
        Widget.setBounds(dialogHelper, dialogBound.x, dialogBound.y, dialogBound.width, dialogBound.height);
        Group.addChild(this, dialogHelper, null);
        ObjectList data = new ObjectList();
        // Counts the IDs of friends who worshipped; loadFromSave stores each ID as both key and
        // value.
        int count = game.friendData.vuIdsFrom.map.size();
        boolean enable = false;
        if (count <= 0) {
          enable = false;
        } else {
          enable = true;
        }
        if (enable) {
          WorshipCommand visitCommand = new WorshipCommand();
          visitCommand.configure(this, 2);
          WorshipCommand friendWorshipCommand = new WorshipCommand();
          friendWorshipCommand.configure(this, 3);
          ObjectList list = game.friendData.vuIdsFrom.keys();
          AppState appState = AppState.getInstance();
          for (int i = 0; i < count; i++) {
            Text key = (Text) list.get(i);
            Text value = (Text) game.friendData.vuIdsFrom.get(key);
            // The value is the ID text; a non-numeric entry would throw NumberFormatException.
            int userId = Integer.parseInt(value.value);
            // Only IDs found in the item store get a row, so data can hold fewer rows than count.
            if (appState.itemStore.contains(userId)) {
              FriendSlot slot = new FriendSlot();
              slot.index = userId;
              data.add(slot);
            }
          }

          FriendRankComparator predicate = new FriendRankComparator();
          // The sort is by checkEnterState, highest first, so visitable friends (0) come before
          // -3, -4 and -5. For example, 0 against -4 gives -4 - 0 = -4, which places the visitable
          // row first.
          ViewSorter.sort(data, predicate, false);
          Rect box = layout.computeRect(12);
          FriendScreen screen = new FriendScreen();
          screen.listUi = screen.game.createUiCache();
          screen.listUi.loadScreen(146, -1);
          // The cell's button calls its first handler, so a tap on it sends the row to the mode 3
          // command; mode 2 is passed as the second handler.
          screen.init(screen.listUi.createView(146), friendWorshipCommand, visitCommand);
          listDialog = new PagedList();
          PagedList.init(listDialog, false, data, screen, null);
          listDialog.spacing = 2;
          Widget.setBounds(listDialog, box.x, box.y, box.width, box.height);
          Group.addChild(this, listDialog, null);
        }
        LayoutElement emptyHint = layout.findById(28);
        // The empty hint depends on the raw ID count, not on how many rows passed the item store
        // check.
        if (count == 0) {
          emptyHint.visible = true;
        } else {
          emptyHint.visible = false;
        }
      }
    }
    int flag = currentAction;
    if (popup != null && Input.isHeld(134217728)) {
      popup.close();
      popup = null;
    }
    // Rendering the layout first lets computeRect below return this frame's positions.
    layout.renderFrame();
    if (dialogHelper != null) {
      // Keep the lists aligned with their layout anchors, relative to this panel.
      Rect bounds = layout.computeRect(21);
      // The layout rect is converted into coordinates relative to this panel.
      bounds.x -= left;
      bounds.y -= top;
      Widget.setBounds(dialogHelper, bounds.x, bounds.y, bounds.width, bounds.height);
    }
    if (listDialog != null) {
      Rect bounds = layout.computeRect(12);
      bounds.x -= left;
      bounds.y -= top;
      Widget.setBounds(listDialog, bounds.x, bounds.y, bounds.width, bounds.height);
    }
    // Input is dispatched last, after the lists have their bounds for this frame.
    Group.dispatchInput(this);
  }

  // Updates the panel header with the current worship level, the
  // progress bar and the dungeon experience ratio text.
  public final void refreshHeader() {
    // Level 1 uses effect "3022"; higher levels append the level, so level 3 gives "3022_3".
    int level = game.friendData.current.wLevel;
    Text key = new Text("3022");
    if (level > 1) {
      key = key.append("_").append(level);
    }
    panelView.effect = game.pakCache.getPakByName(key, null);
    // Clearing visible makes draw sync the new effect once its stage loads.
    panelView.visible = false;
    // Any placeholder0 in the entry name is filled with the name itself.
    titleLabel.image = game.friendData.current.name.replace(game.placeholder0, game.friendData.current.name);
    int currentExp = game.friendData.getWLevelExp();
    // For example, 40 experience with an upLevelExp of 100 gives "40:=:100".
    Text expText = Text.valueOf(currentExp).append(":=:").append(game.friendData.current.upLevelExp);
    panelBox.setShiftedText(expText, '0');
    int threshold = game.friendData.current.upLevelExp;
    Rect src = anchorPos;
    int width;
    // At the maximum level the bar uses the full width of rect 4.
    if (game.friendData.current.isFinished()) {
      // Worship level maxed -- fill the bar completely.
      width = src.width;
    } else if (threshold <= 0) {
      width = 0;
    } else {
      // Partial progress.
      width = MathUtil.scaleBetween(currentExp, 0, 10, threshold, src.width);
    }

    if (scroller != null) {
      // The bar is laid out at rect 4's position and height, with the computed width.
      scroller.applyLayout(layout.width2, layout.height2, src.x, src.y, width, src.height);
    }
    Text rateText = Text.valueOf(game.friendData.getDungeonExpRatio());
    // The ratio comes from the selected entry, or is 0 when no entry is selected.
    countLabel.image = countFormat.replace(game.placeholder0, rateText);
  }

  /** Fetches the worship state again on the next frame, then rebuilds the lists. */
  public final void refresh() {
    nextAction = 0;
  }
}
