/*
 * Drives the boot screen as a state machine held in two inherited fields: height holds a requested
 * state, -1 when none, and width holds the current one. Each runTasks lays out children, applies
 * any pending request with its entry actions, runs the current state, then dispatches input. State
 * 1 creates a login scene wired to two BootCallback listeners, whose completion requests state 2
 * on success or state 0 on failure. State 2 records the logged-in user and switches to screen 13,
 * while the private onExit maps renderFrame results to a new login or to server selection.
 */
package app.flow.boot;

import app.scene3.LoadingScene;
import app.scene3.Scene;
import app.server.ServerSelectScreen;
import app.config.AppState;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BootState extends Group {
  public UiCache assets = game.createUiCache();
  public LayoutNode settings;
  public Scene loginScene;

  @Override
  public Widget findChild(final Text text, final boolean z) {
    return findChildAt(this, text, z);
  }

  @Override
  public Rect findById(final int i) {
    return null;
  }

  @Override
  public void update() {
    // Drops the scene made in state 1, so runTasks must not run again in state 1 after update
    // until state 1 is re-entered and loginScene is rebuilt.
    this.loginScene = null;
    this.assets.clear();
    updateChildren(this);
  }

  @Override
  public void queueTask(final Action action) {
    addTask(this, action);
  }

  @Override
  public void addChild(final Widget widget, final Action action) {
    addChild(this, widget, action);
  }

  @Override
  public void draw(final Canvas2 canvas2) {
    // The settings layout is moved to this group's origin every frame, so it follows the group,
    // and it is drawn before the children so they appear on top of it.
    this.settings.posX = (short) originX(this);
    this.settings.posY = (short) originY(this);
    this.settings.alpha = Canvas2.blend(this.opacity, this.pointerState);
    LoadingScene.updateProgress(this.settings);
    this.settings.draw(canvas2);
    drawChildren(this, canvas2);
  }

  @Override
  public void runTasks() {
    layoutChildren(this);
    // switch to a requested state first, then run the current one
    if (this.height >= 0) {
      this.width = this.height;
      // Clearing the request right away makes entry actions run once per request; a callback or
      // onExit that sets height during this frame is applied on the next frame.
      this.height = -1;
      switch (this.width) {
        case 0:
          this.settings.resourceId = 0;
          break;
        case 1:
          AppState appState = AppState.getInstance();
          this.settings.resourceId = 0;
          appState.enabled = false;
          game.login.event = null;
          game.loginPhase = 0;
          BootCallback onSuccess = new BootCallback();
          onSuccess.bind(this, 0);
          BootCallback onFailure = new BootCallback();
          onFailure.bind(this, 1);
          this.loginScene = Scene.create();
          // setCallbacks takes the success listener first: step 0 requests state 2 and step 1
          // requests state 0.
          this.loginScene.setCallbacks(onSuccess, onFailure);
          this.loginScene.hasPendingTasks();
          break;
        case 2:
          // Requires game.login.event to be set, as BootStep does for event code 70 before calling
          // its success listener.
          game.userId = game.login.event.userId;
          game.loginPhase = 1;
          game.settings.loginPassage = 2;
          game.screens.setScene(13, 0, true);
          break;
        default:
          break;
      }
    }
    switch (this.width) {
      case 0:
        onExit();
        break;
      case 1:
        this.loginScene.onExit();
        onExit();
        break;
      default:
        break;
    }
    dispatchInput(this);
  }

  @Override
  public void removeChild(final Widget widget, final Action action) {
    removeChild(this, widget, action);
  }

  @Override
  public boolean hasPendingTasks() {
    return hasPending(this);
  }

  private void onExit() {
    // A renderFrame result of 2 requests state 1, which starts a new login; 23 opens the server
    // selection screen; any other value changes nothing.
    switch (this.settings.renderFrame()) {
      case 2:
        this.height = 1;
        return;
      case 23:
        new ServerSelectScreen().initWidgets();
        return;
      default:
        return;
    }
  }
}
