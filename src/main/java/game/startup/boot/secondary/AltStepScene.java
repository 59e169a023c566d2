/*
 * Startup step that waits for a network connection and then initializes the platform SDK, behaving
 * just like StepScene but paired with AltStepListener. The first runTasks call pushes a pak layer
 * and builds view 9 at full-screen size. Because pendingStep starts at Java's default 0, step 0 is
 * entered on that same call. Online, step 1 is queued. Offline, a dialog appears whose two
 * listeners both queue step 0 again, so the online check repeats. Step 1 shows resource 1, starts
 * platform initialization and polls readiness every frame before opening scene 1.
 */
package game.startup.boot.secondary;

import app.config.GameState;
import app.dialog.GameDialog;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Clock;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.net.DownloadWorker;
import platform.sdk.PlatformBase;
import app.scene3.LoadingScene;
import app.model3.SoundManager;
import game.startup.text.StringTable;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class AltStepScene extends Scene
{
 public boolean loaded;
 public int currentStep;
 /**
  * -1 means nothing is queued; its default of 0 makes the first call enter step 0.
  */
 public int pendingStep;
 public LayoutNode stage;
 public UiCache renderer;

 @Override
 public void draw(Canvas2 canvas2)
 {
     if (loaded)
     {
         LoadingScene.updateProgress(stage);
         stage.draw(canvas2);

         GameState.drawHeader(canvas2);
     }
 }

 @Override
 public void update()
 {
     renderer.clear();
     Group.updateChildren(this);
     game.pakCache.popLayer();
 }

 @Override
 public void runTasks()
 {
     if (!loaded)
     {
         loaded = true;
         game.pakCache.pushLayer();

         renderer = game.createUiCache();
         renderer.loadScreen(9, -1);

         stage = renderer.createView(9);
         stage.setBounds(0, 0, screenX, screenY);

         SoundManager soundManager = game.sound;
         Clock.update();
     }

     if (pendingStep != -1)
     {
         // The queued step is taken and cleared, so entry work such as showing the dialog happens
         // once for each queueing.
         currentStep = pendingStep;
         pendingStep = -1;

         switch (currentStep)
         {
         case 0:
         {
             stage.resourceId = 0;

             if (DownloadWorker.isOnline())
             {
                 // The next runTasks call enters step 1.
                 pendingStep = 1;
             }
             else
             {
                 // Two listeners with statuses 0 and 1. Whichever button finishes, step 0 is
                 // queued and the online check runs again.
                 AltStepListener onClick = new AltStepListener();
                 onClick.bind(this, 0);

                 AltStepListener onCancel = new AltStepListener();
                 onCancel.bind(this, 1);

                 Text OK = StringTable.lookupString(547194);
                 Text cancel = StringTable.lookupString(547193);

                 new GameDialog().showWithListeners(OK, cancel, 6, onClick, onCancel);
             }
         }
         break;
         case 1:
             stage.resourceId = 1;
             PlatformBase platform = game.platform;
             // Only starts initialization; completion is polled in the per-frame switch below.
             PlatformBase.initialize();
             break;
         }
     }

     switch (currentStep)
     {
     case 1:
         // Runs every frame in step 1, and the scene switch happens only once the platform is
         // initialized.
         if (game.platform.isInitialized())
         {
             game.screens.setScene(1, 0, true);
         }
         break;
     }
 }

 @Override
 public Rect findById(int elementId)
 {
     return null;
 }

 @Override
 public void queueTask(Action task)
 {
     Widget.addTask(this, task);
 }

 @Override
 public void addChild(Widget child, Action relative)
 {
     Group.addChild(this, child, relative);
 }

 @Override
 public void removeChild(Widget child, Action relative)
 {
     Group.removeChild(this, child, relative);
 }

 @Override
 public Widget findChild(Text name, boolean recursive)
 {
     return Group.findChildAt(this, name, recursive);
 }

 @Override
 public boolean hasPendingTasks()
 {
     return Widget.hasPending(this);
 }

 /**
  * Stubs: no frame actor, no navigation or skipping, no content handling, and isEnabled always
  * reports -1.
  */
 @Override
 public Actor renderFrame()
 {
     return null;
 }

 @Override
 public boolean canGoBack()
 {
     return false;
 }

 @Override
 public boolean canGoForward()
 {
     return false;
 }

 @Override
 public boolean canSkip()
 {
     return false;
 }

 @Override
 public void createCopy()
 {
 }

 @Override
 public int isEnabled()
 {
     return -1;
 }

 @Override
 public void setContent(Actor content)
 {
 }

 @Override
 public boolean isLocked()
 {
     return false;
 }
}
