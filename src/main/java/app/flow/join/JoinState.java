/*
 * Runs a login screen as a step machine that runTasks advances each frame. Step 0 waits on the
 * session layout, step 1 also starts and polls a controller scene, and step 2 records the user and
 * changes scene. applyState or the JoinListener callbacks queue a step in pendingStep, and
 * runTasks consumes it at its start. The shared game object carries the login event and connection
 * state from one step to the next.
 */
package app.flow.join;

import app.config.AppState;

import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.scene3.LoadingScene;
import app.scene3.Scene;

import app.server.ServerSelectScreen;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class JoinState extends Group {
  public UiCache helper;
  public LayoutNode session;
  public Scene controller;
  /**
   * Step queued for the next runTasks pass, or -1 when none is queued. Java starts it at 0, so the
   * first pass enters step 0.
   */
  public int pendingStep;
  public int currentStep;

  public JoinState() {
    this.helper = game.createUiCache();
  }

  private void applyState() {
    // result 2 moves on to step 1; 23 opens the server selection screen
    switch (this.session.renderFrame()) {
      case 2:
        pendingStep = 1;
        break;
      case 23:
        new ServerSelectScreen().initWidgets();
        break;
    }
  }

  @Override
  public final Widget findChild(Text name, boolean deep) {
    return Group.findChildAt(this, name, deep);
  }

  @Override
  public final Rect findById(int id) {
    return null;
  }

  @Override
  public final void update() {
    controller = null;
    helper.clear();
    Group.updateChildren(this);
  }

  @Override
  public final void queueTask(Action task) {
    Widget.addTask(this, task);
  }

  @Override
  public final void addChild(Widget child, Action task) {
    Group.addChild(this, child, task);
  }

  @Override
  public final void draw(Canvas2 g) {
    this.session.posX = (short)Widget.originX(this);
    this.session.posY = (short)Widget.originY(this);
    session.alpha = Canvas2.blend(this.opacity, this.pointerState);
    LoadingScene.updateProgress(session);
    session.draw(g);
    Group.drawChildren(this, g);
  }

  @Override
  public final void runTasks() {
    Group.layoutChildren(this);
    // A queued step is copied into currentStep and cleared to -1, so its setup runs only once. A
    // step queued during this pass by a callback or by the layout takes effect on the next pass.
    if(this.pendingStep >= 0) {
      this.currentStep = this.pendingStep;
      this.pendingStep = -1;
      switch(this.currentStep) {
        case 1:
        AppState config;

          // Clears the old login event before starting the controller. Step 2 dereferences
          // game.login.event, so it depends on the controller storing a new event before it calls
          // the success listener.
          config = AppState.getInstance();
          this.session.resourceId = 0;
          config.enabled = false;
          game.login.event = null;
          game.connectState = 0;
          JoinListener exitListener = new JoinListener();
          exitListener.bind(this, 0);
          JoinListener conflictListener = new JoinListener();
          conflictListener.bind(this, 1);
          this.controller = Scene.create();
          this.controller.setCallbacks(exitListener, conflictListener);
          // The per-frame switch below calls onExit in this same pass, so the freshly started
          // controller is polled at once.
          this.controller.hasPendingTasks();
          break;

        case 2:
          game.userId = game.login.event.userId;
          if(game.login.event.loginType != 2) {
            game.settings.saveLoginValue = 0;
          }
          game.connectState = 1;
          game.settings.loginPassage = 2;
          game.screens.setScene(13, 0, true);
          break;

        case 0:
          // Step 0 is both the starting step and the step a failure callback returns to.
          this.session.resourceId = 0;
          this.session.findById(23).visible = false;
          break;
      }
    }
    // Runs on every pass for the current step: step 1 polls the controller and then the layout,
    // step 0 polls only the layout, and step 2 has no per-frame work.
    switch(this.currentStep) {
      case 1:
        this.controller.onExit();
        applyState();
        break;

      case 0:
        applyState();
    }
    Group.dispatchInput(this);
  }

  @Override
  public final void removeChild(Widget child, Action task) {
    Group.removeChild(this, child, task);
  }

  @Override
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }
}
