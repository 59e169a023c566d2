/*
 * Runs a menu screen whose buttons set a level state, close the screen with a fade, and pass
 * control on through listeners. showMenu must run before draw or runTasks, since it creates the
 * view they use. runTasks reads the view's tap code on each pass and picks the outcome, and update
 * then tells the listener chosen by levelState. The constructor pushes a pak cache layer and
 * update pops it.
 */
package m.cc.b.game;

import app.anim.FadeAction;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class GameScreen extends Group {
  @Override
  public final Widget findChild(Text key, boolean forceVisible) {
    return findChildAt(this, key, forceVisible);
  }

  public Listener shopScreen;

  public Listener menuScreen;
  public int levelState;

  public Listener editorScreen;
  /**
   * Fades the screen from 255 down to 0 and hands it, with that effect, to the dialog manager.
   */
  private void showDialog() {
    FadeAction effect = new FadeAction();
    FadeAction.start(effect, this, true, 6, 255, 0);
    app.dialog.DialogManager.show(this, effect);
  }

  @Override
  public final Rect findById(int x) {
    return null;
  }

  public UiCache ticker;

  @Override
  public final void update() {
    ticker.clear();
    updateChildren(this);
    game.pakCache.popLayer();
    // Codes 9, 31 and 87 go to the menu listener and 64 goes to the editor listener. Any other
    // levelState notifies no one, and the shop path leaves levelState as it was.
    switch (levelState) {
    case 9:
    case 31:
    case 87:
      if (menuScreen != null)
      {
        menuScreen.onComplete(null);
      }
      break;
    case 64:
      if (editorScreen != null)
      {
        editorScreen.onComplete(null);
      }
    }
  }

  @Override
  public final void queueTask(Action task) {
    Widget.addTask(this, task);
  }

  public LayoutNode view;

  public final void showMenu(Listener listener) {
    menuScreen = listener;
    ticker.loadScreen(106, -1);
    view = ticker.createView(106);
    view.resourceId = 50;
    view.setBounds(0, 0, screenX, screenY);
    FadeAction effect2 = new FadeAction();
    // A fade-in from 0 to 255, the reverse of the closing fade.
    FadeAction.start(effect2, this, false, 6, 0, 255);
    Widget.beginInteraction(this, effect2, 0, 0, view.width2, view.height2);
  }

  @Override
  public final void addChild(Widget child, Action effect) {
    addChild(this, child, effect);
  }

  @Override
  public final void draw(Canvas2 canvas) {
    int fade = Canvas2.blend(opacity, pointerState);
    view.posX = (short) Widget.originX(this);
    view.posY = (short) Widget.originY(this);
    view.alpha = fade;
    view.draw(canvas);
    drawChildren(this, canvas);
  }

  public GameScreen() {
    game.pakCache.pushLayer();
    ticker = game.createUiCache();
  }

  public GroupElement hudPanel;
  public GroupElement infoPanel;

  @Override
  public final void runTasks() {
    layoutChildren(this);
    switch (view.renderFrame()) {
    case 9:
      levelState = 9;
      showDialog();
      game.sound.play(0);
      break;
    case 31:
    // Codes 31 and 76 lead to the same outcome and both store 31.
    case 76:
      levelState = 31;
      showDialog();
      game.sound.play(0);
      break;
    case 64:
      game.sound.play(0);
      // A value of counter 603 above zero takes the editor path first. Otherwise the shop opens
      // when gold covers getThirdCost. When neither holds, a sound plays and a message dialog
      // shows the name for 22050 while the screen stays open. With no shop listener the screen
      // also stays open.
      if (game.treasure.getCounter(603) > 0)
      {
        levelState = 64;
        showDialog();
        break;
      }
      if (game.treasure.getThirdCost() <= game.getGold())
      {
        if (shopScreen != null)
        {
          shopScreen.onComplete(null);
          showDialog();
        }
        break;
      }
      game.sound.play(13);
      Text text = NameResolver.nameOf(22050);
      MatchScreen dialog = new MatchScreen();
      dialog.castSpell(text, 6, 1, null);
      break;
    case 87:
      levelState = 87;
      showDialog();
      game.sound.play(0);
      break;
    default:
    }
    Group.dispatchInput(this);
  }
  @Override
  public final void removeChild(Widget child, Action effect) {
    Group.removeChild(this, child, effect);
  }
  @Override
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }
}
