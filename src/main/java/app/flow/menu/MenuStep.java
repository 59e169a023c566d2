/*
 * Shows a zone-specific login or registration screen and reports its outcome through the same
 * requested and current state pair as BootStep: lastArg holds a requested state, -1 when none, and
 * lastCode holds the current one. hasPendingTasks requests state 1, and the next onExit builds the
 * screen for state.zoneId and starts its slide action. Later onExit calls poll that screen's width
 * until it reaches 3 or 4, which request state 2 or state 0. The caller reads these end states
 * through update and runTasks.
 */
package app.flow.menu;

import app.anim.BoundsAction;
import app.scene3.Scene;
import app.login.LoginScene;
import m.ar.b.register.RegisterScene;
import app.loader.AppLoader;
import app.config.GameState;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MenuStep extends Scene {
  /**
   * Only the field matching the zone at entry is set; the others stay null or still hold a screen
   * built for an earlier zone.
   */
  public RegisterScene registerScreen;
  public LoginScene loginScreen;
  public app.account.register.RegisterScene altRegisterScreen;
  public app.account.login.LoginScene altLoginScreen;

  public MenuStep() {
    this.state = GameState.getInstance();
  }

  @Override
  public void setCallbacks(Listener success, Listener failure) {
    this.primary = success;
    this.secondary = failure;
  }

  /**
   * True once the screen has finished with width 3 and a later onExit has applied the requested
   * state 2.
   */
  @Override
  public boolean update() {
    return MathUtil.equal(this.lastCode, 2);
  }

  @Override
  public boolean runTasks() {
    return MathUtil.equal(this.lastCode, 0);
  }

  @Override
  public void hasPendingTasks() {
    this.lastArg = 1;
  }

  @Override
  public void onExit() {
    // lastArg holds a requested state, -1 when none is pending
    if (this.lastArg != -1) {
      this.lastCode = this.lastArg;
      this.lastArg = -1;
      switch (this.lastCode) {
        case 1:
          switch (this.state.zoneId) {
            // Zone 4 builds a RegisterScene, zones 15 and 26 build the account login and register
            // scenes, and every other zone builds the default LoginScene. Each path loads screen
            // 4, creates view 4 and takes its size from the view's width2 and height2.
            case 4: {
              this.registerScreen = new RegisterScene();
              RegisterScene registerScene = this.registerScreen;
              registerScene.confirmHandler = null;
              registerScene.backHandler = null;
              registerScene.height = 0;
              registerScene.loader.loadScreen(4, -1);
              registerScene.layout = registerScene.loader.createView(4);
              registerScene.layout.resourceId = 4;
              // The size is read only after resourceId is chosen and hasPendingTasks has run on
              // the view, and every branch keeps this order.
              registerScene.layout.hasPendingTasks();
              registerScene.screenX = registerScene.layout.width2;
              registerScene.screenY = registerScene.layout.height2;
              BoundsAction slideIn = new BoundsAction();
              // Centers the scene on the scaled screen. For example, a scaled width of 800 and a
              // screenX of 600 give centerX = (800 - 600) / 2 = 100.
              int centerX = (ScreenMetrics.getScaledWidth() - registerScene.screenX) / 2;
              int centerY = (ScreenMetrics.getScaledHeight() - registerScene.screenY) / 2;
              // The two coordinate sets passed here are (centerX, -screenY) and (centerX,
              // centerY), both with the scene's own size, so the first box sits wholly above y =
              // 0.
              BoundsAction.start(slideIn, registerScene, false, 6, centerX, (-registerScene.screenY), registerScene.screenX, registerScene.screenY, centerX, centerY, registerScene.screenX, registerScene.screenY);
              Widget.beginInteraction(registerScene, slideIn, 0, 0, registerScene.screenX, registerScene.screenY);
              break;
            }
            case 15: {
              this.altLoginScreen = new app.account.login.LoginScene();
              app.account.login.LoginScene altLoginScene = this.altLoginScreen;
              altLoginScene.firstLayer = null;
              altLoginScene.secondLayer = null;
              altLoginScene.height = 0;
              altLoginScene.store.loadScreen(4, -1);
              altLoginScene.view = altLoginScene.store.createView(4);
              altLoginScene.view.resourceId = 4;
              altLoginScene.view.hasPendingTasks();
              altLoginScene.screenX = altLoginScene.view.width2;
              altLoginScene.screenY = altLoginScene.view.height2;
              BoundsAction slideIn = new BoundsAction();
              int centerX = (ScreenMetrics.getScaledWidth() - altLoginScene.screenX) / 2;
              int centerY = (ScreenMetrics.getScaledHeight() - altLoginScene.screenY) / 2;
              BoundsAction.start(slideIn, altLoginScene, false, 6, centerX, (-altLoginScene.screenY), altLoginScene.screenX, altLoginScene.screenY, centerX, centerY, altLoginScene.screenX, altLoginScene.screenY);
              Widget.beginInteraction(altLoginScene, slideIn, 0, 0, altLoginScene.screenX, altLoginScene.screenY);
              break;
            }
            case 26: {
              this.altRegisterScreen = new app.account.register.RegisterScene();
              app.account.register.RegisterScene altRegisterScene = this.altRegisterScreen;
              altRegisterScene.firstLayer = null;
              altRegisterScene.secondLayer = null;
              altRegisterScene.height = 0;
              altRegisterScene.store.loadScreen(4, -1);
              altRegisterScene.view = altRegisterScene.store.createView(4);
              altRegisterScene.view.resourceId = 4;
              altRegisterScene.view.hasPendingTasks();
              altRegisterScene.screenX = altRegisterScene.view.width2;
              altRegisterScene.screenY = altRegisterScene.view.height2;
              BoundsAction slideIn = new BoundsAction();
              int centerX = (ScreenMetrics.getScaledWidth() - altRegisterScene.screenX) / 2;
              int centerY = (ScreenMetrics.getScaledHeight() - altRegisterScene.screenY) / 2;
              BoundsAction.start(slideIn, altRegisterScene, false, 6, centerX, (-altRegisterScene.screenY), altRegisterScene.screenX, altRegisterScene.screenY, centerX, centerY, altRegisterScene.screenX, altRegisterScene.screenY);
              Widget.beginInteraction(altRegisterScene, slideIn, 0, 0, altRegisterScene.screenX, altRegisterScene.screenY);
              break;
            }
            default: {
              this.loginScreen = new LoginScene();
              LoginScene loginScene = this.loginScreen;
              loginScene.panel = null;
              loginScene.secondPanel = null;
              // The default login screen gets a new AppLoader as a child, which is placed below
              // using the layout's rect 15.
              loginScene.scroller = new AppLoader();
              Group.addChild(loginScene, loginScene.scroller, null);
              loginScene.height = 0;
              loginScene.profile.loadScreen(4, -1);
              loginScene.layout = loginScene.profile.createView(4);
              // landscape and portrait use different layouts
              if (loginScene.screenX > loginScene.screenY) {
                loginScene.layout.resourceId = 0;
                loginScene.layout.hasPendingTasks();
                Rect computeRect = loginScene.layout.computeRect(15);
                // In landscape, all four values of rect 15 go to the scroller; in portrait, only
                // its left edge and width are set.
                Widget.setBounds(loginScene.scroller, computeRect.x, computeRect.y, computeRect.width, computeRect.height);
              } else {
                loginScene.layout.resourceId = 3;
                loginScene.layout.hasPendingTasks();
                Rect computeRect2 = loginScene.layout.computeRect(15);
                loginScene.scroller.left = computeRect2.x;
                loginScene.scroller.screenX = computeRect2.width;
              }
              loginScene.screenX = loginScene.layout.width2;
              loginScene.screenY = loginScene.layout.height2;
              BoundsAction slideIn = new BoundsAction();
              int centerX = (ScreenMetrics.getScaledWidth() - loginScene.screenX) / 2;
              int centerY = (ScreenMetrics.getScaledHeight() - loginScene.screenY) / 2;
              if (loginScene.screenX > loginScene.screenY) {
                BoundsAction.start(slideIn, loginScene, false, 6, centerX, (-loginScene.screenY), loginScene.screenX, loginScene.screenY, centerX, centerY, loginScene.screenX, loginScene.screenY);
              } else {
                // Portrait uses (screenX, 0) as the first position and (0, 0) as the second,
                // instead of the centered pair. For example, with a screenX of 480 the first x is
                // 480.
                BoundsAction.start(slideIn, loginScene, false, 6, loginScene.screenX, 0, loginScene.screenX, loginScene.screenY, 0, 0, loginScene.screenX, loginScene.screenY);
              }
              Widget.beginInteraction(loginScene, slideIn, 0, 0, loginScene.screenX, loginScene.screenY);
              break;
            }
          }
      }
    }
    // State 1 polls the screen built for the current zone, so zoneId must not change between entry
    // and polling, because the other screen fields may be null. Widths 3 and 4 both finish the
    // screen with its own call and then request state 2 or 0, which the next onExit applies; any
    // other width keeps the step in state 1.
    switch (this.lastCode) {
      case 1:
        switch (this.state.zoneId) {
          case 4:
            switch (this.registerScreen.width) {
              case 3:
                this.registerScreen.sendRequest();
                this.lastArg = 2;
                return;
              case 4:
                this.registerScreen.sendRequest();
                this.lastArg = 0;
                return;
              default:
                return;
            }
          case 15:
            switch (this.altLoginScreen.width) {
              case 3:
                this.altLoginScreen.pushTransition();
                this.lastArg = 2;
                return;
              case 4:
                this.altLoginScreen.pushTransition();
                this.lastArg = 0;
                return;
              default:
                return;
            }
          case 26:
            switch (this.altRegisterScreen.width) {
              case 3:
                this.altRegisterScreen.pushTransition();
                this.lastArg = 2;
                return;
              case 4:
                this.altRegisterScreen.pushTransition();
                this.lastArg = 0;
                return;
              default:
                return;
            }
          default:
            // This branch polls loginScreen, so it covers every zone other than 4, 15 and 26,
            // matching the entry switch.
            switch (this.loginScreen.width) {
              case 3:
                this.loginScreen.updateScroll();
                this.lastArg = 2;
                return;
              case 4:
                this.loginScreen.updateScroll();
                this.lastArg = 0;
                return;
              default:
                return;
            }
        }
      default:
    }
  }
}
