/*
 * Edits two integers through a screen with two number fields and a close button. A button code
 * picks a field, and the next runTasks call opens a number input prefilled with that field's
 * value. Later calls wait for the input's confirm or cancel code, then return to the button state.
 * On update, the listener receives both values as a point's x and y. The constructor pushes a pak
 * cache layer and update pops it, so the two calls pair up.
 */
package m.cc.b.editor;

import app.anim.FadeAction;
import app.core.TextInputPlugin;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.GameState;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class InputScreen extends Group {
  @Override
  public final Widget findChild(Text key, boolean forceVisible) {
    return null;
  }

  public LayoutNode view;
  public TiledImageLayer valueFieldA;
  public TiledImageLayer valueFieldB;

  @Override
  public final Rect findById(int x) {
    return view.computeRect(x);
  }

  public Listener listener;

  public UiCache ticker;
  public int pendingAction;
  // The edit step asked for (-1: none) and the one being run.
  public int action = -1;
  public int state;
  @Override
  public final void update() {
    if (listener != null) {
      Point2 h = new Point2();
      h.x = valueA;
      h.y = valueB;
      listener.onComplete(h);
    }
    ticker.clear();
    updateChildren(this);
    game.pakCache.popLayer();
  }

  @Override
  public final void queueTask(Action action) {
    Widget.addTask(this, action);
  }

  public int valueB;

  @Override
  public final void addChild(Widget child, Action effect) {
    Group.addChild(this, child, effect);
  }

  public int selectedValue;
  public int valueA;

  public InputScreen() {
    GameState state = GameState.getInstance();
    state.pakCache.pushLayer();
    ticker = state.createUiCache();
  }

  @Override
  public final void draw(Canvas2 canvas) {
    view.posX = (short) originX(this);
    view.posY = (short) originY(this);
    int alpha = Canvas2.blend(opacity, pointerState);
    view.alpha = alpha;
    valueFieldA.image = Text.valueOf(valueA);
    valueFieldB.image = Text.valueOf(valueB);
    view.draw(canvas);
    drawChildren(this, canvas);
  }

  @Override
  public final void runTasks() {
    layoutChildren(this);
    // Reset on every pass and set to 57 only on the pass that closes the screen.
    pendingAction = -1;
    // entering an edit state opens the number input with the selected value
    if (action >= 0) {
      // Consuming action here means the input opens one pass after the tap, and an action of 0
      // drops back to the button state without opening anything.
      state = action;
      action = -1;
      switch (state) {
      case 1:
      case 2:
        new TextInputPlugin(1, true, Text.valueOf(selectedValue));
        break;
      default:
      }
    }
    switch (state) {
    case 0:
      // The view's frame result is read only in state 0, so while an edit waits for its input no
      // button code is acted on.
      switch (view.renderFrame()) {
      case 55:
        selectedValue = valueA;
        action = 1;
        break;
      case 56:
        selectedValue = valueB;
        action = 2;
        break;
      case 57:
        pendingAction = 57;
        FadeAction effect = new FadeAction();
        FadeAction.start(effect, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, effect);
        break;
      default:
      }
      break;
    case 1:
      switch (game.eventCode) {
      case 8:
        // An empty or non-numeric entry keeps the old value; the value is not clamped.
        try {
          // An entry of " 42 " is trimmed and stored as 42, while "4x" throws and leaves valueA as
          // it was.
          valueA = Integer.parseInt(((Text) game.eventData).trim().value);
        } catch (NumberFormatException e) {
        }
        // Clearing the shared event code stops the same confirm being read again on the next pass.
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
    case 2:
      switch (game.eventCode) {
      case 8:
        try {
          valueB = Integer.parseInt(((Text) game.eventData).trim().value);
        } catch (NumberFormatException e) {
        }
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
    }
    dispatchInput(this);
  }

  @Override
  public final void removeChild(Widget child, Action effect) {
    removeChild(this, child, effect);
  }
  @Override
  public final boolean hasPendingTasks() {
    return hasPending(this);
  }
}
