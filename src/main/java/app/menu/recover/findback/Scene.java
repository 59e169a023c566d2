/*
 * Runs a login screen as a three-state machine driven by runTasks: state 0 waits on the view,
 * state 1 runs a Transition that starts the platform login, and state 2 stores the user id and
 * switches screens. A state change is requested by writing nextState and takes effect at the start
 * of the next runTasks call, which also runs that state's entry step once. The Transition reports
 * success or failure through SceneCallback objects bound to this scene. When zoneId is 9,
 * updateStep starts login directly and moves to state 2 once the platform reports a login.
 */
package app.menu.recover.findback;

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
   * Dropping the transition here means the zoneId 9 branch of updateStep, which checks transition
   * for null, stops reaching its secondary listener until state 1 is entered again.
   */
  @Override public void update() {
    transition = null;
    state.clear();
    updateChildren(this);
  }

  /**
   * Reacts to the view's current render frame value; it is called once per runTasks in states 0
   * and 1, and its state changes go through nextState, so they land on the next tick.
   */
  private void updateStep() {
    switch (game.zoneId) {
      case 9: {
        // Frame value 2 restarts login in place: the stored event and stage are cleared before
        // calling the platform, so the check below waits for a new event instead of an old one.
        if (view.renderFrame() == 2) {
          game.login.event = null;
          game.loginStage = 0;
          game.platform.login();
        }
        // Example: once the platform reports logged in and an event is stored, the next runTasks
        // enters state 2, which reads login.event.userId.
        if (game.platform.isLoggedIn() && game.login.event != null) nextState = 2;
        // transition is null until state 1 has run since the last update call, so it is checked
        // first.
        if (game.eventCode == 71 && transition != null && transition.secondary != null) transition.secondary.onComplete(null);
        break;
      }
      default: {
        // Outside zone 9, frame value 2 starts the Transition-based login through state 1, and 23
        // builds a ServerSelectScreen and initialises its widgets.
        switch (view.renderFrame()) {
          case 2: nextState = 1; break;
          case 23: {
            ServerSelectScreen scr = new ServerSelectScreen();
            scr.initWidgets();
            break;
          }
        }
      }
    }
  }

  /**
   * The view is moved to this widget's origin and given an alpha blended from opacity and pointer
   * state, then drawn before the children so they appear on top.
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
    // Both state fields default to 0, so the first call enters state 0 and runs its entry step.
    if (nextState >= 0) {
      curState = nextState;
      nextState = -1;
      switch (curState) {
        case 0: {
          view.resourceId = 0x0;
          Text dialog = new Text("FindbackButton");
          GroupElement homeBtn = (GroupElement)view.findById(23);
          // Element 23 is hidden when the platform matches the text key and shown otherwise.
          homeBtn.visible = !game.platform.matchesAny(dialog);
          break;
        }
        case 1: {
          AppState appState = AppState.getInstance();
          view.resourceId = 0x0;
          Text dialog = new Text("FindbackButton");
          GroupElement homeBtn = (GroupElement)view.findById(23);
          homeBtn.visible = !game.platform.matchesAny(dialog);
          homeBtn.visible = true;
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
          // Arms the transition by setting its pending code to 1; the per-state switch below runs
          // in this same call, so onExit promotes that code and calls platform login at once.
          transition.hasPendingTasks();
          break;
        }
        case 2: {
          // Requires login.event to be non-null; the requests for state 2 shown here are made only
          // after an event is stored.
          game.userId = game.login.event.userId;
          if (game.login.event.loginType != 2) game.settings.saveLoginValue = 0;
          game.loginStage = 1;
          game.settings.loginPassage = 2;
          game.screens.setScene(13,0,true);
          break;
        }
      }
    }
    switch (curState) {
      case 0: { updateStep(); break; }
      // The transition is polled before updateStep, so a callback it fires can set nextState and
      // updateStep can still replace that value in the same tick when the frame value is 2.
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
