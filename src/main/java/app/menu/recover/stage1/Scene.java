/*
 * Runs a login screen as a three-state machine driven by runTasks: state 0 waits on the view,
 * state 1 runs a Transition that starts the platform login, and state 2 stores the user id and
 * switches screens. A state change is written to nextState and applied, with its one-time entry
 * step, at the start of the next runTasks call. The Transition reports success or failure through
 * SceneCallback objects that set nextState on this scene.
 */
package app.menu.recover.stage1;

import app.scene3.LoadingScene;
import app.server.ServerSelectScreen;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.config.AppState;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class Scene extends Group {
  /**
   * Clears the transition and the UI cache before updating children.
   */
  @Override public void update() {
    transition = null;
    state.clear();
    updateChildren(this);
  }

  /**
   * Called once per runTasks in states 0 and 1; frame value 2 requests state 1, and 23 builds a
   * ServerSelectScreen and initialises its widgets.
   */
  private void updateStep() {
    switch (view.renderFrame()) {
      case 2: nextState = 1; break;
      case 23: {
        ServerSelectScreen scr = new ServerSelectScreen();
        scr.initWidgets();
        break;
      }
    }
  }

  /**
   * The view is placed at this widget's origin with blended alpha, then drawn before the children
   * so they appear on top.
   */
  @Override public void draw(Canvas2 canvas) {
    view.posX = (short)Widget.originX(this);
    view.posY = (short)Widget.originY(this);
    view.alpha = Canvas2.blend(opacity,pointerState);
    LoadingScene.updateProgress(view);
    view.draw(canvas);
    drawChildren(this,canvas);
  }

  @Override public void queueTask(Action a) { Widget.addTask(this,a); }
  @Override public boolean hasPendingTasks() { return Widget.hasPending(this); }

  @Override public void runTasks() {
    layoutChildren(this);
    // Both state fields default to 0, so the first call enters state 0.
    if (nextState >= 0) {
      curState = nextState;
      nextState = -1;
      switch (curState) {
        case 0: {
          view.resourceId = 0x0;
          ((GroupElement)view.findById(23)).visible = true;
          break;
        }
        case 1: {
          AppState appState = AppState.getInstance();
          view.resourceId = 0x0;
          ((GroupElement)view.findById(23)).visible = true;
          // Clearing the stored event and stage on entry means only an event arriving after this
          // point can complete the flow.
          appState.enabled = false;
          game.login.event = null;
          game.loginStage = 0;

          SceneCallback closeQueue = new SceneCallback();
          closeQueue.bind(this,0);
          SceneCallback closeHome = new SceneCallback();
          closeHome.bind(this,1);

          transition = new Transition();
          transition.setCallbacks(closeQueue, closeHome);
          // Sets the transition's pending code to 1; the switch below runs onExit in this same
          // call, so login starts at once.
          transition.hasPendingTasks();
          break;
        }
        case 2: {
          // Requires login.event to be non-null; state 2 is requested through the success
          // callback, which runs only after the transition stores an event.
          game.userId = game.login.event.userId;
          game.loginStage = 1;
          game.settings.loginPassage = 2;
          game.screens.setScene(13,0,true);
          break;
        }
      }
    }
    switch (curState) {
      case 0: { updateStep(); break; }
      // onExit runs before updateStep, so a frame value of 2 in the same tick replaces a nextState
      // that a callback just set.
      case 1: { transition.onExit(); updateStep(); break; }
    }
    dispatchInput(this);
  }

  @Override public void addChild(Widget w, Action a) { addChild(this,w,a); }
  @Override public void removeChild(Widget w, Action a) { removeChild(this,w,a); }

  @Override public Widget findChild(Text key, boolean recursive) { return findChildAt(this,key,recursive); }
  @Override public Rect findById(int elementId) { return null; }

  public UiCache state = game.createUiCache();
  /**
   * Null until state 1 is entered, and null again after each update() call.
   */
  public Transition transition;
  public LayoutNode view;
  // The scene's state, and the one it enters on its next tick (-1 none).
  public int curState;
  public int nextState;
}
