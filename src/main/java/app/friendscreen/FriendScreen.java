/*
 * Shows one row in the list of friends who worshipped, bound to a FriendSlot that carries the
 * friend's user ID. setItem stores the slot and fills the row at once. The name and cost come from
 * the item store and the selected worship entry. The button's state follows checkEnterState, and
 * the background alternates with the row index. On each frame with a press, the touched zone
 * decides the action: zone 16 hands the slot to closeHandler and zone 13 opens a TipPopup for the
 * player. newCell builds further rows from a copy of the layout, sharing the same handlers.
 */
package app.friendscreen;

import engine.Actor;
import app.config.AppState;
import app.dialog.TileCell;
import app.friend2.WorshipStrings;
import app.layout2.FillLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

// List cell showing a friend's name, the worship experience text and an
// action button. Tapping area 13 opens a player popup.
public final class FriendScreen extends TileCell {
  /**
   * Each cell owns its own layout, copied in newCell.
   */
  public LayoutNode renderer;
  /**
   * Set only on the template cell that FriendPanel builds; cells from newCell leave it null, which
   * is why update checks it.
   */
  public UiCache listUi;
  public FriendSlot friendState;
  public Listener selectHandler;
  public Listener closeHandler;

  @Override
  public final void setItem(Actor item) {
    friendState = (FriendSlot) item;
    onShow();
  }

  @Override
  public final void onShow() {
    // Update the card with data for the current friendState.
    AppState app = AppState.getInstance();
    int slotH = screenY;

    // If the user has no record, the name, cost and background are left as they were, but the
    // button is still updated.
    PlayerInfo item = app.itemStore.getRecord(friendState.index);

    // Every row shows the same value, the selected entry's worshipExpFriend.
    Text inspectCost = Text.valueOf(game.friendData.current.worshipExpFriend);
    if (item != null) {
      TiledImageLayer nameLayer = (TiledImageLayer) renderer.findById(18);
      nameLayer.image = item.userName;

      Text costFmt = WorshipStrings.getWorshipText(587286).replace(game.placeholder0, inspectCost);
      TiledImageLayer costLayer = (TiledImageLayer) renderer.findById(19);
      costLayer.image = costFmt;

      FillLayer bgLayer = (FillLayer) renderer.findById(20);
      // The background shows only on rows with an even index.
      bgLayer.visible = MathUtil.equal(index % 2, 0);
    }

    GroupElement btn = (GroupElement) renderer.findById(16);
    int state = game.friendData.checkEnterState(friendState.index);
    // The button gets states only when the friend can be visited (0); codes -3, -4 and -5 turn
    // them off.
    btn.hasStates = MathUtil.equal(state, 0);
  }

  @Override
  public final void onHide() {
    // Nothing to clean up when the card is hidden.
  }

  @Override
  public final void onLayout(Canvas2 canvas, int width, int height) {
  }

  // Initialize the card with a layout node and callbacks.
  public final void init(LayoutNode layout, Listener onClose, Listener onSelect) {
    renderer = layout;
    closeHandler = onClose;
    selectHandler = onSelect;

    renderer.resourceId = 19;
    renderer.hasPendingTasks();
    // The cell size comes from the layout, and draw writes it back so the layout keeps that size.
    screenX = renderer.width2;
    screenY = renderer.height2;
  }

  @Override
  public final void draw(Canvas2 canvas) {
    renderer.posX = (short) Widget.originX(this);
    renderer.posY = (short) Widget.originY(this);
    renderer.width2 = (short) screenX;
    renderer.height2 = (short) screenY;
    renderer.alpha = Canvas2.blend(width, height);
    renderer.draw(canvas);
  }

  @Override
  public final Actor getItem() {
    // Return the friend slot associated with this cell.
    return friendState;
  }

  @Override
  public final boolean isTappable() {
    return false;
  }

  @Override
  public final void runTasks() {
    // The zone id that renderFrame returns is acted on only when a press happened this frame.
    int touchZone = renderer.renderFrame();
    if (Input.isPressed()) {
      switch (touchZone) {
      default:
        break;

      case 16:
        // Button: pass this friend to the handler.
        if (closeHandler != null) {
          // In FriendPanel this handler is the mode 3 WorshipCommand.
          closeHandler.onComplete(friendState);
        }
        break;

      case 13:
        // Avatar: show player info popup.
        Text idKey = Text.valueOf(friendState.index);
        // The record is looked up by the ID as text, so an unknown ID shows no popup.
        PlayerInfo player = (PlayerInfo) AppState.getInstance().itemStore.records.getViewByKey(idKey);
        if (player != null) {
          Rect bounds = renderer.computeRect(13);
          TipPopup popup = new TipPopup();
          // The popup is anchored to zone 13's rect.
          popup.showAt(player, bounds.x, bounds.y, bounds.width, bounds.height, 8);
        }
        break;
      }
    }
  }

  @Override
  public final TileCell newCell() {
    // Create a new cell from a copy of the current layout.
    LayoutNode childLayout = renderer.createCopy();
    FriendScreen cell = new FriendScreen();
    cell.init(childLayout, closeHandler, selectHandler);
    return cell;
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
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }

  @Override
  public final Rect findById(int id) {
    // Gives null for any id.
    return null;
  }

  @Override
  public final void queueTask(Action action) {
    Widget.addTask(this, action);
  }

  @Override
  public final void update() {
    if (listUi != null) {
      listUi.clear();
    }
    Group.updateChildren(this);
  }

  @Override
  public final Widget findChild(Text key, boolean flag) {
    return Group.findChildAt(this, key, flag);
  }
}
