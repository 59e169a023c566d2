/*
 * Prepares the save cache and then runs the startup step that loads the language texts and opens
 * the next scene. The constructor makes sure the cached save begins with version marker 1, then
 * queues step 3. The first runTasks call builds the UI: it pushes a pak layer, creates the UiCache
 * and lays view 9 over the whole screen. Later calls take any queued step once and then run that
 * step's per-frame work. draw stays empty until loaded is set, and update relies on renderer,
 * which runTasks assigns.
 */
package game.startup.boot;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Clock;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.resource.loader.ResourceBuffer;
import app.scene3.LoadingScene;
import app.model3.SoundManager;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class SaveScene extends Scene
{
    /**
     * Set on the first runTasks call, which builds the UI; draw shows nothing until then.
     */
    public boolean loaded;
    public int currentStep;
    /**
     * Step to enter on the next runTasks call, or -1 when none is queued. Its entry work runs
     * once, and currentStep then keeps the per-frame work going.
     */
    public int pendingStep;
    public LayoutNode stage;
    public UiCache renderer;

    public SaveScene()
    {
        // The save cache is rebuilt when it is missing or its version marker is not 1.
        boolean overwriteCache = false;
        if (ResourceBuffer.isCached(game.saveNames.saveName))
        {
            ResourceBuffer save = new ResourceBuffer();
            save.loadMode = 2;
            save.loadItem(game.saveNames.saveName);
            // The first int of the cached save is read as its version marker.
            final int saveVersion = save.readInt();
            if (saveVersion != 1)
                overwriteCache = true;

            if (overwriteCache)
                ResourceBuffer.deleteCache(game.saveNames.saveName);
        }
        else
        {
            overwriteCache = true;
        }

        if (overwriteCache)
        {
            // Cached resources are cleared by the ".sav" text before a fresh save holding only the
            // marker is written.
            ResourceBuffer.clearCache(new Text(".sav"));
            ResourceBuffer save = new ResourceBuffer();
            save.loadMode = 2;
            // Writing marker 1 lets the next construction find a matching version and keep the
            // cache.
            save.writeInt(1);
            save.saveResource(game.saveNames.saveName);
        }

        // Step 3 is entered on the first runTasks call, right after the UI is built.
        pendingStep = 3;
    }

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
        // Pops a pak layer to pair with the pushLayer done in the first runTasks call.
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
            // The queued step is consumed here, so its entry work runs only once. For example, the
            // constructor's 3 becomes currentStep, pendingStep turns -1, the language texts load
            // and scene 2 is set.
            currentStep = pendingStep;
            pendingStep = -1;

            switch (currentStep)
            {
            case 0:
                stage.resourceId = 5;
                break;
            case 3:
                // the language's texts (NameTable), named by the locale (the file's name is a guess)
                game.nameTable.load(app.config.AppState.getInstance().localeName.append(".lang"));
                game.screens.setScene(2, 0, true);
                break;

            }
        }

        switch (currentStep)
        {
        case 0:
            // In step 0 the view is advanced each frame. A result of 16 turns sound on and 17
            // turns it off, and both queue step 3. Any other result keeps waiting in step 0.
            final int ret = stage.renderFrame();

            if (ret == 16)
            {
                game.audioOn = true;
                game.sound.setEnabled(true);
                pendingStep = 3;
            }
            else if (ret == 17)
            {
                game.sound.setEnabled(false);
                pendingStep = 3;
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
     * No frame actor, navigation or skipping is offered by this scene, and isEnabled always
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
