/*
 * Runs the menu screen as a state machine in two inherited fields, the same scheme BootState uses:
 * height holds a requested state, -1 when none, and width the current one. Each runTasks lays out
 * children, applies a pending request with its entry actions, runs the current state and
 * dispatches input. State 0 routes by the saved login passage, state 1 maps renderFrame results to
 * states, state 2 drives the step scene, states 3 and 4 record a passage, and state 6 opens screen
 * 13. Requests made while a state runs take effect on the next frame.
 */
package app.flow.menu;

import app.scene3.LoadingScene;
import app.scene3.Scene;
import app.text.StringTable;
import app.server.ServerSelectScreen;
import app.config.AppState;
import app.dialog.GameDialog;
import ads.AdShower;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import platform.sdk.LoginEvent;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MenuState extends Group {
  public UiCache assets = game.createUiCache();
  public LayoutNode settings;
  /**
   * Created once with this object and never replaced; each entry into state 2 restarts the same
   * scene through hasPendingTasks.
   */
  public Scene step = Scene.create();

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
      this.height = -1;
      switch (this.width) {
        case 0:
          this.settings.resourceId = 0;
          // Element 2 is shown only for zones 15 and 26, and the cast requires findById(2) to
          // return a GroupElement.
          GroupElement element = (GroupElement) this.settings.findById(2);
          switch (game.zoneId) {
            case 15:
            case 26:
              element.visible = true;
              break;
            default:
              element.visible = false;
              break;
          }
          break;
        case 1:
          switch (game.zoneId) {
            case 0:
              this.settings.resourceId = 35;
              break;
            case 4:
              this.settings.resourceId = 36;
              break;
            case 15:
              this.settings.resourceId = 0;
              ((GroupElement) this.settings.findById(2)).visible = true;
              break;
            case 26:
              this.settings.resourceId = 0;
              ((GroupElement) this.settings.findById(2)).visible = true;
              break;
            default:
              break;
          }
          break;
        case 2:
          this.settings.resourceId = 0;
          this.step.hasPendingTasks();
          ((GroupElement) this.settings.findById(2)).visible = false;
          break;
        case 3:
          game.settings.loginPassage = 1;
          game.settings.save();
          this.height = 6;
          break;
        case 4:
          AdShower.showAd();
          // Clears any earlier event so that state 4 reacts only to a code 50 or 51 that arrives
          // after the ad is shown.
          game.eventCode = -1;
          break;
        case 6:
          game.userId = Text.valueOf(game.player.userId);
          game.screens.setScene(13, 0, true);
          break;
        default:
          break;
      }
    }
    switch (this.width) {
      case 0:
        // AppState.paused is set by BootStep after a failed login in login phase 1 or 2, and it
        // sends the flow to the menu whatever passage is saved.
        if (AppState.getInstance().paused) {
          this.height = 1;
          break;
        }
        // The saved passage resumes the flow: 0 goes to the menu, 1 to state 3, 2 to the login
        // step, and 3 to the ad state. For example, a saved 1 goes to state 3 on the next frame,
        // which requests 6, and screen 13 opens on the frame after that.
        switch (game.settings.loginPassage) {
          case 0:
            this.height = 1;
            break;
          case 1:
            this.height = 3;
            break;
          case 2:
            this.height = 2;
            break;
          case 3:
            this.height = 4;
            break;
          default:
            break;
        }
        break;
      case 1:
        // Results 2, 17 and 21 lead to the login step, 16 and 19 to state 3, and 18 to the ad
        // state, each after sound 0; 23, 24 and 26 open server selection without changing state.
        switch (this.settings.renderFrame()) {
          case 2:
          case 17:
          case 21:
            game.sound.play(0);
            this.height = 2;
            break;
          case 16:
          case 19:
            game.sound.play(0);
            this.height = 3;
            break;
          case 18:
            game.sound.play(0);
            this.height = 4;
            break;
          case 23:
          case 24:
          case 26:
            new ServerSelectScreen().initWidgets();
            break;
          default:
            break;
        }
        break;
      case 2:
        this.step.onExit();
        // The step is advanced first so that a result it set is applied before polling. update
        // marks success, which saves passage 2 and requests state 6, and runTasks marks failure,
        // which returns to the menu.
        if (this.step.update()) {
          game.settings.loginPassage = 2;
          game.settings.save();
          this.height = 6;
        } else if (this.step.runTasks()) {
          this.height = 1;
        }
        break;
      case 4:
        switch (game.eventCode) {
          case 50:
            // Event 50 carries the LoginEvent that is stored before passage 3 is saved, while
            // event 51 shows a dialog and goes back to the menu.
            game.login.event = (LoginEvent) game.eventData;
            game.settings.loginPassage = 3;
            game.settings.save();
            this.height = 6;
            break;
          case 51:
            Text title = StringTable.lookup(259590);
            Text message = StringTable.lookup(259576);
            new GameDialog().showWithListener(title, message, 6, null);
            this.height = 1;
            break;
          default:
            break;
        }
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
}
